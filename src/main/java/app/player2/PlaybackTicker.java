package app.player2;

import app.lesson.data.DbColumns;
import app.player.Cue;
import app.player.PlaybackController;
import app.ui.util.AppHelper;

import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

/**
 * исполнитель периодического обновления состояния плеера
 */
public class PlaybackTicker implements Runnable {
    public PlayerController controller;

    public PlaybackTicker(PlayerController controller) {
        this.controller = controller;
    }

    /**
     * One tick. In playbackState, endTime holds the current time in ms, startTime holds the lesson
     * id, and position holds the duration.
     */
    @Override
    public void run() {
        PlayerController mc = controller;
        int currentPosition;
        // With no player, or a position of -1, the current time is treated as 0.
        if (mc.isPrepared() && (currentPosition = mc.mediaPlayer.getCurrentPosition()) != -1) {
            mc.playbackState.endTime = currentPosition;
        } else {
            mc.playbackState.endTime = 0;
        }
        boolean needSeek = false;
        PlaybackController.PlaybackState state = mc.playbackState.state;
        // Steps back to the nearest cue start or end before the current time, across all languages
        // of the lesson. Example: at 12000 with cues 5000–9000 and 10000–14000, this gives
        // max(10000, 9000) = 10000.
        if (state == PlaybackController.PlaybackState.STEP_BACK) {
            // шагаем назад
            String text = mc.playbackState.endTime + "";
            long prevStart = AppHelper.queryLong(mc.view.getActivity(), LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.START_COLUMN,
                    "lessonId = ? and start < ?", new String[] {
                            mc.playbackState.startTime + "",
                            text
                    }, "start desc limit 1");
            long prevEnd = AppHelper.queryLong(mc.view.getActivity(), LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.END_COLUMN,
                    "lessonId = ? and end < ?", new String[] {
                            mc.playbackState.startTime + "",
                            text
                    }, "end desc limit 1");
            mc.playbackState.endTime = Math.max(prevStart, prevEnd);
            // Zero or negative results rewind to the start of the video.
            if (mc.playbackState.endTime <= 0) mc.playbackState.endTime = 0;
            mc.playbackState.stop();
            needSeek = true;
        } else if (state == PlaybackController.PlaybackState.STEP_FORWARD) {
            // шагаем вперёд
            String text = mc.playbackState.endTime + "";
            long nextStart = AppHelper.queryLong(mc.view.getActivity(), LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.START_COLUMN,
                    "lessonId = ? and start > ?", new String[] {
                            mc.playbackState.startTime + "",
                            text
                    }, "start asc limit 1");
            long nextEnd = AppHelper.queryLong(mc.view.getActivity(), LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.END_COLUMN,
                    "lessonId = ? and end > ?", new String[] {
                            mc.playbackState.startTime + "",
                            text
                    }, "end asc limit 1");
            // Steps forward to the nearest later start or end. Example: at 12000, a next start of
            // 15000 and a next end of 14000 give 14000. A negative result falls back to the
            // duration.
            mc.playbackState.endTime = Math.min(
                    nextStart >= 0 ? nextStart : mc.playbackState.position,
                    nextEnd >= 0 ? nextEnd : mc.playbackState.position
            );
            mc.playbackState.stop();
            needSeek = true;
        }
        // The state says PLAYED but the player is idle, so playback is started.
        if (mc.playbackState.state == PlaybackController.PlaybackState.PLAYED && mc.isPrepared() && !mc.mediaPlayer.isPlaying()) {
            mc.mediaPlayer.start();
            mc.view.onPlaybackStarted();
        }
        // если воспроизведение остановлено, но проигрыватель ещё работает, ставим его на паузу
        if (mc.playbackState.state != PlaybackController.PlaybackState.PLAYED && mc.isPlaying()) {
            mc.mediaPlayer.pause();
            mc.view.onPlaybackPaused();
        }
        // если время вышло за рамки отображаемого субтитра, ищем субтитр для нового времени
        Cue cue = mc.playbackState.cue;
        // The cue is looked up again only when the time leaves its range. findCue always returns a
        // cue, with empty text when nothing covers the time.
        if (cue == null || mc.playbackState.endTime < cue.start || mc.playbackState.endTime > cue.end) {
            mc.playbackState.cue = mc.findCue(mc.playbackState.startTime, mc.playbackState.endTime, mc.playbackState.getText());
            mc.view.showKnownTitle(mc.playbackState.cue.text);
        }
        // то же для второго субтитра
        cue = mc.playbackState.nextCue;
        if (cue == null || mc.playbackState.endTime < cue.start || mc.playbackState.endTime > cue.end) {
            mc.playbackState.nextCue = mc.findCue(mc.playbackState.startTime, mc.playbackState.endTime, mc.playbackState.getTranslation());
            mc.view.showLearningTitle(mc.playbackState.nextCue.text);
        }
        // Arguments are the duration, then the current time.
        mc.view.updateProgress(mc.playbackState.position, mc.playbackState.endTime);
        mc.view.updateCurrentTextInfo(mc.playbackState.endTime);
        if (mc.isPrepared()) {
            if (needSeek) {
                // Seeks only after a step, once the UI already shows the target time.
                mc.mediaPlayer.seekTo((int) mc.playbackState.endTime);
            }
            // Reschedules itself every second only while PLAYED or REPEATING and a player exists.
            // In other states ticking stops until scheduleUpdate is called.
            if (mc.playbackState.state == PlaybackController.PlaybackState.PLAYED || mc.playbackState.state == PlaybackController.PlaybackState.REPEATING)
                mc.handler.postDelayed(mc.ticker, 1000);
        }
    }
}

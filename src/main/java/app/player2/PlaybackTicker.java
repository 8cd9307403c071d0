/*
 * Runs one update pass of the player and, while playback is PLAYED or REPEATING, posts itself
 * again one second later on the controller's handler. Each pass reads the media position into the
 * shared PlaybackController and turns a pending STEP_BACK or STEP_FORWARD into a target time found
 * from the lesson's subtitle rows. It then makes the MediaPlayer's play or pause match the
 * requested state and refreshes both subtitle cues when the time leaves them. Last, it updates the
 * view and seeks if a step was made. All state is read from and written to the controller's public
 * fields.
 */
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
    /**
     * Shared with the controller, which holds this same ticker in its ticker field and posts it to
     * its handler.
     */
    public PlayerController controller;

    public PlaybackTicker(PlayerController controller) {
        this.controller = controller;
    }

    /**
     * One tick.
     */
    @Override
    public void run() {
        int currentPosition;
        // A reading of -1 or an unprepared player resets the time to 0, so the step queries and
        // cue lookups below work from 0.
        if (controller.isPrepared() && (currentPosition = controller.mediaPlayer.getCurrentPosition()) != -1) {
            controller.playbackState.currentTime = currentPosition;
        } else {
            controller.playbackState.currentTime = 0;
        }
        boolean needSeek = false;
        PlaybackController.PlaybackState state = controller.playbackState.state;
        if (state == PlaybackController.PlaybackState.STEP_BACK) {
            // шагаем назад
            String timeString = controller.playbackState.currentTime + "";
            // Both the latest cue start and the latest cue end strictly before now are looked up,
            // and the later one wins, so a step lands on the nearest boundary behind. For example,
            // at 5000 ms with cues 4000–6000 and 1000–3000, prevStart is 4000 and prevEnd is 3000,
            // so the target is 4000.
            long prevStart = AppHelper.queryLong(controller.view.getActivity(), LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.START_COLUMN,
                    "lessonId = ? and start < ?", new String[] {
                            controller.playbackState.lessonId + "",
                            timeString
                    }, "start desc limit 1");
            long prevEnd = AppHelper.queryLong(controller.view.getActivity(), LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.END_COLUMN,
                    "lessonId = ? and end < ?", new String[] {
                            controller.playbackState.lessonId + "",
                            timeString
                    }, "end desc limit 1");
            controller.playbackState.currentTime = Math.max(prevStart, prevEnd);
            // A negative result, as when no earlier boundary is found, is clamped to the start of
            // the video.
            if (controller.playbackState.currentTime <= 0) controller.playbackState.currentTime = 0;
            // stop() runs after the target is chosen, and the state checks below read the state
            // again, so they see whatever stop() left.
            controller.playbackState.stop();
            // The seek itself happens at the end of the pass, after the cues and view have been
            // updated with the new time.
            needSeek = true;
        } else if (state == PlaybackController.PlaybackState.STEP_FORWARD) {
            // шагаем вперёд
            String timeString = controller.playbackState.currentTime + "";
            // Mirror of the step back: the earliest start and the earliest end strictly after now,
            // and the earlier of the two wins. At 5000 ms with cues 4000–6000 and 7000–9000,
            // nextStart is 7000 and nextEnd is 6000, giving 6000.
            long nextStart = AppHelper.queryLong(controller.view.getActivity(), LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.START_COLUMN,
                    "lessonId = ? and start > ?", new String[] {
                            controller.playbackState.lessonId + "",
                            timeString
                    }, "start asc limit 1");
            long nextEnd = AppHelper.queryLong(controller.view.getActivity(), LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.END_COLUMN,
                    "lessonId = ? and end > ?", new String[] {
                            controller.playbackState.lessonId + "",
                            timeString
                    }, "end asc limit 1");
            // A negative query result counts as no boundary ahead and is replaced by the duration,
            // so stepping past the last cue goes to the end of the video.
            controller.playbackState.currentTime = Math.min(
                    nextStart >= 0 ? nextStart : controller.playbackState.duration,
                    nextEnd >= 0 ? nextEnd : controller.playbackState.duration
            );
            controller.playbackState.stop();
            needSeek = true;
        }
        // Starts the player only when PLAYED is requested and it is not already playing, so
        // repeated ticks do not call start() again.
        if (controller.playbackState.state == PlaybackController.PlaybackState.PLAYED && controller.isPrepared() && !controller.mediaPlayer.isPlaying()) {
            controller.mediaPlayer.start();
            controller.view.onPlaybackStarted();
        }
        // если воспроизведение остановлено, но проигрыватель ещё работает, ставим его на паузу
        if (controller.playbackState.state != PlaybackController.PlaybackState.PLAYED && controller.isPlaying()) {
            controller.mediaPlayer.pause();
            controller.view.onPlaybackPaused();
        }
        // если время вышло за рамки отображаемого субтитра, ищем субтитр для нового времени
        Cue cue = controller.playbackState.knownCue;
        // findCue returns a cue spanning the merged rows that cover the time, or an empty cue from
        // that time to itself. The lookup therefore runs again only when the time moves out of the
        // span last found.
        if (cue == null || controller.playbackState.currentTime < cue.start || controller.playbackState.currentTime > cue.end) {
            controller.playbackState.knownCue = controller.findCue(controller.playbackState.lessonId, controller.playbackState.currentTime, controller.playbackState.getKnownLang());
            controller.view.showKnownTitle(controller.playbackState.knownCue.text);
        }
        // то же для второго субтитра
        cue = controller.playbackState.learningCue;
        if (cue == null || controller.playbackState.currentTime < cue.start || controller.playbackState.currentTime > cue.end) {
            controller.playbackState.learningCue = controller.findCue(controller.playbackState.lessonId, controller.playbackState.currentTime, controller.playbackState.getLearningLang());
            controller.view.showLearningTitle(controller.playbackState.learningCue.text);
        }
        controller.view.updateProgress(controller.playbackState.duration, controller.playbackState.currentTime);
        controller.view.updateCurrentTextInfo(controller.playbackState.currentTime);
        if (controller.isPrepared()) {
            if (needSeek) {
                // Cast to int because seekTo takes milliseconds as an int.
                controller.mediaPlayer.seekTo((int) controller.playbackState.currentTime);
            }
            // Only PLAYED and REPEATING keep the one-second chain going. In other states, or while
            // the player is not prepared, ticks stop until scheduleUpdate or restartUpdates posts
            // one again.
            if (controller.playbackState.state == PlaybackController.PlaybackState.PLAYED || controller.playbackState.state == PlaybackController.PlaybackState.REPEATING)
                controller.handler.postDelayed(controller.ticker, 1000);
        }
    }
}

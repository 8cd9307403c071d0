/*
 * Owns the MediaPlayer for one lesson and the PlaybackController state that PlaybackTicker reads
 * and changes. prepare builds the player from the lesson row's video path and languages and starts
 * asynchronous preparation. onPrepared then records the duration, seeks to the saved position and
 * posts the first tick. findCue reads the subtitle rows covering a time in one language and serves
 * the ticker for both subtitle lines. prepareIfReady waits for a surface holder and pendingPrepare
 * before building the player, and onError drops the player so isPrepared turns false.
 */
package app.player2;

import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import app.lesson.data.DbColumns;
import app.player.Cue;
import app.player.PlaybackController;
import app.ui.util.AppHelper;

import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

public class PlayerController implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
    public PlaybackController playbackState;
    public MediaPlayer mediaPlayer;
    public PlayerCallback view;
    public Handler handler;
    public SurfaceHolder surfaceHolder;
    public PlaybackTicker ticker;
    /**
     * Must be true, with surfaceHolder set, before prepareIfReady will build the player.
     */
    public boolean pendingPrepare = false;

    public PlayerController(PlayerCallback view, long lessonId) {
        this.view = view;
        playbackState = new PlaybackController();
        playbackState.lessonId = lessonId;
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // ticks run on that thread.
        handler = new Handler();
        ticker = new PlaybackTicker(this);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d("SEEK_TEST", "New seek position: " + mp.getCurrentPosition());
    }

    /**
     * Merges every row of the lesson and language whose span contains the time: the texts are
     * joined with <br /> in start order, the start is the earliest and the end the latest. Rows
     * 1000–4000 "A" and 2000–5000 "B" at 3000 give 1000–5000 "A<br />B". With no matching row, the
     * result is an empty cue from time to time, never null.
     */
    public Cue findCue(long lessonId, long time, String lang) {
        Cue cue = null;
        StringBuilder sb = new StringBuilder();
        String timeString = time + "";
        Cursor cursor = view.getActivity().getContentResolver().query(LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.SUBTITLE_TEXT_COLUMNS,
                "lessonId = ? and lang = ? and start <= ? and end >= ?",
                new String[]{lessonId + "", lang, timeString, timeString}, "start asc");
        if (cursor != null) {
            try {
                if (!cursor.isClosed()) {
                    while (cursor.moveToNext()) {
                        if (cue == null) {
                            cue = new Cue();
                            // Column 0 is read as the text, 1 as the start and 2 as the end, so
                            // the order in DbColumns.SUBTITLE_TEXT_COLUMNS matters.
                            cue.start = cursor.getLong(1);
                            cue.end = cursor.getLong(2);
                        } else {
                            sb.append("<br />");
                            cue.start = Math.min(cue.start, cursor.getLong(1));
                            cue.end = Math.max(cue.end, cursor.getLong(2));
                        }
                        sb.append(cursor.getString(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (cue != null) {
            cue.text = sb.toString();
        } else {
            cue = new Cue(time, time, "");
        }
        return cue;
    }

    public void prepare() {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.reset();
            // With a lessonId of -1 or lower, no row is read and no data source or languages are
            // set.
            if (playbackState.lessonId > -1) {
                Object[] row = AppHelper.queryRowValues(view.getActivity(), LearnBySubtitlesProvider.LESSONS_URI, new String[]{"videoPath", "knowLang", "learningLang"}, "_id = " + playbackState.lessonId, null, null);
                mp.setDataSource((String) row[0]);
                playbackState.knownLang = (String) row[1];
                playbackState.learningLang = (String) row[2];
            }
        } catch (Throwable e) {
            if (mp != null) {
                mp.release();
            }
            mp = null;
        }
        mediaPlayer = mp;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
            // The display and the prepared listener are set before prepareAsync, so they are in
            // place when preparation finishes.
            mediaPlayer.setOnPreparedListener(this::onPrepared);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnVideoSizeChangedListener(this.view::onVideoSizeChanged);
        } else {
            Toast.makeText(view.getActivity(), "INTERNAL ERROR: unable to prepare the player", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("MP_ERROR","Media Player Error: " + what + " extra: " + extra );
        // Returns the state to NOT_READY, so a later onPrepared turns it into STOPPED again.
        playbackState.state = PlaybackController.PlaybackState.NOT_READY;
        // уничтожаем плеер
        if (isPrepared())
            mediaPlayer.release();
        mediaPlayer = null;
        // Returning false reports the error as not handled.
        return false;
    }

    public void onPrepared(MediaPlayer player) {
        player.setOnSeekCompleteListener(this);
        player.setOnErrorListener(this);
        // The duration in ms. The ticker uses it as the step-forward limit and as the first
        // updateProgress argument.
        playbackState.duration = player.getDuration();
        view.updateDuration(player.getDuration());
        long startPos = -1;
        if (isPrepared())
        {
            // восстанавливаем сохранённую позицию видео
            Cursor query = view.getActivity().getContentResolver()
                    .query(LearnBySubtitlesProvider.LESSONS_URI, new String[]{"currentVideoPos"},
                            "_id" + "= ?",
                            new String[]{playbackState.lessonId + ""},
                            "_id" + " ASC LIMIT 1");
            if (query != null) {
                try {
                    // startPos stays -1 when the lesson has no saved position row.
                    if (!query.isClosed() && query.moveToFirst()) {
                        startPos = query.getLong(0);
                    }
                } finally {
                    query.close();
                }
            }
            mediaPlayer.seekTo((int)startPos);
        }
        // Only NOT_READY is changed. A state set before preparation finished, such as PLAYED, is
        // kept, so the first tick acts on it.
        if (playbackState.state == PlaybackController.PlaybackState.NOT_READY)
            playbackState.state = PlaybackController.PlaybackState.STOPPED;
        scheduleUpdate();
    }

    public void scheduleUpdate() {
        // Posts with no delay; the ticker posts itself again from there.
        handler.post(ticker);
    }

    public void restartUpdates() {
        // The queued tick is removed only while playing, when a delayed tick is pending. Then one
        // new tick is posted at once, so a state change takes effect without waiting a second.
        if (isPlaying())
            handler.removeCallbacks(ticker);
        scheduleUpdate();
    }

    /**
     * плеер создан
     */
    public boolean isPrepared() {
        return (mediaPlayer != null);
    }

    /**
     * идёт воспроизведение потока
     */
    public boolean isPlaying() {
        return isPrepared() && mediaPlayer.isPlaying();
    }

    public void pause() {
        // stop() changes the requested state, and the immediate tick then pauses the MediaPlayer
        // and tells the view.
        playbackState.stop();
        restartUpdates();
    }

    public void prepareIfReady() {
        // prepare is posted to the activity's UI thread.
        if (!isPrepared() && pendingPrepare && surfaceHolder != null)
            view.getActivity().runOnUiThread(this::prepare);
    }
}

/*
 * Receives updates from PlayerController and PlaybackTicker: progress, duration, both subtitle
 * texts, start, pause and video size. getActivity supplies the context for queries, toasts and
 * UI-thread work.
 */
package app.player2;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * нотификатор изменения состояния плеера
 */
public interface PlayerCallback {
    void updateProgress(long duration, long position);

    void showKnownTitle(String title);

    void showLearningTitle(String title);

    void updateCurrentTextInfo(long currentPos);

    void updateDuration(long duration);

    void onPlaybackStarted();

    void onPlaybackPaused();

    void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);

    Activity getActivity();
}

/*
 * Seeks the video player of the activity hosting the player dialog to a position, doing nothing
 * until the player is prepared.
 */
package app.selector.playback;

import app.player2.PlayerController;

import lanneren.learnbysubtitles.activities.VideoActivity;

public class VideoSeekSelector extends PlaybackSelector {

    public VideoSeekSelector(long lessonId) {
        super(lessonId);
    }

    @Override
    public void seek(long position) {
        PlayerController controller = ((VideoActivity) player.getActivity()).getController();
        // MediaPlayer.seekTo takes an int, so the position is narrowed.
        int pos = (int) position;
        if (controller.isPrepared()) {
            controller.mediaPlayer.seekTo(pos);
            controller.restartUpdates();
        }
    }
}

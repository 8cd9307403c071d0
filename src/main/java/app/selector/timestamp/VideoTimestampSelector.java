/*
 * Seeks the player of the VideoActivity given as target to a time, skipping the seek while the
 * player is not prepared, and then restarts the player's updates.
 */
package app.selector.timestamp;

import app.player2.PlayerController;

import lanneren.learnbysubtitles.activities.VideoActivity;

public class VideoTimestampSelector extends TimestampSelector {
    @Override
    public void seek(long position) {
        PlayerController controller = ((VideoActivity) target).getController();
        int pos = (int) position;
        if (controller.isPrepared()) {
            controller.mediaPlayer.seekTo(pos);
            controller.restartUpdates();
        }
    }


    public VideoTimestampSelector(VideoActivity t, long defaultTime, long duration) {
        super(t, defaultTime, duration);
    }
}

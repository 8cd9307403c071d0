package app.selector.playback;

import android.support.v4.app.DialogFragment;

import android.os.Bundle;

import app.selector.Selector;

/**
 * Only the class name is saved, so lessonId and player are not restored from a Bundle.
 */
public abstract class PlaybackSelector extends Selector {
    public DialogFragment player;
    public long lessonId;

    public PlaybackSelector(long lessonId) {
        super();
        this.lessonId = lessonId;
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    public abstract void seek(long position);
}

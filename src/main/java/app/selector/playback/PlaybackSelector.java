package app.selector.playback;

import a.b.f.a.f;

import android.os.Bundle;

import app.selector.Selector;

/**
 * Only the class name is saved, so position and player are not restored from a Bundle.
 */
public abstract class PlaybackSelector extends Selector {
    public f player;
    public long position;

    public PlaybackSelector(long position) {
        super();
        this.position = position;
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    public abstract void seek(long position);
}

package app.selector.playback;

import app.lesson.ui2.CuePositionSearch;

public class ControllerSeekSelector extends PlaybackSelector {
    public CuePositionSearch controller;

    public ControllerSeekSelector(long position, CuePositionSearch controller) {
        super(position);
        this.controller = controller;
    }

    @Override
    public void seek(long position) {
        // Searches cue indices 0 through cuesCount - 1, using the argument rather than the stored
        // position field.
        int cuesCount = controller.adapter.getItemCount();
        int cueNumber = controller.findPosition(position, 0, cuesCount - 1);
        controller.recyclerView.scrollToPosition(cueNumber);
    }
}

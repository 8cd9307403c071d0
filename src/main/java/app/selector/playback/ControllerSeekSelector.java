package app.selector.playback;

import android.support.v7.widget.LinearLayoutManager;

import app.lesson.ui2.CuePositionSearch;

public class ControllerSeekSelector extends PlaybackSelector {
    public CuePositionSearch controller;

    public ControllerSeekSelector(long lessonId, CuePositionSearch controller) {
        super(lessonId);
        this.controller = controller;
    }

    @Override
    public void seek(long position) {
        // Searches cue indices 0 through cuesCount - 1.
        int cuesCount = controller.adapter.getItemCount();
        int cueNumber = controller.findPosition(position, 0, cuesCount - 1);
        // The row goes to the top of the list, also when it lies below the visible rows.
        ((LinearLayoutManager) controller.recyclerView.getLayoutManager()).scrollToPositionWithOffset(cueNumber, 0);
    }
}

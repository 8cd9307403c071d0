package app.selector.timestamp;

import android.support.v7.widget.LinearLayoutManager;

import app.lesson.ui2.CuePositionSearch;

public class ControllerTimestampSelector extends TimestampSelector {
    @Override
    public void seek(long position) {
        // The constructor only accepts a CuePositionSearch, so this cast holds unless target is
        // reassigned.
        CuePositionSearch controller = (CuePositionSearch) target;
        int cuesCount = controller.adapter.getItemCount();
        int cueNumber = controller.findPosition(position, 0, cuesCount - 1);
        // The row goes to the top of the list, also when it lies below the visible rows.
        ((LinearLayoutManager) controller.recyclerView.getLayoutManager()).scrollToPositionWithOffset(cueNumber, 0);
    }

    public ControllerTimestampSelector(CuePositionSearch t, long defaultTime, long duration) {
        super(t, defaultTime, duration);
    }
}

package app.selector.timestamp;

import app.lesson.ui2.CuePositionSearch;

public class ControllerTimestampSelector extends TimestampSelector {
    @Override
    public void seek(long position) {
        // The constructor only accepts a CuePositionSearch, so this cast holds unless target is
        // reassigned.
        CuePositionSearch controller = (CuePositionSearch) target;
        int cuesCount = controller.adapter.getItemCount();
        int cueNumber = controller.findPosition(position, 0, cuesCount - 1);
        controller.recyclerView.scrollToPosition(cueNumber);
    }

    public ControllerTimestampSelector(CuePositionSearch t, long defaultTime, long duration) {
        super(t, defaultTime, duration);
    }
}

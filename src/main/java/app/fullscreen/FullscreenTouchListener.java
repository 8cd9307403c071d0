/*
 * Touch listener that restarts the owning activity's auto-hide timer at three seconds on each
 * touch.
 */
package app.fullscreen;

import android.view.MotionEvent;
import android.view.View;

public class FullscreenTouchListener implements View.OnTouchListener {

    public final FullscreenActivity activity;

    public FullscreenTouchListener(FullscreenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Restart the auto-hide delay on every touch
        activity.scheduleHide(3000);
        // Returning false leaves the event unconsumed, so the touched view still handles it.
        return false;
    }
}

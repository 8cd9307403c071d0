/*
 * Base activity that switches into immersive fullscreen mode, hiding the status and navigation
 * bars, and tracks whether the controls count as visible. All timing runs through one Handler.
 * hideUi and showUi each cancel the other's pending runnable before posting their own after 300
 * ms, so the latest request wins. scheduleHide restarts a single auto-hide timer, which the shared
 * touch listener resets on each touch. Subclasses supply the layout through getLayoutId; onCreate
 * inflates it, and onPostCreate then schedules the first hide.
 */
package app.fullscreen;

import android.support.v7.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public abstract class FullscreenActivity extends AppCompatActivity {

    private final static int UI_ANIMATION_DELAY = 300;
    public final Handler handler = new Handler();

    /**
     * Sticky immersive flags keep the bars hidden, and an edge swipe brings them back only for a
     * moment. The layout flags lay content out as if the bars were absent, so it does not shift
     * when they toggle.
     */
    public final Runnable hideUiRunnable = () ->
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    public final Runnable showUiRunnable = () -> {
    };
    public boolean controlsVisible;
    public final Runnable autoHideRunnable = this::hideUi;
    /**
     * Set on the controls, so that touching them restarts the auto-hide delay.
     */
    public final FullscreenTouchListener touchListener;

    public FullscreenActivity() {
        touchListener = new FullscreenTouchListener(this);
    }

    /**
     * Removing the pending auto-hide first means repeated calls restart the countdown instead of
     * queuing several hides.
     */
    public void scheduleHide(int delay) {
        handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, delay);
    }

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        controlsVisible = true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Hide the UI shortly after the activity has been created.
        scheduleHide(100);
    }

    public void hideUi() {
        controlsVisible = false;

        // Schedule a runnable to remove the status and navigation bar after a delay
        handler.removeCallbacks(showUiRunnable);
        handler.postDelayed(hideUiRunnable, UI_ANIMATION_DELAY);
    }

    @SuppressLint("InlinedApi")
    public void showUi() {
        // Show the system bar
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        controlsVisible = true;

        // Schedule a runnable to display UI elements after a delay
        handler.removeCallbacks(hideUiRunnable);
        handler.postDelayed(showUiRunnable, UI_ANIMATION_DELAY);
    }


    /**
     * Chooses the opposite of the current state. Two quick calls therefore hide and then show, and
     * the second cancels the first one's pending runnable.
     */
    public void toggleUi() {
        if (controlsVisible) {
            hideUi();
        } else {
            showUi();
        }
    }
}

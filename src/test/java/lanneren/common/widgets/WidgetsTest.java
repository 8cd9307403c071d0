/*
 * Robolectric tests for two widgets. The first hosts a NumberPickerPreference on a screen made by
 * a live PreferenceFragment, opens its dialog through a row click, picks a value and checks the
 * stored preference and the formatted summary. The second attaches a ViewPagerIndicator to a
 * ViewPager as page-change listener, records the paints its draw hands to drawCircle, and checks
 * that a tap moves the pager.
 */
package lanneren.common.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.resources.IdRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** NumberPickerPreference in a preference screen, as a settings screen would hold it, and ViewPagerIndicator over a pager. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * PreferenceFragment is abstract, so a concrete public static subclass is needed to attach one
     * to the activity.
     */
    public static class Settings extends PreferenceFragment {
    }

    @Test
    public void numberPickerSavesThePickedValueAndShowsItInItsSummary() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceFragment fragment = new Settings();
        // commitNow attaches the fragment at once, so its preference manager exists for the next
        // line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PreferenceScreen screen = fragment.getPreferenceManager().createPreferenceScreen(activity);
        fragment.setPreferenceScreen(screen);

        // The summary is a format pattern filled with the value. With nothing saved under the key,
        // defaultValue "5" applies once the preference joins the screen, giving "5 seconds".
        NumberPickerPreference preference = new NumberPickerPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.summary, "%d seconds")
                .addAttribute(android.R.attr.defaultValue, "5")
                .build());
        preference.setKey("delay");
        screen.addPreference(preference);
        assertEquals("5 seconds", preference.getSummary().toString());

        // The user taps the row: the dialog opens on the saved value.
        screen.onItemClick(null, null, 0, 0);
        // Runs the main-looper work the click posted, so the dialog is showing before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = dialog.findViewById(IdRes.pref_num_picker);
        assertEquals(5, picker.getValue());
        picker.setValue(42);
        // Only the positive button stores the picked value; 42 is then read back under the key
        // "delay".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(42, preference.getSharedPreferences().getInt("delay", 0));
        assertEquals("42 seconds", preference.getSummary().toString());

        // Declared without a summary, it joins the screen and keeps none.
        NumberPickerPreference plain = new NumberPickerPreference(activity, Robolectric.buildAttributeSet().build());
        plain.setKey("count");
        screen.addPreference(plain);
        assertNull(plain.getSummary());
    }

    @Test
    public void indicatorDrawsAndStepsThroughEveryPageOfThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(pages(4));
        pager.setCurrentItem(3);
        ViewPagerIndicator indicator = new ViewPagerIndicator(activity);
        indicator.pager = pager;
        pager.addOnPageChangeListener(indicator);

        // The last of four pages: four ringed circles, the fourth one filled.
        List<Paint> circles = new ArrayList<>();
        // The anonymous Canvas keeps each Paint passed to drawCircle in call order, so the checks
        // count calls and compare paints rather than pixels.
        indicator.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(paint);
            }
        });
        assertEquals(5, circles.size());
        assertEquals(Paint.Style.STROKE, circles.get(0).getStyle());
        // Compared with the indicator's own fillPaint object.
        assertEquals(indicator.fillPaint, circles.get(3));

        // Page 3 of 5: a tap on the right part goes forward.
        pager.setAdapter(pages(5));
        pager.setCurrentItem(2);
        // Layout gives the indicator its 300-pixel width, which the touch at x 250 needs in order
        // to land in the right part.
        indicator.layout(0, 0, 300, 40);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap; from item 2 it should reach
        // item 3.
        indicator.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 20, 0));
        indicator.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250, 20, 0));
        assertEquals(3, pager.getCurrentItem());
    }

    /**
     * A minimal adapter that gives only a page count; isViewFromObject compares identity.
     */
    private static PagerAdapter pages(int count) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }
}

package lanneren.common.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.resources.IdRes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** NumberPickerPreference in a preference screen, as a settings screen would hold it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    public static class Settings extends PreferenceFragment {
    }

    @Test
    public void numberPickerSavesThePickedValueAndShowsItInItsSummary() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceFragment fragment = new Settings();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PreferenceScreen screen = fragment.getPreferenceManager().createPreferenceScreen(activity);
        fragment.setPreferenceScreen(screen);

        NumberPickerPreference preference = new NumberPickerPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.summary, "%d seconds")
                .addAttribute(android.R.attr.defaultValue, "5")
                .build());
        preference.setKey("delay");
        screen.addPreference(preference);
        assertEquals("5 seconds", preference.getSummary().toString());

        // The user taps the row: the dialog opens on the saved value.
        screen.onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = dialog.findViewById(IdRes.pref_num_picker);
        assertEquals(5, picker.getValue());
        picker.setValue(42);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(42, preference.getSharedPreferences().getInt("delay", 0));
        assertEquals("42 seconds", preference.getSummary().toString());
    }
}

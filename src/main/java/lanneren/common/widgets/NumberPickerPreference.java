package lanneren.common.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import app.resources.IdRes;
import app.common.LayoutRes;

/**
 * A {@link DialogPreference} that displays a number picker as a dialog.
 */
public class NumberPickerPreference extends DialogPreference {

    public NumberPicker valuePicker;

    public int maxValue;
    public int minValue;
    public int defaultValue;
    public CharSequence summaryFormat;

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With no attributes, the bounds and default stay 0, and no summary format or dialog
        // layout is set.
        if (attrs != null) {
            //Now we fill values
            minValue = attrs.getAttributeIntValue(null, "minValue", 0);
            // Attributes are read without a namespace, so minValue and maxValue are written
            // unprefixed in XML. Defaults are 0 to 100.
            maxValue = attrs.getAttributeIntValue(null, "maxValue", 100);
            // Unlike the bounds, defaultValue is read from the android namespace.
            defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                    "defaultValue", 0);

            //We saved original summary. It may include variable which we will substitute with actual value
            summaryFormat = getSummary();

            //Here we set the layout of the dialog
            setDialogLayoutResource(LayoutRes.pref_number_picker);
        }
    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public NumberPickerPreference(Context context) {
        this(context, null);
    }

    /**
     * Falls back to defaultValue while nothing is stored under this key.
     */
    public final int getSavedValue() {
        return getSharedPreferences().getInt(getKey(), defaultValue);
    }

    @Override
    public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);

        // The summary is a String.format pattern taking the saved int as its only argument: "%d
        // items" with 7 gives "7 items". A preference without a summary keeps none.
        if (summaryFormat != null) {
            setSummary(String.format(summaryFormat.toString(), getSavedValue()));
        }
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        valuePicker = (NumberPicker) view.findViewById(IdRes.pref_num_picker);
        valuePicker.setMinValue(minValue);
        valuePicker.setMaxValue(maxValue);
        // The bounds are set before the value so the saved value is placed within this
        // preference's range.
        valuePicker.setValue(getSavedValue());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button stores the value; any other button leaves the saved value as it
        // was.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            int newValue = valuePicker.getValue();

            getEditor().putInt(getKey(), newValue).commit();

            // The summary is read back from storage after the synchronous commit, so it shows what
            // was actually saved.
            if (summaryFormat != null) {
                setSummary(String.format(summaryFormat.toString(), getSavedValue()));
            }
            notifyChanged();
        }
    }

}

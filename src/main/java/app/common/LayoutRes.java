/*
 * Re-exports the number picker preference's layout id from the generated R.
 */
package app.common;

import lanneren.learnbysubtitles.R;

/**
 * Layouts of the common widgets, taken from the generated R.
 */
public final class LayoutRes {
    public static final int pref_number_picker = R.layout.pref_number_picker;
}

/*
 * Re-exports the file picker, help and status screen layout ids from the generated R into this
 * package.
 */
package app.resources;

import lanneren.learnbysubtitles.R;

/**
 * Layouts of the shared screens, taken from the generated R.
 */
public final class LayoutRes {
    public static final int activity_file_picker = R.layout.activity_file_picker;
    public static final int help = R.layout.help;
    public static final int status_activity = R.layout.status_activity;
}

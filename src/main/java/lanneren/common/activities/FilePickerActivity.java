package lanneren.common.activities;

import app.resources.LayoutRes;
import app.ui.util.m;

import android.os.Bundle;

/**
 * Only sets the picker layout; any further behavior comes from that layout and the base class.
 */
public class FilePickerActivity extends m {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_file_picker);
    }
}

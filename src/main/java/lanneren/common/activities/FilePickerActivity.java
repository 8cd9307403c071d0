/*
 * Shows the file picker screen by inflating its layout in onCreate; it keeps no state and handles
 * no input itself.
 */
package lanneren.common.activities;

import app.resources.LayoutRes;
import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;

public class FilePickerActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_file_picker);
    }
}

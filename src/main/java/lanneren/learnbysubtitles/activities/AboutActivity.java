package lanneren.learnbysubtitles.activities;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.ParamStore;
import app.ui.util.AppHelper;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.logic.LBSApplication;

/**
 * Activity with information about application
 */
public class AboutActivity extends AppCompatActivity {

    // Called when the user clicks the reset settings button
    public void onResetSettingsClick(View view) {
        AppHelper.showConfirmDialog(this, getString(R.string.titleWarning),
                getString(R.string.areYouSureResetSettings),
                (dialog, which) -> resetAllSettings(), null);
    }

    /**
     * commit writes synchronously, so the preferences are cleared before the params are deleted.
     */
    public void resetAllSettings() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();

        // The cast requires the application object to be an LBSApplication.
        LBSApplication application = (LBSApplication) this.getApplicationContext();
        ParamStore store = application.getStore();
        //Removes the stored params of type 0
        store.context.getContentResolver().delete(store.uri, "paramType == 0", null);
    }

    /*
     * This method called when activity is creating
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //We say to android, which layoutId we will use
        setContentView(R.layout.about);

        //now we need to set version of application
        //to do this we need to get TextView with version
        TextView lblVersion = (TextView) findViewById(R.id.lblVersion);
        //a string where we will save our version
        String version;
        //now let's get application version
        try {
            // Flags 0 request no extra package details. Only versionName is shown.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            //An unknown error
            version = "Unknown";
        }

        //we set out value
        lblVersion.setText(version);

        //This part will be responsible for clicking at the logo
        //here we get OpenSubtitle.org logo
        ImageView imgOpenSubtitlesLogo = (ImageView) findViewById(R.id.imgOpenSubtitlesLogo);
        //make it clickable
        imgOpenSubtitlesLogo.setOnClickListener(v -> openUrl("http://www.opensubtitles.org"));

        //Here we get thanks to OpenSubtitles.org
        TextView lblThanksOpenSubtitles = (TextView) findViewById(R.id.lblThanksOpenSubtitles);
        //Let's make it clickable
        lblThanksOpenSubtitles.setMovementMethod(LinkMovementMethod.getInstance());

        //license notes make clickable as well
        TextView notes = (TextView) findViewById(R.id.lblApache);
        // LinkMovementMethod lets links inside the text respond to taps. The one shared instance
        // is set on each license text.
        notes.setMovementMethod(LinkMovementMethod.getInstance());

        // notes is reused for each license text view in turn.
        notes = (TextView) findViewById(R.id.licenseNotesEasyPermissions);
        notes.setMovementMethod(LinkMovementMethod.getInstance());

        notes = (TextView) findViewById(R.id.licenseNotesColorPicker);
        notes.setMovementMethod(LinkMovementMethod.getInstance());

        notes = (TextView) findViewById(R.id.licenseNotesConditionWatcher);
        notes.setMovementMethod(LinkMovementMethod.getInstance());

        //Here is the reset settings button
        Button resetSettingsButton = (Button) findViewById(R.id.btResetSettings);
        //We make it clickable
        resetSettingsButton.setOnClickListener(this::onResetSettingsClick);
    }

    /*
     * Opens the given link in a browser
     *
     * @String url --- link to the webpage
     *
     */
    public void openUrl(String url) {
        final Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // CATEGORY_BROWSABLE limits the match to activities that can be opened from a web link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));

        // If no activity can handle the link, startActivity throws ActivityNotFoundException.
        startActivity(intent);
    }
}

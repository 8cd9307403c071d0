package lanneren.learnbysubtitles.activities;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import app.settings.ParamStore;
import app.util.StringUtils;
import app.ui.FeedbackFragment;
import app.ui.LessonsFragment;
import app.ui.TutorialFragment;
import app.ui.util.AppHelper;

import lanneren.common.activities.HelpActivity;
import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.logic.LBSApplication;

public class MainActivity extends AppCompatActivity {

    /**
     * Runs on every resume, so it counts resumes, not launches.
     */
    public void updateUsageCount() {
        LBSApplication app = (LBSApplication) this.getApplicationContext();
        ParamStore paramStore = app.getStore();

        long value;
        // The count is stored as a string and parsed back each time.
        value = StringUtils.parseLong(paramStore.getParam("usageCount"), 0);
        value ++;

        paramStore.setParam("usageCount", "" + value, 1);

        // Equality means the feedback prompt appears once, on exactly the 50th count, and not on
        // later ones.
        if (value == 50) {
            sendFeedback();
        }
    }

    public void showMainTutorial() {
        String value = ((LBSApplication) getApplication()).getStore().getParam("mainScreenWasShown");

        // The tutorial shows while the stored flag is not exactly "true", including when it is
        // missing.
        if (!"true".equals(value)) {
            TutorialFragment.showTutorial(getSupportFragmentManager(),
                    R.layout.tutorial_main, "mainScreenWasShown");
        }
    }

    public void openAboutScreen() {
        Intent aboutIntent = new Intent(this, AboutActivity.class);
        startActivity(aboutIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Fragment created
        LessonsFragment content = new LessonsFragment();
        //We want to change currently shown fragment to the content
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        //Here we change and commit
        ft.replace(R.id.main_content,content);
        ft.commit();

        // The tutorial is shown after the lessons content is set up.
        showMainTutorial();
    }

    /**
     * This function creates the main menu
     * @param menu - main menu
     * @return - true to show the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * This function called when item was selected
     * @param item  - what item selected
     * @return Boolean - true if the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            //about item selected
            case R.id.action_about:
                openAboutScreen();
                return true;

            case R.id.action_help:
                openHelpScreen();
                return true;

            case R.id.mnFeedback:
                sendFeedback();
                return true;

            default:
                // Unhandled items go to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper runs the update after onResume has returned, not inside it.
        handler.post(this::updateUsageCount);
    }

    public void sendFeedback() {
        FeedbackFragment feedback = new FeedbackFragment();
        AppHelper.replaceFragment(this, feedback, "feedbackDialog");
    }

    public void openHelpScreen() {
        startActivity(new Intent(this, HelpActivity.class));
    }
}

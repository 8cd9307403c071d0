/*
 * Offers three ways to create a lesson, by name, by video and manually, as swipeable tabs whose
 * titles come from the adapter. A LessonState is created on every launch and is written to and
 * read from the instance state bundle, so it survives recreation. getLessonState exposes it to
 * other code. A tutorial opens while the application's param store does not hold "true" under the
 * key that is also passed to the tutorial.
 */
package lanneren.learnbysubtitles.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import app.lesson.state.LessonState;
import app.lesson.ui.FindByNameFragment;
import app.lesson.ui.FindByVideoFragment;
import app.lesson.ui.ManualLessonFragment;
import app.ui.TutorialFragment;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.logic.LBSApplication;

/**
 * Screen with tabs offering the ways to create a new lesson.
 */
public class CreateLessonActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public LessonTabsAdapter tabsAdapter;
    public LessonState lessonState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_lesson);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter for the three tabs of the activity.
        tabsAdapter = new LessonTabsAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);
        // The adapter must be set before setupWithViewPager, which builds the tabs from its count
        // and titles.
        viewPager.setAdapter(tabsAdapter);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        lessonState = new LessonState();
        // The bundle is null on first launch. Later it holds what onSaveInstanceState wrote.
        lessonState.restoreState(savedInstanceState);

        //We will show tutorial only once time
        String value = ((LBSApplication) getApplication()).getStore().getParam("createLessonScreenWasShown");

        // A missing value, or any value other than "true", shows the tutorial.
        if (!"true".equals(value)) {
            TutorialFragment.showTutorial(getSupportFragmentManager(),
                    R.layout.tutorial_create_lesson, "createLessonScreenWasShown");
        }
    }

    public LessonState getLessonState() {
        return lessonState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lessonState.saveState(outState);
    }

    /**
     * An inner class, so getPageTitle can call the activity's getString.
     */
    public class LessonTabsAdapter extends FragmentPagerAdapter {

        public LessonTabsAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 are the search tabs. Every other position, in practice 2, is the
            // manual tab.
            switch (position) {
                case 0:
                    return new FindByNameFragment();
                case 1:
                    return new FindByVideoFragment();
                default:
                    return new ManualLessonFragment();
            }
        }

        @Override
        public int getCount() {
            // This count must agree with the cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = getString(R.string.tabCreateLessonFindByName);
                    break;

                case 1:
                    title = getString(R.string.tabCreateLessonByMovie);
                    break;

                case 2:
                    title = getString(R.string.tabCreateLessonManually);
                    break;

                // Positions outside 0 to 2 get no title.
                default:
                    title = null;
            }

            return title;
        }
    }
}

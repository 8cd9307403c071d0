/*
 * Drives MainActivity under Robolectric against the app's real provider and settings store. Tests
 * seed lessons with TestData and start the screen through startMain, which sets mainScreenWasShown
 * so that the tutorial dialog does not appear. They then wait on the RecyclerView with waitFor,
 * because rows arrive from loaders off the main thread. Intents the screen would start are read
 * back from the shadows rather than launched, and fragment swaps are checked in R.id.main_content.
 * The About and Help activities are then built from those captured intents.
 */
package lanneren.learnbysubtitles;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.lesson.ui2.LessonListFragment;
import app.lessons2.LessonDetailsFragment;
import app.resources.IdRes;
import app.settings.ParamStore;
import app.ui.FeedbackFragment;
import app.ui.TutorialFragment;
import lanneren.common.activities.HelpActivity;
import lanneren.common.activities.StatusActivity;
import lanneren.learnbysubtitles.activities.AboutActivity;
import lanneren.learnbysubtitles.activities.MainActivity;
import lanneren.learnbysubtitles.activities.VideoActivity;
import lanneren.learnbysubtitles.logic.LBSApplication;
import lanneren.learnbysubtitles.services.DeleteLessonService;

import static lanneren.learnbysubtitles.TestData.swipeCallback;
import static lanneren.learnbysubtitles.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: lesson list, swipes, usage count, tutorial, and what its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ParamStore store() {
        return ((LBSApplication) app).getStore();
    }

    private MainActivity startMain() {
        // Must run before the activity is created. tutorialShowsUntilClosedThenNever leaves this
        // call out so that it sees the tutorial.
        store().setParam("mainScreenWasShown", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs create, start and resume; idling drains the work they posted to the main
        // looper, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView listWithRows(MainActivity activity, int rows) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.lessonList);
        // getChildCount counts attached row views, so this relies on every row fitting on screen.
        // If the count is never reached, waitFor fails the test.
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    private Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void listsLessonsAndOpensReadingOrVideo() throws Exception {
        TestData.lesson(app, "Reading lesson", 1, null);
        // This lesson has learning mode 2 and a video path; the click at position 1 below must
        // open VideoActivity for it.
        long videoLesson = TestData.lesson(app, "Video lesson", 2, "/sdcard/film.mp4");
        MainActivity activity = startMain();
        RecyclerView list = listWithRows(activity, 2);
        assertEquals("Reading lesson", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Video lesson", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        // The list follows the provider.
        TestData.lesson(app, "Added later", 1, null);
        // The third row appears without restarting the screen, so the list has to follow provider
        // changes.
        listWithRows(activity, 3);

        // The control that opens lesson creation.
        activity.findViewById(R.id.fabCreateLesson).performClick();
        // The class is compared by name. getNextStartedActivity consumes the intent, so this check
        // must run before the clicks that follow start their own.
        assertEquals("lanneren.learnbysubtitles.activities.CreateLessonActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the assert.
        assertEquals(videoLesson, video.getLongExtra("lessonId", -1));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The reading lesson opens no activity; it swaps a fragment, which only commits once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment reading = content(activity);
        assertTrue(reading instanceof LessonListFragment);
        assertEquals("Reading lesson", reading.getArguments().getString("lessonName"));
    }

    @Test
    public void swipeRightOpensDetailsAndSwipeLeftAsksThenDeletes() throws Exception {
        long first = TestData.lesson(app, "First", 1, null);
        long second = TestData.lesson(app, "Second", 1, null);
        MainActivity activity = startMain();
        RecyclerView list = listWithRows(activity, 2);
        ItemTouchHelper.Callback callback = swipeCallback(list);

        // ItemTouchHelper hands relative directions to a callback whose flags are relative.
        callback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.START);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("Second"));
        // peek does not consume the intent. A null here proves that nothing is deleted before the
        // user confirms.
        assertNull(shadowOf(app).peekNextStartedService());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the user confirms, the service gets both the lesson id and the lesson name, and the
        // status screen is opened.
        Intent delete = shadowOf(app).getNextStartedService();
        assertEquals(DeleteLessonService.class.getName(), delete.getComponent().getClassName());
        assertEquals(second, delete.getLongExtra("lessonId", -1));
        assertEquals("Second", delete.getStringExtra("lessonName"));
        assertEquals(StatusActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // END, a swipe right, opens details in place for the other lesson.
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment details = content(activity);
        assertTrue(details instanceof LessonDetailsFragment);
        assertEquals(first, details.getArguments().getLong("lessonId"));
    }

    @Test
    public void feedbackOnTheFiftiethResumeOnly() throws Exception {
        // Every resume adds one: setup brings 48 to 49 with no dialog, and the pause and resume
        // bring it to 50, the only count at which the dialog is shown.
        store().setParam("usageCount", "48", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("49", store().getParam("usageCount"));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("feedbackDialog"));

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50", store().getParam("usageCount"));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("feedbackDialog") instanceof FeedbackFragment);

        // Writing to the author without a mail app says so.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.errorNoMailApp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialShowsUntilClosedThenNever() {
        // There is no startMain here, so the flag is unset and the tutorial appears.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("mainScreenWasShown") instanceof TutorialFragment);
        // Showing the tutorial stores nothing; only the positive button below writes "true".
        assertNull(store().getParam("mainScreenWasShown"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", store().getParam("mainScreenWasShown"));

        // A new activity reads the stored flag and leaves the tutorial out.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("mainScreenWasShown"));
    }

    @Test
    public void aboutShowsVersionAndResetsSettings() {
        MainActivity main = startMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_about));
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        // These values are seeded after the main screen started, to see what the reset clears and
        // what it keeps.
        store().setParam("usageCount", "7", 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("fontSize", 20).commit();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The activity is built from the captured intent and shows the app's version name.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.lblVersion)).getText().toString());

        activity.findViewById(R.id.btResetSettings).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reset removes the tutorial flag and the default shared preferences, but usageCount
        // survives with 7.
        assertNull(store().getParam("mainScreenWasShown"));
        assertEquals("7", store().getParam("usageCount"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("fontSize"));
    }

    @Test
    public void helpOpensIndexAndHomeReturnsToIt() throws Exception {
        MainActivity main = startMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        // Built from the captured intent, the activity loads the English index into its WebView on
        // start.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView web = activity.findViewById(IdRes.webViewHelpPage);
        String index = "file:///android_asset/help/en/index.html";
        assertEquals(index, shadowOf(web).getLastLoadedUrl());
        // This also proves that the index file is present among the assets.
        assertNotNull(activity.getAssets().open("help/en/index.html"));

        // A later page is loaded first, so that Home has to navigate back.
        web.loadUrl("file:///android_asset/help/en/lessons.html");
        assertTrue(shadowOf(activity).clickMenuItem(IdRes.mnHome));
        assertEquals(index, shadowOf(web).getLastLoadedUrl());
        // Besides reloading the index, Home clears the WebView history.
        assertTrue(shadowOf(web).wasClearHistoryCalled());

        // Close finishes the activity.
        assertTrue(shadowOf(activity).clickMenuItem(IdRes.mnClose));
        assertTrue(activity.isFinishing());
    }
}

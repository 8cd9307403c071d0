/*
 * Robolectric tests that drive the video screen from a real lesson tap. setUp seeds one lesson
 * with English and French cues and a saved position of 10 s. tapLesson takes the launch intent
 * from the main screen's list, and open starts VideoActivity with it and fires the fake surface
 * callbacks so the player can prepare. Each test then acts through views or the activity's
 * listener methods, advances the main looper so timers and player callbacks run, and checks player
 * position, labels, subtitles or dialogs. Permissions are set on the shadow application before
 * open, because the request has already been made by the time open returns.
 */
package lanneren.learnbysubtitles;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import lanneren.learnbysubtitles.activities.MainActivity;
import lanneren.learnbysubtitles.activities.VideoActivity;
import lanneren.learnbysubtitles.logic.LBSApplication;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

import static lanneren.learnbysubtitles.TestData.idle;
import static lanneren.learnbysubtitles.TestData.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video mode: a mode-2 lesson tapped on the main screen plays in VideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoModeTest {

    /**
     * The path is only a key. setUp registers media info for it with ShadowMediaPlayer, so no file
     * has to exist.
     */
    private static final String VIDEO = "/sdcard/Movies/film.mp4";
    /**
     * Granted or denied on the shadow application in each test; the permission test also expects
     * the activity to request exactly this array.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * setUp casts this to LBSApplication, so the test manifest's application must be that class or
     * the cast throws.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Row id from TestData.lesson, used to attach the cues and to read currentVideoPos back after
     * pause.
     */
    private long lesson;

    @Before
    public void setUp() {
        ((LBSApplication) app).getStore().setParam("mainScreenWasShown", true);
        ((LBSApplication) app).getStore().setParam("videoScreenWasShown", true);
        // MediaInfo(60000, 0) means 60 s duration and no preparation delay. This gives the
        // 00:01:00 label and the 60000 ms span that the seek bar maps onto 0..1000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        lesson = TestData.lesson(app, "Film", 2, VIDEO);
        // Cue timeline in ms: Hello 9000-12000, Bonjour 9500-13000, Goodbye 20000-22000, Au revoir
        // 20500-22500. At the saved 10000 both first cues show; just past 20000 only Goodbye does.
        TestData.subtitle(app, lesson, "eng", 9000, 12000, "Hello");
        TestData.subtitle(app, lesson, "fre", 9500, 13000, "Bonjour");
        TestData.subtitle(app, lesson, "eng", 20000, 22000, "Goodbye");
        TestData.subtitle(app, lesson, "fre", 20500, 22500, "Au revoir");
        // Stores 10000 in currentVideoPos through the provider, so the player is expected to start
        // at 10 s rather than 0.
        ContentValues saved = new ContentValues();
        saved.put("currentVideoPos", 10000);
        app.getContentResolver().update(LearnBySubtitlesProvider.LESSONS_URI, saved, "_id = " + lesson, null);
    }

    /** The intent the main screen starts when the user taps the lesson. */
    private Intent tapLesson() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.lessonList);
        // The list is filled after setup returns, so the click waits until exactly one row, this
        // lesson, is bound.
        waitFor(() -> list.getChildCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Returns null if the click started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the activity and lets the host create its video surface. */
    private ActivityController<VideoActivity> open() throws InterruptedException {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, tapLesson()).setup();
        SurfaceView surface = controller.get().findViewById(R.id.svMain);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Iterates a copy so that a callback which registers or removes callbacks during
        // surfaceCreated cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // The fake holder creates no surface by itself, so surfaceCreated is called by hand to
            // let the activity attach the player.
            callback.surfaceCreated(holder);
        }
        idle();
        return controller;
    }

    private static String text(VideoActivity activity, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment dialog(VideoActivity activity, String tag) {
        // Fragment transactions committed by the previous click run later, so the looper is idled
        // first; findFragmentByTag returns null when no fragment has the tag.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One pointer at (1, 1), with down and event time both now, dispatched straight to the
        // view so its touch handling sees the action without any click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static long savedPosition(Application app, long lesson) {
        try (Cursor c = app.getContentResolver().query(LearnBySubtitlesProvider.LESSONS_URI,
                new String[] {"currentVideoPos"}, "_id = ?", new String[] {String.valueOf(lesson)}, null)) {
            // Fails the test when no row has this id; try-with-resources closes the cursor either
            // way.
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    @Test
    public void playsFromSavedPositionFollowsTheBarAndSavesOnPause() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        ActivityController<VideoActivity> controller = open();
        VideoActivity activity = controller.get();
        // 10000 is the position saved in setUp, so the player has been sought there before any
        // playback.
        assertEquals(10000, activity.controller.mediaPlayer.getCurrentPosition());
        assertEquals("00:00:10", text(activity, R.id.lblCurrentPosition));
        assertEquals("00:01:00", text(activity, R.id.lblDuration));
        assertEquals("Hello", text(activity, R.id.subtitleKnownLanguage));
        assertEquals("Bonjour", text(activity, R.id.subtitleLearningLanguage));

        activity.findViewById(R.id.btPlayStop).performClick();
        idle();
        assertTrue(activity.controller.mediaPlayer.isPlaying());
        assertEquals(app.getString(R.string.btPause), activity.findViewById(R.id.btPlayStop).getContentDescription());

        // Runs the looper for 10.5 s of playback from 10 s. The asserts below need the last screen
        // update to fall at or after 20000 and before Au revoir starts at 20500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals("00:00:20", text(activity, R.id.lblCurrentPosition));
        assertEquals("Goodbye", text(activity, R.id.subtitleKnownLanguage));
        assertEquals("", text(activity, R.id.subtitleLearningLanguage));
        // The bar uses a 0..1000 scale: 1000 × currentTime / 60000 with integer division, so 20000
        // ms gives 333.
        assertEquals(1000 * activity.controller.playbackState.currentTime / 60000, activity.seekBar.getProgress());

        // Dragging the bar to its middle, as the SeekBar reports it, pauses and seeks to 30 s.
        activity.onStartTrackingTouch(activity.seekBar);
        // Progress 500 maps to 500 × 60000 / 1000 = 30000 ms; the calls follow the SeekBar's own
        // order of start, change with fromUser true, then stop.
        activity.onProgressChanged(activity.seekBar, 500, true);
        activity.onStopTrackingTouch(activity.seekBar);
        idle();
        assertFalse(activity.controller.mediaPlayer.isPlaying());
        assertEquals("00:00:30", text(activity, R.id.lblCurrentPosition));

        // Runs onPause, which must write the player position to the lesson row. Reading 30000
        // rather than the seeded 10000 proves the seek target is what gets saved.
        controller.pause();
        assertEquals(30000, savedPosition(app, lesson));
    }

    @Test
    public void stepsLandOnTheNearestCueEdges() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        VideoActivity activity = open().get();
        // Edges after 10000: ends 12000, 13000, then starts 20000...; before: starts 9500, 9000.
        int[] forward = {12000, 13000, 20000};
        for (int expected : forward) {
            activity.findViewById(R.id.btNext).performClick();
            idle();
            assertEquals(expected, activity.controller.mediaPlayer.getCurrentPosition());
        }
        // At 20000 Goodbye is shown, so a step refreshes the subtitles even though nothing plays.
        assertEquals("Goodbye", text(activity, R.id.subtitleKnownLanguage));
        // From 20000 back: 13000, 12000, 9500, 9000, then 0 once no cue edge is left before the
        // position.
        int[] back = {13000, 12000, 9500, 9000, 0};
        for (int expected : back) {
            activity.findViewById(R.id.btPrev).performClick();
            idle();
            assertEquals(expected, activity.controller.mediaPlayer.getCurrentPosition());
        }
        assertEquals("00:00:00", text(activity, R.id.lblCurrentPosition));
        // The steps only seek; they never start playback.
        assertFalse(activity.controller.mediaPlayer.isPlaying());
    }

    @Test
    public void asksForStoragePermissionThenPlaysIfGrantedAndClosesIfDenied() throws Exception {
        shadowOf(app).denyPermissions(PERMS);
        VideoActivity granted = open().get();
        // Request code 1 and this exact array are what the test later passes back to
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);
        assertFalse(granted.controller.isPrepared());

        // The grant goes on the shadow application before the callback, so any re-check of the
        // permission by the activity also passes.
        shadowOf(app).grantPermissions(PERMS);
        granted.onRequestPermissionsResult(1, PERMS, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(granted.controller.isPrepared());
        // Preparing after a late grant still starts at the saved 10 s.
        assertEquals("00:00:10", text(granted, R.id.lblCurrentPosition));

        shadowOf(app).denyPermissions(PERMS);
        // A fresh activity is needed because the denial case must start from its own pending
        // request.
        VideoActivity denied = open().get();
        assertEquals(1, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.onRequestPermissionsResult(1, PERMS, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial finishes the activity without preparing the player.
        assertTrue(denied.isFinishing());
        assertFalse(denied.controller.isPrepared());
    }

    @Test
    public void dialogsTakeTheCurrentLinesAndSeekThePlayer() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        VideoActivity activity = open().get();
        // A long click on the known-language line opens a dialog showing the pair current at
        // 10000, Bonjour and Hello.
        activity.knownTitleView.performLongClick();
        View pair = dialog(activity, "selectSubtitles").getView();
        assertEquals("Bonjour", ((TextView) pair.findViewById(R.id.subtitleLearningLanguage)).getText().toString());
        assertEquals("Hello", ((TextView) pair.findViewById(R.id.subtitleKnownLanguage)).getText().toString());

        // The bookmark is named after the learning line and keeps the current time.
        activity.findViewById(R.id.btBookmarkCurrent).performClick();
        View name = dialog(activity, "bookmarkCurrent").getView();
        assertEquals("Bonjour", ((EditText) name.findViewById(R.id.txtBookmarkName)).getText().toString());
        // Saves a bookmark at 10000 ms; the last step of this test seeks back to it from 45 s.
        name.findViewById(R.id.btSaveBookmark).performClick();

        activity.findViewById(R.id.lblCurrentPosition).performLongClick();
        View go = dialog(activity, "gotoPosition").getView();
        ((EditText) go.findViewById(R.id.txtPosition)).setText("45s");
        go.findViewById(R.id.btGoto).performClick();
        idle();
        assertEquals(45000, activity.controller.mediaPlayer.getCurrentPosition());
        assertEquals("00:00:45", text(activity, R.id.lblCurrentPosition));

        activity.findViewById(R.id.btShowBookmarkList).performClick();
        RecyclerView rows = dialog(activity, "bookmarkList").getView().findViewById(R.id.bookmarkList);
        // The list fills after the dialog appears; exactly one row means only the bookmark just
        // saved exists.
        waitFor(() -> rows.getChildCount() == 1);
        // Clicking the row seeks from 45000 back to the bookmarked 10000.
        rows.getChildAt(0).performClick();
        idle();
        assertEquals(10000, activity.controller.mediaPlayer.getCurrentPosition());
        assertEquals("00:00:10", text(activity, R.id.lblCurrentPosition));
    }

    @Test
    public void touchingAControlRestartsTheAutoHideDelay() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        VideoActivity activity = open().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The controls are expected hidden 500 ms after open; the click on the surface then shows
        // them again.
        assertFalse(activity.controlsVisible);
        activity.findViewById(R.id.svMain).performClick();
        assertTrue(activity.controlsVisible);

        View next = activity.findViewById(R.id.btNext);
        // Only ACTION_DOWN is sent, so the button is held but not clicked, and the player does not
        // step.
        touch(next, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The asserts require the hide delay to count from this release. Controls are still
        // visible 2500 ms later and gone by 3500 ms, although 5000 ms have passed since the down.
        touch(next, MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(activity.controlsVisible);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(activity.controlsVisible);
    }
}

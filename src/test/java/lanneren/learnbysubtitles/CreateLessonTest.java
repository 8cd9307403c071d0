/*
 * Drives CreateLessonActivity's three tabs on Robolectric and checks the lessons that
 * LearnBySubtitlesProvider ends up holding. The name and video tabs start FoundMoviesActivity,
 * whose fragments are filled from the server that TestData.openSubtitlesServer starts once per
 * class. Rows are then picked, and CreateNewLessonService, which Robolectric only records, is run
 * by hand. The manual tab reads subtitle files written to a temporary folder. Helpers switch tabs,
 * find fragments by type, answer file-picker requests and idle the main looper after each step,
 * and a shadow wraps resolver cursors as a device does.
 */
package lanneren.learnbysubtitles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.CancellationSignal;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;


import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import app.lesson.ui.FindByNameFragment;
import app.lesson.ui.FindByVideoFragment;
import app.lesson.ui.FoundMoviesFragment;
import app.lesson.ui.ManualLessonFragment;
import app.lesson.ui.SubtitleSearchFragment;
import app.ui.util.AppHelper;
import lanneren.common.activities.StatusActivity;
import lanneren.learnbysubtitles.activities.CreateLessonActivity;
import lanneren.learnbysubtitles.activities.FoundMoviesActivity;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;
import lanneren.learnbysubtitles.services.CreateNewLessonService;
import stubs.OpenSubtitlesServer;

import static lanneren.learnbysubtitles.TestData.idle;
import static lanneren.learnbysubtitles.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a lesson on the three tabs of CreateLessonActivity, against the OpenSubtitles stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateLessonTest.WrappingResolver.class)
public class CreateLessonTest {


    /**
     * A fresh folder for each test, removed afterwards, holds the subtitle files of the manual
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test; serverFailure points the app elsewhere and restores the
        // address afterwards.
        TestData.openSubtitlesServer();
    }

    @Test
    public void byName_createsLessonWithBothLanguages() throws Exception {
        FoundMoviesActivity found = searchByName("clockmaker");
        FoundMoviesFragment movies = fragment(found, FoundMoviesFragment.class);
        // The search runs asynchronously, so the test waits for the adapter to exist and hold the
        // single film before tapping row 0.
        waitFor(() -> movies.getListAdapter() != null && movies.getListAdapter().getCount() == 1);
        movies.getListView().performItemClick(null, 0, 0);

        long id = pickRowsAndCreate(found);
        assertLesson(id, "The Clockmaker's Garden", "1", null);
        // Expected rows read as start and end in milliseconds, followed by the line's text.
        assertEquals(6, TestData.subtitles(app(), id, "en").size());
        assertEquals("1000-3500 Good morning. Is the shop open yet?", TestData.subtitles(app(), id, "en").get(0));
        assertEquals(6, TestData.subtitles(app(), id, "fr").size());
        assertEquals("1000-3500 Bonjour. La boutique est-elle déjà ouverte ?",
                TestData.subtitles(app(), id, "fr").get(0));
    }

    @Test
    public void seasonAndEpisodeMarkersInCapitalsNarrowTheSearch() throws Exception {
        FoundMoviesActivity found = searchByName("Harbour Lights @S1@E3");
        FoundMoviesFragment movies = fragment(found, FoundMoviesFragment.class);
        waitFor(() -> movies.getListAdapter() != null && movies.getListAdapter().getCount() == 1);
        movies.getListView().performItemClick(null, 0, 0);

        // The one film on record is season 1, episode 2: no subtitles answer episode 3.
        SubtitleSearchFragment search = fragment(found, SubtitleSearchFragment.class);
        // The expected count is 0, so the wait is for the cursor to arrive, not for rows.
        waitFor(() -> search.adapter != null && search.adapter.getCursor() != null);
        assertEquals(0, search.adapter.getCount());
    }

    @Test
    public void byVideo_keepsVideoPathAndMode2() throws Exception {
        CreateLessonActivity create = Robolectric.setupActivity(CreateLessonActivity.class);
        FindByVideoFragment tab = tab(create, FindByVideoFragment.class, 1);
        tab.learningSpinner.setSelection(AppHelper.indexOfItemByCode("fr", tab.languages));
        String video = OpenSubtitlesServer.videoFile("9900101").getPath();
        // The button starts a file-picker request, which pickFile then answers with the video's
        // path.
        tab.selectVideoButton.performClick();
        pickFile(create, video);
        click(tab, R.id.fabCreateByVideoLesson);

        // The result screen is built from the intent the video tab started, so it receives
        // whatever the tab put into that intent.
        FoundMoviesActivity found = Robolectric.buildActivity(FoundMoviesActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        long id = pickRowsAndCreate(found);
        // Here the lesson takes the video file's name and keeps its path, with mode "2" against
        // "1" for the name tab.
        assertLesson(id, "clockmakers_garden.mp4", "2", video);
        assertEquals(6, TestData.subtitles(app(), id, "fr").size());
    }

    @Test
    public void byHand_srtAndAssGiveRowsWithTheirTimes() throws Exception {
        File srt = folder.newFile("known.srt");
        // 00:00:01,250 and 00:00:02,500 become 1250 and 2500 ms in the stored row.
        Files.write(srt.toPath(), "1\n00:00:01,250 --> 00:00:02,500\nHello there\n\n".getBytes("UTF-8"));
        File ass = folder.newFile("learning.ass");
        // The ASS times 0:00:01.50 and 0:01:02.05 count hundredths, giving 1500 and 62050 ms. The
        // \N break becomes "<br />", and the comma stays because Text is the last field.
        Files.write(ass.toPath(), ("[Script Info]\n\n[Events]\n"
                + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:01.50,0:01:02.05,Default,,0,0,0,,Hola,\\Namigo\n").getBytes("UTF-8"));

        CreateLessonActivity create = Robolectric.setupActivity(CreateLessonActivity.class);
        ManualLessonFragment tab = tab(create, ManualLessonFragment.class, 2);
        tab.lessonNameField.setText("Greetings");
        tab.knownFileButton.performClick();
        pickFile(create, srt.getPath());
        tab.learningFileButton.performClick();
        pickFile(create, ass.getPath());
        click(tab, R.id.fabCreateManualLesson);

        long id = runStartedService();
        String[] lesson = assertLesson(id, "Greetings", "1", null);
        // No language is picked on this tab, so the stored knowLang and learningLang codes are
        // used to read the rows back.
        assertEquals(Arrays.asList("1250-2500 Hello there"), TestData.subtitles(app(), id, lesson[0]));
        assertEquals(Arrays.asList("1500-62050 Hola,<br />amigo"), TestData.subtitles(app(), id, lesson[1]));
    }

    @Test
    public void emptyFilmName_warnsAndStartsNothing() {
        CreateLessonActivity create = Robolectric.setupActivity(CreateLessonActivity.class);
        FindByNameFragment tab = tab(create, FindByNameFragment.class, 0);
        tab.queryField.setText("");
        click(tab, R.id.fabCreateByNameLesson);

        TextView snack = create.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(create.getString(R.string.warningMovieNameIsRequired), snack.getText().toString());
        // getNextStartedActivity is null when no activity was started.
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void serverFailure_showsErrorCursorMessage() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket at once leaves it with no
        // listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("opensubtitles.server", "http://127.0.0.1:" + closedPort);
        try {
            FoundMoviesActivity found = searchByName("clockmaker");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(found.getString(R.string.titleError), shadowOf(dialog).getTitle().toString());
            assertTrue(shadowOf(dialog).getMessage().toString()
                    .startsWith(found.getString(R.string.errorOstUnableToQueryImdb)));
            // The failed search leaves the film list empty.
            assertEquals(0, fragment(found, FoundMoviesFragment.class).getListAdapter().getCount());
        } finally {
            // Runs even when an assertion fails, so later tests in the class reach the server
            // again.
            System.setProperty("opensubtitles.server", "http://127.0.0.1:" + Integer.getInteger("opensubtitles.port"));
        }
    }

    /** Tab 1 with English known and French learning: the film name is searched on FoundMoviesActivity. */
    private FoundMoviesActivity searchByName(String name) {
        CreateLessonActivity create = Robolectric.setupActivity(CreateLessonActivity.class);
        FindByNameFragment tab = tab(create, FindByNameFragment.class, 0);
        tab.learningSpinner.setSelection(AppHelper.indexOfItemByCode("fr", tab.languages));
        tab.queryField.setText(name);
        click(tab, R.id.fabCreateByNameLesson);
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        Intent started = shadowOf(create).getNextStartedActivity();
        return Robolectric.buildActivity(FoundMoviesActivity.class, started).setup().get();
    }

    /** Marks the first English and the first French file in the search result, taps the button, runs the service. */
    private long pickRowsAndCreate(FoundMoviesActivity found) throws Exception {
        SubtitleSearchFragment search = fragment(found, SubtitleSearchFragment.class);
        // More than one row is needed, since an English and a French file must both be found.
        waitFor(() -> search.adapter != null && search.adapter.getCount() > 1);
        // break keeps it to one tap per language, on the first row that matches.
        for (String lang : new String[] {"eng", "fre"}) {
            for (int i = 0; i < search.adapter.getCount(); i++) {
                Cursor row = (Cursor) search.adapter.getItem(i);
                // SubLanguageID holds three-letter codes here, unlike the two-letter codes given
                // to the language spinners.
                if (lang.equals(row.getString(row.getColumnIndex("SubLanguageID")))) {
                    search.getListView().performItemClick(null, i, i);
                    break;
                }
            }
        }
        click(search, R.id.fabUseSelectedSubtitles);
        // The tap must open StatusActivity before the service is run.
        assertEquals(StatusActivity.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());
        return runStartedService();
    }

    /** Runs the started CreateNewLessonService as the host would; the id of the newest lesson. */
    private long runStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(CreateNewLessonService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records startService, so the service is built and onHandleIntent is
        // called directly, on the test thread.
        CreateNewLessonService service = Robolectric.buildService(CreateNewLessonService.class, intent).create().get();
        service.onHandleIntent(intent);
        // Sorting by _id DESC puts the highest id, the lesson just stored, first.
        try (Cursor c = app().getContentResolver().query(LearnBySubtitlesProvider.LESSONS_URI,
                new String[] {"_id"}, null, null, "_id DESC")) {
            assertTrue("no lesson was stored", c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** Checks name, mode and video of the lesson; its known and learning languages. */
    private String[] assertLesson(long id, String name, String mode, String video) {
        try (Cursor c = app().getContentResolver().query(LearnBySubtitlesProvider.LESSONS_URI,
                new String[] {"name", "learningMode", "videoPath", "knowLang", "learningLang"},
                "_id = ?", new String[] {String.valueOf(id)}, null)) {
            // Fails if no lesson has this id.
            assertTrue(c.moveToFirst());
            assertEquals(name, c.getString(0));
            assertEquals(mode, c.getString(1));
            assertEquals(video, c.getString(2));
            // Index 0 is knowLang and index 1 is learningLang, in projection order.
            return new String[] {c.getString(3), c.getString(4)};
        }
    }

    /** The file picker answers the last request with this path. */
    private static void pickFile(Activity activity, String path) {
        // Takes a recorded startActivityForResult request and answers it with RESULT_OK and the
        // path as the "filePath" extra, delivered to the activity's onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", path));
        idle();
    }

    private static <T extends Fragment> T tab(CreateLessonActivity activity, Class<T> type, int position) {
        // Idling lets the pager create and attach the fragment of the selected tab.
        activity.viewPager.setCurrentItem(position);
        idle();
        return fragment(activity, type);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        idle();
        // The search goes by type, not position, because the pager may hold neighbouring tabs too;
        // the first instance found is returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void click(Fragment fragment, int id) {
        // getView is null until the fragment's view exists, so the tab must already be attached.
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As on Android, a provider's cursor reaches the caller inside a CursorWrapper (Robolectric hands it over bare). */
    @Implements(ContentResolver.class)
    public static class WrappingResolver extends ShadowContentResolver {
        @Implementation
        @Override
        protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder, CancellationSignal cancellationSignal) {
            // super.query returns the provider's own cursor. Wrapping it means code that checks
            // the cursor's class sees a CursorWrapper, as on a device, while a null result stays
            // null.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
            return cursor == null ? null : new CursorWrapper(cursor);
        }
    }
}

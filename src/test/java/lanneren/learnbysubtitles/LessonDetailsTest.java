/*
 * Exercises the lesson details form and one language's subtitle list inside MainActivity. setUp
 * stores one lesson with two-letter languages, a film id, file names and one cue per language,
 * then starts the activity. openDetails swipes the first lesson row to reach the details form, and
 * openLearningSubtitles goes on from there to the learning-language list. Outside work is played
 * by hand: pickFile answers the started FilePickerActivity with a path, and runReplaceService runs
 * the started ReplaceSubtitlesService on the test thread. Every result is read back through the
 * content provider's lesson columns and subtitle rows.
 */
package lanneren.learnbysubtitles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.lesson.ui.SubtitleSearchFragment;
import app.lessons2.LessonDetailsFragment;
import app.lessons2.LessonSubtitlesFragment;
import app.ui.LessonsFragment;
import app.util.LocaleItem;
import lanneren.learnbysubtitles.activities.MainActivity;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;
import lanneren.learnbysubtitles.services.ReplaceSubtitlesService;

import static lanneren.learnbysubtitles.TestData.idle;
import static lanneren.learnbysubtitles.TestData.swipeCallback;
import static lanneren.learnbysubtitles.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Lesson details (swipe a lesson right) and one language's subtitle list with its replace menu. */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailsTest {


    /**
     * Holds the local subtitle file for the replace-from-disk test; it is recreated empty for each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private MainActivity activity;
    private long lessonId;

    /**
     * Runs once before any test in the class, so the server-search test can reach the served
     * subtitle file.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestData.openSubtitlesServer();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The returned row id scopes every later update and query on the lesson table to this one
        // lesson.
        lessonId = TestData.lesson(app, "Garden", 1, null);
        // As a lesson created from OpenSubtitles stores it: two-letter languages, the film and files.
        ContentValues values = new ContentValues();
        values.put("knowLang", "en");
        values.put("learningLang", "fr");
        values.put("description", "A film");
        values.put("idMovieImdb", "9900101");
        values.put("knownLangSubFileName", "garden.en.srt");
        values.put("learningLangSubFileName", "garden.fr.srt");
        // Fills the columns that the details form and the replace tests check; the where clause
        // matches only this lesson's _id.
        app.getContentResolver().update(LearnBySubtitlesProvider.LESSONS_URI, values, "_id = " + lessonId, null);
        // One 1000–2000 ms cue per track, so the replace tests can show that one track changed and
        // the other kept "Hello".
        TestData.subtitle(app, lessonId, "en", 1000, 2000, "Hello");
        TestData.subtitle(app, lessonId, "fr", 1000, 2000, "Bonjour");
        // The activity is built only after the data is stored, so its lessons list shows the
        // lesson.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment content() {
        // main_content holds whichever screen is current, and the callers cast it to the screen
        // they expect to have replaced the previous one.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private LessonDetailsFragment openDetails() throws Exception {
        LessonsFragment lessons = (LessonsFragment) content();
        RecyclerView list = lessons.recyclerView;
        // Waits for a bound row; before that, findViewHolderForAdapterPosition(0) has nothing to
        // return.
        waitFor(() -> list.getChildCount() > 0);
        // Calls the list's swipe callback directly with END, which is how a right swipe ends, and
        // this opens the details screen.
        swipeCallback(list).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        idle();
        LessonDetailsFragment details = (LessonDetailsFragment) content();
        // Waits until the main details panel is shown, so the form fields hold the lesson's values
        // before anything is asserted.
        waitFor(() -> details.getView().findViewById(R.id.panelMainDetails).isShown());
        return details;
    }

    private String lessonColumn(String column) {
        // The cursor is closed by try-with-resources, and only the first row's value is returned;
        // the lesson row is assumed to exist.
        try (Cursor c = app.getContentResolver().query(LearnBySubtitlesProvider.LESSONS_URI,
                new String[] {column}, "_id = " + lessonId, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String localeTag(Fragment f, int spinner) {
        // Reads the locale tag of the spinner's selected item, for example "en" for the known
        // language stored in setUp.
        return ((LocaleItem) ((Spinner) f.getView().findViewById(spinner)).getSelectedItem()).getLocaleTag();
    }

    /** Picks a file on FilePickerActivity, as the started picker would hand it back. */
    private void pickFile(String path) {
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The class name is compared as a string, so a renamed or moved picker breaks this check.
        assertEquals("lanneren.common.activities.FilePickerActivity", picker.getComponent().getClassName());
        // Delivers RESULT_OK with a "filePath" extra to the activity, as the picker does when a
        // file is chosen.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("filePath", path));
        idle();
    }

    /** Runs the started replace service as the host would and checks that the status screen opened. */
    private void runReplaceService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReplaceSubtitlesService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread, so the database changes are
        // complete when it returns.
        Robolectric.buildService(ReplaceSubtitlesService.class, started).create().get().onHandleIntent(started);
        assertEquals("lanneren.common.activities.StatusActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private LessonSubtitlesFragment openLearningSubtitles(LessonDetailsFragment details) throws Exception {
        details.getView().findViewById(R.id.btLearningLangSubFile).performClick();
        idle();
        LessonSubtitlesFragment subtitles = (LessonSubtitlesFragment) content();
        // Waits until the adapter exists and has rows; an empty list would leave nothing for the
        // following assertions to count.
        waitFor(() -> subtitles.getListAdapter() != null && subtitles.getListAdapter().getCount() > 0);
        return subtitles;
    }

    @Test
    public void formShowsLessonAndSavesNewNameModeAndVideo() throws Exception {
        LessonDetailsFragment details = openDetails();
        assertEquals("Garden", text(details, R.id.txtManualLessonName));
        assertEquals("A film", text(details, R.id.txtManualLessonDesc));
        assertEquals("en", localeTag(details, R.id.spManualKnownLanguage));
        assertEquals("fr", localeTag(details, R.id.spManualLearningLanguage));
        // A lesson stored with mode 1 shows simple mode, and btVideoPath shows the empty-path
        // label because no video path is stored.
        assertEquals(R.id.rbSimpleMode, ((RadioGroup) details.getView().findViewById(R.id.rgLessonMode)).getCheckedRadioButtonId());
        assertEquals(app.getString(R.string.emptyVideoPath), text(details, R.id.btVideoPath));
        assertEquals("9900101", text(details, R.id.valueIdMovieImdb));
        assertEquals("garden.fr.srt", text(details, R.id.btLearningLangSubFile));

        ((EditText) details.getView().findViewById(R.id.txtManualLessonName)).setText("Garden at night");
        ((RadioGroup) details.getView().findViewById(R.id.rgLessonMode)).check(R.id.rbVideoMode);
        details.getView().findViewById(R.id.btVideoPath).performClick();
        pickFile("/sdcard/Movies/garden.mp4");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving may finish later, so the test polls for the new name before it checks the other
        // columns.
        waitFor(() -> "Garden at night".equals(lessonColumn("name")));
        // Video mode is stored as "2" in learningMode.
        assertEquals("2", lessonColumn("learningMode"));
        assertEquals("/sdcard/Movies/garden.mp4", lessonColumn("videoPath"));
        assertEquals(app.getString(R.string.resultLessonDetailsHaveBeenSaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNameShowsItsMessageAndSavesNothing() throws Exception {
        LessonDetailsFragment details = openDetails();
        ((EditText) details.getView().findViewById(R.id.txtManualLessonName)).setText("");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        // The snackbar's text view is found by the design library's id, because the message is
        // shown in a snackbar rather than a toast.
        TextView snack = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.errorUnableToSaveLessonDetailsChanges,
                app.getString(R.string.error_name_is_required)), snack.getText().toString());
        // The unchanged name shows that a failed check stores nothing.
        assertEquals("Garden", lessonColumn("name"));
    }

    @Test
    public void replacingLearningTrackFromLocalFileKeepsKnownTrack() throws Exception {
        LessonSubtitlesFragment subtitles = openLearningSubtitles(openDetails());
        assertEquals(1, subtitles.getListAdapter().getCount());
        File srt = folder.newFile("night.fr.srt");
        // The SRT times turn into milliseconds: 00:00:05,000 becomes 5000 and 00:00:06,500 becomes
        // 6500, giving the rows checked below.
        Files.write(srt.toPath(), "1\n00:00:05,000 --> 00:00:06,500\nBonsoir\n\n2\n00:00:07,000 --> 00:00:08,000\nAu revoir\n".getBytes("UTF-8"));

        shadowOf(activity).clickMenuItem(R.id.action_replace_subtitle_from_disk);
        pickFile(srt.getPath());
        runReplaceService();

        // Both new cues replace the single "Bonjour" cue, so the old 1000–2000 row is gone.
        assertEquals(List.of("5000-6500 Bonsoir", "7000-8000 Au revoir"), TestData.subtitles(app, lessonId, "fr"));
        assertEquals("night.fr.srt", lessonColumn("learningLangSubFileName"));
        // The known track and its file name stay as setUp stored them, so replacing one language
        // does not touch the other.
        assertEquals(List.of("1000-2000 Hello"), TestData.subtitles(app, lessonId, "en"));
        assertEquals("garden.en.srt", lessonColumn("knownLangSubFileName"));
    }

    @Test
    public void replacingLearningTrackFromServerTakesThePickedFile() throws Exception {
        openLearningSubtitles(openDetails());
        shadowOf(activity).clickMenuItem(R.id.action_replace_subtitle_from_ost);
        idle();
        SubtitleSearchFragment search = (SubtitleSearchFragment) content();
        waitFor(() -> search.adapter != null && search.adapter.getCount() > 0);
        ListView rows = search.getListView();
        // The search for the lesson's film and learning language returns exactly one file.
        assertEquals(1, rows.getCount());
        Cursor row = (Cursor) rows.getItemAtPosition(0);
        assertEquals("clockmakers_garden.fr.srt", row.getString(row.getColumnIndex("SubFileName")));
        // The click passes a real row view, because the item-click handling may read from it.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing the file asks for confirmation, and only the positive button starts the replace
        // service.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        runReplaceService();

        List<String> french = TestData.subtitles(app, lessonId, "fr");
        // The served file holds six cues, and its first cue runs from 1000 to 3500 ms.
        assertEquals(6, french.size());
        assertEquals("1000-3500 Bonjour. La boutique est-elle déjà ouverte ?", french.get(0));
        assertEquals("clockmakers_garden.fr.srt", lessonColumn("learningLangSubFileName"));
        assertEquals(List.of("1000-2000 Hello"), TestData.subtitles(app, lessonId, "en"));
    }
}

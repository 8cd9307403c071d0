/*
 * Reads a lesson through MainActivity: the mixed subtitle list, the pair dialog, bookmarks, go to
 * position and the timing shift. setUp stores twenty cues per track, and because learning cues
 * start one second before the matching known cues, the list interleaves them: row 2k is "fr k" and
 * row 2k+1 is "en k". openLesson taps the first lesson and waits for its rows. The helpers scroll,
 * click menus, find dialog fragments by tag and idle the main looper after each step, so posted UI
 * work is done before assertions. Outside parts run in the same process: a stub content provider
 * answers for the vocabulary app, and the shift service is run directly.
 */
package lanneren.learnbysubtitles;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.lesson.ui2.LessonListFragment;
import app.ui.LessonsFragment;
import app.ui.bookmarks.BookmarksFragment;
import app.ui.subtitles.SubtitlesSelectionFragment;
import lanneren.learnbysubtitles.activities.MainActivity;
import lanneren.learnbysubtitles.services.ShiftSubtitlesService;

import static lanneren.learnbysubtitles.TestData.idle;
import static lanneren.learnbysubtitles.TestData.swipeCallback;
import static lanneren.learnbysubtitles.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a lesson: the subtitle list, the pair dialog, bookmarks, go to position and shift. */
@RunWith(RobolectricTestRunner.class)
public class LessonReadingTest {

    /** The RememberWords app's gate: answers 1 (a new article) and keeps what it was given. */
    public static class RememberWordsGate extends ContentProvider {
        /**
         * Static, so the test can read it after Robolectric creates the provider instance. It
         * keeps the last inserted values and is never reset between tests.
         */
        static ContentValues added;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            added = values;
            // The returned uri carries id 1.
            return ContentUris.withAppendedId(uri, 1);
        }
        /**
         * The remaining operations do nothing; only insert is reached by the test.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private MainActivity activity;
    private long lessonId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        lessonId = TestData.lesson(app, "Garden", 1, null);
        // Learning (fre) rows start on the ten seconds, known (eng) rows one second later.
        for (int i = 0; i < 20; i++) {
            // For i = 3, the learning cue runs 30000–35000 ms and the known cue 31000–34000 ms.
            TestData.subtitle(app, lessonId, "fre", i * 10000, i * 10000 + 5000, "fr " + i);
            TestData.subtitle(app, lessonId, "eng", i * 10000 + 1000, i * 10000 + 4000, "en " + i);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    private LessonListFragment openLesson() throws InterruptedException {
        LessonsFragment lessons = (LessonsFragment) fm().findFragmentById(R.id.main_content);
        waitFor(() -> lessons.recyclerView.getChildCount() > 0);
        // Tapping the title text opens the lesson; a swipe opens its details instead.
        lessons.recyclerView.getChildAt(0).findViewById(android.R.id.text1).performClick();
        // Waits for both the fragment swap and a non-empty adapter, since the rows load after the
        // screen appears.
        waitFor(() -> fm().findFragmentById(R.id.main_content) instanceof LessonListFragment
                && ((LessonListFragment) fm().findFragmentById(R.id.main_content)).adapter.getItemCount() > 0);
        return (LessonListFragment) fm().findFragmentById(R.id.main_content);
    }

    private static int firstVisible(LessonListFragment list) {
        return ((LinearLayoutManager) list.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static void scrollTo(LessonListFragment list, int position) {
        ((LinearLayoutManager) list.recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        idle();
    }

    private static List<String> visibleTexts(LessonListFragment list) {
        List<String> rows = new ArrayList<>();
        RecyclerView rv = list.recyclerView;
        // Only the attached children are read, so the result covers the rows currently laid out
        // rather than the whole adapter.
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(((TextView) rv.getChildAt(i).findViewById(R.id.lblSubtitleText)).getText().toString());
        }
        return rows;
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private <T extends Fragment> T dialog(String tag) {
        // Idles first so the dialog fragment's transaction has been committed before the lookup by
        // tag; the unchecked cast leaves the type to the caller.
        idle();
        @SuppressWarnings("unchecked") T f = (T) fm().findFragmentByTag(tag);
        return f;
    }

    private void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    private SubtitlesSelectionFragment openPair(LessonListFragment list, int position) {
        // The row must be bound, so the caller scrolls it into view first; clicking it opens the
        // dialog tagged "selectSubtitles".
        list.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        return dialog("selectSubtitles");
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsBothTracksInStartOrderAndReturnsToSavedPosition() throws Exception {
        LessonListFragment list = openLesson();
        // 20 learning cues plus 20 known cues give 40 rows.
        assertEquals(40, list.adapter.getItemCount());
        assertEquals(List.of("fr 0", "en 0", "fr 1", "en 1"), visibleTexts(list).subList(0, 4));
        View second = list.recyclerView.getChildAt(1);
        // Row 1 is "en 0", which starts at 1000 ms and is shown as 00:00:01,000.
        assertEquals("00:00:01,000", ((TextView) second.findViewById(R.id.lblStart)).getText().toString());
        assertEquals("eng", ((TextView) second.findViewById(R.id.lblLanguageName)).getText().toString());
        assertEquals(app.getColor(R.color.knownLanguage), ((ColorDrawable) second.getBackground()).getColor());
        assertEquals(app.getColor(R.color.learningLanguage),
                ((ColorDrawable) list.recyclerView.getChildAt(0).getBackground()).getColor());

        scrollTo(list, 10);
        activity.onBackPressed();
        idle();

        // Reopening after going back returns to the saved position: row 10 is "fr 5", because row
        // 2k is "fr k".
        list = openLesson();
        assertEquals(10, firstVisible(list));
        assertEquals("fr 5", visibleTexts(list).get(0));
    }

    @Test
    public void pairDialogPairsLinesThatStartTogetherStepsOneLanguageAndCopiesBothLines() throws Exception {
        // Tracks of one release share their start times; the known track is stored first.
        TestData.subtitle(app, lessonId, "eng", 200000, 203000, "en 20");
        // Both cues start at 200000 ms, so their order in the list depends on storage order, and
        // rows 40 and 41 must each still open the same pair.
        TestData.subtitle(app, lessonId, "fre", 200000, 205000, "fr 20");
        LessonListFragment list = openLesson();
        // Scrolling near the end binds rows 40 and 41, which openPair needs.
        scrollTo(list, 38);
        for (int row : new int[] {40, 41}) {
            SubtitlesSelectionFragment pair = openPair(list, row);
            assertEquals("fr 20", text(pair, R.id.subtitleLearningLanguage));
            assertEquals("en 20", text(pair, R.id.subtitleKnownLanguage));
            pair.dismiss();
        }

        scrollTo(list, 0);
        // Row 2 is "fr 1" (starting at 10000 ms), and it pairs with "en 1", which starts at 11000
        // ms.
        SubtitlesSelectionFragment pair = openPair(list, 2);
        assertEquals("fr 1", text(pair, R.id.subtitleLearningLanguage));
        assertEquals("en 1", text(pair, R.id.subtitleKnownLanguage));

        // Each language steps on its own: next moves only the learning side to "fr 2", and prev
        // then moves only the known side back to "en 0".
        click(pair, R.id.btSubtitleLearningLanguageNext);
        assertEquals("fr 2", text(pair, R.id.subtitleLearningLanguage));
        assertEquals("en 1", text(pair, R.id.subtitleKnownLanguage));
        click(pair, R.id.btSubtitleKnownLanguagePrev);
        assertEquals("fr 2", text(pair, R.id.subtitleLearningLanguage));
        assertEquals("en 0", text(pair, R.id.subtitleKnownLanguage));

        // Copy joins the learning line and the known line with a newline, then closes the dialog.
        click(pair, R.id.btCopy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("fr 2\nen 0", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(fm().findFragmentByTag("selectSubtitles"));
    }

    @Test
    public void nextFindsTheFirstLineAgainInstallPromptsOpenTheStoreAndRememberAddsArticle() throws Exception {
        LessonListFragment list = openLesson();
        SubtitlesSelectionFragment first = openPair(list, 0);
        // Stepping back from the first learning line shows an empty text, and next returns to "fr
        // 0".
        click(first, R.id.btSubtitleLearningLanguagePrev);
        assertEquals("", text(first, R.id.subtitleLearningLanguage));
        click(first, R.id.btSubtitleLearningLanguageNext);
        assertEquals("fr 0", text(first, R.id.subtitleLearningLanguage));

        // Google Translate is not installed: the dialog closes and the install question follows.
        shadowOf(app).checkActivities(true);
        click(first, R.id.btTranslate);
        shadowOf(app).checkActivities(false);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.askToInstallTranslator), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent translator = shadowOf(activity).getNextStartedActivity();
        // The store intent's data ends with the translator's package id; the message shows the
        // full data string when the check fails.
        assertTrue(translator.getDataString(), translator.getDataString().endsWith("id=com.google.android.apps.translate"));

        SubtitlesSelectionFragment pair = openPair(list, 2);
        click(pair, R.id.btRemember);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.askInstallRememberApp), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().endsWith("id=lanneren.remembervocabulary"));

        // Installing the vocabulary app's package and creating the stub provider under its
        // authority makes the next Remember click insert through the stub rather than ask to
        // install.
        PackageInfo info = new PackageInfo();
        info.packageName = "lanneren.remembervocabulary";
        info.versionCode = 30;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.buildContentProvider(RememberWordsGate.class).create("sample.remembervocabulary.providers.gate");

        click(pair, R.id.btRemember);
        // The learning line goes in as the word and the known line as the article.
        assertEquals("fr 1", RememberWordsGate.added.getAsString("word"));
        assertEquals("en 1", RememberWordsGate.added.getAsString("article"));
        assertEquals(app.getString(R.string.messageNewRemememberWordsArticleHasBeenCreated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipedBookmarkIsListedAndPickingItScrollsToItsRow() throws Exception {
        LessonListFragment list = openLesson();
        scrollTo(list, 20);
        // Swiping row 20 ("fr 10") to the end opens the bookmark-name dialog, which suggests that
        // row's text as the name.
        swipeCallback(list.recyclerView).onSwiped(list.recyclerView.findViewHolderForAdapterPosition(20), ItemTouchHelper.END);
        Fragment name = dialog("bookmarkCurrent");
        assertEquals("fr 10", text(name, R.id.txtBookmarkName));
        click(name, R.id.btSaveBookmark);

        scrollTo(list, 0);
        menu(R.id.mnBookmarks);
        BookmarksFragment bookmarks = dialog("bookmarkList");
        RecyclerView rows = bookmarks.getView().findViewById(R.id.bookmarkList);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(1, rows.getChildCount());
        assertEquals("fr 10", ((TextView) rows.getChildAt(0).findViewById(R.id.lblBookmarkName)).getText().toString());
        // "fr 10" starts at 100000 ms, which is shown as 00:01:40.
        assertEquals("00:01:40", ((TextView) rows.getChildAt(0).findViewById(R.id.lblBookmarkPosition)).getText().toString());
        rows.getChildAt(0).performClick();
        idle();
        // Picking the bookmark scrolls its row near the top and closes the list.
        assertTrue(visibleTexts(list).subList(0, 3).contains("fr 10"));
        assertNull(fm().findFragmentByTag("bookmarkList"));
    }

    @Test
    public void goToPositionTakesSecondsMinutesAndM() throws Exception {
        LessonListFragment list = openLesson();
        // "90s" means 90000 ms, which is where "fr 9" starts; "1.5" and "1,5" are read as minutes,
        // which is also 90 s, so both decimal separators work; "2m" is 120000 ms, which is "fr
        // 12".
        String[][] cases = {{"90s", "fr 9"}, {"1.5", "fr 9"}, {"1,5", "fr 9"}, {"2m", "fr 12"}};
        for (String[] c : cases) {
            scrollTo(list, 0);
            menu(R.id.mnGotoPosition);
            Fragment go = dialog("gotoPosition");
            ((EditText) go.getView().findViewById(R.id.txtPosition)).setText(c[0]);
            click(go, R.id.btGoto);
            // The search stops on the row or up to two rows before it; that row goes to the top.
            List<String> shown = visibleTexts(list);
            // The failure message names the input and the rows shown, since the target row may be
            // any of the first three.
            assertTrue(c[0] + " shows " + shown, shown.subList(0, 3).contains(c[1]));
        }
    }

    @Test
    public void shiftingLearningTrackMovesOnlyThatTrack() throws Exception {
        openLesson();
        menu(R.id.action_shift_learning_timings);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The shift dialog's field has no id used here, so it is found by walking the window's
        // views; -1500 moves the track 1.5 s earlier.
        findEditText(ask.getWindow().getDecorView()).setText("-1500");
        ((android.support.v7.app.AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent started = shadowOf(app).getNextStartedService();
        ShiftSubtitlesService service = Robolectric.buildService(ShiftSubtitlesService.class, started).create().get();
        // Runs the shift on the test thread, so the rows below are already changed when it
        // returns.
        service.onHandleIntent(started);

        // "fr 0" moves from 0–5000 to -1500–3500, so a start before zero is kept as a negative
        // value, while "en 0" stays at 1000–4000.
        assertEquals("-1500-3500 fr 0", TestData.subtitles(app, lessonId, "fre").get(0));
        assertEquals("1000-4000 en 0", TestData.subtitles(app, lessonId, "eng").get(0));
        assertEquals("lanneren.common.activities.StatusActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first EditText it meets, or null if the tree has none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}

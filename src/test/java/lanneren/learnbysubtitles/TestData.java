/*
 * Static helpers shared by the tests. lesson and subtitle insert rows through the app's
 * ContentResolver, and subtitles reads rows back as strings that equality asserts can compare.
 * idle and waitFor pump the main looper while loader threads work. swipeCallback extracts the
 * ItemTouchHelper.Callback of a RecyclerView by reflection, so that tests can call onSwiped
 * directly.
 */
package lanneren.learnbysubtitles;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;
import stubs.OpenSubtitlesServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rows for the tests, written and read through the app's own provider, and shared test steps. */
public final class TestData {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private TestData() {
    }

    /** Starts the OpenSubtitles stand-in once on the port the build reserved for it. */
    public static void openSubtitlesServer() throws IOException {
        // A BindException is taken to mean that the server is already running; any other
        // IOException propagates.
        try {
            OpenSubtitlesServer.start(Integer.getInteger("opensubtitles.port"));
        } catch (BindException alreadyStarted) {
            // An earlier test class of this run started it.
        }
    }

    /**
     * knowLang "eng" and learningLang "fre" are fixed for every lesson, and videoPath may be null.
     * The id is parsed from the URI that the insert returns.
     */
    public static long lesson(Context context, String name, int learningMode, String videoPath) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("knowLang", "eng");
        values.put("learningLang", "fre");
        values.put("learningMode", learningMode);
        values.put("videoPath", videoPath);
        Uri uri = context.getContentResolver().insert(LearnBySubtitlesProvider.LESSONS_URI, values);
        return ContentUris.parseId(uri);
    }

    public static void subtitle(Context context, long lessonId, String lang, long start, long end, String text) {
        ContentValues values = new ContentValues();
        values.put("lessonId", lessonId);
        values.put("lang", lang);
        values.put("start", start);
        values.put("end", end);
        values.put("subtitleText", text);
        context.getContentResolver().insert(LearnBySubtitlesProvider.SUBTITLES_URI, values);
    }

    /** "start-end text" of one language's rows, in start order. */
    public static List<String> subtitles(Context context, long lessonId, String lang) {
        List<String> rows = new ArrayList<>();
        // Rows are filtered by lesson and language and sorted by start ascending.
        try (Cursor c = context.getContentResolver().query(LearnBySubtitlesProvider.SUBTITLES_URI,
                new String[] {"start", "end", "subtitleText"}, "lessonId = ? AND lang = ?",
                new String[] {String.valueOf(lessonId), lang}, "start")) {
            while (c.moveToNext()) {
                // For example, start 1000, end 2000 and text "Salut" give "1000-2000 Salut".
                rows.add(c.getLong(0) + "-" + c.getLong(1) + " " + c.getString(2));
            }
        }
        return rows;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the loaders' background threads run until condition holds (at most 5 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 passes of 20 ms, about 5 s plus idle time; the loop stops as soon as the
        // condition holds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // A last idle and check let a condition reached on the final pass still count; otherwise
        // the assert fails.
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The swipe callback that the screen attached to list through its ItemTouchHelper. */
    public static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        // This reads the private mCallback field of the support library class, so the field name
        // must match the library in use.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        // ItemTouchHelper registers itself as an item decoration, so scanning the decorations
        // finds it; the first one found is used.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper on the list");
    }
}

/*
 * Checks the app's content provider through the application's ContentResolver under Robolectric.
 * One test writes a lesson with its subtitles and a bookmark, reads them back and deletes them,
 * recording the change notifications sent for lessons. The other stores a parameter twice and
 * checks that one configuration row is left. setUp fetches the application and its resolver before
 * each test, and the count helper reuses that resolver to count rows of any table by lessonId.
 */
package lanneren.learnbysubtitles;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.ParamStore;
import lanneren.learnbysubtitles.logic.LBSApplication;

import static lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider.BOOKMARKS_URI;
import static lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider.CONF_URI;
import static lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider.LESSONS_URI;
import static lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider.SUBTITLES_URI;
import static org.junit.Assert.assertEquals;

/**
 * The local provider and its settings store. About's reset is tested in MainScreenTest, a subtitle
 * task writing into the provider's database in LessonDetailsTest and TaskServicesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private LBSApplication app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The cast gives access to getStore, which paramSetTwiceKeepsOneRow uses.
        app = (LBSApplication) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @Test
    public void lessonWithSubtitlesAndBookmarksIsWrittenReadAndDeleted() {
        List<Uri> changes = new ArrayList<>();
        // With notifyForDescendants set to true, changes reported on child URIs such as a single
        // lesson's URI are recorded as well. A null handler delivers onChange on the thread that
        // sends the notification.
        resolver.registerContentObserver(LESSONS_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        long id = TestData.lesson(app, "Film", 1, null);
        // The English rows are inserted out of start order, so the read below proves sorting by
        // start rather than by insertion: (3000,4000) then (1000,2000) come back as 1000 first.
        TestData.subtitle(app, id, "eng", 3000, 4000, "second");
        TestData.subtitle(app, id, "eng", 1000, 2000, "first");
        // The French row must stay out of the English read but still counts in the subtitle
        // delete: 2 English + 1 French = 3.
        TestData.subtitle(app, id, "fre", 1000, 2000, "premier");
        ContentValues bookmark = new ContentValues();
        bookmark.put("lessonId", id);
        bookmark.put("bookmarkType", "S");
        bookmark.put("name", "first");
        bookmark.put("position", 1000);
        resolver.insert(BOOKMARKS_URI, bookmark);

        assertEquals(Arrays.asList("1000-2000 first", "3000-4000 second"), TestData.subtitles(app, id, "eng"));
        // The concatenation turns the numeric id into the String selection argument that the query
        // needs.
        try (Cursor c = resolver.query(LESSONS_URI, new String[] {"name", "knowLang", "learningMode"},
                "_id = ?", new String[] {"" + id}, null)) {
            // The result of moveToFirst is not checked, so a missing lesson fails inside getString
            // instead of at an assert.
            c.moveToFirst();
            // knowLang is "eng" because TestData.lesson always writes it.
            assertEquals("Film eng 1", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
        }
        assertEquals(1, count(BOOKMARKS_URI, id));

        assertEquals(3, resolver.delete(SUBTITLES_URI, "lessonId = ?", new String[] {"" + id}));
        assertEquals(1, resolver.delete(BOOKMARKS_URI, "lessonId = ?", new String[] {"" + id}));
        assertEquals(1, resolver.delete(LESSONS_URI, "_id = ?", new String[] {"" + id}));
        // Both tables must be empty for the lesson, so their sum is 0 only when nothing is left.
        assertEquals(0, count(SUBTITLES_URI, id) + count(BOOKMARKS_URI, id));
        // the insert and the delete of the lesson reach the list's observers
        assertEquals(2, changes.size());
    }

    @Test
    public void paramSetTwiceKeepsOneRow() {
        ParamStore store = app.getStore();
        store.setParam("usageCount", "1", 1);
        store.setParam("usageCount", "2", 1);
        assertEquals("2", store.getParam("usageCount"));
        // A second row here would mean setParam appended a row instead of replacing the stored
        // value.
        try (Cursor c = resolver.query(CONF_URI, null, "paramName = ?", new String[] {"usageCount"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * Returns how many rows of uri carry lessonId. The table must have a lessonId column, and
     * try-with-resources closes the cursor before the value is returned.
     */
    private int count(Uri uri, long lessonId) {
        try (Cursor c = resolver.query(uri, null, "lessonId = ?", new String[] {"" + lessonId}, null)) {
            return c.getCount();
        }
    }
}

package lanneren.learnbysubtitles;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.ParamStore;
import lanneren.learnbysubtitles.activities.AboutActivity;
import lanneren.learnbysubtitles.logic.LBSApplication;
import lanneren.learnbysubtitles.services.ReplaceSubtitlesService;

import static lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider.BOOKMARKS_URI;
import static lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider.CONF_URI;
import static lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider.LESSONS_URI;
import static lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider.SUBTITLES_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The local provider, its settings store and a subtitle task writing into its database. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private LBSApplication app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = (LBSApplication) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @Test
    public void lessonWithSubtitlesAndBookmarksIsWrittenReadAndDeleted() {
        List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(LESSONS_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        long id = TestData.lesson(app, "Film", 1, null);
        TestData.subtitle(app, id, "eng", 3000, 4000, "second");
        TestData.subtitle(app, id, "eng", 1000, 2000, "first");
        TestData.subtitle(app, id, "fre", 1000, 2000, "premier");
        ContentValues bookmark = new ContentValues();
        bookmark.put("lessonId", id);
        bookmark.put("bookmarkType", "S");
        bookmark.put("name", "first");
        bookmark.put("position", 1000);
        resolver.insert(BOOKMARKS_URI, bookmark);

        assertEquals(Arrays.asList("1000-2000 first", "3000-4000 second"), TestData.subtitles(app, id, "eng"));
        try (Cursor c = resolver.query(LESSONS_URI, new String[] {"name", "knowLang", "learningMode"},
                "_id = ?", new String[] {"" + id}, null)) {
            c.moveToFirst();
            assertEquals("Film eng 1", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
        }
        assertEquals(1, count(BOOKMARKS_URI, id));

        assertEquals(3, resolver.delete(SUBTITLES_URI, "lessonId = ?", new String[] {"" + id}));
        assertEquals(1, resolver.delete(BOOKMARKS_URI, "lessonId = ?", new String[] {"" + id}));
        assertEquals(1, resolver.delete(LESSONS_URI, "_id = ?", new String[] {"" + id}));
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
        try (Cursor c = resolver.query(CONF_URI, null, "paramName = ?", new String[] {"usageCount"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void aboutResetRemovesFlagsAndKeepsUsageCount() {
        ParamStore store = app.getStore();
        store.setParam("mainScreenWasShown", true);
        store.setParam("usageCount", "7", 1);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.btResetSettings).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(store.getParam("mainScreenWasShown"));
        assertEquals("7", store.getParam("usageCount"));
    }

    @Test
    public void subtitleTaskWritesIntoTheProvidersDatabase() throws Exception {
        long id = TestData.lesson(app, "Film", 1, null);
        TestData.subtitle(app, id, "eng", 1000, 2000, "Hello");
        TestData.subtitle(app, id, "fre", 1000, 2000, "Salut");
        File srt = new File(app.getCacheDir(), "new.srt");
        try (FileWriter w = new FileWriter(srt)) {
            w.write("1\n00:00:01,500 --> 00:00:02,000\nBonjour\n\n");
        }
        Intent intent = new Intent(app, ReplaceSubtitlesService.class).putExtra("lessonId", id)
                .putExtra("lessonName", "Film").putExtra("lang", "fre").putExtra("langSubFileName", "new.srt")
                .putExtra("langSubEncoding", "utf8").putExtra("langSubFormat", "srt")
                .putExtra("langSubSize", "0").putExtra("langSubDownloadLink", srt.getPath());

        Robolectric.buildService(ReplaceSubtitlesService.class, intent).create().get().onHandleIntent(intent);

        assertNull(app.getName());
        assertEquals(Arrays.asList("1500-2000 Bonjour"), TestData.subtitles(app, id, "fre"));
        assertEquals(Arrays.asList("1000-2000 Hello"), TestData.subtitles(app, id, "eng"));
        try (Cursor c = resolver.query(LESSONS_URI, new String[] {"learningLangSubFileName"},
                "_id = ?", new String[] {"" + id}, null)) {
            c.moveToFirst();
            assertEquals("new.srt", c.getString(0));
        }
    }

    private int count(Uri uri, long lessonId) {
        try (Cursor c = resolver.query(uri, null, "lessonId = ?", new String[] {"" + lessonId}, null)) {
            return c.getCount();
        }
    }
}

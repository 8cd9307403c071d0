/*
 * Local content provider whose only job is to give the base DbContentProvider its SQLite helper.
 * The URI constants name the Conf, Lessons, Subtitles and Bookmarks tables under one authority,
 * and other code addresses those tables by path. The helper is created in onCreate, so getDbHelper
 * returns null before then.
 */
package lanneren.learnbysubtitles.providers;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import core.common.provider.DbContentProvider;
import app.db2.DatabaseHelper;

public class LearnBySubtitlesProvider extends DbContentProvider {

    static {
        Uri.parse("content://lanneren.learnbysubtitles.providers.local");
    }

    static public final Uri CONF_URI = Uri.parse("content://lanneren.learnbysubtitles.providers.local/Conf");
    static public final Uri LESSONS_URI = Uri.parse("content://lanneren.learnbysubtitles.providers.local/Lessons");
    static public final Uri SUBTITLES_URI = Uri.parse("content://lanneren.learnbysubtitles.providers.local/Subtitles");
    static public final Uri BOOKMARKS_URI = Uri.parse("content://lanneren.learnbysubtitles.providers.local/Bookmarks");
    /**
     * Column order here is the projection order callers get; "knowLang" is spelled as the Lessons
     * table uses it, and ReplaceSubtitlesService queries the same name.
     */
    static public final String[] LESSON_COLUMNS =
            {"_id", "name", "description", "lastSelectTime", "knowLang", "learningLang",
                    "idMovieImdb", "knownLangSubFileName", "learningLangSubFileName", "videoPath", "learningMode", "currentPos"};

    public DatabaseHelper dbHelper;

    @Override
    public SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    public boolean onCreate() {
        // getContext is already available in a provider's onCreate; returning true tells Android
        // that the provider loaded.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

}

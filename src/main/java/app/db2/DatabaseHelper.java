/*
 * Creates the app's SQLite schema the first time the file is opened. Conf holds named settings,
 * and Lessons holds one row per lesson with its languages, files, mode and positions. Subtitles
 * and Bookmarks point at a lesson through lessonId. No foreign keys are declared, so the code that
 * writes those rows keeps the links consistent.
 */
package app.db2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: settings (Conf), lessons, their subtitles and bookmarks.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * A different name makes the app open a new, empty database file.
     */
    public static final String DATABASE_NAME = "learnbysubtitles.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and as written that
     * leaves the schema unchanged.
     */
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This runs only when the file doesn't exist yet. SQLiteOpenHelper runs it inside a
     * transaction, so a failing statement leaves no partial schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // paramType 0: flags that "reset settings" removes; 1: values it keeps.
        db.execSQL("CREATE TABLE Conf ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "paramName TEXT, "
                + "paramValue TEXT, "
                + "paramType INTEGER NOT NULL DEFAULT 0)");
        // learningMode 1: reading the subtitle list; 2: watching the video.
        db.execSQL("CREATE TABLE Lessons ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "description TEXT, "
                + "lastSelectTime INTEGER, "
                + "knowLang TEXT, "
                + "learningLang TEXT, "
                + "idMovieImdb TEXT, "
                + "knownLangSubFileName TEXT, "
                + "learningLangSubFileName TEXT, "
                + "videoPath TEXT, "
                + "learningMode INTEGER NOT NULL DEFAULT 1, "
                + "currentPos INTEGER NOT NULL DEFAULT 0, "
                + "currentVideoPos INTEGER NOT NULL DEFAULT 0)");
        // start and end in milliseconds from the beginning of the video.
        db.execSQL("CREATE TABLE Subtitles ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "lessonId INTEGER, "
                + "lang TEXT, "
                + "start INTEGER, "
                + "end INTEGER, "
                + "subtitleText TEXT)");
        // bookmarkType "S": a subtitle row, "V": a video position.
        db.execSQL("CREATE TABLE Bookmarks ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "lessonId INTEGER, "
                + "bookmarkType TEXT, "
                + "name TEXT, "
                + "position INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only the first version so far.
    }
}

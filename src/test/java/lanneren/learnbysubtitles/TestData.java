package lanneren.learnbysubtitles;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;
import stubs.OpenSubtitlesServer;

/** Rows for the tests, written and read through the app's own provider. */
public final class TestData {

    private TestData() {
    }

    /** Starts the OpenSubtitles stand-in once on the port the build reserved for it. */
    public static void openSubtitlesServer() throws IOException {
        try {
            OpenSubtitlesServer.start(Integer.getInteger("opensubtitles.port"));
        } catch (BindException alreadyStarted) {
            // An earlier test class of this run started it.
        }
    }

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
        try (Cursor c = context.getContentResolver().query(LearnBySubtitlesProvider.SUBTITLES_URI,
                new String[] {"start", "end", "subtitleText"}, "lessonId = ? AND lang = ?",
                new String[] {String.valueOf(lessonId), lang}, "start")) {
            while (c.moveToNext()) {
                rows.add(c.getLong(0) + "-" + c.getLong(1) + " " + c.getString(2));
            }
        }
        return rows;
    }
}

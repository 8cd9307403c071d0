/*
 * Writes lesson and subtitle rows through a SQLiteDatabase that the caller supplies. It inserts a
 * lesson under a name made unique with a counter suffix, deletes or time-shifts one language's
 * subtitles for a lesson, and hands subtitle loading to a URL or file loader. No method here opens
 * a transaction, so grouping writes is left to the caller. The stored context is used only to
 * build the error message when no free name is found.
 */
package app.lesson.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.exception.MessageException;
import app.util.NotificationHelper;
import app.subtitles.load.FileSubtitleLoader;
import app.subtitles.load.UrlSubtitleLoader;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.services.ShiftSubtitlesService;

import java.util.Date;

/*
 * Manipulate lesson and subtitle data.
 */
public class LessonRepository {
    public Context context;

    public LessonRepository(Context context) {
        this.context = context;
    }

    /**
     * The base name is checked first, then "name (1)", "name (2)" and so on. For example, if
     * "Movie" exists but "Movie (1)" does not, the row is inserted as "Movie (1)". Tracing the
     * loop, the base name and suffixes 1 to 48 are checked before the localized MessageException
     * is thrown. Returns the new row id.
     */
    public long insertLesson(
            SQLiteDatabase db, String name, String description,
            String knownLang, String learningLang, String idMovieImdb,
            String knowLangSubFileName, String learningLangSubFileName,
            String movieFileName, int learningMode) throws MessageException {
        // Create unique lesson name.
        String[] selectionArgs = new String[] {name};
        boolean isNameUsed;
        int pos = 1;
        do {
            // Create lesson name from the original name and position.
            try {
                // Anything thrown by the query or the cursor is rethrown as a MessageException
                // that names the candidate being checked.
                Cursor cur = db.query("Lessons", new String[]{"_id"}, "name = ?", selectionArgs, null, null, null);
                try {
                    // A null or closed cursor counts as the name being free.
                    isNameUsed = cur != null && !cur.isClosed() && cur.moveToFirst();
                } finally {
                    // The cursor is closed even if moveToFirst throws.
                    if (cur != null) cur.close();
                }
            }
            catch (Throwable err) {
                throw new MessageException(
                        String.format("INTERNAL ERROR: Unable to check new lesson '%s' is unique. Error: %s",
                                selectionArgs[0], err.toString()));
            }

            if (isNameUsed) {
                // If the name not unique, add position to the name and continue the check.
                selectionArgs[0] = String.format("%s (%d)", name, pos);
                pos++;
            }

            // If name is used, and position < 50, repeat the loop.
        } while(isNameUsed && pos < 50);
        // If name has not been created yet, throw an error. We can not to create more than 50 lesson with one name.
        if (isNameUsed) throw new MessageException(
                String.format(context.getString(R.string.errLessonNameMustBeUnique), name));
        // Create the new lesson.
        name = selectionArgs[0];
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("description", description);
        // Stored as the epoch milliseconds written out as text.
        cv.put("lastSelectTime", "" + (new Date()).getTime());
        cv.put("knowLang", knownLang);
        cv.put("learningLang", learningLang);
        cv.put("idMovieImdb", idMovieImdb);
        cv.put("knownLangSubFileName", knowLangSubFileName);
        cv.put("learningLangSubFileName", learningLangSubFileName);
        cv.put("videoPath", movieFileName);
        cv.put("learningMode", learningMode);
        // LessonListFragment restores the scroll position only when currentPos is above 0, so a
        // new lesson opens at its first subtitle.
        cv.put("currentPos", 0);
        // Insert failures are not wrapped in MessageException; the unchecked SQLException reaches
        // the caller.
        return db.insertOrThrow("Lessons", null, cv);
    }

    public void deleteSubtitles(SQLiteDatabase db, long lessonId, String lang) {
        // Removes only the rows that match both the lesson and the language.
        db.execSQL("DELETE FROM Subtitles WHERE lessonId = ? AND lang = ?", new Object[]{lessonId, lang});
    }

    /**
     * subtitleText is a location, not subtitle content. Any value starting with "http", including
     * "https", goes to the URL loader together with the format. Any other value is read as a file,
     * and that loader is not given the format.
     */
    public void downloadSubtitles(
            Context context, NotificationHelper notificationHelper, SQLiteDatabase db,
            long lessonId, String lang, String subtitleText, String subtitleFormat,
            String encoding, String idSubtitleFile) {
        (subtitleText.startsWith("http") ?
                new UrlSubtitleLoader(subtitleText, encoding, subtitleFormat, idSubtitleFile) :
                new FileSubtitleLoader(subtitleText, encoding, idSubtitleFile))
                .load(context, notificationHelper, db, lessonId, lang);
    }

    public void shiftSubtitles(
            ShiftSubtitlesService service, NotificationHelper notificationHelper, SQLiteDatabase db,
            long lessonId, String lang, long timeDiff) {
        // The same offset is added to start and end, so each cue keeps its length. For example, a
        // shift of -1500 turns start 10000 and end 12000 into 8500 and 10500.
        db.execSQL("UPDATE Subtitles SET start = start + ?, end = end + ? WHERE lessonId = ? AND lang = ?",
                new Object[]{timeDiff, timeDiff, lessonId, lang});
    }
}

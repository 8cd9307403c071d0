/*
 * Replaces one language's subtitles in an existing lesson in three notified steps. It deletes the
 * old subtitle rows for that language, records the new file name on the Lessons row, then
 * downloads the new subtitles. Which file-name column to update is chosen by comparing the lang
 * extra with the lesson's knowLang and learningLang values.
 */
package lanneren.learnbysubtitles.services;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.exception.MessageException;
import app.exception.StateException;
import app.lesson.data.LessonRepository;
import app.service.BaseSubtitleService;

import lanneren.learnbysubtitles.R;

public class ReplaceSubtitlesService extends BaseSubtitleService {

    public ReplaceSubtitlesService() {
        super("ReplaceSubtitlesService");
    }

    @Override
    public String getStartMessage(Intent intent) {
        return getString(R.string.progressReplaceLessonSubtitlesPrepare);
    }

    @Override
    public String getErrorMessage(Intent intent, String error) {
        return getString(R.string.errorUnableToReplaceLessonSubtitles, error);
    }

    @Override
    public String buildResult(Intent intent) {
        return getString(R.string.progressReplaceLessonSubtitlesSuccess, intent.getStringExtra("lessonName"));
    }

    @Override
    public int getTaskId() {
        return 3;
    }

    @Override
    public void process(Intent intent, LessonRepository repository, SQLiteDatabase db) throws StateException, MessageException {

        // -1 is the default when the extra is absent, and that case stops with a MessageException
        // before anything is deleted.
        long lessonId = intent.getLongExtra("lessonId", -1);
        if (lessonId == -1) {
            throw new MessageException(getString(R.string.errorUnknownLessonId));
        }

        getNotifier().updateText(getString(R.string.progressDeletingOldSubtitles, intent.getStringExtra("langSubFileName")));
        repository.deleteSubtitles(db, lessonId, intent.getStringExtra("lang"));

        getNotifier().advance(getString(R.string.progressUpdateLessonDetails));

        String lang = intent.getStringExtra("lang");
        String fileName = intent.getStringExtra("langSubFileName");

        String columnName = null;
        // Reads only the two language columns of the single matching row (limit "1").
        try (Cursor lessonCursor = db.query("Lessons",
                new String[]{"knowLang", "learningLang"},
                "_id = " + lessonId, null, null, null, null, "1")) {

            if (lessonCursor.moveToFirst()) {
                // knowLang is checked first, so a lesson whose two languages are equal gets its
                // known-language file name updated. For example, with knowLang "eng", learningLang
                // "fre" and lang "fre", learningLangSubFileName is chosen. A lang matching neither
                // leaves columnName null and skips the update, while the delete before and the
                // download after still run.
                if (lang.equals(lessonCursor.getString(lessonCursor.getColumnIndex("knowLang")))) {
                    columnName = "knownLangSubFileName";
                } else if (lang.equals(lessonCursor.getString(lessonCursor.getColumnIndex("learningLang")))) {
                    columnName = "learningLangSubFileName";
                }
            }
        }

        if (columnName != null) {
            // Only the table name and one of the two literal column names above are formatted into
            // the SQL; the file name and id are bound as arguments.
            db.execSQL(String.format("UPDATE %s SET %s = ? WHERE _id = ?", "Lessons", columnName), new Object[]{
                    fileName,
                    lessonId
            });
        }

        getNotifier().advance(getString(R.string.progressLoadingNewLangSubtitles, intent.getStringExtra("langSubFileName")));

        // Downloads for the same lessonId and lang whose rows were deleted above.
        repository.downloadSubtitles(this, getNotifier(), db, lessonId,
                intent.getStringExtra("lang"),
                intent.getStringExtra("langSubDownloadLink"),
                intent.getStringExtra("langSubSize"),
                intent.getStringExtra("langSubFormat"),
                intent.getStringExtra("langSubEncoding"));

    }

}

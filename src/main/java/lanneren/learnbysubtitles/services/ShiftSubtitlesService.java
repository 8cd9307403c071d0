/*
 * Runs a subtitle timing shift for one lesson as task 1 of the BaseSubtitleService. process sets
 * the progress text, then passes the lesson id, subtitle language and shift value from the intent
 * to the repository. The repository does the work on the database that the base service provides.
 */
package lanneren.learnbysubtitles.services;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.exception.StateException;
import app.lesson.data.LessonRepository;
import app.service.BaseSubtitleService;

import lanneren.learnbysubtitles.R;

public class ShiftSubtitlesService extends BaseSubtitleService {

    public ShiftSubtitlesService() {
        super("ShiftSubtitlesService");
    }

    @Override
    public int getTaskId() {
        return 1;
    }

    @Override
    public String buildResult(Intent intent) {
        return getString(R.string.progressShiftLessonSuccess, intent.getStringExtra("lessonName"));
    }

    @Override
    public String getStartMessage(Intent intent) {
        return getString(R.string.progressShiftSubtitles, intent.getStringExtra("lessonName"));
    }

    @Override
    public String getErrorMessage(Intent intent, String error) {
        return getString(R.string.progressShiftLessonFailure, error);
    }

    @Override
    public void process(Intent intent, LessonRepository repository, SQLiteDatabase db) throws StateException {

        getNotifier().updateText(getString(R.string.progressShiftSubtitles, intent.getStringExtra("lessonName")));
        // Missing lessonId or shiftValue extras default to 0 and are passed on unchanged; what
        // shiftSubtitles does with them is up to the repository.
        repository.shiftSubtitles(this, getNotifier(), db,
                intent.getLongExtra("lessonId", 0),
                intent.getStringExtra("subtitlesLang"), intent.getLongExtra("shiftValue", 0));
    }

}

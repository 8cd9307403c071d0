/*
 * Background task that creates a lesson from intent extras and then fetches its two subtitle
 * tracks. process first inserts the Lessons row through the repository. It then downloads the
 * known-language subtitles and the learning-language subtitles, in that order, both tied to the
 * new lesson id. The base service supplies the database and notifier and uses the start, error and
 * result messages built here. Each download reads its link, size, format and encoding from extras
 * prefixed with that language's role.
 */
package lanneren.learnbysubtitles.services;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.exception.MessageException;
import app.exception.StateException;
import app.lesson.data.LessonRepository;
import app.service.BaseSubtitleService;

import lanneren.learnbysubtitles.R;

public class CreateNewLessonService extends BaseSubtitleService {

    public CreateNewLessonService() {
        super("CreateNewLessonService");
    }

    @Override
    public int getTaskId() {
        // Id 2 tells this job apart from the shift (1) and replace (3) tasks that share
        // BaseSubtitleService.
        return 2;
    }

    @Override
    public String buildResult(Intent intent) {
        return getString(R.string.progressCreateNewLessonSuccess, intent.getStringExtra("lessonName"));
    }

    @Override
    public String getStartMessage(Intent intent) {
        return getString(R.string.progressCreateNewLessonPrepare);
    }

    @Override
    public String getErrorMessage(Intent intent, String error) {
        return getString(R.string.progressCreatingNewLessonFailure, error);
    }

    @Override
    public void process(Intent intent, LessonRepository repository, SQLiteDatabase db) throws StateException, MessageException {

        // learning mode: 1 without a video file, 2 with one
        long lessonId = repository.insertLesson(db,
                intent.getStringExtra("lessonName"), "",
                intent.getStringExtra("knownLang"), intent.getStringExtra("learningLang"),
                intent.getStringExtra("movieImdbId"),
                intent.getStringExtra("knownLangSubFileName"), intent.getStringExtra("learningLangSubFileName"),
                intent.getStringExtra("videoPath"), (intent.getStringExtra("videoPath") == null) ? 1 : 2);

        // updateText describes the first step; advance below moves the progress on once before the
        // second download.
        getNotifier().updateText(String.format(getString(R.string.progressLoadKnownLangSubtitles), intent.getStringExtra("knownLangSubFileName")));
        // insertLesson must run first because both downloads are keyed by the lessonId it returns.
        // A repository failure propagates out of process as a StateException or MessageException,
        // and the second download is then not attempted.
        repository.downloadSubtitles(this, getNotifier(), db, lessonId,
                intent.getStringExtra("knownLang"),
                intent.getStringExtra("knownLangSubDownloadLink"),
                intent.getStringExtra("knownLangSubSize"),
                intent.getStringExtra("knownLangSubFormat"),
                intent.getStringExtra("knownLangSubEncoding"));

        getNotifier().advance(String.format(getString(R.string.progressLoadLearningLangSubtitles), intent.getStringExtra("learningLangSubFileName")));
        repository.downloadSubtitles(this, getNotifier(), db, lessonId,
                intent.getStringExtra("learningLang"),
                intent.getStringExtra("learningLangSubDownloadLink"),
                intent.getStringExtra("learningLangSubSize"),
                intent.getStringExtra("learningLangSubFormat"),
                intent.getStringExtra("learningLangSubEncoding"));
    }
}

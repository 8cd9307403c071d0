/*
 * Deletes a lesson and its subtitle rows through the local content provider in a single applyBatch
 * call, reporting progress through the notifier. Both deletes select by the lessonId extra, and
 * the notifier is reset in finally whatever the outcome.
 */
package lanneren.learnbysubtitles.services;

import android.content.ContentProviderOperation;
import android.content.Intent;

import app.exception.StateException;
import app.common.service.ServiceBase;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

import java.util.ArrayList;

public class DeleteLessonService extends ServiceBase {
    public DeleteLessonService() {
        super("DeleteLessonService");
    }

    @Override
    public String getNotificationTitle() {
        return "Learn By Subtitles";
    }

    @Override
    public int getNotificationId() {
        return 506;
    }

    @Override
    public int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getNotificationTag() {
        return "LearnBySubtitles";
    }

    @Override
    public void onHandleIntent(Intent intent) {

        try {
            getNotifier().start(getString(R.string.progressDeleteLessonPrepare));
            getNotifier().setProgress(1);
            getNotifier().updateText(getString(R.string.progressDeleteLesson, intent.getStringExtra("lessonName")));

            // With no lessonId extra the value is -1, so both selections match no rows; the batch
            // then deletes nothing and success is still shown.
            long lessonId = intent.getLongExtra("lessonId", -1);

            try {
                ArrayList<ContentProviderOperation> intentBatch = new ArrayList<>();

                // Subtitle rows, selected by their lessonId, are queued before the lesson row they
                // belong to.
                ContentProviderOperation subsOper =
                        ContentProviderOperation.newDelete(LearnBySubtitlesProvider.SUBTITLES_URI)
                                .withSelection("lessonId=" + lessonId, null).build();
                intentBatch.add(subsOper);

                ContentProviderOperation lessonOper =
                        ContentProviderOperation.newDelete(LearnBySubtitlesProvider.LESSONS_URI)
                                .withSelection("_id = " + lessonId, null).build();
                intentBatch.add(lessonOper);

                // The authority string must match the one in LearnBySubtitlesProvider's URIs, or
                // the resolver finds no provider and the call throws.
                getContentResolver().applyBatch("lanneren.learnbysubtitles.providers.local", intentBatch);

            } catch (Exception e) { throw e; }

            // Reached only when the batch succeeds; a failure is reported by the catch below.
            showResult(getString(R.string.progressDeleteLessonSuccess, intent.getStringExtra("lessonName")));
        } catch (StateException e) {
            // notifier errors are ignored
        } catch (Throwable e) {
            // Any other failure, such as a RemoteException or OperationApplicationException from
            // applyBatch, is shown with its message.
            showError(getString(R.string.progressDeleteLessonFailure, e.getMessage()));
        } finally {
            getNotifier().reset();
        }
    }

}

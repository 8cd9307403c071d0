/*
 * Runs one background job per intent inside a single transaction on the local provider's writable
 * database, and reports progress and outcome through the shared notifier. onHandleIntent starts
 * the notification and acquires the local provider client. It then opens a transaction, configures
 * the notification and hands the work to the subclass's process. Only when process returns does it
 * commit and show the subclass's result text. Subclasses supply process and the start, error and
 * result messages; the notification id, icon, title and tag are fixed here.
 */
package app.service;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.exception.MessageException;
import app.exception.StateException;
import app.common.service.ServiceBase;
import app.lesson.data.LessonRepository;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

public abstract class BaseSubtitleService extends ServiceBase {

    public BaseSubtitleService(String name) {
        super(name);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            getNotifier().start(getStartMessage(intent));
            LessonRepository repository = new LessonRepository(this);
            // acquireContentProviderClient returns null when no provider is registered for this
            // authority, and that case shows an error without touching any database.
            ContentProviderClient providerClient =
                getContentResolver().acquireContentProviderClient("lanneren.learnbysubtitles.providers.local");
            if (providerClient != null) {
                try {
                    // getLocalContentProvider hands back the provider object itself when it runs
                    // in this process, which lets the job reach its database helper directly.
                    LearnBySubtitlesProvider localContentProvider = (LearnBySubtitlesProvider) providerClient.getLocalContentProvider();
                    SQLiteDatabase database = localContentProvider.getDbHelper().getWritableDatabase();
                    database.beginTransaction();
                    try {
                        getNotifier().setup(this, getNotificationId(), getContentIntent(), getNotificationIcon(), getNotificationTag(), getNotificationTitle());
                        process(intent, repository, database);
                        // Success is marked before the result is shown; if process throws,
                        // endTransaction rolls every change back.
                        database.setTransactionSuccessful();
                        showResult(buildResult(intent));
                    }
                    finally {
                        // Ending the transaction before releasing the client keeps the database
                        // usable until the commit or rollback finishes.
                        database.endTransaction();
                    }
                }
                finally {
                    providerClient.release();
                }
            }
            else {
                showError(getString(R.string.errorUnableToConnectLocalDb));
            }
        }
        catch(StateException e) {
            // no error is shown, the notification is only hidden
        }
        catch(MessageException e) {
            showError(e.getMessage());
        }
        catch(Throwable t) {
            // Any other failure gets a subclass-built message; t.getMessage() can be null, so
            // getErrorMessage must accept a null error.
            showError(getErrorMessage(intent, t.getMessage()));
        }
        finally {
            // Runs on every path, including the silent StateException one, so the notification is
            // always cleared.
            getNotifier().reset();
        }
    }

    /**
     * Called inside the open transaction: a StateException ends quietly, a MessageException shows
     * its text, and both roll back the changes.
     */
    public abstract void process(Intent intent, LessonRepository repository, SQLiteDatabase db) throws StateException, MessageException;

    @Override
    public int getNotificationId() {
        return 506;
    }

    @Override
    public int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getNotificationTitle() {
        return "Learn By Subtitles";
    }

    @Override
    public String getNotificationTag() {
        return "LearnBySubtitles";
    }

    public abstract int getTaskId();
    public abstract String getStartMessage(Intent intent);
    public abstract String getErrorMessage(Intent intent, String error);
    public abstract String buildResult(Intent intent);
}

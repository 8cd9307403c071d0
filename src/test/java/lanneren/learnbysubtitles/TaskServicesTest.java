/*
 * Runs the app's IntentService tasks end to end under Robolectric, with a local HttpServer on a
 * free port serving the subtitle downloads. Each test triggers a task through the UI or
 * ReplaceSubtitlesSelector. openStatus then catches the service intent, creates the service and
 * wires binding and the running-service list before StatusActivity starts. startCommand runs the
 * task, and endTask waits for the service to stop itself before tearing it down. The latch
 * requested tells the test that the server thread has entered the slow download, and release lets
 * that download finish.
 */
package lanneren.learnbysubtitles;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import app.selector.list.ReplaceSubtitlesSelector;
import app.ui.LessonsFragment;
import lanneren.common.activities.StatusActivity;
import lanneren.learnbysubtitles.activities.MainActivity;
import lanneren.learnbysubtitles.logic.LBSApplication;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

import static lanneren.learnbysubtitles.TestData.idle;
import static lanneren.learnbysubtitles.TestData.swipeCallback;
import static lanneren.learnbysubtitles.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task services as the app starts them, followed on StatusActivity. The test plays the host:
 * it creates the started service, runs its task, lists it as running, binds clients to it, and
 * when the task stops destroys it, so that the clients lose their binding. The shift task runs
 * from the reading list's menu in LessonReadingTest.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServicesTest {

    private LBSApplication app;
    /**
     * Set in openStatus and used by the test and endTask; the wildcard admits whatever
     * IntentService subclass the app started.
     */
    private ServiceController<? extends IntentService> service;
    private ComponentName serviceName;
    private HttpServer server;
    /**
     * Each latch opens after one countDown; JUnit creates a new instance per test, so every test
     * gets fresh ones.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        app = (LBSApplication) RuntimeEnvironment.getApplication();
        // Subtitle downloads: /slow.srt answers once the test releases it, /missing is a 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slow.srt", exchange -> {
            requested.countDown();
            try {
                // The wait lasts at most 10 s and its result is ignored, so after a timeout the
                // handler answers anyway.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The body is the gzip-compressed form of a one-cue SRT, and the declared length is
            // the size of those compressed bytes.
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write("1\n00:00:05,000 --> 00:00:06,000\nNouveau\n\n".getBytes("UTF-8"));
            }
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                bytes.writeTo(out);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 tells HttpExchange that no body follows.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Opening release lets a handler that is still waiting return before the server stops;
        // stop(0) does not wait for exchanges.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void deleteRemovesLessonAndItsSubtitles() throws Exception {
        // The second lesson is deleted; the first proves that the delete is limited to its
        // lessonId.
        long kept = lessonWithRows();
        long id = lessonWithRows();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LessonsFragment lessons = (LessonsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The swipe needs a bound view holder at position 1, not just an adapter count of 2.
        waitFor(() -> lessons.adapter.getItemCount() == 2
                && lessons.recyclerView.findViewHolderForAdapterPosition(1) != null);
        // the swipe left (START) as ItemTouchHelper reports it, then the user confirms
        swipeCallback(lessons.recyclerView).onSwiped(lessons.recyclerView.findViewHolderForAdapterPosition(1), ItemTouchHelper.START);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        StatusActivity status = openStatus(shadowOf(main).getNextStartedActivity());
        // Flags 0 and start id 1. An IntentService queues the intent to its worker thread, so the
        // work runs off the test thread and endTask has to wait for it.
        service.startCommand(0, 1);
        endTask();

        assertEquals(0, TestData.subtitles(app, id, "eng").size() + TestData.subtitles(app, id, "fre").size());
        // The kept lesson still has its 1 English and 1 French row, so the sum is 2.
        assertEquals(2, TestData.subtitles(app, kept, "eng").size() + TestData.subtitles(app, kept, "fre").size());
        try (Cursor c = app.getContentResolver().query(LearnBySubtitlesProvider.LESSONS_URI,
                null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // the task ended: the status screen leaves for the main screen
        assertEquals(MainActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void runningTaskShowsItsTextAndCancelLeavesTheDatabase() throws Exception {
        long id = lessonWithRows();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatusActivity status = openStatus(replaceFrom(main, id, "/slow.srt"));
        service.startCommand(0, 1);
        // Reading the status text only after the server entered the handler ensures the task is in
        // the middle of the download.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        idle();
        assertEquals(app.getString(R.string.progressLoadingNewLangSubtitles, "new.srt"), text(status, R.id.lblStatusDesc));

        status.findViewById(R.id.btAction).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Cancelling is confirmed in a dialog. release opens only afterwards, so the cancel
        // reaches a task that is still downloading.
        assertEquals(app.getString(R.string.lblUserCancel), text(status, R.id.lblStatus));
        release.countDown();
        endTask();

        // The cancelled task leaves both languages as lessonWithRows wrote them, and sets no last
        // error.
        assertEquals(Arrays.asList("1000-2000 Salut"), TestData.subtitles(app, id, "fre"));
        assertEquals(Arrays.asList("2000-3000 Hello"), TestData.subtitles(app, id, "eng"));
        assertNull(app.getLastError());
    }

    @Test
    public void failedTaskShowsItsErrorAndCloseClearsIt() throws Exception {
        long id = lessonWithRows();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatusActivity status = openStatus(replaceFrom(main, id, "/missing"));
        service.startCommand(0, 1);
        endTask();

        // The message is formatted with the status code and reason phrase of the 404 answer, and
        // the French rows are left untouched.
        assertEquals(app.getString(R.string.errorUnexpectedServerResponse, 404, "Not Found"), text(status, R.id.lblStatusDesc));
        assertEquals(Arrays.asList("1000-2000 Salut"), TestData.subtitles(app, id, "fre"));
        status.findViewById(R.id.btAction).performClick();
        // On a failed task, btAction clears the stored error and returns to the main screen.
        assertNull(app.getLastError());
        assertEquals(MainActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * One row per language, giving the "1000-2000 Salut" and "2000-3000 Hello" that the asserts
     * expect.
     */
    private long lessonWithRows() {
        long id = TestData.lesson(app, "Film", 1, null);
        TestData.subtitle(app, id, "eng", 2000, 3000, "Hello");
        TestData.subtitle(app, id, "fre", 1000, 2000, "Salut");
        return id;
    }

    /**
     * The picked OpenSubtitles row, as SubtitleSearchFragment hands it to the selector; returns the
     * status screen's intent that the fragment then starts.
     */
    private Intent replaceFrom(MainActivity main, long id, String path) {
        // These are the columns the selector reads from the adapter's cursor. The single row's
        // download link points at the local server with the given path.
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "ISO639", "SubFileName", "SubEncoding",
                "SubFormat", "SubSize", "SubDownloadLink"});
        rows.addRow(new Object[] {1, "fre", "new.srt", "UTF-8", "srt", "0",
                "http://127.0.0.1:" + server.getAddress().getPort() + path});
        ReplaceSubtitlesSelector selector = new ReplaceSubtitlesSelector(main, id, "Film", "0", "fre", "old.srt");
        selector.onRowSelected(0, "fre");
        // Row 0 is selected before runAction. The adapter builds no views, so it has layout 0 and
        // empty mappings. runAction returning true means the task was started.
        assertTrue(selector.runAction(new SimpleCursorAdapter(main, 0, rows, new String[0], new int[0], 0)));
        return new Intent(main, StatusActivity.class);
    }

    /** The host creates the started service; the status screen the app opens then binds to it. */
    @SuppressWarnings("unchecked")
    private StatusActivity openStatus(Intent statusIntent) throws Exception {
        // Consumes the service intent the app started; the service class is loaded by name from
        // its component.
        Intent intent = shadowOf(app).getNextStartedService();
        serviceName = intent.getComponent();
        // Only create runs here; the tests call startCommand themselves once StatusActivity is up.
        service = Robolectric.buildService((Class<? extends IntentService>) Class.forName(serviceName.getClassName()), intent).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = serviceName;
        // The running-service list and the bind answer are set before StatusActivity is built, so
        // both are in place when it starts.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // A bindService call for this component receives the service's own binder from onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(serviceName, service.get().onBind(intent));
        assertEquals(StatusActivity.class.getName(), statusIntent.getComponent().getClassName());
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, statusIntent).setup().get();
        idle();
        return status;
    }

    /** The task stops itself; the host destroys the service and its clients lose the binding. */
    private void endTask() throws Exception {
        // IntentService calls stopSelf after its queue is done, and that is the signal waited for
        // here.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // The running-service list is cleared so that later checks no longer find the service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        // The loop iterates over a copy, in case a disconnect callback changes the bound
        // connections.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceDisconnected(serviceName);
        }
        // Idling delivers the UI updates posted by the disconnect callbacks.
        idle();
    }

    private static String text(StatusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

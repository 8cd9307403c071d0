/*
 * Runs a subclass's queued intents as a foreground task whose progress is held by a
 * NotificationHelper. onCreate builds that helper, makes the service its listener and enters the
 * foreground with the progress notification. Every later state change of the helper is pushed to
 * all registered Messengers, and any that can no longer be reached are dropped from the shared
 * clients list. Client requests arrive on the main looper through ClientHandler and are routed by
 * handleClientMessage. Results and errors go out as a separate, tagged notification through
 * postMessage.
 */
package app.common.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import app.settings.ServiceConfig;
import app.util.NotificationHelper;

import lanneren.common.activities.StatusActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An IntentService that runs its tasks in the foreground with a progress notification and reports
 * the progress to bound clients (StatusActivity) through a Messenger.
 * Messages from clients: 1 registers replyTo, 2 unregisters it, 3 cancels the task, 4 asks for the
 * current status. Messages to clients: 5 is a status (text under "currentStatus", arg1 above 0
 * while the task can be cancelled), 3 says the task was cancelled.
 */
public abstract class ServiceBase extends IntentService implements NotificationHelper.StateListener {

    /**
     * Created in onCreate, so it is null before then; cancel, status replies and onStateChanged
     * all read the same instance.
     */
    public NotificationHelper notifier;
    /**
     * Registered reply Messengers. Every read and write is inside synchronized(clients), so
     * registering, unregistering and broadcasting never interleave.
     */
    public final List<Messenger> clients = new ArrayList<>();
    /**
     * This is the binder onBind hands out; everything sent to it is handled by ClientHandler on
     * the main looper.
     */
    public final Messenger messenger = new Messenger(new ClientHandler(this));

    public ServiceBase(String name) {
        super(name);
    }

    /**
     * The foreground progress notification and the result notification share this id; they differ
     * only by the tag postMessage adds.
     */
    public abstract int getNotificationId();

    public abstract int getNotificationIcon();

    public abstract String getNotificationTitle();

    /**
     * Also the id of the notification channel.
     */
    public abstract String getNotificationTag();

    public NotificationHelper getNotifier() {
        return notifier;
    }

    /**
     * Opens the status screen.
     */
    public PendingIntent getContentIntent() {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent
        // for StatusActivity instead of new ones. FLAG_IMMUTABLE stops the receiving side from
        // filling in the intent.
        return PendingIntent.getActivity(this, 0, new Intent(this, StatusActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new NotificationHelper(this);
        notifier.listener = this;
        // The subclass's abstract getters are called here already, so they must work before the
        // first intent is handled.
        notifier.setup(this, getNotificationId(), getContentIntent(), getNotificationIcon(), getNotificationTag(), getNotificationTitle());
        // Started through startForegroundService from API 26, so the service must enter the
        // foreground at once.
        startForeground(getNotificationId(), notifier.builder.setContentTitle(getNotificationTitle()).build());
    }

    @Override
    public void onDestroy() {
        // true removes the untagged progress notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through Message codes, which handleClientMessage
        // interprets.
        return messenger.getBinder();
    }

    /**
     * The task's result, shown as a notification that outlives the service.
     */
    public void showResult(String text) {
        // Unlike showError, this leaves the stored last error untouched.
        postMessage(text);
    }

    /**
     * The task's error: kept in the ServiceConfig for StatusActivity, and shown as a notification.
     */
    public void showError(String text) {
        ((ServiceConfig) getApplication()).setLastError(text);
        // The error is stored before the notification is posted, so a StatusActivity opened from
        // that notification can already read it.
        postMessage(text);
    }

    public void postMessage(String text) {
        // The notification is built fresh here instead of reusing notifier.builder. setAutoCancel
        // dismisses it once the user taps it to open StatusActivity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getNotificationTag())
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getNotificationTitle())
                .setContentText(text)
                .setContentIntent(getContentIntent())
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Tagged, so that stopForeground does not remove it with the progress notification.
        manager.notify(getNotificationTag(), getNotificationId(), builder.build());
    }

    /**
     * Each change of the notifier goes to the clients as message 5.
     */
    @Override
    public void onStateChanged(NotificationHelper helper) {
        synchronized (clients) {
            // The loop runs backwards so that removing a dead client at i doesn't shift the
            // clients still to be visited.
            for (int i = clients.size() - 1; i >= 0; i--) {
                // A new Message is built for each client, because a Message that has been sent is
                // handed off and can't be queued again.
                if (!send(clients.get(i), buildStatus(helper))) {
                    clients.remove(i);
                }
            }
        }
    }

    public Message buildStatus(NotificationHelper helper) {
        // helper.state goes in arg1, for example -1 after cancel, which tells clients that the
        // task can no longer be cancelled; arg2 is always 0.
        Message msg = Message.obtain(null, 5, helper.state, 0);
        Bundle data = new Bundle();
        // The text travels in a Bundle because a Message crossing processes can carry only
        // Parcelable data, not an arbitrary obj.
        data.putCharSequence("currentStatus", helper.getText());
        msg.setData(data);
        return msg;
    }

    /**
     * The notifier's state goes negative, so the task's next notifier call throws StateException
     * and its work is rolled back.
     */
    public void cancel() {
        // The state is set before the clients are told, so a client that asks for status right
        // after message 3 already sees the negative value.
        notifier.state = -1;
        synchronized (clients) {
            for (int i = clients.size() - 1; i >= 0; i--) {
                // Every client gets message 3, and unreachable ones are dropped the same way as in
                // onStateChanged.
                if (!send(clients.get(i), Message.obtain(null, 3))) {
                    clients.remove(i);
                }
            }
        }
    }

    /**
     * False when the client is gone.
     */
    public boolean send(Messenger client, Message msg) {
        try {
            // Only RemoteException, which includes a dead client process, marks the client as
            // gone; any other exception propagates to the caller.
            client.send(msg);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public void handleClientMessage(Message msg) {
        switch (msg.what) {
            case 1:
                synchronized (clients) {
                    // A replyTo registered twice is added twice and then gets every status twice.
                    clients.add(msg.replyTo);
                }
                break;
            case 2:
                synchronized (clients) {
                    // remove(Object) drops one matching entry. Messenger equality compares the
                    // underlying binders, so a Messenger that wraps the same binder matches.
                    clients.remove(msg.replyTo);
                }
                break;
            case 3:
                cancel();
                break;
            case 4:
                // A request without replyTo is ignored. Otherwise only the asker gets the status,
                // and a failed send doesn't unregister it.
                if (msg.replyTo != null) {
                    send(msg.replyTo, buildStatus(notifier));
                }
                break;
            // Unknown codes, including the outgoing 5, are ignored.
            default:
                break;
        }
    }

    /**
     * Hands the clients' messages to the service on the main thread.
     */
    public static class ClientHandler extends Handler {
        public final ServiceBase service;

        public ClientHandler(ServiceBase service) {
            // The main looper is named explicitly, so handling doesn't depend on which thread
            // constructs the service.
            super(Looper.getMainLooper());
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            service.handleClientMessage(msg);
        }
    }
}

/*
 * Tracks the progress of a stepped task as a step counter, a text and a progress value, and
 * reports each change to an optional listener. After setup supplies a notification manager and
 * builder, updateText and setProgress also post the text or progress bar to a system notification.
 * Before setup, or after reset clears them, those calls post nothing. A negative state makes
 * start, advance, updateText and setProgress throw StateException, and makes reset do nothing.
 */
package app.util;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import app.exception.StateException;

public class NotificationHelper {
    public interface StateListener {
        public void onStateChanged(NotificationHelper helper);
    }

    /**
     * 0 after reset, 1 after start, and raised by one at each advance.
     */
    public int state = 0;
    public Context context;
    public NotificationManager manager;
    public NotificationCompat.Builder builder;
    public String text;
    public int progress = 0;
    /**
     * Set to -1 by reset until setup assigns the real id.
     */
    public int notificationId;
    public StateListener listener;
    public NotificationHelper(Context theContext) {
        context = theContext;
    }

    public void reset() {
        if (state >= 0 ) {
            state = 0;
            text = "";
            progress = 0;
            manager = null;
            builder = null;
            notificationId = -1;
            notifyListener();
        }
    }

    /**
     * Only posts the text to the notification; the text field and the listener are left unchanged.
     */
    public void updateText(String theText) throws StateException {
        if (state >= 0) {
            if (manager != null) {
                builder.setContentText(theText);
                manager.notify(notificationId, builder.build());
            }
        }
        else {
            throw new StateException();
        }
    }

    public String getText() {
        return text;
    }

    public void start(String theText) throws StateException {
        if (state >= 0) {
            state = 1;
            text = theText;
            progress = 0;
            notifyListener();
        }
        else {
            throw new StateException();
        }
    }

    public void setup(Context context, int theNotificationId, PendingIntent theContentIntent, int smallIcon, String channelId, String channelName) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; this one has low importance, no lights, no
        // vibration and no badge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        notificationBuilder.setDefaults(0);
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setPriority(0);
        notificationBuilder.setContentIntent(theContentIntent);
        // Tapping the notification fires the content intent and dismisses the notification.
        notificationBuilder.setAutoCancel(true);

        builder = notificationBuilder;
        notificationId = theNotificationId;
    }

    public void advance(String theText) throws StateException {
        if (state >= 0) {
            // Counts steps: after start sets 1, two advances give 3. Progress restarts at 0 for
            // each step.
            state = state + 1;
            text = theText;
            progress = 0;
            notifyListener();
        }
        else {
            throw new StateException();
        }
    }

    public void setProgress(int theProgress) throws StateException {
        if (state >= 0) {
            progress = theProgress;

            if (manager != null) {
                // The bar's maximum is fixed at 100, so progress reads as a percentage; 50 draws a
                // half-full bar.
                builder.setProgress(100, progress, false);
                manager.notify(notificationId, builder.build());
            }

            notifyListener();
        }
        else {
            throw new StateException();
        }
    }

    public void onProgress(int theProgress) {

    }

    public final void notifyListener() {
        if (listener != null) {
            listener.onStateChanged(this);
        }
    }
}

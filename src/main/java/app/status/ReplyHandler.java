/*
 * Delivers messages on the main looper whatever thread builds the handler, so a StatusCallback can
 * touch views; each message is passed on unchanged.
 */
package app.status;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each message from the service to its StatusCallback on the main thread.
 */
public class ReplyHandler extends Handler {
    public final StatusCallback callback;

    public ReplyHandler(StatusCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }
}

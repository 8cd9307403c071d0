/*
 * When used through ReplyHandler, this is called on the main thread.
 */
package app.status;

import android.os.Message;

/**
 * Receives the messages a task service sends to its status screen.
 */
public interface StatusCallback {
    void handleMessage(Message msg);
}

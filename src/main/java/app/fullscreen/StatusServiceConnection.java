/*
 * Connects a bound service to a StatusActivity over Messenger IPC. On connection it stores a
 * Messenger for the service in the activity and sends two registration messages that carry the
 * activity's reply Messenger. A disconnect or a died binding returns the activity to its start
 * state through resetToStart.
 */
package app.fullscreen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import lanneren.common.activities.StatusActivity;

public class StatusServiceConnection implements ServiceConnection {

    public final StatusActivity activity;

    public StatusServiceConnection(StatusActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Both a died binding and a disconnect end in resetToStart.
     */
    @Override
    public void onBindingDied(ComponentName name) {
        Log.d("test", "!!!!!Connection died!!!");
        activity.resetToStart();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.d("test", "Service connected. registering client");
        StatusActivity.setServiceMessenger(activity, new Messenger(service));
        try {
            // Message with what 1 and no target Handler; replyTo tells the service where to send
            // its answers.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = StatusActivity.getReplyMessenger(activity);
            StatusActivity.getServiceMessenger(activity).send(msg);
            // Second message, with what 4 and both arguments 0, is sent only if the first send did
            // not throw.
            msg = Message.obtain(null, 4, 0, 0);
            msg.replyTo = StatusActivity.getReplyMessenger(activity);
            StatusActivity.getServiceMessenger(activity).send(msg);
        } catch (RemoteException e) {
            // Sending failed; forget the service messenger
            StatusActivity.setServiceMessenger(activity, null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        Log.d("test", "Service disconnected");
        activity.resetToStart();
    }
}

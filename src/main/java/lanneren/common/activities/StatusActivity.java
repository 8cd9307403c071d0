/*
 * Shows the progress of a background import service and lets the user cancel it. On each resume
 * connectToService picks one of three screens: a stored error from the application's
 * ServiceConfig, the wait screen while the service runs, or the main activity when it is idle.
 * While waiting, the activity binds through a StatusServiceConnection, keeps the service's
 * Messenger in serviceMessenger, and receives replies through replyMessenger, which a ReplyHandler
 * routes back to handleMessage. onPause sends a last message and unbinds, so the binding only
 * lasts from onResume to onPause. The application object must implement ServiceConfig, since
 * several methods cast getApplication() to it.
 */
package lanneren.common.activities;

import app.fullscreen.StatusServiceConnection;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.settings.ServiceConfig;
import app.ui.util.AppHelper;

import android.support.v7.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.status.ReplyHandler;
import app.status.StatusCallback;

public class StatusActivity extends AppCompatActivity implements StatusCallback {

    /**
     * Null until the connection supplies it and again after resetToStart; cancelImport and onPause
     * send through it.
     */
    public Messenger serviceMessenger = null;
    /**
     * Passed as replyTo on every outgoing message so the service can answer this activity.
     */
    public final Messenger replyMessenger = new Messenger(new ReplyHandler(this));

    public ServiceConnection serviceConnection;

    /**
     * Static accessors let the connection and other helpers read or replace the messenger fields
     * from outside the instance.
     */
    public static Messenger getServiceMessenger(StatusActivity activity) {
        return activity.serviceMessenger;
    }

    public static Messenger setServiceMessenger(StatusActivity activity, Messenger messenger) {
        activity.serviceMessenger = messenger;
        return messenger;
    }

    public static Messenger getReplyMessenger(StatusActivity activity) {
        return activity.replyMessenger;
    }

    /**
     * False when there is no config or no service class, so connectToService then treats the
     * service as stopped.
     */
    public boolean isServiceRunning(ServiceConfig config) {
        if (config != null) {
            Class<?> serviceClass = config.getServiceClass();
            if (serviceClass != null) {
                return AppHelper.isServiceRunning(this, serviceClass.getName());
            }
        }
        return false;
    }

    public void showCancelDialog() {
        Resources resources = getResources();
        String title = resources.getString(StringRes.titleWarning);
        String message = resources.getString(StringRes.askCancelProcess);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the "Yes" button has a listener; "No" passes null, so it just closes the
                // dialog.
                cancelImport();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("Yes", listener)
            .setNeutralButton("No", null)
            .setTitle(title)
            .setMessage(message)
            .create()
            .show();
    }

    public void showImportError(String errorMessage) {
        // Hides the wait wheel, then reuses the same labels and button that showWaitState sets up,
        // with error text and a different click action.
        findViewById(IdRes.pbWaitWheel).setVisibility(View.GONE);
        TextView viewTitle = (TextView) findViewById(IdRes.lblStatus);
        viewTitle.setText(getResources().getText(StringRes.lblStatusImportError));
        TextView viewDesc = (TextView) findViewById(IdRes.lblStatusDesc);
        viewDesc.setText(errorMessage);
        Button actionButton = (Button) findViewById(IdRes.btAction);
        actionButton.setEnabled(true);
        actionButton.setText(StringRes.btImportErrorClose);
        // Close clears the stored error; the task has ended, so it leaves for the main screen.
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retryImport();
            }
        });
    }

    /**
     * Resets all views changed by showImportError or handleMessage, so the same layout can switch
     * back to waiting.
     */
    public void showWaitState() {
        findViewById(IdRes.pbWaitWheel).setVisibility(View.VISIBLE);
        TextView viewTitle = (TextView) findViewById(IdRes.lblStatus);
        viewTitle.setText(getResources().getText(StringRes.lblWaitTitle));
        TextView viewDesc = (TextView) findViewById(IdRes.lblStatusDesc);
        viewDesc.setText(StringRes.lblStatusDesc);
        Button actionButton = (Button) findViewById(IdRes.btAction);
        actionButton.setEnabled(true);
        actionButton.setText(StringRes.btImportCancel);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCancelDialog();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.status_activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so the screen is rebuilt from the current
        // error and service state each time.
        connectToService();
    }

    @Override
    public void onPause() {
        // Tells the service with message code 2 before unbinding; any send failure is ignored so
        // the pause and unbind still go ahead.
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (Throwable e) {
            }
        }
        if (serviceConnection != null) {
            // The field is cleared after unbinding so the next onResume creates a fresh connection
            // and a second pause does not unbind again.
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onPause();
    }

    @Override
    public void handleMessage(Message msg) {
        TextView viewCurrentStatus = (TextView) findViewById(IdRes.lblStatusDesc);
        switch (msg.what) {
            // status update from the service
            case 5:
                viewCurrentStatus.setText(msg.getData().getCharSequence("currentStatus"));
                // When arg1 is zero or less, the action button stays visible but is disabled, so
                // no further cancel can be asked for.
                if (msg.arg1 <= 0) {
                    Button actionButton = (Button) findViewById(IdRes.btAction);
                    actionButton.setEnabled(false);
                    actionButton.setVisibility(View.VISIBLE);
                }
                break;
            // process cancelled by the user
            case 3:
                // Only the title and description change here; the action button keeps its current
                // state.
                TextView viewTitle = (TextView) findViewById(IdRes.lblStatus);
                viewTitle.setText(getResources().getText(StringRes.lblUserCancel));
                viewCurrentStatus.setText(getResources().getText(StringRes.lblUserCancelDesc));
                break;
            default:
                break;
        }
    }

    /**
     * The stored error is checked before the service state, so an error stays on screen even if
     * the service is running or stopped.
     */
    public final void connectToService() {
        ServiceConfig appConfig = (ServiceConfig) getApplication();

        if (appConfig.getLastError() != null) {
            Log.d("test", "Just show the error");
            showImportError(appConfig.getLastError());
        } else {
            if (!isServiceRunning(appConfig)) {
                Log.d("test", "Service not running");
                resetToStart();
            } else {
                Log.d("test", "Connecting to service");
                showWaitState();

                // The connection is kept in the field so onPause can unbind it.
                serviceConnection = new StatusServiceConnection(this);

                try {
                    // Flags 0 means no auto-create: binding only connects to a service that
                    // already runs and never starts one.
                    bindService(new Intent(this, appConfig.getServiceClass()), serviceConnection, 0);
                } catch (Throwable e) {
                    Log.d("test", "can't star bind", e);
                }
            }
        }
    }

    public void cancelImport() {
        Button actionButton = (Button) findViewById(IdRes.btAction);
        actionButton.setEnabled(false);

        // Message code 3 asks the service to cancel; the button is disabled first so a second tap
        // can't send it again while the send is in progress.
        Message msg = Message.obtain(null, 3);
        msg.replyTo = replyMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (Throwable e) {
            // Not sent, for example before the service is bound: the button can be tapped again.
            actionButton.setEnabled(true);
        }
    }

    public void retryImport() {
        ServiceConfig appConfig = (ServiceConfig) getApplication();
        // The error must be cleared first, or connectToService would show the same error again.
        appConfig.setLastError(null);

        connectToService();
    }

    public void resetToStart() {
        // Dropping the messenger makes later sends from cancelImport fail into its catch block
        // instead of reaching a stopped service.
        serviceMessenger = null;

        ServiceConfig appConfig = (ServiceConfig) getApplication();
        if (appConfig.getLastError() != null) {
            showImportError(appConfig.getLastError());
        } else {
            openMainActivity();
        }
    }

    public void openMainActivity() {
        ServiceConfig appConfig = (ServiceConfig) getApplication();
        Intent intent = new Intent(this, appConfig.getActivityClass());
        // CLEAR_TASK with NEW_TASK ends this task's activities, including this one, so back from
        // the main screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

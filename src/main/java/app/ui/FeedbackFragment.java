/*
 * Shows an alert with write-now and later buttons. Choosing to write builds a SENDTO mail intent
 * from string resources and opens it through a chooser, or shows a toast when no app can handle
 * it.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import app.resources.StringRes;

import lanneren.learnbysubtitles.R;

/**
 * Asks the user for feedback and opens a mail to the author.
 */
public class FeedbackFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built in onCreateDialog, so the DialogFragment recreates it after a
        // configuration change. The later button has no listener and only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.titleFeedback)
                .setMessage(R.string.lblFeedback)
                .setPositiveButton(R.string.btWriteFeedback, (dialog, which) -> sendMail())
                .setNegativeButton(R.string.btLater, null)
                .create();
    }

    public void sendMail() {
        // ACTION_SENDTO with a mailto URI limits the matching apps to mail clients.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(R.string.feedbackMailAddress)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackMailSubject));
        // Without a mail app nothing could take the intent, so the user is told instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getActivity(), StringRes.errorNoMailApp, Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(Intent.createChooser(intent, getString(StringRes.titleSendingMail)));
    }
}

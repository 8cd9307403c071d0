package app.ui.subtitles;

import app.ui.util.AppHelper;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that passes the fragment's activity and the Google Translate package name
 * to AppHelper.openInGooglePlay.
 */
public final class TranslatorInstallListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public TranslatorInstallListener(SubtitlesSelectionFragment fragment) {
        // Taken now: the fragment is dismissed before the question is answered.
        this.activity = fragment.getActivity();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.openInGooglePlay(activity, "com.google.android.apps.translate");
    }
}

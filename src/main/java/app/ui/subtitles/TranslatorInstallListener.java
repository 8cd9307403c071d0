package app.ui.subtitles;

import app.ui.util.AppHelper;

import android.content.DialogInterface;

/**
 * Dialog button handler that passes the fragment's app field and the Google Translate package name
 * to AppHelper.openInGooglePlay.
 */
public final class TranslatorInstallListener implements DialogInterface.OnClickListener {
    private final SubtitlesSelectionFragment fragment;

    public TranslatorInstallListener(SubtitlesSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // fragment.app is read at click time and is assigned in the fragment's onViewCreated, so
        // this must not run before that.
        AppHelper.openInGooglePlay(fragment.app, "com.google.android.apps.translate");
    }
}

package app.ui.subtitles;

import app.ui.util.AppHelper;

import android.content.DialogInterface;

public final class RememberAppInstallListener implements DialogInterface.OnClickListener {
    private final SubtitlesSelectionFragment fragment;

    public RememberAppInstallListener(SubtitlesSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // fragment.getActivity() is evaluated at click time; the fragment is still shown then.
        AppHelper.openInGooglePlay(fragment.getActivity(), "lanneren.remembervocabulary");
    }
}

/*
 * Opens a one-button dialog around an inflated tutorial layout, registered in the fragment manager
 * under its param name. The close button, Back and a touch outside all end in markShown, which
 * stores true for that param through LBSApplication's store. The layout id and param name travel
 * in the arguments, so they survive recreation.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.logic.LBSApplication;

/**
 * A dialog that shows a tutorial layout. Once the user closes it, the given param is stored as
 * "true", and the callers, which check that flag, don't show it again.
 */
public class TutorialFragment extends DialogFragment {

    public static void showTutorial(FragmentManager fragmentManager, int layout, String paramName) {
        // A tutorial that is already open (for example restored with its activity) isn't added
        // twice.
        if (fragmentManager.findFragmentByTag(paramName) != null) {
            return;
        }
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("layout", layout);
        args.putString("paramName", paramName);
        fragment.setArguments(args);
        // The param name doubles as the fragment tag, which is what the duplicate check above
        // looks for.
        fragment.show(fragmentManager, paramName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setView(LayoutInflater.from(getActivity()).inflate(getArguments().getInt("layout"), null))
                .setPositiveButton(R.string.btCloseTutorial, (dialog, which) -> markShown())
                .create();
    }

    /**
     * Back or a touch outside the dialog closes it too.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        markShown();
    }

    public void markShown() {
        LBSApplication app = (LBSApplication) getActivity().getApplication();
        app.getStore().setParam(getArguments().getString("paramName"), true);
    }
}

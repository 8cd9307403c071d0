/*
 * Asks the user for a millisecond offset and starts ShiftSubtitlesService to move one language's
 * subtitles for one lesson. On success it opens the status screen. The values captured by the
 * constructor are passed to the service as extras.
 */
package app.lesson.data;

import app.ui.util.AppHelper;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import app.util.StringUtils;

import lanneren.common.activities.StatusActivity;
import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.services.ShiftSubtitlesService;

public class ShiftSubtitlesDialog {
    public Activity activity;
    public String lessonName;
    public long lessonId;
    public final String subtitlesLang;

    public ShiftSubtitlesDialog(Activity activity, long lessonId, String lessonName, String subtitlesLang) {
        this.activity = activity;
        this.lessonId = lessonId;
        this.lessonName = lessonName;
        this.subtitlesLang = subtitlesLang;
    }

    public void showDialog() {
        final EditText edittext = new EditText(activity);
        // The keyboard allows a minus sign and a decimal point, but the value is read as a whole
        // number below.
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setTitle(R.string.titleShiftSubtitles);
        dlg.setMessage(R.string.promptShiftMilliseconds);
        dlg.setView(edittext);
        dlg.setPositiveButton(R.string.btShift, (dialog, which)->{
                // Text that StringUtils.parseLong cannot read falls back to 0 ms.
                long milSeconds = StringUtils.parseLong(String.valueOf(edittext.getText()), 0L);
                // The title string is loaded but not used.
                activity.getString(R.string.titleShiftingSubtitles);
                // The trailing arguments are key-value pairs for the service extras. The keys are
                // plain strings, so renaming one here means renaming it where it is read. The two
                // messages cover a failed start and another shift still running.
                boolean isOk = AppHelper.startServiceIfNotBusy(
                        activity, ShiftSubtitlesService.class, "ShiftSubtitlesService",
                        activity.getString(R.string.errorUnableToShiftSubtitles),
                        activity.getString(R.string.errorPleaseWaitWhileAnotherShiftingWillBeDone),
                        "lessonName", lessonName, "lessonId", lessonId,
                        "subtitlesLang", subtitlesLang, "shiftValue", milSeconds);
                if (isOk) {
                    // Go to status screen.
                    Intent intentStatus = new Intent(activity, StatusActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the current task first, so
                    // pressing back on the status screen does not return to the lesson list.
                    intentStatus.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intentStatus);
                }
            });
        // With no listener, the cancel button only dismisses the dialog.
        dlg.setNegativeButton(R.string.btCancel, null);
        dlg.create().show();
    }
}

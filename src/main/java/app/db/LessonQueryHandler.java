/*
 * Fills the lesson details form from the first row of a finished lesson query, then reveals the
 * main details panel. The handler's host is cast to LessonDetailsFragment. Its view supplies the
 * widgets, and its language list positions the two spinners. Rows after the first are ignored, and
 * the cursor is closed before the panel is shown.
 */
package app.db;

import app.ui.util.AppHelper;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.lessons2.LessonDetailsFragment;
import app.util.QueryHost;
import app.util.StringUtils;

import lanneren.learnbysubtitles.R;

public class LessonQueryHandler extends AsyncQueryHandler {
    /**
     * Owner of the query results. onQueryComplete casts it to LessonDetailsFragment, so any other
     * QueryHost type fails there with a ClassCastException.
     */
    public QueryHost host;

    public LessonQueryHandler(ContentResolver resolver, QueryHost theHost) {
        super(resolver);
        host = theHost;
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor c) {
        LessonDetailsFragment theFragment = (LessonDetailsFragment) host;

        // A null or empty cursor leaves the form and the panel unchanged. The cursor is closed on
        // every path.
        if (theFragment.getView() == null || c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            return;
        }

        // Each widget is looked up by id on the fragment's view and given the matching column of
        // the current row.
        final EditText fieldLessonName = (EditText) theFragment.getView().findViewById(R.id.txtManualLessonName);
        fieldLessonName.setText(c.getString(c.getColumnIndex("name")));

        final EditText fieldLessonDesc = (EditText) theFragment.getView().findViewById(R.id.txtManualLessonDesc);
        fieldLessonDesc.setText(c.getString(c.getColumnIndex("description")));

        final Spinner spinnerKnownLanguage = (Spinner) theFragment.getView().findViewById(R.id.spManualKnownLanguage);
        final Spinner spinnerLearningLanguage = (Spinner) theFragment.getView().findViewById(R.id.spManualLearningLanguage);
        // Both languages are stored on the fragment before being used to position the two
        // spinners.
        theFragment.knownLanguage =  c.getString(c.getColumnIndex("knowLang"));
        theFragment.learningLanguage =  c.getString(c.getColumnIndex("learningLang"));
        spinnerKnownLanguage.setSelection(AppHelper.indexOfItemByCode(theFragment.knownLanguage, theFragment.languages));
        // Both spinners are positioned against the same fragment language list, using the stored
        // language codes.
        spinnerLearningLanguage.setSelection(AppHelper.indexOfItemByCode(theFragment.learningLanguage, theFragment.languages));

        final RadioGroup rgLessonMode = (RadioGroup) theFragment.getView().findViewById(R.id.rgLessonMode);
        // Read as a boxed Long; the comparison below unboxes it, so any value other than 2, such
        // as 0 or 1, checks the simple mode button.
        Long learningMode = c.getLong(c.getColumnIndex("learningMode"));
        // mode 2 is the video mode
        rgLessonMode.check(
                learningMode == 2L ? R.id.rbVideoMode : R.id.rbSimpleMode
        );

        final Button btVideoPath = (Button) theFragment.getView().findViewById(R.id.btVideoPath);
        String videoPath = c.getString(c.getColumnIndex("videoPath"));
        // When StringUtils.isEmpty reports no path, the button shows the emptyVideoPath string
        // instead of the stored value.
        btVideoPath.setText(StringUtils.isEmpty(videoPath) ? theFragment.getString(R.string.emptyVideoPath) : videoPath);

        final TextView valueIdMovieImdb = (TextView) theFragment.getView().findViewById(R.id.valueIdMovieImdb);
        valueIdMovieImdb.setText(c.getString(c.getColumnIndex("idMovieImdb")));

        final Button btKnownLangSubFile = (Button) theFragment.getView().findViewById(R.id.btKnownLangSubFile);
        btKnownLangSubFile.setText(c.getString(c.getColumnIndex("knownLangSubFileName")));

        final Button btLearningLangSubFile = (Button) theFragment.getView().findViewById(R.id.btLearningLangSubFile);
        btLearningLangSubFile.setText(c.getString(c.getColumnIndex("learningLangSubFileName")));
        // Closed once every column has been read; nothing below touches the cursor.
        c.close();

        final View panelMainDetails = theFragment.getView().findViewById(R.id.panelMainDetails);
        // Reached only on the filled-form path, so the panel keeps its previous visibility when
        // the early return is taken.
        panelMainDetails.setVisibility(View.VISIBLE);
    }
}

/*
 * Edits the stored details of one lesson whose id arrives in the fragment arguments. onViewCreated
 * fills both language spinners from one LocaleItem array, wires the video, subtitle and shift
 * buttons, and starts an asynchronous query for the lesson row with this fragment as the
 * QueryHost. The subtitle buttons open LessonSubtitlesFragment with a bundle of lesson fields, and
 * the shift buttons open ShiftSubtitlesDialog. Saving reads the widgets through
 * buildContentValues, checks them with validateValues and sends an asynchronous update; any
 * failure is shown in a Snackbar.
 */
package app.lessons2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import app.ui.util.AppHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.LessonQueryHandler;
import app.db.UpdateToastHandler;
import app.exception.MessageException;
import app.util.LocaleItem;
import app.util.QueryHost;
import app.util.StringUtils;
import app.lesson.data.ShiftSubtitlesDialog;

import lanneren.common.activities.FilePickerActivity;
import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

public class LessonDetailsFragment extends Fragment implements QueryHost {
    /**
     * Request code that onActivityResult matches to recognize the video file picker's result.
     */
    private static final int REQUEST_SELECT_FILE = 100;
    /**
     * Shared by the arguments read in onCreate, the saved state and the bundle built in
     * openSubtitlesSearch, which LessonSubtitlesFragment reads back under "lessonId".
     */
    private static final String LESSON_ID_KEY = "lessonId";
    /**
     * Stays 0 when no arguments are given; it is used both in the "_id = " selections and in the
     * bundles passed on.
     */
    public long lessonId;
    /**
     * Read by the subtitle and shift button listeners at click time, so its current value is the
     * one passed on.
     */
    public String knownLanguage;
    public String learningLanguage;
    /**
     * The same array both spinners index into.
     */
    public LocaleItem[] languages;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lesson_details, container, false);
	}

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // The main details panel starts hidden.
        view.findViewById(R.id.panelMainDetails).setVisibility(View.GONE);

        Spinner spKnowLanguage = (Spinner) view.findViewById(R.id.spManualKnownLanguage);
        Spinner spLearningLanguage = (Spinner) view.findViewById(R.id.spManualLearningLanguage);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Preference deciding whether language variants are included in the spinner list; it
        // defaults to false.
        boolean showVariants = pref.getBoolean("use_language_variants", false);
        FragmentActivity activity = getActivity();

        LocaleItem [] items = LocaleItem.listAvailable(showVariants);
        spKnowLanguage.setAdapter(new ArrayAdapter(activity,
                android.R.layout.simple_spinner_dropdown_item, items));
        spLearningLanguage.setAdapter(new ArrayAdapter(activity,
                android.R.layout.simple_spinner_dropdown_item, items));
        languages = items;

        // The chosen path comes back through onActivityResult with REQUEST_SELECT_FILE.
        getView().findViewById(R.id.btVideoPath).setOnClickListener(v1 -> {
            Intent intent = new Intent(getActivity(), FilePickerActivity.class);
            AppHelper.putInitialPath(getContext(), intent);
            startActivityForResult(intent, REQUEST_SELECT_FILE, null);
        });

        getView().findViewById(R.id.btKnownLangSubFile).setOnClickListener(v1 -> {
            // The button's current label becomes the subtitles name shown as the next screen's
            // title.
            openSubtitlesSearch(lessonId, ((Button) v1).getText().toString(), knownLanguage);
        });

        getView().findViewById(R.id.btLearningLangSubFile).setOnClickListener(v1 -> {
            openSubtitlesSearch(lessonId, ((Button) v1).getText().toString(), learningLanguage);
        });

        getView().findViewById(R.id.btShiftLearningLang).setOnClickListener(v1 -> {
            shiftTimings(learningLanguage);
        });

        getView().findViewById(R.id.btShiftKnownLang).setOnClickListener(v1 -> {
            shiftTimings(knownLanguage);
        });
        // Query token 1; the selection is built from the id, so lessonId 7 gives "_id = 7", and
        // the result goes back to this fragment as the QueryHost.
        LessonQueryHandler queryHandler = new LessonQueryHandler(getActivity().getContentResolver(), this);
        queryHandler.startQuery(1, null, LearnBySubtitlesProvider.LESSONS_URI,
                LearnBySubtitlesProvider.LESSON_COLUMNS, "_id = " + lessonId, null, null);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle localBundle = getArguments();
        if (localBundle != null) {
            lessonId = localBundle.getLong(LESSON_ID_KEY);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a cancelled pick leaves the button unchanged.
        if(requestCode == REQUEST_SELECT_FILE && resultCode == Activity.RESULT_OK) {
            Button selectVideoBt = (Button) getView().findViewById(R.id.btVideoPath);
            // A successful pick with no data or no "filePath" extra resets the button to the
            // placeholder text, which buildContentValues then treats as no video.
            if(data != null) {
                String filePath = data.getStringExtra("filePath");
                if (filePath != null) {
                    selectVideoBt.setText(filePath);
                    AppHelper.saveLastLessonDir(getContext(), filePath);
                    return;
                }
            }
            selectVideoBt.setText(R.string.emptyVideoPath);
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_lesson_details, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_save) {
            // Values are validated before the update starts, so a missing field never reaches the
            // provider.
            try {
                ContentValues values = buildContentValues();
                validateValues(values);
                new UpdateToastHandler(getActivity(),
                        getString(R.string.resultLessonDetailsHaveBeenSaved))
                        .startUpdate(1, null, LearnBySubtitlesProvider.LESSONS_URI, values, "_id = " + lessonId, null);
            } catch (Throwable th) {
                // Any Throwable, including a MessageException from validateValues, is caught here;
                // its message is inserted into the error text shown to the user.
                String errMessage = getString(R.string.errorUnableToSaveLessonDetailsChanges, th.getMessage());
                Snackbar.make(getView(), errMessage, Snackbar.LENGTH_LONG).show();
            }
            // The save item counts as handled even when saving failed.
            return true;
        }
        return false;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // lessonId is written under the same key that onCreate reads from the arguments.
        outState.putLong(LESSON_ID_KEY, lessonId);
    }

    /**
     * Reads the current on-screen values; the keys "name", "description", "learningLang",
     * "knowLang", "videoPath" and "learningMode" are the column names used in the update.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", getLessonName());
        EditText descriptionField = (EditText) getView().findViewById(R.id.txtManualLessonDesc);
        values.put("description", descriptionField.getText().toString());

        Spinner spKnownLang = (Spinner) getView().findViewById(R.id.spManualKnownLanguage);
        Spinner spLearningLang = (Spinner) getView().findViewById(R.id.spManualLearningLanguage);
        LocaleItem learningLang = (LocaleItem) spLearningLang.getSelectedItem();
        // A spinner with no selection stores null, which validateValues then rejects.
        values.put("learningLang",
                (learningLang != null) ? learningLang.getLocaleTag() : null);

        LocaleItem knownLang = (LocaleItem) spKnownLang.getSelectedItem();
        values.put("knowLang",
                (knownLang != null) ? knownLang.getLocaleTag() : null);

        Button selectVideoBt = (Button) getView().findViewById(R.id.btVideoPath);
        String videoSrc = selectVideoBt.getText().toString();
        // The placeholder label is not a path, so in that case "videoPath" is left out of the
        // values entirely.
        if(!getString(R.string.emptyVideoPath).equals(videoSrc)) {
            values.put("videoPath", videoSrc);
        }

        RadioGroup rgMode = (RadioGroup) getView().findViewById(R.id.rgLessonMode);
        // Mode 2 when the video radio button is checked; otherwise 1, including when no button is
        // checked.
        long mode = (rgMode.getCheckedRadioButtonId() == R.id.rbVideoMode)
                ? 2L
                : 1L;
        values.put("learningMode", mode);

        return values;
    }

    public String getLessonName() {
        return ((EditText) getView().findViewById(R.id.txtManualLessonName)).getText().toString();
    }

    /**
     * Opens the subtitles list for one language in place of this screen; the back-stack entry lets
     * Back return here.
     */
    public void openSubtitlesSearch(long lessonId, 
                             String subtitlesName, String subtitlesLang) {
        TextView lblMovieImdbId = (TextView) getView().findViewById(R.id.valueIdMovieImdb);

        String lessonName = getLessonName();
        // The IMDb id is passed on as whatever text the label currently shows.
        String idMovieImdb = lblMovieImdbId.getText().toString();
        LessonSubtitlesFragment ldf = new LessonSubtitlesFragment();

        Bundle args = new Bundle();
        args.putLong(LESSON_ID_KEY, lessonId);
        args.putString("lessonName", lessonName);
        args.putString("subtitlesName", subtitlesName);
        args.putString("subtitlesLang", subtitlesLang);
        args.putString("idMovieImdb", idMovieImdb);
        ldf.setArguments(args);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("subtitles");
        ft.replace(R.id.main_content, ldf);
        ft.commit();
    }

    public void shiftTimings(String lang) {
        TextView lblLessonName = (TextView) getView().findViewById(R.id.txtManualLessonName);
        // The lesson name comes from the edit field as currently typed, not from the stored row.
        new ShiftSubtitlesDialog(getActivity(), lessonId, lblLessonName.getText().toString(), lang).showDialog();
    }

    /**
     * Checks run in a fixed order (name, learning language, known language, then video path) and
     * the first failure throws. For example, mode 2 with the placeholder video label has no
     * "videoPath", so the video-file error is raised.
     */
    public void validateValues(ContentValues values) throws MessageException {
        if(StringUtils.isEmpty(values.getAsString("name"))) {
            throw new MessageException(getString(R.string.error_name_is_required));
        }
        if(StringUtils.isEmpty(values.getAsString("learningLang"))) {
            throw new MessageException(getString(R.string.error_learning_lang_is_required));
        }
        if(StringUtils.isEmpty(values.getAsString("knowLang"))) {
            throw new MessageException(getString(R.string.error_known_lang_is_required));
        }

        // buildContentValues always puts "learningMode", so getAsLong returns a value here for
        // values built by it.
        if(values.getAsLong("learningMode").longValue() == 2L) {
            if (StringUtils.isEmpty(values.getAsString("videoPath"))) {
                throw new MessageException(getString(R.string.error_video_file_is_requred));
            }
        }
    }

}

/*
 * Lists the subtitle lines of one lesson in one language, sorted by start time, with start and end
 * times shown as HH:mm:ss,SSS. onCreate reads the lesson fields from a bundle like the one built
 * by LessonDetailsFragment.openSubtitlesSearch. onViewCreated starts loader 110, and
 * onLoadFinished fills the adapter that bindSubtitleView formats. The options menu offers three
 * ways to change the subtitles: search online through SubtitleSearchFragment with a
 * ReplaceSubtitlesSelector, pick a local file and hand it to ReplaceSubtitlesService, or shift the
 * timings in ShiftSubtitlesDialog.
 */
package app.lessons2;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import app.ui.util.AppHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.util.StringUtils;
import app.lesson.data.DbColumns;
import app.lesson.data.ShiftSubtitlesDialog;
import app.selector.list.ReplaceSubtitlesSelector;
import app.lesson.ui.SubtitleSearchFragment;

import lanneren.common.activities.FilePickerActivity;
import lanneren.common.activities.StatusActivity;
import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;
import lanneren.learnbysubtitles.services.ReplaceSubtitlesService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A fragment showing the subtitles of one language of a lesson.
 */
public class LessonSubtitlesFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Request code checked in onActivityResult to recognize the subtitles file picker.
     */
    private static final int REQUEST_SELECT_SUBTITLES_FILE = 125;
    public SimpleCursorAdapter adapter;
    public long lessonId;
    public String lessonName;
    public String subtitlesName;
    public String subtitlesLang;
    public String idMovieImdb;
    /**
     * Formats millisecond offsets as clock times; UTC keeps the device time zone from shifting
     * them.
     */
    public SimpleDateFormat timeFormat;

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only "lang" is written by the adapter's default binding; bindSubtitleView handles the
        // other three columns.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.subtitle_row, null,
                new String[] {
                        "lang",
                        "start",
                        "end",
                        "subtitleText"
                },
                new int[] {
                        R.id.lblLanguageName,
                        R.id.lblStart,
                        R.id.lblEnd,
                        R.id.lblSubtitleText
                }, 0);

        adapter.setViewBinder(this::bindSubtitleView);
        setListAdapter(adapter);
        // The activity title becomes the subtitles name received in the arguments.
        getActivity().setTitle(subtitlesName);
        setListShown(false);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.timeFormat = new SimpleDateFormat("HH:mm:ss,SSS", Locale.US);
        // In UTC, 3723004 ms is formatted as 01:02:03,004.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: lessonId 0 and null strings.
        if (args != null) {
            this.lessonId = args.getLong("lessonId");
            this.lessonName = args.getString("lessonName");
            this.subtitlesName = args.getString("subtitlesName");
            this.subtitlesLang = args.getString("subtitlesLang");
            this.idMovieImdb = args.getString("idMovieImdb");
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader id 110 is reused on recreation instead of starting a new query.
        LoaderManager.getInstance(this).initLoader(110, null, this);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        SubtitleSearchFragment fragment;
        switch (item.getItemId()) {
            case R.id.action_replace_subtitle_from_ost:
                // The selector is built from this fragment's lesson fields; newInstance also
                // writes its state into the new fragment's arguments.
                ReplaceSubtitlesSelector presenter = new ReplaceSubtitlesSelector(getContext(), this.lessonId, this.lessonName,
                        this.idMovieImdb, this.subtitlesLang, this.subtitlesName);
                fragment = SubtitleSearchFragment.newInstance(presenter);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The back-stack entry lets Back return from the search to this list.
                fragmentTransaction.addToBackStack("searchSubtitles");
                fragmentTransaction.replace(R.id.main_content, fragment);
                fragmentTransaction.commit();
                return true;
            case R.id.action_replace_subtitle_from_disk:
                Intent intent = new Intent(getActivity(), FilePickerActivity.class);
                AppHelper.putInitialPath(getContext(), intent);
                startActivityForResult(intent, REQUEST_SELECT_SUBTITLES_FILE, null);
                return true;
            case R.id.action_shift_timings:
                new ShiftSubtitlesDialog(getActivity(), this.lessonId, this.lessonName, this.subtitlesLang).showDialog();
                return true;
        }
        return false;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.subtitles_menu, menu);
    }

    @Override public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pick must succeed, match this request code and return data before anything else is
        // read.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_SUBTITLES_FILE && data != null) {
            String localFileName = data.getStringExtra("filePath");
            if (localFileName != null) {
                // The picked file's path is saved as the last lesson directory for the next pick.
                AppHelper.saveLastLessonDir(getContext(), localFileName);
                File subtitlesFile = new File(localFileName);
                Context context = getContext();
                getContext().getString(R.string.titleReplacingLessonSubtitles);
                String INTERRUPT_OLD_QUERY_MESSAGE = getContext().getString(R.string.errorUnableToCreateNewLesson);
                String THROTTLE_PREVIOUS_QUERY_MESSAGE = getContext().getString(R.string.errorPleaseWaitWhileAnotherCreationWillBeDone);
                // The local file goes to ReplaceSubtitlesService with encoding fixed at utf8, size
                // "0" and its own path as the download link. StatusActivity opens only when
                // startServiceIfNotBusy returns true.
                if(AppHelper.startServiceIfNotBusy(context, ReplaceSubtitlesService.class,
                        ReplaceSubtitlesService.class.getSimpleName(),
                        INTERRUPT_OLD_QUERY_MESSAGE, THROTTLE_PREVIOUS_QUERY_MESSAGE,
                        "lessonId", Long.valueOf(lessonId),
                        "lessonName", lessonName,
                        "lang", subtitlesLang,
                        "langSubFileName", subtitlesFile.getName(),
                        "langSubEncoding", "utf8",
                        "langSubFormat", AppHelper.getFileExtension(localFileName),
                        "langSubSize", "0",
                        "langSubDownloadLink", localFileName)) {
                    // Opened only once the service has been started; the flags clear the current
                    // task.
                    Intent intent = new Intent(getActivity(), StatusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    /**
     * Returns true for the three views it fills itself and false for any other view, which leaves
     * lang to the adapter. Subtitle text is parsed as HTML and trimmed; start and end are
     * millisecond values formatted with timeFormat.
     */
    public boolean bindSubtitleView(View v, Cursor c, int position) {
        switch (v.getId()) {
            case R.id.lblSubtitleText:
                String subtitleText = c.getString(c.getColumnIndex("subtitleText"));
                ((TextView)v).setText(StringUtils.trim(Html.fromHtml(subtitleText)));
                break;
            case R.id.lblEnd:
                long em = c.getLong(c.getColumnIndex("end"));
                Date ed = new Date(em);
                ((TextView)v).setText(timeFormat.format(ed));
                break;
            case R.id.lblStart:
                long sm = c.getLong(c.getColumnIndex("start"));
                Date sd = new Date(sm);
                ((TextView)v).setText(timeFormat.format(sd));
                break;
            default:
                return false;
        }
        return true;
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are restricted to this lesson and language, with lessonId turned into text (7
        // becomes "7"), and sorted by start ascending.
        return new CursorLoader(getActivity(), LearnBySubtitlesProvider.SUBTITLES_URI,
                DbColumns.SUBTITLE_COLUMNS,
                "lessonId = ? AND lang = ?",
                new String[] { "" + lessonId, subtitlesLang }, "start asc");
    }

    @Override public void onLoadFinished(Loader loader, Object data) {
        Cursor c = (Cursor) data;
        // The cursor is kept only when isCursorValid accepts it; otherwise the list is emptied.
        adapter.swapCursor(AppHelper.isCursorValid(getActivity(), c) ? c : null);
        // The list is shown after every load, so a rejected cursor shows the empty list rather
        // than the progress indicator.
        setListShown(true);
    }
    
}

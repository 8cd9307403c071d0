package app.lesson.ui2;

import app.ui.util.AppHelper;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.lesson.adapters.bookmarks.BookmarkListAdapter;
import app.subtitles.BookmarkSwipeCallback;
import app.subtitles.SubtitleAdapter;
import app.subtitles.SubtitleStyle;
import app.lesson.data.DbColumns;
import app.lesson.data.ShiftSubtitlesDialog;
import app.selector.playback.ControllerSeekSelector;
import app.selector.playback.PlaybackSelector;
import app.selector.timestamp.ControllerTimestampSelector;
import app.ui.TutorialFragment;
import app.ui.bookmarks.BookmarksFragment;
import app.ui.subtitles.ChangeVideoPositionFragment;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.logic.LBSApplication;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

/**
 * Show the lesson's subtitles.
 */
public class LessonListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onActivityCreated. Every loader callback and menu action reads it, so none of
     * them may run before that.
     */
    public SubtitleAdapter adapter;
    // Configuration values.
    public String knownLang;
    public String learningLang;
    public String lessonName;
    /**
     * Set from the fragment arguments in onCreate. It stays 0 when no arguments were given.
     */
    public long lessonId;

    public RecyclerView recyclerView;
    /**
     * Fragment is paused. Save the current list position to allow continue later.
     */
    @Override
    public void onPause() {
        // Save current position.
        int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition gives -1 when no row is visible. That value is stored as
        // well, and onLoadFinished ignores anything not above 0.
        AppHelper.updateIntColumn(getActivity(), LearnBySubtitlesProvider.LESSONS_URI, "_id", lessonId, "currentPos", pos);

        super.onPause();
    }

    /**
     * Load Cursor into the adapter and restore the last list position.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // When this check fails the adapter is emptied instead. The list is shown in both cases,
        // so the progress panel never stays up after a load.
        if (AppHelper.isCursorValid(getActivity(), cursor)) {
            // Find last position, where user has been closed the view activity.
            int pos = (int) AppHelper.queryLong(getActivity(), LearnBySubtitlesProvider.LESSONS_URI, new String[] {"currentPos"}, "_id = " + lessonId, null, null);
            adapter.swapCursor(cursor);
            // Restore position.
            if (pos > 0) {
                // Position 0 is already the top, and a stored -1 from an empty list must not be
                // scrolled to.
                recyclerView.scrollToPosition(pos);
            }
        }
        else {
            adapter.swapCursor(null);
        }

        showContent(true);
    }

    /**
     * Init the subtitle list, its adapter and the swipe handling.
     * The adapter will render the subtitle on screen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the fields read from the arguments in onCreate, which runs earlier in the fragment
        // lifecycle.
        adapter = new SubtitleAdapter(getActivity(), lessonId, learningLang, knownLang, new SubtitleStyle(getContext()));
        recyclerView = (RecyclerView)getView().findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new BookmarkSwipeCallback((AppCompatActivity) getActivity(), recyclerView));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        getActivity().setTitle(lessonName);

        // Show the progress panel until the subtitles are loaded.
        showContent(false);
    }

    /**
     * Read the lesson arguments when the fragment is starting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            lessonId = getArguments().getLong("lessonId");
            lessonName = getArguments().getString("lessonName");
            knownLang = getArguments().getString("knownLang");
            learningLang = getArguments().getString("learningLang");
        }
        // The application object must be an LBSApplication. The tutorial appears on every creation
        // until the store holds the exact string "true" for the key that is also handed to
        // showTutorial.
        LBSApplication application = (LBSApplication) getActivity().getApplication();
        if (!"true".equals(application.getStore().getParam("simpleModeScreenWasShown"))) {
            TutorialFragment.showTutorial(getActivity().getSupportFragmentManager(), R.layout.tutorial_simple_mode, "simpleModeScreenWasShown");
        }
    }

    /**
     * Init loader manager for read the subtitles from database.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loader id 120 identifies this subtitle query. initLoader reuses an existing loader with
        // the same id, so a recreated view gets the last cursor back instead of querying again.
        LoaderManager.getInstance(this).initLoader(120, null, this);
    }

    /**
     * Called when menu item has been clicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ShiftSubtitlesDialog dialog;
        switch (item.getItemId()) {
            case R.id.mnBookmarks:
                // The selector and the bookmarks fragment hold references to each other, so both
                // links are set before the fragment is shown.
                PlaybackSelector playback = new ControllerSeekSelector(lessonId, new CuePositionSearch(adapter, recyclerView));
                BookmarksFragment bookmarksFragment = new BookmarksFragment();
                playback.player = bookmarksFragment;
                bookmarksFragment.bookmarksAdapter = new BookmarkListAdapter(playback);
                bookmarksFragment.playback = playback;
                AppHelper.replaceFragment(getActivity(), bookmarksFragment, "bookmarkList");
                return true;
            case R.id.mnGotoPosition:
                // Get first visible element to set the min dialog value.
                int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // The dialog range runs from the start of the first visible row to the end of the
                // last row. For example, a first visible row starting at 60000 and a last row
                // ending at 5400000 give 60000..5400000. With no rows, or no visible row, the
                // matching bound stays 0.
                long min = 0;
                Cursor cur;
                // pos is -1 when nothing is visible, and the cursor may be missing or already
                // closed after a loader reset. Each of these cases leaves the bound at 0.
                if (pos >= 0 && ((cur = adapter.getCursorAt(pos)) != null) && !cur.isClosed()) {
                    min = cur.getLong(cur.getColumnIndex("start"));
                }
                // Get last element method to set the max dialog value.
                long max = 0;
                CuePositionSearch search = new CuePositionSearch(adapter, recyclerView);
                pos = adapter.getItemCount() - 1;
                if (pos >= 0 && ((cur = adapter.getCursorAt(pos)) != null) && !cur.isClosed()) {
                    max = cur.getLong(cur.getColumnIndex("end"));
                }
                ChangeVideoPositionFragment changePositionFragment = new ChangeVideoPositionFragment();
                changePositionFragment.playback = new ControllerTimestampSelector(search, min, max);
                AppHelper.replaceFragment(getActivity(), changePositionFragment, "gotoPosition");
                return true;
            case R.id.action_shift_known_timings:
                dialog = new ShiftSubtitlesDialog(getActivity(), lessonId, lessonName, knownLang);
                dialog.showDialog();
                return true;
            case R.id.action_shift_learning_timings:
                dialog = new ShiftSubtitlesDialog(getActivity(), lessonId, lessonName, learningLang);
                dialog.showDialog();
                return true;
        }
        // Returning false leaves unhandled items to the activity or to other fragments.
        return false;
    }

    /**
     * Inflate the lesson layout into the fragment view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_layout, null);
    }

    /**
     * Return the CursorLoader object for the lesson id.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are sorted by start ascending. CuePositionSearch depends on that order, and the
        // last row is taken as the end of the lesson. At equal start the lesson's learning line
        // comes first, so CursorSubtitleSelector pairs lines that start together.
        return new CursorLoader(
                getActivity(),
                LearnBySubtitlesProvider.SUBTITLES_URI,
                DbColumns.SUBTITLE_COLUMNS,
                "lessonId = ?",
                new String[] {"" + lessonId},
                "start asc, lang = (SELECT learningLang FROM Lessons WHERE Lessons._id = lessonId) desc");
    }

    /**
     * Called when the loader has been reset. Clear the subtitle adapter.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // The loader is about to close its cursor, so the adapter must drop its reference to it.
        adapter.swapCursor(null);
    }

    /**
     * Init fragment menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.menu_simple_mode, menu);
    }

    /**
     * If already has a loaded cursor shows the content screen.
     * Else, show the progress bar.
     * @param show true to show the content, false to show the progress bar.
     */
    public void showContent(boolean show) {
        // Requires the fragment view to exist. Afterwards exactly one of the progress panel and
        // the list is visible.
        if (show) {
            getView().findViewById(R.id.progressPanel).setVisibility(View.GONE);
            getView().findViewById(R.id.list).setVisibility(View.VISIBLE);
        }
        else {
            getView().findViewById(R.id.progressPanel).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.list).setVisibility(View.GONE);
        }
    }
}

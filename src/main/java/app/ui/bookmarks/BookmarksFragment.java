/*
 * Shows one lesson's bookmarks. The view hosts a RecyclerView bound to the caller's adapter, and a
 * CursorLoader queries the provider's bookmarks URI for rows with the playback's lessonId, in
 * rising position order. Valid results are swapped into the adapter, while an error cursor shows
 * its dialog and empties the list.
 */
package app.ui.bookmarks;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lesson.adapters.bookmarks.BookmarkListAdapter;
import app.lesson.data.DbColumns;
import app.selector.playback.PlaybackSelector;
import app.ui.util.AppHelper;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

/**
 * The list of the lesson's bookmarks. The caller sets playback (its lessonId, and this dialog as
 * its player) and bookmarksAdapter before showing it.
 */
public class BookmarksFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Must be assigned before onViewCreated, which attaches it to the list.
     */
    public BookmarkListAdapter bookmarksAdapter;
    public PlaybackSelector playback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bookmarks_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) view.findViewById(R.id.bookmarkList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(bookmarksAdapter);
        // The loader starts after the adapter is attached, so the first results land in a list
        // that can show them.
        LoaderManager.getInstance(this).initLoader(130, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // lessonId is bound as a string argument, so 7 becomes "7"; the comparison with the
        // integer column's affinity still matches row 7.
        return new CursorLoader(getActivity(),
                LearnBySubtitlesProvider.BOOKMARKS_URI,
                DbColumns.BOOKMARK_COLUMNS,
                "lessonId = ?",
                new String[] {"" + playback.lessonId},
                "position asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        bookmarksAdapter.swapCursor(AppHelper.isCursorValid(getActivity(), cursor) ? cursor : null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        bookmarksAdapter.swapCursor(null);
    }
}

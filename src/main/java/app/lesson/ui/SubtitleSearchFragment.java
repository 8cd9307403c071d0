/*
 * Shows subtitle search results from the OpenSubtitles provider as a list whose selection, row
 * styling, header text and final action are all delegated to a ListSelector presenter. newInstance
 * stores the presenter and copies its state into the arguments, and onCreate rebuilds it from them
 * when the field is empty. onCreateView places the progress, empty-text and list containers inside
 * the inflated layout. onActivityCreated wires the adapter, hides the header and button and shows
 * progress. The loader started in onViewCreated queries with the presenter's row values, and
 * onLoadFinished swaps in the cursor and calls refreshUi. Row clicks go to
 * presenter.onRowSelected, and the floating button runs presenter.runAction.
 */
package app.lesson.ui;

import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import app.ui.util.AppHelper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.lesson.data.DbColumns;
import app.selector.Selector;
import app.selector.list.ListSelector;

import lanneren.common.activities.StatusActivity;
import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.providers.OpenSubtitlesProvider;

public class SubtitleSearchFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Created in onActivityCreated and used by the click, load and refresh callbacks; its cursor
     * is null until a load finishes or after a reset.
     */
    public SimpleCursorAdapter adapter;
    /**
     * Set directly by newInstance or rebuilt in onCreate; every row, click, header and action
     * decision below goes through it.
     */
    public ListSelector presenter;

    /**
     * The presenter writes its state into the argument bundle so that onCreate can rebuild it through
     * Selector.fromBundle when the fragment is recreated without the field set.
     */
    public static SubtitleSearchFragment newInstance(ListSelector presenter) {
        SubtitleSearchFragment fragment = new SubtitleSearchFragment();
        // The field serves the first creation, and the argument bundle serves recreation, when a
        // new instance starts with this field null.
        fragment.presenter = presenter;

        Bundle args = new Bundle();
        presenter.saveState(args);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        FrameLayout root = new FrameLayout(context);

        // Progress, empty and list containers use the fixed ids the list fragment looks up
        LinearLayout pframe = new LinearLayout(context);
        pframe.setId(16711682);
        pframe.setOrientation(LinearLayout.VERTICAL);
        // Hidden at first; setListShown switches visibility between this progress frame and the
        // list frame below.
        pframe.setVisibility(View.GONE);
        pframe.setGravity(Gravity.CENTER);

        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        pframe.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(pframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout lframe = new FrameLayout(context);
        lframe.setId(16711683);

        TextView tv = new TextView(context);
        // This centered text view serves as the list's empty-state view inside the list frame.
        tv.setId(16711681);
        tv.setGravity(Gravity.CENTER);
        lframe.addView(tv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ListView lv = new ListView(context);
        lv.setId(android.R.id.list);
        lv.setDrawSelectorOnTop(false);
        lframe.addView(lv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(lframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated without a parent, so the root gets explicit MATCH_PARENT parameters above
        // instead of relying on XML ones.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_select_subtitles, null, false);
        ViewGroup listWrapper = (ViewGroup) view.findViewById(R.id.listWrapper);
        // Index 0 makes the list the first child of listWrapper, drawn beneath any sibling views
        // already declared in the layout.
        listWrapper.addView(root, 0);

        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Column names and view ids pair by index, so "SubFileName" fills lblMovieReleaseName and
        // "LanguageName" fills lblLanguageName; the cursor starts as null until onLoadFinished.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.found_subtitle_row, null,
                new String[] {
                        "SubFileName",
                        "MovieKind",
                        "SeriesSeason",
                        "SeriesEpisode",
                        "SubFormat",
                        "SubDownloadsCnt",
                        "LanguageName"
                },
                new int[] {
                        R.id.lblMovieReleaseName,
                        R.id.lblMovieKind,
                        R.id.lblSeriesSeason,
                        R.id.lblSeriesEpisode,
                        R.id.lblSubFormat,
                        R.id.lblSubDownloadsCnt,
                        R.id.lblLanguageName
                }, 0);

        // Only the release-name label is intercepted, so paintRow runs once per bound row,
        // receiving the label's parent row view; returning false still lets the adapter write the
        // text.
        adapter.setViewBinder((view, cursor, columnIndex) -> {
            if(view.getId() == R.id.lblMovieReleaseName) {
                int position = cursor.getPosition();
                String langId = cursor.getString(cursor.getColumnIndex("SubLanguageID"));
                String subFileName = cursor.getString(cursor.getColumnIndex("SubFileName"));
                View row = (View) view.getParent();
                presenter.paintRow(position, langId, subFileName, row);
            }
            return false;
        });
        setListAdapter(adapter);

        // The header stays hidden until a valid cursor arrives, and the button stays hidden until
        // refreshUi finds the presenter ready.
        getView().findViewById(R.id.listHeader).setVisibility(View.GONE);

        final FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.fabUseSelectedSubtitles);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(view -> downloadSelectedSubtitles());

        setListShown(false);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter passed in through newInstance is kept; otherwise the state saved into the
        // arguments is turned back into a selector and cast to ListSelector.
        if(presenter == null && getArguments() != null) {
            presenter = (ListSelector) Selector.fromBundle(getContext(), getArguments());
        }
    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter returns its cursor positioned at the clicked row, so the column reads below
        // come from that row.
        Cursor row = (Cursor) getListAdapter().getItem(position);
        String subLangId = row.getString(row.getColumnIndex("SubLanguageID"));

        // Rows whose SubLanguageID is null are ignored entirely.
        if(subLangId != null) {
            // When onRowSelected returns true, a confirmation dialog appears only if the presenter
            // supplies a description; when it returns false, the rows are redrawn so paintRow
            // shows the new selection, and the header and button are updated.
            if (presenter.onRowSelected(position, subLangId)) {
                if(presenter.getDescription() != null) {
                    AppHelper.showConfirmDialog(getActivity(),
                            getString(R.string.titleWarning), presenter.getDescription(), new ConfirmClickListener(this), null);
                }
            } else {
                ((SimpleCursorAdapter) getListAdapter()).notifyDataSetChanged();
                refreshUi();
            }
        }
    }

    public void downloadSelectedSubtitles() {
        // The presenter receives the adapter to act on the rows; StatusActivity opens only when it
        // reports a running service, and the flags clear the current task.
        boolean serviceIsRunning = presenter.runAction(adapter);
        if(serviceIsRunning) {
            Intent intent = new Intent(getActivity(), StatusActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
        }
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection string is empty, and the presenter's row values are passed as the
        // selection arguments for the provider to interpret.
        return new CursorLoader(getActivity(), OpenSubtitlesProvider.SEARCH_SUBTITLES_URI,
                DbColumns.SUBTITLE_FILE_COLUMNS, "", presenter.getRowValues(), null);
    }

    @Override public void onLoadFinished(Loader loader, Object data) {
        Cursor c = (Cursor) data;
        // The header is revealed only for a cursor that isCursorValid accepts; otherwise the list is
        // emptied.
        if(AppHelper.isCursorValid(getActivity(), c)) {
            adapter.swapCursor(c);

            View header = getView().findViewById(R.id.listHeader);
            header.setVisibility(View.VISIBLE);
        } else {
            adapter.swapCursor(null);
        }
        setListShown(true);
        refreshUi();
    }

    public void refreshUi() {
        // With more than one row the header shows presenter.getHeader(); with zero or one row it
        // shows getTitle(). For example, 5 rows give the header and 1 row gives the title.
        int rowsCount = adapter.getCount();
        TextView header = (TextView) getView().findViewById(R.id.listHeader);
        final FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.fabUseSelectedSubtitles);

        // The button is visible exactly when presenter.isReady() is true, so a click that changes
        // readiness shows or hides it here.
        fab.setVisibility(!presenter.isReady() ? View.GONE : View.VISIBLE);
        header.setText(rowsCount > 1 ? presenter.getHeader() : presenter.getTitle());
    }

    @Override public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader id 2 is initialized once; on recreation initLoader reconnects to an existing
        // loader with that id instead of querying again.
        LoaderManager.getInstance(this).initLoader(2, null, this);
    }

}

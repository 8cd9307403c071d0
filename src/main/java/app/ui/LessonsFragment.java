/*
 * Lists the stored lessons in a RecyclerView fed by a CursorLoader on the provider's lessons URI,
 * sorted by _id. The view is inflated first. onActivityCreated then wires up the list, swipe
 * handling and the create button, and starts the loader. Each loaded cursor is checked with
 * AppHelper.isCursorValid before it is swapped into the adapter, so an error cursor shows its
 * message and leaves the list empty.
 */
package app.ui;

import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;

import app.lesson.data.DbColumns;
import app.lessons.LessonSwipeCallback;
import app.lessons.LessonsAdapter;
import app.ui.util.AppHelper;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.activities.CreateLessonActivity;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

/**
 * The main screen's content: the stored lessons and the button that creates a new one.
 */
public class LessonsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onActivityCreated before initLoader, so the loader callbacks always find it set.
     */
    public LessonsAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lessons, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lesson list sets its own title, so the main title is put back here.
        getActivity().setTitle(R.string.app_name);

        adapter = new LessonsAdapter();
        recyclerView = (RecyclerView) getView().findViewById(R.id.lessonList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);

        // Swipe right opens the lesson's details, swipe left asks and deletes it.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new LessonSwipeCallback((AppCompatActivity) getActivity(), adapter, recyclerView));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Each tap starts a new CreateLessonActivity; the list picks up the new lesson through the
        // loader.
        getView().findViewById(R.id.fabCreateLesson).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), CreateLessonActivity.class)));

        // The cursor loader follows the provider's change notifications, so the list refreshes
        // when a lesson is created, changed or deleted.
        LoaderManager.getInstance(this).initLoader(100, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // DbColumns.LESSON_COLUMNS must include every column LessonsAdapter reads by name: _id,
        // name, learningMode, knowLang and learningLang.
        return new CursorLoader(getActivity(), LearnBySubtitlesProvider.LESSONS_URI,
                DbColumns.LESSON_COLUMNS, null, null, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // For an error cursor the adapter gets null, so the list is emptied after the error
        // dialog.
        if (AppHelper.isCursorValid(getActivity(), cursor)) {
            adapter.swapCursor(cursor);
        } else {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close its cursor, so the adapter must stop referring to it.
        adapter.swapCursor(null);
    }
}

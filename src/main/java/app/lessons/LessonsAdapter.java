/*
 * Shows one row per lesson from the loader's cursor. The cursor starts null and LessonsFragment
 * swaps it in; each row's values are read by column name and passed to LessonViewHolder.bind.
 */
package app.lessons;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.list.CursorRecyclerAdapter;

/**
 * Lesson rows of the main screen. The cursor holds the DbColumns.LESSON_COLUMNS of the Lessons
 * table.
 */
public class LessonsAdapter extends CursorRecyclerAdapter<LessonViewHolder> {

    public LessonsAdapter() {
        super(null);
    }

    @Override
    public void bindViewHolder(LessonViewHolder holder, Cursor c) {
        // learningMode is the row's action type: 2 plays the video, any other value opens the
        // subtitle list.
        holder.bind(c.getLong(c.getColumnIndex("_id")),
                c.getString(c.getColumnIndex("name")),
                c.getInt(c.getColumnIndex("learningMode")),
                c.getString(c.getColumnIndex("knowLang")),
                c.getString(c.getColumnIndex("learningLang")));
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated with attachToRoot false, because RecyclerView attaches it itself;
        // simple_list_item_1 is the platform's single-text row.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        return new LessonViewHolder(v);
    }
}

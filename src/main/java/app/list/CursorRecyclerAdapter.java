package app.list;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;

/**
 * The cursor must contain a BaseColumns._ID column; its value is the row id returned by getItemId(int).
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends  RecyclerView.Adapter<VH> {
    public boolean dataValid;
    public int rowIdColumn;
    public Cursor cursor;
    public DataSetObserver observer;

    /**
     * @param cursor The cursor to used to create the rows for this Adapter.
     */
    public CursorRecyclerAdapter(Cursor cursor) {
        super();
        setHasStableIds(true);
        // The observer must exist before swapCursor, or the first cursor would be attached without
        // being registered.
        observer = new CursorObserver(this);
        swapCursor(cursor);
    }

    /**
     * Swap in a new Cursor. The previous Cursor, if any, is closed.
     *
     * @param newCursor The new cursor to be used.
     */
    public void swapCursor(Cursor newCursor) {
        // Without this check, swapping in the current cursor would close it and then keep using
        // it.
        if (newCursor == cursor) {
            return;
        }
        if (cursor != null) {
            if (observer != null) {
                cursor.unregisterDataSetObserver(observer);
            }
            // The adapter owns its cursor: the previous one is closed here, so callers must not
            // use it after a swap.
            cursor.close();
        }
        cursor = newCursor;
        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            // Throws when _ID is missing, after the old cursor is already closed and replaced.
            rowIdColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
            dataValid = true;
        } else {
            // With a null cursor getItemCount() reports zero rows and getCursorAt throws.
            rowIdColumn = -1;
            dataValid = false;
        }
        notifyDataSetChanged();
    }


    /**
     * Called to bind the row to a ViewHolder.
     *
     * @param holder The ViewHolder to bind.
     * @param cursor The cursor with the reference to the row.
     */
    public abstract void bindViewHolder(VH holder, Cursor cursor);

    /**
     * Moves the cursor to the row at position and hands it to bindViewHolder.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindViewHolder(holder, getCursorAt(position));
    }

    /**
     * Return the number of items in the cursor.
     *
     * @return Returns the size of the cursor if {@link #dataValid} is true,
     * or zero otherwise.
     */
    @Override
    public int getItemCount() {
        if (dataValid) {
            return cursor.getCount();
        }
        return 0;
    }

    /**
     * Return the row id for a given position.
     *
     * @param position Which position to get an id for.
     * @return The id of the item at position.
     */
    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursorAt(position);
        return cursor.getLong(rowIdColumn);
    }

    /**
     * Return a Cursor from the row in position.  If for any reason the
     * cursor is invalid an {@link IllegalStateException} is thrown.
     *
     * @param position The position of the item that should be looked for.
     * @return The Cursor from that position.
     */
    public Cursor getCursorAt(int position) {
        if (!dataValid) {
            throw new IllegalStateException("Cannot lookup item id when cursor is in invalid state.");
        }

        // moveToPosition returns false for positions outside 0 to getCount() - 1.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position
                    + " when trying to get an item id");
        }
        return cursor;
    }

    private class CursorObserver extends DataSetObserver {

        public RecyclerView.Adapter adapter;

        @Override
        public void onChanged() {
            super.onChanged();
            ((CursorRecyclerAdapter) adapter).dataValid = true;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // After invalidation getItemCount() returns 0 until onChanged or a new cursor sets
            // dataValid again; the list is told, so it binds no rows meanwhile.
            super.onInvalidated();
            ((CursorRecyclerAdapter) adapter).dataValid = false;
            adapter.notifyDataSetChanged();
        }

        public CursorObserver(RecyclerView.Adapter adapter) {
            super();
            this.adapter = adapter;
        }
    }
}

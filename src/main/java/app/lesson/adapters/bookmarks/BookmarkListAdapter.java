/*
 * Binds Bookmarks rows from a cursor to rows that show the name and the position as HH:mm:ss. Each
 * holder keeps its row's position, so a tap can pass it to openBookmark. The cursor starts null
 * and is swapped in by BookmarksFragment's loader.
 */
package app.lesson.adapters.bookmarks;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.list.CursorRecyclerAdapter;
import app.selector.playback.PlaybackSelector;

import lanneren.learnbysubtitles.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows of the bookmark list. Picking a row seeks the selector to the bookmark's position and
 * closes the selector's dialog.
 */
public class BookmarkListAdapter extends CursorRecyclerAdapter<BookmarkListAdapter.BookmarkViewHolder> {
    /**
     * Must be set before a row is tapped, because openBookmark uses both its seek and its player.
     */
    public PlaybackSelector selector;
    public SimpleDateFormat timeFormat;

    public BookmarkListAdapter(PlaybackSelector selector) {
        super(null);
        this.selector = selector;
        // Positions are millisecond offsets, shown as clock time in UTC.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // In UTC the device's zone can't shift the offset: 3723000 ms shows as 01:02:03. Only the
        // time of day is formatted, so offsets of 24 hours or more wrap around.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.bookmark_row, viewGroup, false);
        return new BookmarkViewHolder(v);
    }

    @Override
    public void bindViewHolder(BookmarkViewHolder holder, Cursor c) {
        // The position is kept on the holder because the cursor moves on to other rows after
        // binding.
        holder.position = c.getLong(c.getColumnIndex("position"));
        holder.nameLabel.setText(c.getString(c.getColumnIndex("name")));
        holder.positionLabel.setText(timeFormat.format(new Date(holder.position)));
    }

    /**
     * Seek first: the video selector reaches its activity through the dialog.
     */
    public void openBookmark(long position) {
        selector.seek(position);
        selector.player.dismiss();
    }

    /**
     * The class is inner rather than static so that onClick can reach the adapter's openBookmark.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameLabel;
        public TextView positionLabel;
        public long position;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            nameLabel = (TextView) itemView.findViewById(R.id.lblBookmarkName);
            positionLabel = (TextView) itemView.findViewById(R.id.lblBookmarkPosition);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Holders are recycled, so this is the position from the most recent bind.
            openBookmark(position);
        }
    }
}

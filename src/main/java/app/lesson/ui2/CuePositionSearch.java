package app.lesson.ui2;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import app.subtitles.SubtitleAdapter;

/**
 * Search the timestamp on subtitles adapter.
 * The adapter provides subtitles cursor.
 * It halves the searched range of the cursor until the range is small.
 */
public class CuePositionSearch {
    public SubtitleAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Get the subtitle adapter and RecyclerView, which was used to show the movie subtitles.
     * @param adapter Subtitle adapter. It has an access to the movie subtitle cursor.
     * @param recyclerView movie subtitles RecyclerView.
     */
    public CuePositionSearch(SubtitleAdapter adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    /**
     * Recursively compare the timestamp position at the requested element in the cursor.
     * The method compares the start timestamp in the middle of the range, if it is bigger than the position, it divides lower part, else - upper part.
     * The method calls itself repeatedly until the range between start and end is less than three elements.
     * @param position The position for which the method has to find record in the cursor, in milliseconds.
     * @param start the start position in the cursor for the search iteration.
     * @param end the last position in the cursor for the search iteration.
     * @return the cursor element, which start timestamp is close to requested position.
     */
    public int findPosition(long position, int start, int end){
        // Requires the cursor to be sorted by start ascending and start <= end. The middle row
        // stays in the chosen half, so the result is the lower bound of a range shorter than three
        // rows, not always the exact row. Example: for 0..10 the middle is 5. If row 5 starts
        // after the position, the search goes on in 0..5, otherwise in 5..10.
        if (Math.abs(start - end) < 3) return start;
        int middle = (start + end) / 2;
        Cursor cur = adapter.getCursorAt(middle);
        long currentPosition = cur.getLong(cur.getColumnIndex("start"));
        if (currentPosition > position) {
            return findPosition(position, start, middle);
        }
        else {
            return findPosition(position, middle, end);
        }
    }
}

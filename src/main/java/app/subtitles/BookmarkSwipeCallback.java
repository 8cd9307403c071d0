/*
 * Lets a subtitle row be swiped to start a new bookmark for it. Only one swipe action is given,
 * and the second slot is null. An end swipe builds a NewBookmarkFragment from the query's lesson
 * id, the literal "S", the row text and the row's start time, and shows it with tag
 * "bookmarkCurrent". It then redraws the row.
 */
package app.subtitles;

import android.support.v7.app.AppCompatActivity;
import app.ui.util.AppHelper;
import app.list.SwipeAction;
import app.list.SwipeActionCallback;
import app.selector.subtitles.SubtitleQuery;
import app.ui.bookmarks.NewBookmarkFragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import lanneren.learnbysubtitles.R;

public class BookmarkSwipeCallback extends SwipeActionCallback {

    public BookmarkSwipeCallback(AppCompatActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView,
                new SwipeAction(R.drawable.ic_bookmark_border_white_24dp,
                        activity.getResources().getColor(R.color.bookmarkBackground),
                        activity.getString(R.string.createBookmark)),
                null);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // The cast requires that this callback is attached only to lists whose holders are
        // SubtitleViewHolder.
        SubtitleViewHolder svh = (SubtitleViewHolder) viewHolder;
        SubtitleQuery query = svh.query;

        if (direction == ItemTouchHelper.END) {
            NewBookmarkFragment f = NewBookmarkFragment.newInstance(query.lessonId, "S",
                    svh.textLabel.getText().toString(), svh.startTime);

            AppHelper.replaceFragment(query.context, f, "bookmarkCurrent");

            int position = svh.getAdapterPosition();
            // The swiped row was moved out of view, so redrawing it through the query's source
            // puts it back in place.
            query.source.notifyItemChanged(position);

        }
    }
}

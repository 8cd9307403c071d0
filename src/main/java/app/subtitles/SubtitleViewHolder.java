/*
 * Holds the views of one subtitle row, found by layout id, plus the query and start time set when
 * the adapter binds it. SubtitleStyle and BookmarkSwipeCallback read these fields. A tap opens a
 * SubtitlesSelectionFragment whose selector is built from the bound query and this row's adapter
 * position.
 */
package app.subtitles;

import app.ui.util.AppHelper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.selector.subtitles.CursorSubtitleSelector;
import app.selector.subtitles.SubtitleQuery;
import app.ui.subtitles.SubtitlesSelectionFragment;

import lanneren.learnbysubtitles.R;

public class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View infoPanel;
    public LinearLayout rowPanel;
    public TextView startLabel;
    public TextView endLabel;
    public TextView textLabel;
    public TextView languageLabel;
    /**
     * query and startTime are set only by SubtitleAdapter.bindViewHolder; a click before binding
     * fails at this.query.context with a null query.
     */
    public SubtitleQuery query;
    /**
     * Start time in milliseconds, used by the bookmark swipe as the bookmark's time.
     */
    public long startTime;

    @Override
    public void onClick(View v) {
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the list is changing;
        // it is passed on unchanged.
        CursorSubtitleSelector selector = new CursorSubtitleSelector(query, getAdapterPosition());
        SubtitlesSelectionFragment f = new SubtitlesSelectionFragment();
        f.selector = selector;
        AppHelper.replaceFragment(this.query.context, f, "selectSubtitles");
    }

    public SubtitleViewHolder(View itemView) {
        super(itemView);
        startLabel = (TextView) itemView.findViewById(R.id.lblStart);
        endLabel = (TextView) itemView.findViewById(R.id.lblEnd);
        textLabel = (TextView) itemView.findViewById(R.id.lblSubtitleText);
        languageLabel = (TextView) itemView.findViewById(R.id.lblLanguageName);
        infoPanel = itemView.findViewById(R.id.subtitleInfoPanel);
        // The rowPanel view in the layout must be a LinearLayout, or this cast throws
        // ClassCastException.
        rowPanel = (LinearLayout) itemView.findViewById(R.id.rowPanel);
        itemView.setOnClickListener(this);
    }
}

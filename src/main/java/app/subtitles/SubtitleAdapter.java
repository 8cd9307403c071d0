/*
 * Binds subtitle cursor rows to SubtitleViewHolder instances. Each row's start and end times are
 * formatted as HH:mm:ss,SSS, its HTML text is reduced to plain text, and its language is shown.
 * The single SubtitleQuery is attached to every holder, and its style is applied with the
 * learning, known and row languages. The constructor starts with a null cursor and then builds the
 * query around this adapter.
 */
package app.subtitles;

import android.support.v4.app.FragmentActivity;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.list.CursorRecyclerAdapter;
import app.util.StringUtils;
import app.selector.subtitles.SubtitleQuery;

import lanneren.learnbysubtitles.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Subtitle adapter
 */
public class SubtitleAdapter extends CursorRecyclerAdapter {

    /**
     * Set to UTC so millisecond offsets print as durations, e.g. 3723004 ms gives 01:02:03,004; HH
     * wraps after 24 hours.
     */
    public SimpleDateFormat timeFormat;
    public SubtitleQuery query;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor c) {
        SubtitleViewHolder vh = (SubtitleViewHolder) holder;
        // Columns are found by name on each bind; the cursor must provide start, end, lang and
        // subtitleText.
        long startTime = c.getLong(c.getColumnIndex("start"));
        long endTime = c.getLong(c.getColumnIndex("end"));
        String lang = c.getString(c.getColumnIndex("lang"));
        String startLabel = timeFormat.format(new Date(startTime));
        String endLabel = timeFormat.format(new Date(endTime));
        String subtitleText = c.getString(c.getColumnIndex("subtitleText"));

        vh.startTime = startTime;
        vh.startLabel.setText(startLabel);
        vh.endLabel.setText(endLabel);
        vh.textLabel.setText(StringUtils.toPlainText(Html.fromHtml(subtitleText)));
        vh.languageLabel.setText(lang);
        // The holder keeps the query for its click handler and the bookmark swipe callback.
        vh.query = query;
        // The argument order matches what SubtitleStyle.applyStyle reads as params[0], params[1]
        // and params[2].
        query.style.applyStyle(vh, query.learningLanguage, query.knownLanguage, lang);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.subtitle_row, viewGroup, false);
        return new SubtitleViewHolder(v);
    }

    public SubtitleAdapter(FragmentActivity context, long lessonId, String learningLanguage, String knownLanguage, SubtitleStyle subtitleStyle) {
        super(null);
        timeFormat = new SimpleDateFormat("HH:mm:ss"
                + "," + "SSS", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The query receives this adapter and is built after timeFormat, so both are ready before
        // any bind.
        query = new SubtitleQuery(context, this, lessonId, learningLanguage, knownLanguage, subtitleStyle);
    }
}

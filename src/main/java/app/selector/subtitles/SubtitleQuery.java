/*
 * Bundles what a subtitle lookup needs: the activity, the list adapter whose cursor holds subtitle
 * rows, the lesson id, both language codes and a style. readSubtitle turns the cursor's current
 * row into a Cue.
 */
package app.selector.subtitles;

import android.support.v4.app.FragmentActivity;

import android.database.Cursor;

import app.list.CursorRecyclerAdapter;
import app.player.Cue;
import app.subtitles.SubtitleStyle;

public class SubtitleQuery {
    public FragmentActivity context;
    public long lessonId;
    public String learningLanguage;
    public String knownLanguage;
    public CursorRecyclerAdapter<?> source;
    public SubtitleStyle style;

    /**
     * Reads whichever row the cursor is on, using its start, end and subtitleText columns; callers
     * position the cursor first.
     */
    public Cue readSubtitle(Cursor cur) {
        long start = cur.getLong(cur.getColumnIndex("start"));
        long end = cur.getLong(cur.getColumnIndex("end"));
        String text = cur.getString(cur.getColumnIndex("subtitleText"));
        return new Cue(start, end, text);
    }

    public SubtitleQuery(FragmentActivity context, CursorRecyclerAdapter<?> source, long lessonId, String learningLanguage, String knownLanguage, SubtitleStyle style) {
        this.context = context;
        this.source = source;
        this.lessonId = lessonId;
        this.learningLanguage = learningLanguage;
        this.knownLanguage = knownLanguage;
        this.style = style;
    }
}

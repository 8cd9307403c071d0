/*
 * Builds the learning and known cue pair for one row of a list that interleaves both languages,
 * reading cues from the adapter's cursor with SubtitleQuery.readSubtitle.
 */
package app.selector.subtitles;

import android.database.Cursor;

import app.player.Cue;

public class CursorSubtitleSelector extends SubtitleSelector {
    public CursorSubtitleSelector(SubtitleQuery query, int position) {
        // super sets only the context, lesson id and languages; both cues are filled in by the two
        // blocks below.
        super(query.context, Long.toString(query.lessonId), query.learningLanguage, query.knownLanguage);
        {
            // nearest learning-language cue at or before the position
            Cursor cursor = query.source.getCursorAt(position);
            String curLang = cursor.getString(cursor.getColumnIndex("lang"));
            if (query.learningLanguage.equals(curLang)) {
                learningSubtitle = query.readSubtitle(cursor);
            } else {
                boolean found = false;
                String desiredLang = query.learningLanguage;
                // moveToPrevious returns false once it would pass the first row, which ends the
                // walk. Example: rows 0 learning, 1 known, 2 known and position 2 walk to row 1,
                // then row 0, which is read.
                while (!found && cursor.moveToPrevious() && !cursor.isBeforeFirst()) {
                    String lang = cursor.getString(cursor.getColumnIndex("lang"));
                    if (desiredLang.equals(lang)) {
                        learningSubtitle = query.readSubtitle(cursor);
                        found = true;
                    }
                }
                if (!found) {
                    // No earlier learning-language row exists, so an empty cue from 0 to 0 is
                    // used.
                    learningSubtitle = new Cue(0, 0, "");
                }
            }
        }
        {
            // nearest known-language cue at or after the position
            Cursor cursor = query.source.getCursorAt(position);
            // The forward search starts from a new getCursorAt(position) call, not from where the
            // backward walk stopped, and checks the row's own language first.
            String curLang = cursor.getString(cursor.getColumnIndex("lang"));
            if (query.knownLanguage.equals(curLang)) {
                knownSubtitle = query.readSubtitle(cursor);
            } else {
                boolean found = false;
                String desiredLang = query.knownLanguage;
                // Mirror of the backward walk: with rows 0 learning, 1 learning, 2 known and
                // position 0, row 2 is read.
                while (!found && cursor.moveToNext() && !cursor.isAfterLast()) {
                    String lang = cursor.getString(cursor.getColumnIndex("lang"));
                    if (desiredLang.equals(lang)) {
                        knownSubtitle = query.readSubtitle(cursor);
                        found = true;
                    }
                }
                if (!found) {
                    knownSubtitle = new Cue(0, 0, "");
                }
            }
        }
    }
}

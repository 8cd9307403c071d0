/*
 * A SubtitleSelector made from two given cues, one per language, with no lookup of its own.
 */
package app.selector.subtitles;

import android.content.Context;

import app.player.Cue;

public class BasicSubtitleSelector extends SubtitleSelector {

    public BasicSubtitleSelector(Context context, String lessonId, String learningLanguage, Cue subtitleLearning, String knownLanguage, Cue subtitleKnown) {
        super(context, lessonId, learningLanguage, subtitleLearning, knownLanguage, subtitleKnown);
    }
}

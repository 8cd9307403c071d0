/*
 * Base for selectors holding one lesson's pair of cues, one in the learning and one in the known
 * language, with their language codes. saveState writes the class name, ids and languages, and
 * flattens each cue under a prefix; restoreState reads the same keys back.
 */
package app.selector.subtitles;

import android.content.Context;
import android.os.Bundle;

import app.player.Cue;
import app.selector.Selector;

public abstract class SubtitleSelector extends Selector {

    public String lessonId;
    public String learningLanguage;
    public String knownLanguage;
    public Cue learningSubtitle;
    public Cue knownSubtitle;

    public SubtitleSelector() {

    }

    public SubtitleSelector(Context context, String lessonId, String learningLanguage, String knownLanguage) {
        super(context);
        this.lessonId = lessonId;
        this.learningLanguage = learningLanguage;
        this.knownLanguage = knownLanguage;
    }

    public SubtitleSelector(Context context, String lessonId, String learningLanguage, Cue subtitleLearning, String knownLanguage, Cue subtitleKnown) {
        super(context);
        this.lessonId = lessonId;
        this.learningLanguage = learningLanguage;
        this.learningSubtitle = subtitleLearning;
        this.knownLanguage = knownLanguage;
        this.knownSubtitle = subtitleKnown;
    }

    /**
     * Keys are the prefix plus Start, End and Text, for example "subtitlesLearningStart"; missing
     * times default to 0 and a missing text gives null.
     */
    public Cue restoreSubtitle(String prefix, Bundle inState) {
        long start = inState.getLong(prefix + "Start", 0);
        long end = inState.getLong(prefix + "End", 0);
        String text = inState.getString(prefix + "Text");
        Cue subtitle = new Cue(start, end, text);
        return subtitle;
    }

    /**
     * The cue must not be null; its text, start and end go under the same three suffixed keys that
     * restoreSubtitle reads.
     */
    public void saveSubtitle(String prefix, Cue subtitle, Bundle outState) {
        outState.putString(prefix + "Text", subtitle.text);
        outState.putLong(prefix + "Start", subtitle.start);
        outState.putLong(prefix + "End", subtitle.end);
    }

    public void restoreState(Bundle savedInstanceState) {
        lessonId = savedInstanceState.getString("lessonId");
        learningLanguage = savedInstanceState.getString("learningLanguage");
        knownLanguage = savedInstanceState.getString("knownLanguage");
        learningSubtitle = restoreSubtitle("subtitlesLearning", savedInstanceState);
        knownSubtitle = restoreSubtitle("subtitlesKnown", savedInstanceState);
    }

    /**
     * The prefixes subtitlesLearning and subtitlesKnown must match those used in restoreState.
     */
    public void saveState(Bundle outState) {
        outState.putString("SelectorClass", getClass().getName());
        outState.putString("lessonId", lessonId);
        outState.putString("learningLanguage", learningLanguage);
        saveSubtitle("subtitlesLearning", learningSubtitle, outState);
        outState.putString("knownLanguage", knownLanguage);
        saveSubtitle("subtitlesKnown", knownSubtitle, outState);
    }
}

/*
 * Holds the values the lesson creation tabs share as plain public fields, and round-trips them
 * through a Bundle. saveState writes each field under its own name and restoreState reads the same
 * keys back, so the two must change together. The setters only assign, just like writing the
 * fields directly.
 */
package app.lesson.state;

import android.os.Bundle;

/**
 * What the lesson creation tabs share: the languages, name, description and chosen files.
 */
public class LessonState {
    public String learningLanguage;
    public String knownLanguage;
    public String lessonName;
    public String lessonDescription;
    public String videoFile;
    public String learningSubtitles;
    public String knownSubtitles;

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public void setLearningSubtitles(String learningSubtitles) {
        this.learningSubtitles = learningSubtitles;
    }

    public void setKnownSubtitles(String knownSubtitles) {
        this.knownSubtitles = knownSubtitles;
    }

    public void saveState(Bundle state) {
        // Null fields are written as null entries and come back as null.
        state.putString("learningLanguage", learningLanguage);
        state.putString("knownLanguage", knownLanguage);
        state.putString("lessonName", lessonName);
        state.putString("lessonDescription", lessonDescription);
        state.putString("videoFile", videoFile);
        state.putString("learningSubtitles", learningSubtitles);
        state.putString("knownSubtitles", knownSubtitles);
    }

    /**
     * A null bundle leaves every field empty.
     */
    public void restoreState(Bundle state) {
        if (state == null)
            return;
        // Keys missing from the bundle read back as null, so a bundle without them clears those
        // fields.
        learningLanguage = state.getString("learningLanguage");
        knownLanguage = state.getString("knownLanguage");
        lessonName = state.getString("lessonName");
        lessonDescription = state.getString("lessonDescription");
        videoFile = state.getString("videoFile");
        learningSubtitles = state.getString("learningSubtitles");
        knownSubtitles = state.getString("knownSubtitles");
    }
}

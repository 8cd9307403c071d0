/*
 * Differs from MovieItem only in its two overrides: the mode string "0" instead of "1", and a null
 * video path instead of the inherited movie field.
 */
package app.selector.list;

import android.content.Context;

/**
 * Searches the subtitle files of a film by its IMDb id (search mode "0"); the lesson has no video.
 */
public class SubtitleSearchRequest extends CreateLessonSelector {

    public SubtitleSearchRequest() {
    }

    public SubtitleSearchRequest(Context context, String title, String imdbId, String knownLang, String learningLang, String season, String episode) {
        super(context, title, imdbId, knownLang, learningLang, season, episode);
    }

    public String getLessonId() {
        return "0";
    }

    public String getVideoPath() {
        return null;
    }
}

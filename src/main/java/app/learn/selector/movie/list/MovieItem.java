/*
 * Configures CreateLessonSelector for a search by video file. getLessonId gives the search mode,
 * and getVideoPath returns the inherited movie field, which the lesson keeps as its video.
 */
package app.learn.selector.movie.list;

import android.content.Context;

import app.selector.list.CreateLessonSelector;

/**
 * Searches the subtitle files of a video file by its hash and size (search mode "1"); the lesson
 * keeps the video.
 */
public class MovieItem extends CreateLessonSelector {

    public MovieItem() {
    }

    public MovieItem(Context context, String fileName, String videoPath, String knownLang, String learningLang, String season, String episode) {
        super(context, fileName, videoPath, knownLang, learningLang, season, episode);
    }

    public String getLessonId() {
        // The mode is fixed per subclass; SubtitleSearchRequest returns "0".
        return "1";
    }

    public String getVideoPath() {
        return movie;
    }
}

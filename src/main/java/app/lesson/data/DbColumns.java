/*
 * Holds shared column-name arrays used as query projections for lessons, subtitles, movies,
 * subtitle files and bookmarks, plus the XML-RPC endpoint URL of the subtitle service. The arrays
 * are plain public constants read by queries and loaders. The URL is built once, in the static
 * initializer, when the class loads.
 */
package app.lesson.data;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The columns for different database tables.
 * The tables columns must be predefined for different database queries.
 */
public class DbColumns {

    public static final String[] LESSON_COLUMNS = new String[] {
            "_id",
            "name",
            "learningMode",
            "knowLang",
            "learningLang"};
    /**
     * The subtitle list loader uses this as its projection, so adding or reordering names changes
     * the columns its cursor exposes.
     */
    public static final String[] SUBTITLE_COLUMNS = new String[] {"_id",
            "lang", "start", "end", "subtitleText"};
    /**
     * Single-column projections for reading only a subtitle's start or end timestamp.
     */
    public static final String[] START_COLUMN = new String[] {"start"};
    public static final String[] END_COLUMN = new String[] {"end"};

    public static final String[] MOVIE_COLUMNS = new String[] {
            "_id",
            "title",
            "imdbId"
    };

    public static final String[] SUBTITLE_FILE_COLUMNS = new String[]{
            "_id",
            "IDSubtitleFile",
            "SubFileName",
            "SubSize",
            "ISO639",
            "SubLanguageID",
            "LanguageName",
            "SubFormat",
            "SubEncoding",
            "SubDownloadsCnt",
            "MovieReleaseName",
            "MovieKind",
            "SeriesSeason",
            "SeriesEpisode",
            "MovieYear",
            "SubDownloadLink",
            "IDMovieImdb"
    };

    public static final String[] BOOKMARK_COLUMNS = new String[] {
            "_id",
            "lessonId",
            "bookmarkType",
            "name",
            "position"
    };

    /**
     * The same subtitle fields as SUBTITLE_COLUMNS, without _id and lang, with the text first.
     */
    public static final String[] SUBTITLE_TEXT_COLUMNS = new String[] {
            "subtitleText",
            "start",
            "end"
    };

    /**
     * Not final. It stays null if the URL below cannot be built.
     */
    public static URL OPEN_SUBTITLES_URL;
    static {
        // Unused array of the id column.
        (new String[1])[0] = "_id";
        // On MalformedURLException only a stack trace is printed, so callers can see a null
        // OPEN_SUBTITLES_URL.
        try {
            OPEN_SUBTITLES_URL = new URL(System.getProperty("opensubtitles.server", "https://api.opensubtitles.org") + "/xml-rpc");
        } catch (MalformedURLException e) {
            // TODO Possible i have to log it.
            e.printStackTrace();
        }
    }
}

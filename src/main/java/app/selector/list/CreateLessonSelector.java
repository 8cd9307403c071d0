/*
 * Lets the user mark two subtitle rows in a list, one in the known language and one in the
 * learning language, then starts CreateNewLessonService with both. onRowSelected toggles the two
 * marks, paintRow and getHeader show which are set, and isReady reports when both are. runAction
 * reads both rows from the adapter's cursor and passes their columns on as key/value pairs.
 * getRowValues supplies the query values with the two languages joined by a comma. Subclasses
 * provide the lesson id and video path.
 */
package app.selector.list;

import app.ui.util.AppHelper;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import app.util.StringUtils;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.services.CreateNewLessonService;

public abstract class CreateLessonSelector extends ListSelector {
    public String knownLang;
    public String learningLang;
    public String movie;
    /**
     * An adapter position, or -1 when no row of that language is marked; learningPosition below
     * follows the same rule.
     */
    public int knownPosition = -1;
    public int learningPosition = -1;
    public String season;
    public String episode;
    public String lessonName;

    /**
     * Marked rows take precedence over the language tint. Rows in neither language keep their
     * current background.
     */
    public void paintRow(int position, String lang, String subFileName, View row) {
        if (position == knownPosition) {
            row.setBackgroundColor(context.getResources().getColor(R.color.knownSubtitlePos));
        } else if (position == learningPosition) {
            row.setBackgroundColor(context.getResources().getColor(R.color.learningSubtitlePos));
        } else if (lang.equals(knownLang)) {
            row.setBackgroundColor(context.getResources().getColor(R.color.knownLanguage));
        } else if (lang.equals(learningLang)) {
            row.setBackgroundColor(context.getResources().getColor(R.color.learningLanguage));
        }
    }
    public abstract String getLessonId();
    public abstract String getVideoPath();

    /**
     * The two marked positions are not written, so a selector rebuilt through restoreState starts
     * with both at -1 and nothing marked.
     */
    public void saveState(Bundle savedInstanceState) {
        savedInstanceState.putString("SelectorClass", getClass().getName());
        savedInstanceState.putString("movie", movie);
        savedInstanceState.putString("lessonName", lessonName);
        savedInstanceState.putString("knownLang", knownLang);
        savedInstanceState.putString("learningLang", learningLang);
        savedInstanceState.putString("season", season);
        savedInstanceState.putString("episode", episode);
    }

    public String getTitle() {
        return context.getString(R.string.headerSelectSubtitlesNotReady);
    }

    /**
     * Four cases by which marks are set: none asks for both languages, both gives the completed
     * header, only known asks for the learning one, and the remaining case (only learning) asks
     * for the known one.
     */
    public String getHeader() {
        if (knownPosition == -1 && learningPosition == -1) {
            return context.getString(R.string.headerSelectSubtitles1, learningLang, knownLang);
        }
        if (knownPosition != -1 && learningPosition != -1) {
            return context.getString(R.string.headerSelectSubtitles3);
        }
        if (knownPosition != -1 && learningPosition == -1) {
            return context.getString(R.string.headerSelectSubtitles2Learning, learningLang);
        }
        return context.getString(R.string.headerSelectSubtitles2Known, knownLang);
    }

    /**
     * Precondition: isReady() is true, so both positions refer to real rows of the adapter.
     */
    public boolean runAction(SimpleCursorAdapter adapter) {
        Cursor sub = (Cursor) adapter.getItem(knownPosition);
        // Only the known row supplies the movie id; the learning row contributes just its own
        // subtitle columns.
        String knownMovieImdb = sub.getString(sub.getColumnIndex("IDMovieImdb"));
        String knownLangSubLang = sub.getString(sub.getColumnIndex("ISO639"));
        String knownLangSubFileName = sub.getString(sub.getColumnIndex("SubFileName"));
        String knownLangSubEncoding = sub.getString(sub.getColumnIndex("SubEncoding"));
        String knownLangSubFormat = sub.getString(sub.getColumnIndex("SubFormat"));
        String knownLangSubSize = sub.getString(sub.getColumnIndex("SubSize"));
        String knownLangSubDownloadLink = sub.getString(sub.getColumnIndex("SubDownloadLink"));

        // The known row's values are already copied into strings before the adapter is asked for
        // the learning row.
        sub = (Cursor) adapter.getItem(learningPosition);
        String learningLangSubLang = sub.getString(sub.getColumnIndex("ISO639"));
        String learningLangSubFileName = sub.getString(sub.getColumnIndex("SubFileName"));
        String learningLangSubEncoding = sub.getString(sub.getColumnIndex("SubEncoding"));
        String learningLangSubFormat = sub.getString(sub.getColumnIndex("SubFormat"));
        String learningLangSubSize = sub.getString(sub.getColumnIndex("SubSize"));
        String learningLangSubDownloadLink = sub.getString(sub.getColumnIndex("SubDownloadLink"));

        String videoPath = getVideoPath();
        context.getString(R.string.titleCreatingNewLesson);
        // After the service class, its simple name and two error messages come alternating key and
        // value arguments; the helper's boolean is returned unchanged.
        return AppHelper.startServiceIfNotBusy(context, CreateNewLessonService.class,
                CreateNewLessonService.class.getSimpleName(),
                context.getString(R.string.errorUnableToCreateNewLesson),
                context.getString(R.string.errorPleaseWaitWhileAnotherCreationWillBeDone),
                "lessonName", lessonName,
                "movieImdbId", knownMovieImdb,
                "knownLang", knownLangSubLang,
                "knownLangSubFileName", knownLangSubFileName,
                "knownLangSubEncoding", knownLangSubEncoding,
                "knownLangSubFormat", knownLangSubFormat,
                "knownLangSubSize", knownLangSubSize,
                "knownLangSubDownloadLink", knownLangSubDownloadLink,
                "learningLang", learningLangSubLang,
                "learningLangSubFileName", learningLangSubFileName,
                "learningLangSubEncoding", learningLangSubEncoding,
                "learningLangSubFormat", learningLangSubFormat,
                "learningLangSubSize", learningLangSubSize,
                "learningLangSubDownloadLink", learningLangSubDownloadLink,
                "videoPath", videoPath
        );
    }

    public CreateLessonSelector() {
    }

    public CreateLessonSelector(Context context, String lessonName, String movie, String knownLang, String learningLang, String season, String episode) {
        super(context);
        this.lessonName = lessonName;
        this.movie = movie;
        this.knownLang = knownLang;
        this.learningLang = learningLang;
        this.season = season;
        this.episode = episode;
    }

    public void restoreState(Bundle savedInstanceState) {
        lessonName = savedInstanceState.getString("lessonName");
        movie = savedInstanceState.getString("movie");
        knownLang = savedInstanceState.getString("knownLang");
        learningLang = savedInstanceState.getString("learningLang");
        season = savedInstanceState.getString("season");
        episode = savedInstanceState.getString("episode");
    }

    /**
     * Tapping the marked row of a language clears it, and tapping another row of that language
     * moves the mark; rows in neither language are ignored. Example: knownPosition 3, a tap on row
     * 3 in knownLang gives -1, a tap on row 5 gives 5. If both languages are equal, only
     * knownPosition changes. Always returns false.
     */
    public boolean onRowSelected(int rowNum, String rowLang) {
        if (rowLang.equals(knownLang)) {
            if (knownPosition == rowNum) {
                knownPosition = -1;
            } else {
                knownPosition = rowNum;
            }
        } else {
            if (rowLang.equals(learningLang)) {
                if (learningPosition == rowNum) {
                    learningPosition = -1;
                } else {
                    learningPosition = rowNum;
                }
            }
        }
        return false;
    }

    public boolean isReady() {
        return knownPosition != -1 && learningPosition != -1;
    }

    /**
     * Five values in order: both languages joined with a comma, for example "eng,fre", then the
     * lesson id, movie, season and episode.
     */
    public String[] getRowValues() {
        return new String[]{StringUtils.join(",",knownLang, learningLang), getLessonId(), movie, season, episode};
    }
}

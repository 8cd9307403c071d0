/*
 * Lets the user pick one replacement subtitle for a single language of an existing lesson and
 * starts ReplaceSubtitlesService with it. getRowValues queries subtitles of that language and
 * movie, paintRow highlights the file the lesson uses now, and a tap stores the row and returns
 * true. runAction then reads the chosen row from the adapter's cursor.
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
import lanneren.learnbysubtitles.services.ReplaceSubtitlesService;

import java.util.Locale;

public class ReplaceSubtitlesSelector extends ListSelector {

    /**
     * -1 until a row is tapped; it is not written by saveState.
     */
    public int selectedPosition = -1;
    public String idMovieImdb;
    public String lang;
    public long lessonId;
    public String lessonName;
    /**
     * File name of the subtitle the lesson currently uses, compared with each row's file name in
     * paintRow.
     */
    public String langSubFileName;

    public void paintRow(int position, String lang, String subFileName, View row) {
        // Only rows passing StringUtils.equalsNullSafe(langSubFileName, subFileName) are recoloured, and the lang
        // argument is ignored. Other rows keep their background.
        if (StringUtils.equalsNullSafe(langSubFileName, subFileName)) {
            row.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }

    }

    public String getDescription() {
        // Fills the confirmation text with the current file name and the language.
        return context.getString(R.string.confirmReplaceLessonSubtitles, this.langSubFileName, lang);
    }

    public void saveState(Bundle savedInstanceState) {
        // Names this class explicitly, so fromBundle rebuilds a ReplaceSubtitlesSelector even when
        // called on a subclass.
        savedInstanceState.putString("SelectorClass", ReplaceSubtitlesSelector.class.getName());
        savedInstanceState.putLong("lessonId", lessonId);
        savedInstanceState.putString("lessonName", lessonName);
        savedInstanceState.putString("idMovieImdb", idMovieImdb);
        savedInstanceState.putString("lang", lang);
        savedInstanceState.putString("langSubFileName", langSubFileName);
    }

    public String getTitle() {
        return context.getString(R.string.titleSelectSubtitlesToReplace, lang);
    }

    public String getHeader() {
        return null;
    }

    public String[] getRowValues() {
        // Same order as in CreateLessonSelector: language, lesson id, movie, season, episode. The
        // language is wrapped in a Locale and converted by AppHelper.toBibliographicIso3Language;
        // the lesson id slot is "0" and season and episode are null.
        return new String[]{AppHelper.toBibliographicIso3Language(new Locale(lang)), "0", idMovieImdb, null, null};
    }

    /**
     * Each tap overwrites the selection; unlike CreateLessonSelector there is no toggle.
     */
    public boolean onRowSelected(int rowNum, String rowLang) {
        selectedPosition = rowNum;
        return true;
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Precondition: a row has been tapped, so selectedPosition is not -1. The language sent on is
     * the row's ISO639 column, not the lang field.
     */
    public boolean runAction(SimpleCursorAdapter adapter) {
        Cursor sub = (Cursor) adapter.getItem(selectedPosition);
        String langSubLang = sub.getString(sub.getColumnIndex("ISO639"));
        String langSubFileName = sub.getString(sub.getColumnIndex("SubFileName"));
        String langSubEncoding = sub.getString(sub.getColumnIndex("SubEncoding"));
        String langSubFormat = sub.getString(sub.getColumnIndex("SubFormat"));
        String langSubSize = sub.getString(sub.getColumnIndex("SubSize"));
        String langSubDownloadLink = sub.getString(sub.getColumnIndex("SubDownloadLink"));

        context.getString(R.string.titleReplacingLessonSubtitles);
        // Uses the lesson-creation error messages and returns the helper's result directly.
        return AppHelper.startServiceIfNotBusy(
                context, ReplaceSubtitlesService.class, ReplaceSubtitlesService.class.getSimpleName(),
                context.getString(R.string.errorUnableToCreateNewLesson),
                context.getString(R.string.errorPleaseWaitWhileAnotherCreationWillBeDone),
                "lessonId", lessonId, "lessonName", lessonName, "lang", langSubLang,
                "langSubFileName", langSubFileName,
                "langSubEncoding", langSubEncoding,
                "langSubFormat", langSubFormat,
                "langSubSize", langSubSize,
                "langSubDownloadLink", langSubDownloadLink
        );
    }

    public ReplaceSubtitlesSelector() {
    }

    public ReplaceSubtitlesSelector(Context context, long lessonId, String lessonName, String idMovieImdb, String lang, String langSubFileName) {
        super(context);
        this.lessonId = lessonId;
        this.lessonName = lessonName;
        this.idMovieImdb = idMovieImdb;
        this.lang = lang;
        this.langSubFileName = langSubFileName;
    }

    public void restoreState(Bundle savedInstanceState) {
        // Bundle.getLong gives 0 when the key is absent.
        lessonId = savedInstanceState.getLong("lessonId");
        lessonName = savedInstanceState.getString("lessonName");
        idMovieImdb = savedInstanceState.getString("idMovieImdb");
        lang = savedInstanceState.getString("lang");
        langSubFileName = savedInstanceState.getString("langSubFileName");
    }
}

package app.lesson.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.exception.MessageException;
import app.learn.errors.SubtitleException;

import lanneren.learnbysubtitles.R;

/**
 * Gateway for the RememberWords application.
 */

public class RememberWordsGateway {
    /**
     * The word and article go to another app's provider through this URI; nothing is stored
     * locally.
     */
    public final static Uri ARTICLE_URI = Uri.parse("content://sample.remembervocabulary.providers.gate/AddNewArticleToCurrentLesson");
    public Context context;

    public RememberWordsGateway (Context context) {
        this.context = context;
    }

    /**
     * Add the word to the RememberWords lesson study list.
     * @param word Word to add. Spelling.
     * @param article Article, text, part of text which contains this word. It shows the word meaning and possible more.
     * @return Message to show to the user.
     */
    public String addArticle(String word, String article) throws MessageException, SubtitleException {
        String message;
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("article", article);
        Uri uriResult = context.getContentResolver().insert(ARTICLE_URI, values);
        // The id at the end of the returned URI is read as a result code, not a row id. 1 and 2
        // give a message for the user, 3 throws SubtitleException, and any other value throws
        // MessageException. The cast to int drops the upper bits of the id.
        switch((int) ContentUris.parseId(uriResult)) {
            case 1: message = context.getString(R.string.messageNewRemememberWordsArticleHasBeenCreated); break;
            case 2: message = context.getString(R.string.messageRememberWordsArticleHasBeenUpdated); break;
            case 3: throw new SubtitleException(context.getString(R.string.errorAtLeastOneRememberWordsLessonIsNeeded));
            default: throw new MessageException(context.getString(R.string.errorSomethignWentWrongWithRememberWords));
        }
        return message;
    }
}

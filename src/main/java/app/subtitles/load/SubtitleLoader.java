/*
 * Base for loaders that turn a subtitle source into rows for one lesson and language. Subclasses
 * open the source in load and hand a reader and a byte counter to parseStream. parseStream picks a
 * SubtitleParser by extension, fills in its listener, database, lesson and language, and runs it.
 * The reader is closed afterwards on every path.
 */
package app.subtitles.load;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.exception.MessageException;
import app.exception.StateException;
import app.subtitles.parse.SrtParser;
import app.subtitles.parse.SsaParser;
import app.subtitles.parse.SubParser;
import app.subtitles.parse.SubtitleParser;
import app.util.CountingInputStream;
import app.util.NotificationHelper;

import lanneren.learnbysubtitles.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * базовый класс загрузчика субтитров из файла любого формата
 */
public abstract class SubtitleLoader {
    /**
     * A file path for FileSubtitleLoader and a web address for UrlSubtitleLoader.
     */
    public String url;
    public String extension;
    public String charset;

    public SubtitleLoader(String url, String extension, String charset) {
        this.url = url;
        this.extension = extension;
        this.charset = charset;
    }

    public abstract void load(Context context, NotificationHelper progressListener, SQLiteDatabase db, long lessonId, String lang);

    public void parseStream(Context context, NotificationHelper progressListener, SQLiteDatabase db, long lessonId, String lang, String extension,
                               long contentLength, CountingInputStream counter, BufferedReader reader)
            throws MessageException, IOException, StateException {
        try {
            //выбор нужного парсера на основании расширения файла
            Map<String, Class<? extends SubtitleParser>> parserClasses = new HashMap<>(1);
            parserClasses.put("srt", SrtParser.class);
            parserClasses.put("sub", SubParser.class);
            parserClasses.put("txt", SubParser.class);
            parserClasses.put("ssa", SsaParser.class);
            parserClasses.put("ass", SsaParser.class);
            SubtitleParser parser;
            try {
                // An extension missing from the map makes get return null. The exception that
                // follows, like one from a null extension or a failed newInstance, becomes the
                // unsupported-type message naming the extension.
                parser = parserClasses.get(extension.toLowerCase()).newInstance();
                parser.progressListener = progressListener;
                parser.database = db;
                parser.lessonId = lessonId;
                parser.lang = lang;
            } catch (Throwable ignored) {
                throw new MessageException(context.getString(R.string.errorNotSupportedSubtitlesType, extension));
            }
            // Exceptions thrown by the parser itself are outside the inner catch and propagate
            // unchanged.
            parser.parseStream(reader, counter, contentLength);
        } finally {
            reader.close();
        }
    }
}

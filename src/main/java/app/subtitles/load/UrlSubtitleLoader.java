/*
 * Downloads gzip-compressed subtitles over HTTP, following redirects, and parses them through
 * SubtitleLoader.parseStream. Only a 200 response is read; any other becomes a message with the
 * code and reason. loadStream chooses what the progress counter measures, depending on whether the
 * server sent a length.
 */
package app.subtitles.load;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.exception.MessageException;
import app.exception.StateException;
import app.ui.util.AppHelper;
import app.util.CountingInputStream;
import app.util.NotificationHelper;
import app.util.StringUtils;

import lanneren.learnbysubtitles.R;

import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * загрузчик субтитров по url и с указанием кодировки
 */
public class UrlSubtitleLoader extends SubtitleLoader {
    /**
     * Decimal text used as the progress total when the server sends no content length; text that
     * does not parse gives 0.
     */
    public String contentLengthHint;

    public UrlSubtitleLoader(String url, String extension, String contentLengthHint, String charset) {
        super(url, extension, charset);
        this.contentLengthHint = contentLengthHint;
    }

    @Override
    @SneakyThrows
    public void load(Context context, NotificationHelper progressListener, SQLiteDatabase db, long lessonId, String lang) {
        try {
            HttpURLConnection connection = AppHelper.openFollowingRedirects(context, new URL(url));
            try {
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    long contentLength = connection.getContentLength();
                    loadStream(context, progressListener, db, lessonId, lang, contentLengthHint, extension, charset, connection.getInputStream(), contentLength);
                } else {
                    throw new MessageException(context.getString(R.string.errorUnexpectedServerResponse, responseCode,
                            connection.getResponseMessage()));
                }
            } finally {
                // The stream is read inside this try, so the connection is disconnected after
                // parsing and on failure.
                connection.disconnect();
            }
        } catch (MessageException | StateException e) {
            throw e;
        } catch (Throwable e) {
            throw new MessageException(e.toString());
        }
    }

    public void loadStream(Context context, NotificationHelper progressListener, SQLiteDatabase db, long lessonId, String lang, String hintText, String extension,
                              String charset, InputStream urlStream, long contentLength) throws MessageException, IOException, StateException {
        CountingInputStream counter;
        BufferedReader reader;
        // With a known length, the counter sits below the gzip decoder and counts compressed
        // bytes, the same unit as Content-Length. Without one, it sits above the decoder and
        // counts decompressed bytes against the hint, so the hint must be the uncompressed size.
        // Both branches expect a gzip stream.
        if (contentLength > 0) {
            counter = new CountingInputStream(urlStream);
            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(counter), charset));
        } else {
            contentLength = StringUtils.parseLong(hintText, 0L);
            counter = new CountingInputStream(new GZIPInputStream(urlStream));
            reader = new BufferedReader((new InputStreamReader(counter, charset)));
        }
        parseStream(context, progressListener, db, lessonId, lang, extension, contentLength, counter, reader);
    }
}

/*
 * Loads subtitles from the local file path held in url. The file size becomes the progress total,
 * and the bytes are counted as they are read and decoded with the given charset.
 * SubtitleLoader.parseStream then picks a parser by extension and writes the rows.
 */
package app.subtitles.load;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.exception.MessageException;
import app.exception.StateException;
import app.util.CountingInputStream;
import app.util.NotificationHelper;

import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * загрузчик субтитров из файла любого формата
 */
public class FileSubtitleLoader extends SubtitleLoader {
    public FileSubtitleLoader(String url, String extension, String charset) {
        super(url, extension, charset);
    }

    @Override
    @SneakyThrows
    public void load(Context context, NotificationHelper progressListener, SQLiteDatabase db, long lessonId, String lang) {
        // MessageException and StateException pass through unchanged. Any other failure, such as a
        // missing file, becomes a MessageException with its toString text. @SneakyThrows lets
        // these checked exceptions leave a method that declares none.
        try {
            File file = new File(url);
            long contentLength = file.length();
            try (FileInputStream inputStream = new FileInputStream(file)) {
                CountingInputStream counter = new CountingInputStream(inputStream);
                // The counter sits below the decoder, so it counts raw file bytes, the same unit
                // as the file length used as the total.
                BufferedReader reader = new BufferedReader(new InputStreamReader(counter, charset));
                parseStream(context, progressListener, db, lessonId, lang, extension,  contentLength, counter, reader);
            }
        } catch (MessageException | StateException e) {
            throw e;
        } catch (Throwable e) {
            throw new MessageException(e.toString());
        }
    }
}

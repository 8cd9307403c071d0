package app.subtitles.parse;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.exception.StateException;
import app.util.CountingInputStream;
import app.util.NotificationHelper;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Базовый класс парсера субтитров во всех форматах
 */
public abstract class SubtitleParser {
    public NotificationHelper progressListener;
    public String lang;
    public long lessonId;
    public SQLiteDatabase database;

    /**
     * Parses until readLine returns null. Progress is the percentage of bytes the counter has seen
     * out of contentLength, and it is reported only when it grows. A StateException (the task was
     * cancelled) stops parsing and goes up to the task, whose transaction drops the rows.
     */
    public void parseStream(BufferedReader reader, CountingInputStream counter, long contentLength) throws IOException, StateException {
        try {
            String line = reader.readLine();
            int oldProgress = 0;
            while (line != null) {
                double countDouble = counter.count, lengthDouble = contentLength;
                // Example: 512 of 2048 bytes gives 25. The listener sees 25 once, even if several
                // cues pass while it stays at 25.
                int progress = (int)(countDouble / lengthDouble * 100.0);
                if (progress > oldProgress) {
                    oldProgress = progress;
                    progressListener.setProgress(progress);
                }
                // readCue must consume at least one line or return null, otherwise this loop never
                // ends.
                line = readCue(reader, line);
            }
        }catch (StateException e){
            throw e;
        }
    }
    /**
     * прочитывает одно значение (фразу) субтитров начиная с текущей строки
     * @return следующая строка для обработки
     */
    public abstract String readCue(BufferedReader reader, String line) throws IOException;

    /**
     * One row per cue in Subtitles. start and end are milliseconds from the beginning of the
     * video.
     */
    public void insertSubtitle(int start, int end, String text) {
        ContentValues values = new ContentValues();
        values.put("lessonId", lessonId);
        values.put("lang", lang);
        values.put("start", start);
        values.put("end", end);
        values.put("subtitleText", text);
        database.insert("Subtitles", null, values);
    }
}

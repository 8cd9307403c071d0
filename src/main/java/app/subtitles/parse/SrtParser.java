package app.subtitles.parse;

import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * класс парсер файлов субтитров в формате srt
 */
public class SrtParser extends SubtitleParser {
    /**
     * формат времени начала/окончания фразы субтитров
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss,SSS", Locale.US);

    /**
     * With UTC, the parsed time of day equals the offset from the epoch. For example,
     * "00:01:02,500" becomes 62500 ms.
     */
    public SrtParser() {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Lines that parseLong maps to -1 are skipped until the cue number line. Returns null
     * at end of stream.
     */
    @Override
    public String readCue(BufferedReader reader, String line) throws IOException {
        //пропускаем строки до порядкового номера фразы
        while (StringUtils.parseLong(line, -1L) == -1L) {
            line = reader.readLine();
            if (line == null) return null;
        }
        //читаем временные рамки
        line = reader.readLine();
        if (line != null) {
            String[] dates = line.split("-->");
            try {
                // The int cast holds times of up to about 596 hours in milliseconds.
                int start = (int) timeFormat.parse(dates[0]).getTime();
                int end = (int) timeFormat.parse(dates[1]).getTime();
                StringBuilder sb = new StringBuilder();
                // Text lines are joined with "<br />" up to the first blank line. The line after
                // that blank line is returned as the start of the next cue.
                while ((line = reader.readLine()) != null) {
                    if ("".equals(line)) {
                        line = reader.readLine();
                        break;
                    }
                    if (sb.length() > 0) sb.append("<br />");
                    sb.append(line);
                }
                insertSubtitle(start, end, sb.toString());
            } catch (ParseException e) {
                // An unparsable time line drops the whole cue, including its text, up to and past
                // the next blank line.
                while ((line = reader.readLine())!= null) {
                    if ("".equals(line)) {
                        line = reader.readLine();
                        break;
                    }
                }
            }
        }
        return line;
    }
}

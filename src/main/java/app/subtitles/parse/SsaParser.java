package app.subtitles.parse;

import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * парсит файлы субтитров в форматах ssa и ass
 */

public class SsaParser extends SubtitleParser {
    /**
     * The whole seconds of a time; the fraction after the dot is read by parseTime.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * Stays true until the "[Events" section is found. Until then every line is skipped.
     */
    public boolean inHeader;
    public int startIndex;
    public int endIndex;
    public int textIndex;
    public Pattern pattern;

    public SsaParser() {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        inHeader = true;
    }

    @Override
    public String readCue(BufferedReader reader, String line) throws IOException {
        if (inHeader) {
            if (line.startsWith("[Events")) {
                // The line after "[Events" is taken as the "Format:" line, and its first 7
                // characters are dropped before the column list is split.
                String info = reader.readLine().substring(7);
                String[] columns = info.trim().split("\\s*,\\s*");
                // Text is the last column, and groups are numbered from 1. Example: 10 columns
                // "Layer, Start, End, ..., Text" give start 2, end 3, text 10.
                textIndex = columns.length;
                startIndex = findColumn(columns, "Start");
                endIndex = findColumn(columns, "End");
                // Builds columns.length-1 groups, each ending at its own comma, plus a final group
                // for the rest of the line, so only Text keeps its commas.
                pattern = Pattern.compile("Dialogue:\\s*" + StringUtils.repeatPattern("(.*?)\\s*\\,", columns.length - 1) + "\\s*(.*)\\s*" );
                inHeader = false;
            }
        } else {
            // Any failure on a dialogue line drops only that line. This includes a missing Start
            // or End column, which gives group -1.
            try {
                parseDialogue(line);
            } catch (Throwable e) {
                //ignore
            }
        }
        // Exactly one line is consumed per call, so parseStream always advances.
        line = reader.readLine();
        return line;
    }

    /**
     * @return номер группы в шаблоне строки диалога или -1
     */
    public int findColumn(String[] columns, String name) {
        for (int i = 0; i < columns.length; i++) {
            // i + 1 because group 0 is the whole match.
            if (name.equals(columns[i])) return i + 1;
        }
        return -1;
    }

    public void parseDialogue(String line) throws ParseException {
        Matcher matcher = pattern.matcher(line);
        if (matcher.matches()) {
            insertSubtitle(parseTime(matcher.group(startIndex)), parseTime(matcher.group(endIndex)),
                    matcher.group(textIndex).replaceAll("\\\\[n|N]", "<br />"));
        }
    }

    /**
     * The fraction is a part of a second, in centiseconds in ssa/ass: "0:00:01.50" is 1500 ms.
     */
    public int parseTime(String text) throws ParseException {
        String[] parts = text.trim().split("\\.");
        int time = (int) timeFormat.parse(parts[0]).getTime();
        if (parts.length > 1) {
            time += (int) Math.round(Double.parseDouble("0." + parts[1]) * 1000);
        }
        return time;
    }
}

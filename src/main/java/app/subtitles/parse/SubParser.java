/*
 * Parses the brace-framed sub format. Each line starting with "{" carries a start number and an
 * end number in braces, then text in which "|" splits lines. Other lines, and lines that fail to
 * parse, are skipped.
 */
package app.subtitles.parse;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * парсит файлы субтитров в формате sub
 */

public class SubParser extends SubtitleParser {
    /**
     * Removes leading {...} groups one after another, so "{y}{i}Hi" becomes "Hi". A "{" with no
     * "}" throws.
     */
    public String stripBraceTokens(String line) {
        String token;
        while ((token = readBraceToken(line)) != null) {
            line = line.substring(token.length() + 2);
        }
        return line;
    }

    public String readBraceToken(String line) {
        if (line.startsWith("{")) {
            return line.substring(1, line.indexOf('}'));
        } else {
            return null;
        }
    }

    @Override
    public String readCue(BufferedReader reader, String line) throws IOException {
        if (line.startsWith("{")) {
            try {
                String startToken = readBraceToken(line);
                int start = Integer.parseInt(startToken);
                line = line.substring(startToken.length() + 2);
                String endToken = readBraceToken(line);
                int end = Integer.parseInt(endToken);
                String text = stripBraceTokens(line.substring(endToken.length() + 2));
                StringBuilder sb = new StringBuilder();
                for (String fragment : text.split("\\|")) {
                    if (sb.length() > 0) sb.append("<br />");
                    sb.append(stripBraceTokens(fragment));
                }
                // Multiplies before dividing by 25, so integer division keeps precision: {50}{100}
                // becomes 2000 to 4000 ms.
                insertSubtitle(start * 1000 / 25, end * 1000 / 25, sb.toString());
            } catch (Throwable ignored) {
            }
        }
        // The next line is always returned, so parsing moves on even after a skipped line.
        return reader.readLine();
    }
}

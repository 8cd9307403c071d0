/*
 * Static text helpers: null-tolerant checks and number parsing, reading a whole stream as UTF-8,
 * XML escaping, repeating and joining, and white-space trimming that keeps the spans of styled
 * text. Each method stands alone and keeps no state, and the private constructor stops instances.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small text helpers shared by the parsers, providers and screens.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * The number in text (surrounding white space ignored), or defaultValue when text is null or
     * not a number.
     */
    public static long parseLong(String text, long defaultValue) {
        // Null is caught here because trim would throw on it; blank text reaches Long.parseLong as
        // "" and falls to the default.
        if (text == null) return defaultValue;
        try {
            // Examples: " 42 " gives 42, while "4.2" or a value beyond Long.MAX_VALUE throws
            // NumberFormatException and gives defaultValue.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Reads the whole stream as UTF-8 text; the stream is left open.
     */
    public static String readStream(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding once, after all bytes are collected, keeps intact a multi-byte character that
        // straddles two 8192-byte reads.
        return out.toString("UTF-8");
    }

    /**
     * Escapes text for an XML text node or attribute value.
     */
    public static String escape(String text) {
        // text must not be null; the builder starts at the input length and grows as entities are
        // added, so "a<b" becomes "a&lt;b".
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * pattern written count times in a row.
     */
    public static String repeatPattern(String pattern, int count) {
        StringBuilder sb = new StringBuilder();
        // A count of zero or less leaves the loop unrun and gives "".
        for (int i = 0; i < count; i++) {
            sb.append(pattern);
        }
        return sb.toString();
    }

    /**
     * text without leading and trailing white space (Html.fromHtml ends paragraphs with new
     * lines); spans are kept.
     */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        return text.subSequence(start, end);
    }

    /**
     * The trimmed text without its styling.
     */
    public static String toPlainText(CharSequence text) {
        return trim(text).toString();
    }

    /**
     * The parts joined with separator between them.
     */
    public static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // The separator goes only between parts, so no parts gives "" and a single part comes
            // back alone.
            if (i > 0) sb.append(separator);
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * True when both are null or both hold the same text.
     */
    public static boolean equalsNullSafe(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}

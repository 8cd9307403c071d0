package app.selector.timestamp;

import android.os.Bundle;

import app.selector.Selector;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TimestampSelector extends Selector {
    public Object target;
    public SimpleDateFormat timeFormat;
    public long defaultTime;
    public long duration;

    public TimestampSelector(Object t, long defaultTime, long duration) {
        this.target = t;
        this.defaultTime = defaultTime;
        this.duration = duration;
        // UTC keeps a millisecond count from shifting by the local offset, so 3723000 formats as
        // 01:02:03.
        this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        this.timeFormat.setTimeZone(utc);
    }

    public abstract void seek(long position);

    public void restoreState(Bundle savedInstanceState) {
    }

    /**
     * Lowercases the input, then scales the number by its suffix: s for seconds, m for minutes, h
     * for hours, and minutes when no suffix is given. Examples: "90s" gives 90000, "1.5" and "1,5"
     * give 90000, "2H" gives 7200000.
     */
    public long parseTime(String timeStr) {
        // a number followed by an optional unit suffix; input without one gives defaultTime
        Pattern regex = Pattern.compile("([\\d|\\.|\\,]+)([s|m|h]{0,1}).*");
        Matcher m = regex.matcher(timeStr.toLowerCase());
        if (m.matches()) {
            double value = Double.parseDouble(m.group(1).replace(',', '.'));
            String mult = m.group(2);
            if (!"s".equals(mult)) {
                if ("h".equals(mult)) {
                    value = value * 60;
                    value = value * 60;
                    value = value * 1000;
                } else {
                    value = value * 60;
                    value = value * 1000;
                }
            } else {
                value = value * 1000;
            }
            // Truncates toward zero, so "0.0001s" (0.1) gives 0.
            return Double.valueOf(value).longValue();
        } else {
            return defaultTime;
        }
    }

}

package org.valbelor.lrc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC text. Each line starts with one or more stamps, "[mm:ss]", "[mm:ss.x]", "[mm:ss.xx]"
 * or "[mm:ss.xxx]" (a ':' before the fraction is accepted too), and each stamp gives a row with the
 * line's text. A line without a leading stamp, such as a "[ar:...]" tag or plain text, gives no
 * row. Rows come back sorted by time; rows with equal times keep their order in the text.
 */
public class DefaultLrcBuilder implements ILrcBuilder {

    private static final Pattern STAMP = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /**
     * Null or empty text gives an empty list.
     */
    @Override
    public List<LrcRow> getLrcRows(String rawLrc) {
        List<LrcRow> rows = new ArrayList<>();
        if (rawLrc == null) {
            return rows;
        }
        for (String line : rawLrc.split("\r\n|\r|\n")) {
            addRows(line.trim(), rows);
        }
        // Collections.sort is stable, so a line stamped twice at the same time keeps its order.
        Collections.sort(rows);
        return rows;
    }

    private void addRows(String line, List<LrcRow> rows) {
        List<Long> times = new ArrayList<>();
        Matcher matcher = STAMP.matcher(line);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            times.add(toMillis(matcher.group(1), matcher.group(2), matcher.group(3)));
            end = matcher.end();
        }
        String content = line.substring(end).trim();
        for (Long time : times) {
            rows.add(new LrcRow(time, content));
        }
    }

    /**
     * The fraction is read as a decimal part of the second: ".5" is 500 ms, ".05" 50 ms, ".005" 5 ms.
     */
    private long toMillis(String minutes, String seconds, String fraction) {
        long millis = Long.parseLong(minutes) * 60000 + Long.parseLong(seconds) * 1000;
        if (fraction != null) {
            int fractionMillis = Integer.parseInt(fraction);
            for (int i = fraction.length(); i < 3; i++) {
                fractionMillis *= 10;
            }
            millis += fractionMillis;
        }
        return millis;
    }
}

package org.valbelor.lrcMeaning;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the song-meaning text with the same rules as {@link org.valbelor.lrc.DefaultLrcBuilder}.
 */
public class DefaultLrcBuilder {

    public List<LrcRow> getLrcRows(String rawLrc) {
        List<LrcRow> rows = new ArrayList<>();
        for (org.valbelor.lrc.LrcRow row : new org.valbelor.lrc.DefaultLrcBuilder().getLrcRows(rawLrc)) {
            rows.add(new LrcRow(row.getTime(), row.getContent()));
        }
        return rows;
    }
}

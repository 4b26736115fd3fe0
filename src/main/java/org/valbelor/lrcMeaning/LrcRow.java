package org.valbelor.lrcMeaning;

/**
 * One timed line of the song-meaning text; the same row as {@link org.valbelor.lrc.LrcRow}, kept as
 * its own type for the meaning pane.
 */
public class LrcRow extends org.valbelor.lrc.LrcRow {

    public LrcRow(long time, String content) {
        super(time, content);
    }
}

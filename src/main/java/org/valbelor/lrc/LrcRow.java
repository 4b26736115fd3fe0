package org.valbelor.lrc;

/**
 * One timed line of lyrics: its start time in milliseconds and its text. Rows order by time.
 */
public class LrcRow implements Comparable<LrcRow> {
    private long time;
    private String content;

    public LrcRow(long time, String content) {
        this.time = time;
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int compareTo(LrcRow other) {
        return Long.compare(time, other.time);
    }
}

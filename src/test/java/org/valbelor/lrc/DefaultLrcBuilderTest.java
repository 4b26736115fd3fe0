/*
 * JUnit tests of DefaultLrcBuilder.getLrcRows, which turns LRC text into LrcRow entries with a
 * time in milliseconds and trimmed text. Each test passes a literal string and compares times and
 * texts row by row through assertRows.
 */
package org.valbelor.lrc;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The LRC rules the lyrics screen relies on: stamp forms, several stamps per line, time order, and
 * what gives no row.
 */
public class DefaultLrcBuilderTest {

    private final DefaultLrcBuilder builder = new DefaultLrcBuilder();

    @Test
    public void stampFormsGiveMilliseconds() {
        // The last field scales by its digit count: ".5" is 500 ms, ".25" 250, ".125" 125;
        // "[01:05:50]" reads its third field as hundredths, giving 65500.
        List<LrcRow> rows = builder.getLrcRows("[00:01]a\n[00:02.5]b\n[00:03.25]c\n[00:04.125]d\n[01:05:50]e\n[12:00.00]f");

        assertRows(rows, new long[]{1000, 2500, 3250, 4125, 65500, 720000}, "a", "b", "c", "d", "e", "f");
    }

    @Test
    public void severalStampsOnOneLineRepeatTheText() {
        List<LrcRow> rows = builder.getLrcRows("[00:10.00][00:30.00]chorus\n[00:20.00]verse");

        assertRows(rows, new long[]{10000, 20000, 30000}, "chorus", "verse", "chorus");
    }

    @Test
    public void rowsAreSortedByTimeAndTiesKeepTheirOrder() {
        // Lines end in \r\n here, and the rows come out sorted by time.
        List<LrcRow> rows = builder.getLrcRows("[00:09.00]third\r\n[00:01.00]first\r\n[00:05.00]second a\r\n[00:05.00]second b");

        assertRows(rows, new long[]{1000, 5000, 5000, 9000}, "first", "second a", "second b", "third");
    }

    @Test
    public void linesWithoutALeadingStampGiveNoRow() {
        List<LrcRow> rows = builder.getLrcRows("[ti:Title]\nplain text\n\ntext [00:02.00]late stamp\n[00:03.00]\n[00:04.00]  kept  ");

        // A stamp with no text stays a row (a pause); the text is trimmed.
        assertRows(rows, new long[]{3000, 4000}, "", "kept");
    }

    @Test
    public void missingTextGivesNoRows() {
        // Both null and empty input must give an empty list, not null.
        assertTrue(builder.getLrcRows(null).isEmpty());
        assertTrue(builder.getLrcRows("").isEmpty());
    }

    private static void assertRows(List<LrcRow> rows, long[] times, String... contents) {
        // Checking the size first keeps the loop from reading past the end of either list.
        assertEquals(times.length, rows.size());
        for (int i = 0; i < times.length; i++) {
            assertEquals("time of row " + i, times[i], rows.get(i).getTime());
            assertEquals("text of row " + i, contents[i], rows.get(i).getContent());
        }
    }
}

/*
 * Parses raw LRC lyric text into a list of lyric rows.
 */
package org.valbelor.lrc;

import java.util.List;

public interface ILrcBuilder {
    List<LrcRow> getLrcRows(String rawLrc);
}

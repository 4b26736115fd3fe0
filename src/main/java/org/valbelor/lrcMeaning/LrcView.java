package org.valbelor.lrcMeaning;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import org.valbelor.lrc.BaseLrcView;

/**
 * The song-meaning view: draws and follows its rows like {@link org.valbelor.lrc.LrcView}.
 */
public class LrcView extends BaseLrcView {

    public LrcView(Context context) {
        super(context);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLrc(List<LrcRow> lrcData) {
        showRows(lrcData);
    }
}

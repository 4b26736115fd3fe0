/*
 * Turns a tap into a seek. With a listener set, the y of the lifted finger goes to rowAt, and a
 * row hit there is highlighted by seekLrcToTime and reported with its time. Without a listener,
 * touches get the default View handling.
 */
package org.valbelor.lrc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

/**
 * The lyrics view. Once a listener is set, tapping a row seeks to it and reports the row.
 */
public class LrcView extends BaseLrcView implements ILrcView {
    private LrcViewListener listener;

    public LrcView(Context context) {
        super(context);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLrc(List<LrcRow> lrcData) {
        showRows(lrcData);
    }

    @Override
    public void setListener(LrcViewListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            LrcRow row = rowAt(event.getY());
            if (row != null) {
                seekLrcToTime(row.getTime());
                listener.onLrcSeeked((int) row.getTime(), row);
            }
        }
        // Consuming every event, the down one included, keeps the gesture coming here until its
        // ACTION_UP.
        return true;
    }
}

package org.valbelor.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A one-line TextView whose text marquees, without needing focus, once startScroll() is called.
 */
public class ScrollingTextView extends AppCompatTextView {

    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls the current text endlessly; text that fits the width stays still. Call it after
     * setText.
     */
    public void startScroll() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        // A selected TextView runs its marquee without focus. Deselecting first restarts it for
        // new text.
        setSelected(false);
        setSelected(true);
    }
}

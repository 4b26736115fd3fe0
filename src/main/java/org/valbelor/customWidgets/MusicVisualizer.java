package org.valbelor.customWidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Small "equalizer" bars that jump to new random heights while the view is drawn, shown on the row
 * of the song that is playing. The animation stops by itself when the view is hidden or detached.
 */
public class MusicVisualizer extends View {
    private static final int BARS = 3;
    private static final long FRAME_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public MusicVisualizer(Context context) {
        this(context, null);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();
        int height = bottom - getPaddingTop();
        // Bars and the gaps between them have the same width.
        float barWidth = (getWidth() - left - getPaddingRight()) / (2f * BARS - 1);
        for (int i = 0; i < BARS; i++) {
            float x = left + 2 * i * barWidth;
            float barHeight = height * (0.2f + 0.8f * random.nextFloat());
            canvas.drawRect(x, bottom - barHeight, x + barWidth, bottom, paint);
        }
        // Drawing schedules the next frame, so a hidden view, which is not drawn, stops animating.
        removeCallbacks(nextFrame);
        postDelayed(nextFrame, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}

package org.valbelor.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.Collections;
import java.util.List;

import org.valbelor.R;

/**
 * Draws lyric rows, each wrapped to the view's width, with the row being sung highlighted and kept
 * in the vertical centre. Shared by {@link LrcView} and org.valbelor.lrcMeaning.LrcView, which add
 * setLrc for their own row type. Without rows it shows the "no lyrics" text.
 */
public abstract class BaseLrcView extends View {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor = Color.GRAY;
    private final int highlightColor;
    private final float rowGap;
    private final String emptyText;

    private List<? extends LrcRow> rows = Collections.emptyList();
    private StaticLayout[] layouts;
    private float[] tops;
    private StaticLayout emptyLayout;
    // The width the layouts were built for; -1 means they must be rebuilt.
    private int layoutWidth = -1;
    private int currentRow = -1;
    private long currentTime;

    public BaseLrcView(Context context) {
        this(context, null);
    }

    public BaseLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics));
        rowGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        highlightColor = ContextCompat.getColor(context, R.color.colorAccent);
        emptyText = context.getString(R.string.no_lyrics_available);
    }

    /**
     * Replaces the rows (null means none) and highlights the row for the last time seeked to.
     */
    protected void showRows(List<? extends LrcRow> newRows) {
        rows = newRows != null ? newRows : Collections.<LrcRow>emptyList();
        layoutWidth = -1;
        currentRow = findRow(currentTime);
        invalidate();
    }

    /**
     * Highlights and centres the last row starting at or before time (ms). Before the first row
     * nothing is highlighted.
     */
    public void seekLrcToTime(long time) {
        currentTime = time;
        int row = findRow(time);
        if (row != currentRow) {
            currentRow = row;
            invalidate();
        }
    }

    private int findRow(long time) {
        int found = -1;
        for (int i = 0; i < rows.size() && rows.get(i).getTime() <= time; i++) {
            found = i;
        }
        return found;
    }

    /**
     * The row drawn at y, or null if none is drawn there (or nothing has been drawn yet).
     */
    protected LrcRow rowAt(float y) {
        if (rows.isEmpty() || layoutWidth == -1) {
            return null;
        }
        float offset = offset();
        for (int i = 0; i < layouts.length; i++) {
            float top = offset + tops[i];
            if (y >= top && y < top + layouts[i].getHeight()) {
                return rows.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        buildLayouts(width);
        if (rows.isEmpty()) {
            paint.setColor(normalColor);
            drawAt(canvas, emptyLayout, (getHeight() - emptyLayout.getHeight()) / 2f);
            return;
        }
        float offset = offset();
        for (int i = 0; i < layouts.length; i++) {
            float top = offset + tops[i];
            if (top > getHeight() || top + layouts[i].getHeight() < 0) {
                continue;
            }
            paint.setColor(i == currentRow ? highlightColor : normalColor);
            drawAt(canvas, layouts[i], top);
        }
    }

    private void drawAt(Canvas canvas, StaticLayout layout, float top) {
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Where the first row's top goes so that the current row (the first row before any is current)
     * sits in the middle.
     */
    private float offset() {
        int centred = Math.max(currentRow, 0);
        return getHeight() / 2f - tops[centred] - layouts[centred].getHeight() / 2f;
    }

    private void buildLayouts(int width) {
        if (width == layoutWidth) {
            return;
        }
        layouts = new StaticLayout[rows.size()];
        tops = new float[rows.size()];
        float top = 0;
        for (int i = 0; i < layouts.length; i++) {
            layouts[i] = newLayout(rows.get(i).getContent(), width);
            tops[i] = top;
            top += layouts[i].getHeight() + rowGap;
        }
        emptyLayout = newLayout(emptyText, width);
        layoutWidth = width;
    }

    // StaticLayout.Builder needs API 23; the app still runs on 21.
    @SuppressWarnings("deprecation")
    private StaticLayout newLayout(String text, int width) {
        return new StaticLayout(text != null ? text : "", paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }
}

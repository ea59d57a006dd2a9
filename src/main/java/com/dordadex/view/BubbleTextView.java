package com.dordadex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dordadex.utils.DensityUtil;

/**
 * Text on a bubble whose arrow, under its bottom edge, points at the ball: near the left end, or
 * near the right end when the bubble pops on the right.
 */
public class BubbleTextView extends TextView {

    private static final int BUBBLE_COLOR = 0xFFFFF8E1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final int arrow;
    private boolean rightPop;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(BUBBLE_COLOR);
        arrow = DensityUtil.dip2px(context, 8);
        updateView();
    }

    public void setRightPop(boolean rightPop) {
        // Takes effect on the next draw; call updateView to redraw now.
        this.rightPop = rightPop;
    }

    /**
     * Leaves room for the arrow and redraws on the side set by setRightPop.
     */
    public void updateView() {
        // The extra bottom padding is the strip below the bubble where the tip is drawn.
        setPadding(arrow * 2, arrow, arrow * 2, arrow * 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // The bubble body stops one arrow height above the view's bottom, and the tip fills that
        // strip.
        int bottom = getHeight() - arrow;
        rect.set(0, 0, width, bottom);
        canvas.drawRoundRect(rect, arrow, arrow, paint);
        // The tip centre sits 2 × arrow in from the chosen edge. Example: arrow 16px, width 200
        // gives 32 or 168.
        int tipX = rightPop ? width - arrow * 2 : arrow * 2;
        path.reset();
        path.moveTo(tipX - arrow, bottom);
        path.lineTo(tipX + arrow, bottom);
        path.lineTo(tipX, bottom + arrow);
        path.close();
        canvas.drawPath(path, paint);
        // Drawn last, so the text sits on top of the bubble.
        super.onDraw(canvas);
    }
}

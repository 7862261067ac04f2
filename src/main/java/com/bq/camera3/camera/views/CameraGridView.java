/*
 * Draws an optional composition grid over the whole view. The grid is two vertical and two
 * horizontal lines, placed either at thirds or at golden-ratio points, or nothing at all. The
 * three public setters change the shared mode and invalidate, and onDraw reads the mode to pick
 * the line positions.
 */
package com.bq.camera3.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.infinix.bqcamera.R;

/**
 * Draws a grid above the camera preview to guide the user to align the shot.
 */

public class CameraGridView extends View {

    public enum GridMode {
        RULE_OF_THIRDS, GOLDEN_RATIO, NONE
    }

    /**
     * Starts as NONE, so nothing is drawn until showRuleOfThirds or showGoldenRatio is called.
     */
    private GridMode gridMode = GridMode.NONE;

    private final Paint linePaint = new Paint();
    private static final Float GOLDEN_RATIO_VALUE = 1.618f;

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePaint.setColor(context.getColor(R.color.grid_lines));
        linePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.grid_view_line_stroke));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the full size offered by both specs regardless of mode, so the grid spans the
        // whole area the parent gives it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        switch (gridMode) {

            case RULE_OF_THIRDS:
                // Vertical lines
                canvas.drawLine(width * 1f / 3f, 0f, width * 1f / 3f, height, linePaint);
                // Lines sit at one and two thirds of each side; for a 900 by 600 view the vertical
                // lines are at x 300 and 600 and the horizontal ones at y 200 and 400.
                canvas.drawLine(width * 2f / 3f, 0f, width * 2f / 3f, height, linePaint);
                // Horizontal lines
                canvas.drawLine(0f, height * 1f / 3f, width, height * 1f / 3f, linePaint);
                canvas.drawLine(0f, height * 2f / 3f, width, height * 2f / 3f, linePaint);
                break;

            case GOLDEN_RATIO:
                // Lines at 1/phi and 1 - 1/phi of each dimension
                // Vertical lines
                canvas.drawLine(width / GOLDEN_RATIO_VALUE, 0f, width / GOLDEN_RATIO_VALUE, height, linePaint);
                // Subtracting from the full width mirrors the first line about the centre; for a
                // 1000 pixel width the two lines land near x 618 and x 382, and the height is
                // split the same way.
                canvas.drawLine(width - width / GOLDEN_RATIO_VALUE, 0f, width - width / GOLDEN_RATIO_VALUE, height, linePaint);
                // Horizontal lines
                canvas.drawLine(0f, height / GOLDEN_RATIO_VALUE, width, height / GOLDEN_RATIO_VALUE, linePaint);
                canvas.drawLine(0f, height - height / GOLDEN_RATIO_VALUE, width, height - height / GOLDEN_RATIO_VALUE, linePaint);
                break;

            // NONE falls here and leaves the canvas empty.
            default:
                break;
        }
    }

    public void showRuleOfThirds() {
        gridMode = GridMode.RULE_OF_THIRDS;
        invalidate();
    }

    public void showGoldenRatio() {
        gridMode = GridMode.GOLDEN_RATIO;
        invalidate();
    }

    public void clearGrid() {
        gridMode = GridMode.NONE;
        invalidate();
    }
}

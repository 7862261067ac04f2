/*
 * Overlays a code-scanning viewfinder that darkens everything outside a centred rectangle half the
 * view's width and height. It also draws a border, a vertical line through the rectangle's middle
 * whose alpha pulses, and a rotated hint beside it. The rectangle is computed in onMeasure and
 * read by onDraw, which reschedules itself every 100 ms for the area around the rectangle, so the
 * pulse advances one step per frame. setOrientation only changes which side the hint text sits on
 * and which way it runs.
 */
package com.bq.camera3.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.infinix.bqcamera.R;

public class CodeScannerView extends View {

    private final Paint maskPaint;
    private final Paint framePaint;
    private final Paint laserPaint;
    private final TextPaint textPaint;

    private Rect framingRect = new Rect();
    /**
     * One up-and-down pulse in eight frames; with redraws spaced 100 ms apart a full cycle takes
     * at least 800 ms.
     */
    private static final int[] alphaSteps = {0, 64, 128, 192, 255, 192, 128, 64};
    /**
     * Index into alphaSteps, advanced and wrapped once per onDraw.
     */
    private int alphaIndex = 0;

    /**
     * Only -90 is treated specially by drawInfoText; every other value gives the default
     * placement.
     */
    private int orientation = 0;

    /**
     * Filled by onDraw and read by drawInfoText, so the right-side text placement relies on onDraw
     * running first.
     */
    private Rect clipBounds = new Rect();
    private Rect textBounds = new Rect();

    private final float textMargin = getResources().getDimension(R.dimen.code_scanner_text_margin_bottom);

    private final String infoText = getResources().getString(R.string.code_scanner_info);

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(context.getColor(R.color.code_scanner_mask));

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(context.getColor(R.color.code_scanner_frame));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDimension(R.dimen.code_scanner_line_stroke));

        laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        laserPaint.setColor(context.getColor(R.color.code_scanner_laser));
        laserPaint.setStrokeWidth(getResources().getDimension(R.dimen.code_scanner_line_stroke));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(context.getColor(R.color.code_scanner_text));
        textPaint.setTextSize(getResources().getDimension(R.dimen.code_scanner_text_size));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure pass; until the first one, framingRect is the empty Rect set
        // at construction.
        framingRect = getFramingRect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.getClipBounds(clipBounds);
        Rect framingRect = this.framingRect;
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the mask around the framing rect.
        canvas.drawRect(0, 0, width, framingRect.top, maskPaint);
        // The side strips run to bottom + 1 and the bottom strip starts there, so the four strips
        // surround the frame without overlapping.
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, maskPaint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, maskPaint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, maskPaint);

        // Draw the laser.
        laserPaint.setAlpha(alphaSteps[alphaIndex]);
        // Wraps from index 7 back to 0.
        alphaIndex = (alphaIndex + 1) % alphaSteps.length;
        int middle = framingRect.width() / 2;
        canvas.drawLine(framingRect.left + middle, framingRect.top, framingRect.left + middle, framingRect.bottom, laserPaint);

        // Draw the frame border.
        canvas.drawRect(framingRect.left, framingRect.top, framingRect.right, framingRect.bottom, framePaint);

        drawInfoText(canvas, framingRect);

        // Request another update after a short delay.
        postInvalidateDelayed(100, framingRect.left - 6, framingRect.top - 6, framingRect.right + 6, framingRect.bottom + 6);
    }

    private void drawInfoText(Canvas canvas, Rect framingRect) {
        canvas.save();

        textPaint.getTextBounds(infoText, 0, infoText.length(), textBounds);

        if (orientation != -90) {
            // Default placement moves the origin to the left margin, at the frame's vertical
            // centre minus half the text width. A 90 degree turn then makes the text run downward,
            // centred on the frame.
            canvas.translate(textMargin, framingRect.top + framingRect.height() / 2 - textBounds.width() / 2);
            canvas.rotate(90);
        } else {
            // For -90 the origin moves to the right edge less the margin, below the centre by half
            // the text width, and a -90 degree turn makes the text run upward.
            canvas.translate(clipBounds.right - textMargin, framingRect.bottom - framingRect.height() / 2 + textBounds.width() / 2);
            canvas.rotate(-90);
        }

        // textBounds is measured relative to the text origin, which matches the translated and
        // rotated canvas.
        canvas.clipRect(textBounds);
        canvas.drawText(infoText, 0, 0, textPaint);

        canvas.restore();
    }

    private Rect getFramingRect() {
        // For a 1080 by 1920 view this gives a 540 by 960 rect at offset 270, 480, that is
        // Rect(270, 480, 810, 1440).
        int width = (int) (getMeasuredWidth() * 0.5f);
        int height = (int) (getMeasuredHeight() * 0.5f);
        int leftOffset = (getMeasuredWidth() - width) / 2;
        int topOffset = (getMeasuredHeight() - height) / 2;
        return new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }
}

/*
 * Vertical exposure slider built on a horizontal seek bar: the measure and size callbacks pass
 * width and height to the superclass swapped. onDraw paints its own border bracket, plus and minus
 * icons, 13 tick marks and a triangular thumb placed from the current progress. Touch events and
 * the dragBy/stopDrag pair both turn a y coordinate into progress, with the top edge as the
 * maximum. Each visibility change is published on visibilitySubject, and scheduleHide arms a 3
 * second timer that fades the bar out unless cancelHide or detaching disposes it first.
 */
package com.bq.camera3.camera.views;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.processors.PublishProcessor;
import io.reactivex.Flowable;

import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

import java.util.concurrent.TimeUnit;

public class ExposureCompensationBar extends AppCompatSeekBar {

    /**
     * Kept here because stopDrag reports onStopTrackingTouch itself.
     */
    private OnSeekBarChangeListener seekBarListener;
    private io.reactivex.disposables.Disposable hideTimer;
    private Path boxPath;
    private Path tickPath;
    private Path thumbPath;
    private Paint linePaint, fillPaint;
    private Rect clipRect = new Rect();

    private PublishProcessor<Integer> visibilitySubject;

    /**
     * -1 means no drag is in progress; otherwise it holds the thumb position captured at the first
     * dragBy call.
     */
    private float dragOrigin = -1;

    /**
     * Thumb positions recorded when the thumb is drawn at max and at 0; both stay -1 until that
     * happens.
     */
    private float upperLimit = -1;
    private float lowerLimit = -1;
    /**
     * View y coordinate of the thumb from the last drawThumb, used as the drag origin.
     */
    private float thumbPosition;

    private final float borderStroke = getResources().getDimension(R.dimen.exposure_compensation_bar_box_border_stroke);
    private final float horizontalLinesHeight = getResources().getDimension(R.dimen.exposure_compensation_bar_box_horizontal_lines_height);
    private final float borderPadding = getResources().getDimension(R.dimen.exposure_compensation_bar_box_border_padding);
    private final float thumbBaseSize = getResources().getDimension(R.dimen.exposure_compensation_bar_thumb_base_size);
    private final float thumbHeight = getResources().getDimension(R.dimen.exposure_compensation_bar_thumb_height);
    private final float thumbPadding = getResources().getDimension(R.dimen.exposure_compensation_bar_thumb_padding);
    private final float dividerStroke = getResources().getDimension(R.dimen.exposure_compensation_bar_divider_line_stroke);
    private final float centralLineSize = getResources().getDimension(R.dimen.exposure_compensation_bar_central_line_size);
    private final float dividerLineSize = getResources().getDimension(R.dimen.exposure_compensation_bar_divider_line_size);
    private final float iconSize = getResources().getDimension(R.dimen.exposure_compensation_bar_icon_size);
    private final float iconStrokeWidth = getResources().getDimension(R.dimen.exposure_compensation_bar_icon_stroke_width);
    private final float iconPadding = getResources().getDimension(R.dimen.exposure_compensation_bar_icon_padding);

    public ExposureCompensationBar(Context context) {
        this(context, null);
    }

    public ExposureCompensationBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSubjects();
        initPaths();

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dividerStroke);
        linePaint.setPathEffect(new CornerPathEffect(dividerStroke / 2));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setShadowLayer(1.5f, 0, 0, Color.GRAY);
        // Software layer so the shadow layers on these paints render on shapes; the second call
        // below replaces this layer paint with fillPaint.
        setLayerType(LAYER_TYPE_SOFTWARE, linePaint);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setShadowLayer(1.5f, 0, 0, Color.GRAY);
        setLayerType(LAYER_TYPE_SOFTWARE, fillPaint);
    }

    private void initSubjects() {
        visibilitySubject = PublishProcessor.create();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are handed to the superclass swapped, matching the swapped specs in
        // onMeasure.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures with swapped specs, but the dimensions set below replace its
        // result.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        if (widthMode != MeasureSpec.EXACTLY) {
            // Without an exact width the bar asks for its padding plus the border, thumb and
            // central tick sizes.
            width = (int) (getPaddingLeft() + borderStroke + borderPadding + thumbPadding + thumbHeight + centralLineSize + getPaddingRight());
            if (widthMode == MeasureSpec.AT_MOST) {
                // For AT_MOST the result is capped at the size taken from heightMeasureSpec.
                width = Math.min(heightSize, width);
            }
        }

        setMeasuredDimension(width, heightSize);
    }

    private void initPaths() {
        boxPath = new Path();
        tickPath = new Path();
        thumbPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBorder(canvas);
        drawIcons(canvas);
        drawDividers(canvas);
        drawThumb(canvas);
    }

    private void drawBorder(Canvas canvas) {
        canvas.getClipBounds(clipRect);
        linePaint.setStrokeWidth(borderStroke);

        // The bracket sits just inside the left padding, between the two icons, with short
        // horizontal arms of horizontalLinesHeight at top and bottom.
        float left = clipRect.left + getPaddingLeft() + borderStroke;
        float top = getPaddingTop() + iconPadding + iconSize;
        float bottom = clipRect.height() - getPaddingBottom() - iconPadding - iconSize;

        boxPath.reset();
        boxPath.moveTo(left + horizontalLinesHeight, top);
        boxPath.lineTo(left, top);
        boxPath.lineTo(left, bottom);
        boxPath.lineTo(left + horizontalLinesHeight, bottom);
        canvas.drawPath(boxPath, linePaint);
    }

    private void drawIcons(Canvas canvas) {
        canvas.getClipBounds(clipRect);
        linePaint.setStrokeWidth(iconStrokeWidth);

        float left = clipRect.left + getPaddingLeft() + iconStrokeWidth;
        float top = getPaddingTop() + iconSize / 2;
        float bottom = canvas.getHeight() - getPaddingBottom() - iconSize / 2;

        tickPath.reset();
        // Top plus sign
        tickPath.moveTo(left + iconSize / 2, top);
        tickPath.lineTo(left + iconSize / 2, top + iconSize);
        tickPath.moveTo(left + iconSize, top + iconSize / 2);
        tickPath.lineTo(left, top + iconSize / 2);
        canvas.drawPath(tickPath, linePaint);

        tickPath.reset();
        // Bottom minus sign
        tickPath.moveTo(left + iconSize, bottom - iconSize / 2);
        tickPath.lineTo(left, bottom - iconSize / 2);
        canvas.drawPath(tickPath, linePaint);
    }

    private void drawDividers(Canvas canvas) {
        canvas.getClipBounds(clipRect);
        linePaint.setStrokeWidth(dividerStroke);

        float left = clipRect.left + getPaddingLeft() + borderStroke + borderPadding;
        // length is half the track between the icons, so centralY is the track's midpoint. The six
        // ticks on each side step length / 7 apart, the last at 6/7 of the way to each end; for a
        // 700 pixel track, spacing is 50 and the ticks run from 50 to 300 each way.
        float length = (clipRect.height() - getPaddingTop() - getPaddingBottom() - (iconSize * 2) - (iconPadding * 2)) / 2;
        float centralY = getPaddingTop() + iconSize + iconPadding + length;
        float spacing = length / 7;

        // Central line
        canvas.drawLine(left, centralY, left + centralLineSize, centralY, linePaint);

        // Upper lines
        for (int i = 1; i < 7; i++) {
            // x holds a y coordinate here.
            float x = centralY - i * spacing;
            canvas.drawLine(left, x, left + dividerLineSize, x, linePaint);
        }

        // Lower lines
        for (int i = 1; i < 7; i++) {
            float x = centralY + i * spacing;
            canvas.drawLine(left, x, left + dividerLineSize, x, linePaint);
        }
    }

    private void drawThumb(Canvas canvas) {
        // Rotate the canvas a quarter turn counter-clockwise before drawing the thumb
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        canvas.save();
        canvas.getClipBounds(clipRect);

        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        // bottom and top are the space reserved at each end for padding and the icon, less the
        // superclass thumb offset; availableWidth is what remains for the thumb's travel.
        int bottom = paddingBottom + (int) (iconPadding + iconSize) - getThumbOffset();
        int top = paddingTop + (int) (iconPadding + iconSize) - getThumbOffset();
        int availableWidth = getHeight() - bottom - top;

        float progress = getProgress();
        int max = getMax();

        // Linear position along the travel, plus a correction of up to half the thumb drawable's
        // width that shifts in opposite directions at the two ends. At progress max / 2 the
        // correction is zero and thumbLeft is bottom + availableWidth / 2 - thumbBaseSize / 2.
        float thumbLeft = (float) progress / max * availableWidth +
                bottom + ((getThumb().getIntrinsicWidth() * ((float) 0.5 - (float) progress / max))) - thumbBaseSize / 2;
        // Converts back to a view y coordinate, the same kind of value setProgressByPosition
        // takes.
        thumbPosition = getHeight() - thumbLeft;

        if (getProgress() == getMax()) {
            upperLimit = thumbPosition;
        } else if (getProgress() == 0) {
            lowerLimit = thumbPosition;
        }

        // The triangle's base sits at this canvas y, which is a view x just right of the central
        // tick; its apex points back toward the ticks by thumbHeight.
        float baseline = clipRect.top + getPaddingStart() + borderStroke + thumbPadding + thumbHeight + centralLineSize;

        thumbPath.reset();
        thumbPath.moveTo(thumbLeft, baseline);
        thumbPath.lineTo(thumbLeft + thumbBaseSize / 2, baseline - thumbHeight);
        thumbPath.lineTo(thumbLeft + thumbBaseSize, baseline);
        thumbPath.close();
        canvas.drawPath(thumbPath, fillPaint);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // The superclass has already handled the event at this point; only the progress update
        // below is skipped.
        if (!isEnabled() || getVisibility() != VISIBLE) {
            return false;
        }
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Progress follows the finger's y on down, move and up; cancel leaves progress
                // unchanged.
                setProgressByPosition(event.getY());
                break;
        }
        return true;
    }

    private void setProgressByPosition(float x) {
        // Maps y linearly, so 0 gives max and the view height gives 0; with max 12 and height 600,
        // y 150 gives 12 - 3 = 9. A y outside the view yields a value beyond 0 to max, which is
        // passed to setProgress as is.
        float newProgress = getMax() - (((float) getMax() * x) / getHeight());
        setProgress(Math.round(newProgress));
    }

    public boolean isDragging() {
        return dragOrigin != -1;
    }

    public void dragBy(float dY) {
        if (dragOrigin == -1) {
            // The first call after stopDrag anchors the drag at the thumb's current y, so dY is
            // measured from where the drag began rather than from the last event.
            dragOrigin = thumbPosition;
        }
        // Blocks movement past the ends: at max, positions above upperLimit are ignored, and at 0,
        // positions below lowerLimit are ignored.
        if (dragOrigin + dY < upperLimit && getProgress() == getMax() || dragOrigin + dY > lowerLimit && getProgress() == 0) {
            return;
        }
        setProgressByPosition(dragOrigin + dY);
    }

    public void stopDrag() {
        // Resets the anchor so the next dragBy starts a new drag.
        dragOrigin = -1;
        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        seekBarListener = listener;
    }

    public Flowable<Integer> getVisibilityFlowable() {
        return visibilitySubject;
    }

    @SuppressLint("CheckResult")
    public void scheduleHide() {
        // Disposing the earlier timer first means only the latest call's timer can fire.
        cancelHide();
        hideTimer = io.reactivex.Completable.complete()
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::fadeOut);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending hide from running after the view leaves the window.
        if (hideTimer != null && !hideTimer.isDisposed()) {
            hideTimer.dispose();
        }
    }


    public void cancelHide() {
        if (hideTimer != null && !hideTimer.isDisposed()) {
            hideTimer.dispose();
        }
    }

    public void fadeOut() {
        if (getVisibility() == VISIBLE) {
            // Does nothing when the bar is already invisible or gone.
            ViewAnimations.fadeOut(this, 300, View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every call is published, including repeats of the current visibility.
        visibilitySubject.onNext(visibility);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Tells the framework that alpha can be applied without an offscreen buffer.
        return false;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs onSizeChanged with the current size, so the superclass redoes its size-based
        // layout, swapped as above, after every progress change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}

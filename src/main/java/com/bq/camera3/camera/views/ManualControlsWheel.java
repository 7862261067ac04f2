/*
 * A horizontal tick-mark wheel that lets the user pick one of a list of labelled values by
 * dragging, flinging or tapping. Item i sits at scroll offset itemWidth * i, so the scroll
 * position alone defines the selection, which scrollXToIndex rounds to the nearest item. Touch
 * input scrolls through overScrollBy and onOverScrolled, while flings and taps run on scroller and
 * end-of-gesture snapping runs on snapScroller; computeScroll steps whichever is active, and a
 * finished fling or tap scroll snaps and publishes. Selected indices go out through a
 * PublishProcessor. updateLayout derives itemWidth and the label rectangles and must run again
 * whenever the width, values or side count change.
 */
package com.bq.camera3.camera.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import io.reactivex.processors.PublishProcessor;
import io.reactivex.Flowable;

import com.infinix.bqcamera.R;

import java.util.Arrays;

public class ManualControlsWheel extends View {

    private static final int INVALID_POINTER = -1;

    private static final int FLING_DEFAULT_DURATION_MS = 800;

    private static final float FLING_OVER_SCROLL_DECELERATION = 2.5f;

    private static final float EDGE_IMAGE_ALPHA = 0.3f;

    /**
     * Item under the finger at ACTION_DOWN, set only when no drag is in progress. It is reset to
     * INVALID_POINTER once a move passes the touch slop, and on up or cancel. getItemColor and
     * blendItemColor use it to pick the pressed text colour.
     */
    private int pressedIndex = INVALID_POINTER;
    /**
     * Side count last passed to setSideItems; setShowOnlyValues derives sideItems from it, so it
     * must hold the full, unhalved count.
     */
    private int sideItemsCount = 1;
    /**
     * Number of item widths shown on each side of the centre. updateLayout divides the content
     * width by twice this value; for example, 600 px with no padding and 3 side items gives an
     * itemWidth of 100.
     */
    private int sideItems = 1;

    private final int shadowColor;

    private boolean topDown = true;
    /**
     * Divider i is drawn long when i % (this + 1) == 0, so with 5 the long lines fall on indices
     * 0, 6, 12 and so on.
     */
    private int linesBetweenMainDividers = 5;
    private boolean showOnlyValues = false;
    /**
     * When set, the lines, triangle, box, labels and edge images are drawn at alpha (int) (255 *
     * 0.3) = 76. Touch handling is unaffected.
     */
    private boolean visuallyDisabled = false;

    /**
     * Pixel distance between neighbouring items; scroll offsets, hit tests and snapping all divide
     * or multiply by it. It stays 0 until updateLayout runs with a real width.
     */
    private float itemWidth;
    private float textPadding;
    private int textHeight;
    /**
     * Widest label plus padding on both sides. onMeasure uses it as a vertical extent because
     * labels are drawn rotated by 90 degrees.
     */
    private int maxItemTextWidth;

    private ColorStateList textColor;
    private final TextPaint textPaint;

    private final Paint trianglePaint;
    private final Paint linePaint;
    private final Paint bitmapPaint;
    private final float triangleStroke;
    private final float triangleBase;
    private final float triangleHeight;
    private final int triangleColor;
    private final Paint boxPaint;

    private final int boxBorderColor;
    private final int primaryDividerColor;
    private final int secondaryDividerColor;

    private final int lineStroke;
    private final int thickLineStroke;
    private final float longLineHeight;
    private final float shortLineHeight;
    private final float lineMargin;
    private final int outOfBoundsInset;

    private Bitmap startBitmap;
    private Bitmap endBitmap;

    /**
     * One rectangle per value, with its origin at 0,0, sized to the label width plus twice
     * textPadding by textHeight. drawItemText clips each label to it.
     */
    private RectF[] itemRects;
    /**
     * Area one divider occupies: itemWidth wide, and tall enough for a long line plus its margin
     * and stroke. onDraw uses its height to place dividers and labels above the bottom padding.
     */
    private RectF selectionBox;

    private CharSequence[] values;
    private CharSequence suffix;

    /**
     * Scratch rectangle shared by onDraw and the draw helpers. Each step overwrites it from the
     * current canvas clip, and drawDivider, drawIndicator and drawBox read the value left by the
     * step before them, so the order of calls in onDraw matters.
     */
    private Rect clipBounds = new Rect();
    private Rect textBounds = new Rect();

    private Path linePath = new Path();
    private Path trianglePath = new Path();

    private VelocityTracker velocityTracker;

    private EdgeEffect startEdgeEffect;
    private EdgeEffect endEdgeEffect;

    /**
     * Runs flings and tap-to-item scrolls; when it finishes, advanceScroll settles the wheel onto
     * an item.
     */
    private OverScroller scroller;
    /**
     * Runs the decelerating snap onto the nearest item. advanceScroll uses it only while scroller
     * is idle.
     */
    private OverScroller snapScroller;

    private int touchSlop;
    private float lastTouchX ;

    private int minFlingVelocity;
    private int maxFlingVelocity;
    private final int overscrollDistance;

    private boolean dragging;

    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL; exposed through
     * getIsScrolling.
     */
    private boolean scrolling = false;

    /**
     * Scroller X seen at the previous frame. Integer.MIN_VALUE means no frame has run yet, so
     * advanceScroll measures the first step from the scroller's start position instead.
     */
    private int lastFlingX;
    /**
     * Index requested by setSelectedItem or chosen by snapToNearest. It is what
     * onSaveInstanceState persists, and updateLayout scrolls back to it after a size change.
     */
    private int selectedIndex;
    private boolean skipNextScroll;

    /**
     * Emits the rounded index for every drag move, tap commit and settle, so subscribers can
     * receive the same index several times in a row.
     */
    private PublishProcessor<Integer> valuesSubject = PublishProcessor.create();

    public ManualControlsWheel(Context context) {
        this(context, null);
    }

    public ManualControlsWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes, builds the paints, and then applies values, side items and the
     * value-only mode in that order, because each of those setters relies on state set before it.
     */
    public ManualControlsWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ManualControlsWheel, defStyleAttr, 0);

        // With no colour list set in the attributes, a single default colour is used for every
        // state, so the pressed and selected colours equal the normal one.
        textColor = attributes.getColorStateList(1);
        if (textColor == null) {
            textColor = ColorStateList.valueOf(getResources()
                    .getColor(R.color.manual_controls_wheel_text_color_default));
        }
        textPadding = attributes.getDimension(10, 0);
        CharSequence[] itemValues = attributes.getTextArray(13);
        sideItems = attributes.getInt(9, sideItems);
        boolean mShowOnlyValues = attributes.getBoolean(8, false);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setShadowLayer(2.0f, 0, 0,
                attributes.getColor(7,
                        getResources().getColor(R.color.manual_controls_wheel_text_shadow)));
        Typeface typeface = android.support.v4.content.res.ResourcesCompat.getFont(
                context, R.font.theme_font);
        textPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));

        shadowColor = getResources().getColor(R.color.manual_controls_wheel_shadow);

        // -1 marks the attribute as absent, so the paint keeps its own default size.
        float mTextSize = attributes.getDimension(0, -1.0f);
        if (mTextSize > -1.0f) {
            setTextSize(mTextSize);
        }


        // -1 means no image; setEdgeImages decodes a bitmap only for ids above -1.
        int startImageResId = attributes.getResourceId(3, -1);
        int endImageResId = attributes.getResourceId(5, -1);
        setEdgeImages(startImageResId, endImageResId);

        trianglePaint = new Paint();
        triangleStroke = getResources().getDimension(R.dimen.manual_controls_wheel_triangle_stroke);
        trianglePaint.setStrokeWidth(triangleStroke);
        triangleColor = attributes.getColor(12,
                getResources().getColor(R.color.manual_controls_wheel_triangle));
        trianglePaint.setColor(triangleColor);
        trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint.setAntiAlias(true);

        lineStroke = getResources().getDimensionPixelSize(R.dimen.manual_controls_wheel_line_stroke);
        thickLineStroke = getResources().getDimensionPixelSize(R.dimen.manual_controls_wheel_thick_line_stroke);
        longLineHeight = getResources().getDimensionPixelSize(R.dimen.manual_controls_wheel_long_line_height);
        shortLineHeight = getResources().getDimensionPixelSize(R.dimen.manual_controls_wheel_short_line_height);
        lineMargin = getResources().getDimensionPixelSize(R.dimen.manual_controls_wheel_line_margin);
        outOfBoundsInset = getResources().getDimensionPixelSize(R.dimen.manual_controls_wheel_out_of_bounds_inset);
        triangleBase = getResources().getDimension(R.dimen.manual_controls_wheel_triangle_base_size);
        triangleHeight = getResources().getDimension(R.dimen.manual_controls_wheel_triangle_height);

        boxPaint = new Paint();
        boxBorderColor = attributes.getColor(2,
                getResources().getColor(R.color.manual_controls_wheel_box_border));
        boxPaint.setColor(boxBorderColor);
        boxPaint.setStrokeWidth(lineStroke);
        boxPaint.setDither(true);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeCap(Paint.Cap.ROUND);
        // The corner radius is half the stroke, so the box corners are rounded. This is integer
        // division, so an odd stroke rounds down.
        boxPaint.setPathEffect(new CornerPathEffect(lineStroke / 2));

        linePaint = new Paint();
        primaryDividerColor = attributes.getColor(4,
                getResources().getColor(R.color.manual_controls_primary_divider_line));
        secondaryDividerColor = attributes.getColor(4,
                getResources().getColor(R.color.manual_controls_secondary_divider_line));
        linePaint.setStrokeWidth(lineStroke);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);

        int savedSideItems = sideItems;

        scroller = new OverScroller(context);
        snapScroller = new OverScroller(context, new DecelerateInterpolator(FLING_OVER_SCROLL_DECELERATION));

        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();

        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        // Fling speed is capped at a quarter of the platform maximum, which keeps flings from
        // crossing many items.
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity() / 4;
        overscrollDistance = viewConfiguration.getScaledOverscrollDistance();

        lastFlingX = Integer.MIN_VALUE;

        // getWidth() is still 0 here, so itemWidth stays 0 until onSizeChanged calls updateLayout
        // with the measured width.
        setValues(itemValues);
        // sideItems already equals the saved value, so this call skips updateLayout but sets
        // sideItemsCount, which setShowOnlyValues halves next; for example, 4 side items in
        // value-only mode become 2.
        setSideItems(savedSideItems);
        setShowOnlyValues(mShowOnlyValues);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int measuredHeight = (int) (getPaddingTop() + textHeight
                    + maxItemTextWidth + textPadding + getPaddingBottom());
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(heightSize, measuredHeight);
            }

            heightSize = measuredHeight;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(clipBounds);

        float triangleLeft = clipBounds.exactCenterX() - triangleBase / 2;
        float triangleRight = clipBounds.exactCenterX() + triangleBase / 2;

        int savedState = canvas.getSaveCount();
        canvas.save();

        canvas.getClipBounds(clipBounds);
        clipBounds.set(clipBounds.left + getPaddingStart(), clipBounds.top,
                clipBounds.right - getPaddingEnd(), clipBounds.bottom);

        // The inset keeps divider strokes off the box border drawn later.
        clipBounds.inset(lineStroke * 2, lineStroke * 2);

        canvas.clipRect(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                int innerSavedState = canvas.getSaveCount();
                canvas.save();

                // Left edge of item i's divider cell. With no padding, itemWidth 100 and 3 side
                // items, item 0 spans 250 to 350 and is centred at 300, the middle of a 600 px
                // view at scrollX 0.
                float left = getPaddingStart()
                        - itemWidth / 2
                        + itemWidth * sideItems
                        + itemWidth * i;
                canvas.translate(left, canvas.getHeight() - getPaddingBottom() - selectionBox.height());

                float selectionLeft = left + selectionBox.width() / 2;
                float selectionRight = left + selectionBox.width() / 2;
                canvas.getClipBounds(clipBounds);
                // After clipping to the cell, the clip equals the rounded cell only if the whole
                // cell lies inside the visible region; partly hidden cells get inside = false and
                // are not drawn.
                canvas.clipRect(selectionBox);
                canvas.getClipBounds(clipBounds);
                boolean inside = clipBounds.left == Math.round(selectionBox.left) &&
                        clipBounds.right == Math.round(selectionBox.right) &&
                        clipBounds.top == Math.round(selectionBox.top) &&
                        clipBounds.bottom == Math.round(selectionBox.bottom);
                // Compares the cell centre with the triangle range widened by one base width on
                // each side; dividers inside that range are hidden so the indicator stands alone.
                boolean outsideTriangleBounds = (selectionLeft < triangleLeft - triangleBase
                        || selectionLeft > triangleRight + triangleBase)
                        && (selectionRight < triangleLeft - triangleBase
                        || selectionRight > triangleRight + triangleBase);
                drawDivider(canvas, i, inside, !outsideTriangleBounds);

                canvas.restoreToCount(innerSavedState);
            }
        }
        canvas.restoreToCount(savedState);

        savedState = canvas.getSaveCount();
        canvas.save();

        canvas.getClipBounds(clipBounds);
        // Labels and images may reach closer to the edges than the dividers, up to
        // outOfBoundsInset from each side.
        clipBounds.inset(outOfBoundsInset, 0);

        canvas.clipRect(clipBounds);
        if (values != null) {
            for (int i = 0; i < values.length; ++i) {
                int innerState = canvas.getSaveCount();
                canvas.save();

                // When both edge images are set, only the first and last items get an image,
                // centred on their tick above the divider cell, and no labels are drawn at all.
                if (startBitmap != null && endBitmap != null) {
                    float left = getPaddingStart() + itemWidth * sideItems + itemWidth * i;
                    canvas.translate(left, 0);

                    float top = clipBounds.bottom - getPaddingBottom() - selectionBox.height()
                            - startBitmap.getHeight() - textPadding / 2;
                    canvas.translate(0, top);

                    bitmapPaint.setAlpha(visuallyDisabled
                            ? (int) (255 * EDGE_IMAGE_ALPHA)
                            : 255);
                    if (i == 0) {
                        canvas.translate(-startBitmap.getWidth() / 2, 0);
                        canvas.drawBitmap(startBitmap, 0, 0, bitmapPaint);
                    } else if (i == values.length - 1) {
                        canvas.translate(-endBitmap.getWidth() / 2, 0);
                        canvas.drawBitmap(endBitmap, 0, 0, bitmapPaint);
                    }
                } else {
                    float left = getPaddingStart()
                            - itemWidth / 2
                            + itemWidth * sideItems
                            + itemWidth * i;
                    canvas.translate(left, canvas.getHeight()
                            - getPaddingBottom() - selectionBox.height() - itemRects[i].width());

                    float selectionLeft = left + selectionBox.width() / 2 - triangleBase / 2;
                    float selectionRight = left + selectionBox.width() / 2 + triangleBase / 2;
                    boolean outsideTriangleBounds = (selectionLeft < triangleLeft
                            || selectionLeft > triangleRight)
                            && (selectionRight < triangleLeft
                            || selectionRight > triangleRight);
                    // Odd-indexed labels are skipped unless value-only mode is on or the label
                    // overlaps the indicator, which thins out crowded scales.
                    if (showOnlyValues || i % 2 == 0 || !outsideTriangleBounds) {
                        textPaint.setColor(getItemColor(i));
                        // Top-down text is rotated clockwise about a point half a text height
                        // right of the item centre. Otherwise the origin moves down by the label
                        // length and the text is rotated anticlockwise, so it reads bottom to top.
                        if (topDown) {
                            canvas.translate(itemWidth / 2 + textHeight / 2, 0);
                            canvas.rotate(90);
                        } else {
                            canvas.translate(itemWidth / 2 - textHeight / 2, itemRects[i].width());
                            canvas.rotate(-90);
                        }
                        drawItemText(canvas, i);
                    }
                }
                canvas.restoreToCount(innerState);
            }
        }

        canvas.restoreToCount(savedState);

        // The indicator is drawn after the save level is restored, so it can fall inside the
        // insets that clipped the labels.
        drawIndicator(canvas);

        // Narrows the clip left in clipBounds by drawIndicator by the horizontal padding before
        // drawBox outlines it.
        clipBounds.set(clipBounds.left + getPaddingStart(), clipBounds.top,
                clipBounds.right - getPaddingEnd(), clipBounds.bottom);
        canvas.clipRect(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom);

        drawBox(canvas);

        canvas.restoreToCount(savedState);
    }


    /**
     * Draws one tick, centred in the cell clip set by onDraw, only when the cell is fully visible
     * and clear of the indicator. Every line is drawn twice: first in the shadow colour 2 px
     * wider, then in its own colour, so a dark halo shows around it.
     */
    private void drawDivider(Canvas canvas, int index, boolean insideParent, boolean clipping) {
        if (insideParent && !clipping) {
            float itemCenter = clipBounds.exactCenterX();

            // In value-only mode every tick is a main tick; otherwise only every
            // (linesBetweenMainDividers + 1)th tick is.
            if (showOnlyValues || index % (linesBetweenMainDividers + 1) == 0) {
                linePaint.setColor(shadowColor);
                linePaint.setStrokeWidth(lineStroke + 2);
                canvas.drawLine(itemCenter, clipBounds.bottom - lineMargin, itemCenter,
                        clipBounds.bottom - lineMargin - longLineHeight, linePaint);

                linePaint.setColor(dimIfDisabled(primaryDividerColor));
                linePaint.setStrokeWidth(lineStroke);
                canvas.drawLine(itemCenter, clipBounds.bottom - lineMargin, itemCenter,
                        clipBounds.bottom - lineMargin - longLineHeight, linePaint);
            } else {
                linePaint.setColor(shadowColor);
                linePaint.setStrokeWidth(thickLineStroke + 2);
                canvas.drawLine(itemCenter, clipBounds.bottom - lineMargin, itemCenter,
                        clipBounds.bottom - lineMargin - shortLineHeight, linePaint);

                linePaint.setColor(dimIfDisabled(secondaryDividerColor));
                linePaint.setStrokeWidth(thickLineStroke);
                canvas.drawLine(itemCenter, clipBounds.bottom - lineMargin, itemCenter,
                        clipBounds.bottom - lineMargin - shortLineHeight, linePaint);
            }
        }
    }


    /**
     * Draws the label right-aligned inside its rectangle, textPadding from the right edge and
     * vertically centred. The value and suffix are joined by a space and trimmed, so an empty
     * suffix gives "100" and a suffix "K" gives "100 K".
     */
    private void drawItemText(Canvas canvas, int i) {
        canvas.clipRect(itemRects[i]);

        String text = (values[i].toString() + " " + suffix).trim();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        float top = itemRects[i].centerY();

        canvas.getClipBounds(clipBounds);
        canvas.drawText(text, clipBounds.right - textBounds.width() - textPadding,
                top - textBounds.exactCenterY(), textPaint);
    }


    /**
     * Builds a triangle whose base sits lineMargin above the bottom padding and whose apex points
     * up by triangleHeight, centred on the visible clip. The clip follows the scroll, so the
     * triangle stays at the view's centre. It uses the same shadow-then-colour double pass as the
     * dividers.
     */
    private void drawIndicator(Canvas canvas) {
        canvas.getClipBounds(clipBounds);

        float top = clipBounds.bottom - getPaddingBottom() - lineMargin;
        trianglePath.reset();
        trianglePath.setFillType(Path.FillType.EVEN_ODD);
        trianglePath.moveTo(clipBounds.exactCenterX() - triangleBase / 2, top);
        trianglePath.lineTo(clipBounds.exactCenterX() + triangleBase / 2, top);
        trianglePath.lineTo(clipBounds.exactCenterX(), top - triangleHeight);
        trianglePath.lineTo(clipBounds.exactCenterX() - triangleBase / 2, top);
        trianglePath.close();

        trianglePaint.setColor(shadowColor);
        trianglePaint.setStrokeWidth(triangleStroke + 2);
        canvas.drawPath(trianglePath, trianglePaint);

        trianglePaint.setColor(dimIfDisabled(triangleColor));
        trianglePaint.setStrokeWidth(triangleStroke);
        canvas.drawPath(trianglePath, trianglePaint);
    }


    private void drawBox(Canvas canvas) {
        // Grows the clip by half a stroke so the outer half of the border stroke is not cut off.
        clipBounds.inset(-lineStroke / 2, -lineStroke / 2);
        canvas.clipRect(clipBounds);

        linePath.reset();
        canvas.getClipBounds(clipBounds);
        int top = clipBounds.bottom - getPaddingBottom();
        // The path forms an open-topped outline: a left vertical of textHeight, the bottom edge,
        // and a right vertical, each inset by the stroke width.
        linePath.moveTo(clipBounds.left + boxPaint.getStrokeWidth(), top - textHeight);
        linePath.lineTo(clipBounds.left + boxPaint.getStrokeWidth(), top);

        linePath.moveTo(clipBounds.left + boxPaint.getStrokeWidth(), top);
        linePath.lineTo(clipBounds.right - boxPaint.getStrokeWidth(), top);
        linePath.moveTo(clipBounds.right - boxPaint.getStrokeWidth(), top - textHeight);
        linePath.lineTo(clipBounds.right - boxPaint.getStrokeWidth(), top);

        boxPaint.setColor(shadowColor);
        boxPaint.setStrokeWidth(lineStroke + 2);
        canvas.drawPath(linePath, boxPaint);
        boxPaint.setColor(dimIfDisabled(boxBorderColor));
        boxPaint.setStrokeWidth(lineStroke);
        canvas.drawPath(linePath, boxPaint);
    }

    /**
     * The item nearest the current scroll gets a colour blended toward its selected colour. An
     * item counts as nearest while scrollX lies strictly between half an item before its offset
     * and half an item before the next one; with itemWidth 100, item 2 qualifies for scrollX from
     * 151 to 249. A pressed item outside that range gets the pressed colour.
     */
    private int getItemColor(int i) {
        int scrollX = getScrollX();

        int color = textColor.getDefaultColor();
        int iW = (int) itemWidth;
        int left = getItemScrollX(i);

        if (scrollX > left - iW / 2 && scrollX < getItemScrollX(i + 1) - iW / 2) {
            color = visuallyDisabled
                    ? android.support.v4.graphics.ColorUtils.setAlphaComponent(blendItemColor(scrollX, i), (int) (255 * EDGE_IMAGE_ALPHA))
                    : blendItemColor(scrollX, i);
        } else if (i == pressedIndex) {
            color = textColor.getColorForState(new int[]{android.R.attr.state_pressed}, color);
        }

        return color;
    }

    private int dimIfDisabled(int color) {
        return visuallyDisabled
                ? android.support.v4.graphics.ColorUtils.setAlphaComponent(color, (int) (255 * EDGE_IMAGE_ALPHA))
                : color;
    }

    /**
     * Each width change recomputes itemWidth and rescrolls to selectedIndex, so the selection
     * stays centred.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(w);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                scrolling = true;

                // A touch that catches a running snap or fling stops it and keeps the current
                // dragging flag. Only a touch on a wheel at rest resets dragging, which allows a
                // new press to be recorded.
                if (!snapScroller.isFinished()) {
                    snapScroller.forceFinished(true);
                } else if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                } else {
                    dragging = false;
                }

                lastTouchX = event.getX();

                if (!dragging) {
                    pressedIndex = getIndexAtScreenX(event.getX());
                }
            }

            invalidate();
            break;

            case MotionEvent.ACTION_MOVE: {
                scrolling = true;

                final float x = event.getX();
                // A positive delta means the finger moved left, which increases scrollX.
                // lastTouchX is not updated until the slop is passed, so the delta builds up from
                // the down point.
                int deltaX = (int) (lastTouchX - x);
                if (dragging || Math.abs(deltaX) > touchSlop) {
                    if (dragging || values != null && values.length > 0) {
                        // On the first move past the slop, the press is cancelled, the parent may
                        // no longer intercept the gesture, and the delta is zeroed so the slop
                        // distance does not cause a jump.
                        if (!dragging) {
                            pressedIndex = INVALID_POINTER;
                            dragging = true;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            deltaX = 0;
                        }

                        // Runs before overScrollBy, so the published index reflects the position
                        // before this move.
                        publishSelectedValue();

                        int scrollRange = getScrollRange();
                        // Returns true when clamped beyond the overscroll allowance. Clearing the
                        // tracker then stops a fling from starting with speed built up at the
                        // edge.
                        if (overScrollBy(deltaX, 0, getScrollX(), 0, scrollRange, 0,
                                overscrollDistance, 0, true)) {
                            velocityTracker.clear();
                        }

                        float post = deltaX + getScrollX();
                        // Edge glows are pulled by the move as a fraction of the view width.
                        // setOverScrollMode creates and clears both effects together, so checking
                        // startEdgeEffect covers endEdgeEffect too.
                        if (startEdgeEffect != null && post < 0) {
                            startEdgeEffect.onPull((float) deltaX / getWidth());
                            if (!endEdgeEffect.isFinished()) {
                                endEdgeEffect.onRelease();
                            }
                        } else if (startEdgeEffect != null && post > scrollRange) {
                            endEdgeEffect.onPull((float) deltaX / getWidth());
                            if (!startEdgeEffect.isFinished()) {
                                startEdgeEffect.onRelease();
                            }
                        }

                        lastTouchX = x;

                        invalidate();
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                scrolling = false;

                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int initialVelocity = (int) velocityTracker.getXVelocity();
                if (dragging && Math.abs(initialVelocity) > minFlingVelocity) {
                    fling(initialVelocity);
                } else if (values != null) {
                    float tx = event.getX();
                    if (!dragging) {
                        // A tap scrolls by the number of columns between the tapped column and the
                        // centre one. With itemWidth 100 and 3 side items, x = 450 gives column 4
                        // and a distance of 1, so the wheel moves one item forward; tapping the
                        // centre column commits the current item instead.
                        int snapDistance = getIndexForTouch(tx) - sideItems;
                        if (snapDistance == 0) {
                            commitSelection();
                        } else {
                            smoothScrollByItems(snapDistance);
                        }
                    } else if (dragging) {
                        settleAfterDrag();
                    }
                }
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                if (startEdgeEffect != null) {
                    startEdgeEffect.onRelease();
                    endEdgeEffect.onRelease();
                }
            }
            // Falls through to clear the pressed state as well
            case MotionEvent.ACTION_CANCEL: {
                scrolling = false;

                pressedIndex = INVALID_POINTER;
                invalidate();
                if (startEdgeEffect != null) {
                    startEdgeEffect.onRelease();
                    endEdgeEffect.onRelease();
                }
                break;
            }
        }

        return true;
    }

    /**
     * Publishing before snapping sends the rounded index, which is the same index the snap then
     * settles on.
     */
    private void commitSelection() {
        publishSelectedValue();
        snapToNearest();
    }

    /**
     * Emissions come from the touch and scroll paths that call publishSelectedValue, so the same
     * index can arrive several times.
     */
    public Flowable<Integer> getValuesFlowable() {
        return valuesSubject;
    }

    private void publishSelectedValue() {
        valuesSubject.onNext(scrollXToIndex(getScrollX()));
    }

    @Override
    public void computeScroll() {
        if (skipNextScroll) {
            skipNextScroll = false;
            return;
        }
        advanceScroll();
    }

    /**
     * Rounds the live scroll position, so during an animation it returns the item nearest the
     * current position, not the target.
     */
    public int getSelectedItem() {
        return scrollXToIndex(getScrollX());
    }

    /**
     * Jumps straight to the item with no animation and no emission. The index is also stored so
     * updateLayout can reapply it once itemWidth is known.
     */
    public void setSelectedItem(int selectedItem) {
        selectedIndex = selectedItem;
        scrollToItem(selectedItem);
    }

    /**
     * updateLayout runs only when the count changes, but sideItemsCount is always refreshed from
     * sideItems.
     */
    public void setSideItems(int sideItemsCount) {
        if (sideItems < 0) {
            throw new IllegalArgumentException("Number of items on each side must be grater or equal to 0.");
        }

        if (sideItems != sideItemsCount) {
            sideItems = sideItemsCount;
            updateLayout(getWidth());
        }
        this.sideItemsCount = sideItems;
    }

    public CharSequence[] getValues() {
        return values;
    }

    /**
     * Turns the numbers into labels through their string form: {1.0f, 2.5f} becomes "[1.0, 2.5]",
     * then "1.0, 2.5", then the labels "1.0" and "2.5". An empty array yields one empty label.
     */
    public void setValues(float[] mValues) {
        setValuesAndSuffix(Arrays.toString(mValues).replaceAll("[\\[\\]]", "").split("\\s*,\\s*"), "");
    }

    public void setValues(CharSequence[] mValues) {
        setValuesAndSuffix(mValues, "");
    }

    public void setValues(int[] mValues) {
        setValuesAndSuffix(Arrays.toString(mValues).replaceAll("[\\[\\]]", "").split("\\s*,\\s*"), "");
    }

    /**
     * Only a change of array reference triggers updateLayout, requestLayout and invalidate. A new
     * suffix with the same array is stored, but label sizes are recomputed only at the next
     * updateLayout.
     */
    public void setValuesAndSuffix(CharSequence[] mValues, String mSuffix) {
        if (suffix != mSuffix) {
            suffix = mSuffix;
        }
        if (values != mValues) {
            values = mValues;
            updateLayout(getWidth());
            requestLayout();
            invalidate();
        }
    }

    /**
     * Either id at -1 clears that image. onDraw shows images only when both are present, and falls
     * back to labels otherwise.
     */
    public void setEdgeImages(int startResId, int endResId) {
        if (startResId > -1) {
            startBitmap = BitmapFactory.decodeResource(getResources(), startResId);
        } else {
            startBitmap = null;
        }
        if (endResId > -1) {
            endBitmap = BitmapFactory.decodeResource(getResources(), endResId);
        } else {
            endBitmap = null;
        }
        requestLayout();
        invalidate();
    }

    /**
     * In value-only mode the wheel shows half as many items per side, with integer division, so
     * each item gets twice the width; for example, a side count of 4 becomes 2.
     */
    public void setShowOnlyValues(boolean showOnlyValues) {
        this.showOnlyValues = showOnlyValues;
        sideItems = showOnlyValues
                ? sideItemsCount / 2
                : sideItemsCount;
        updateLayout(getWidth());
    }

    public void setLinesCountBetweenMainDividerLines(int linesCount) {
        linesBetweenMainDividers = linesCount;
        invalidate();
    }

    /**
     * Only 90 degrees gives bottom-to-top labels; any other value, including 270, gives top-down.
     */
    public void setOrientation(int degrees) {
        setTopDown(degrees != 90);
    }

    public void setTopDown(boolean topDown) {
        if (topDown != this.topDown) {
            this.topDown = topDown;
            invalidate();
        }
    }

    /**
     * Only alters drawing alpha; touch input still works while visually disabled.
     */
    public void setVisuallyDisabled(boolean disabled) {
        if (disabled != visuallyDisabled) {
            visuallyDisabled = disabled;
            invalidate();
        }
    }

    public void resetEdgeImages() {
        setEdgeImages(-1, -1);
    }

    /**
     * Persists only the selected index; everything else is rebuilt from attributes and setters.
     * The int is written after the parent state and read back in the same order.
     */
    public static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private int selectedItem;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedItem);
        }

        @Override
        public String toString() {
            return "ManualControlsWheel.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " selItem=" + selectedItem + "}";
        }

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that does not belong to this class is passed to the parent unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // If the width is not yet known, the scroll is reapplied by updateLayout in onSizeChanged
        // through the stored selectedIndex.
        setSelectedItem(ss.selectedItem);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Saves the last committed index, not the live scroll, so a wheel saved mid-drag restores
        // to its previous selection.
        ss.selectedItem = selectedIndex;
        return ss;
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Creates or clears both edge effects together; the touch code relies on that pairing.
        if (mode != OVER_SCROLL_NEVER) {
            Context context = getContext();
            startEdgeEffect = new EdgeEffect(context);
            endEdgeEffect = new EdgeEffect(context);
        } else {
            startEdgeEffect = null;
            endEdgeEffect = null;
        }
        super.setOverScrollMode(mode);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // This is where drag and scroller steps actually move the view. While the fling scroller
        // runs and the position was clamped, springBack brings it back into 0 to the scroll range.
        super.scrollTo(scrollX, scrollY);
        if (!scroller.isFinished()) {
            final boolean isOverScrolledX = clampedX;

            if (isOverScrolledX) {
                scroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
            }
        }
    }

    /**
     * Converts a screen x to an index by shifting it to the scroll offset of a point half an item
     * left of the centre column. With no padding, itemWidth 100, 3 side items and scrollX 0, x =
     * 300 maps to -50, which rounds to 0, and x = 400 maps to 50, which rounds to 1.
     */
    private int getIndexAtScreenX(float x) {
        float baseScroll = (getScrollX() - getPaddingStart())
                - (itemWidth * (sideItems + 0.5f));

        int scrollTo = (int) (baseScroll + x);
        return scrollXToIndex(scrollTo);
    }

    /**
     * The fling scroller takes priority; the snap scroller runs only when the fling scroller is
     * idle.
     */
    private void advanceScroll() {
        OverScroller scroller = this.scroller;
        if (scroller.isFinished()) {
            scroller = snapScroller;
            if (scroller.isFinished()) {
                return;
            }
        }

        if (scroller.computeScrollOffset()) {
            final int x = scroller.getCurrX();
            int dx = x - lastFlingX;

            if (lastFlingX == Integer.MIN_VALUE) {
                dx = x - scroller.getStartX();
                lastFlingX = scroller.getStartX();
            }

            final int scrollRange = getScrollRange();
            // Crossing 0 or the scroll range during this step makes the matching edge glow absorb
            // the current velocity.
            if (lastFlingX >= 0 && x < 0) {
                startEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
            } else if (lastFlingX <= scrollRange && x > scrollRange) {
                endEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
            }

            // Passes false because the motion is not a touch event, and onOverScrolled applies the
            // new position.
            overScrollBy(dx, 0, lastFlingX, getScrollY(), getScrollRange(), 0, overscrollDistance, 0,
                    false);

            lastFlingX = x;

            // When the fling or tap scroller finishes, the wheel settles onto an item; the end of
            // the snap scroller triggers nothing further.
            if (scroller.isFinished()) {
                onScrollerFinished(scroller);
            }

            postInvalidate();
        }
    }

    /**
     * The velocity is negated because a finger moving right lowers scrollX. The fling is bounded
     * to the item range and may overshoot by half the view width.
     */
    private void fling(int velocity) {
        lastFlingX = Integer.MIN_VALUE;
        scroller.fling(getScrollX(), getScrollY(), -velocity, 0, 0,
                (int) itemWidth * (values.length - 1), 0, 0, getWidth() / 2, 0);
        invalidate();
    }

    /**
     * Rounds the scroll to the nearest index, stores it as selectedIndex, and animates there over
     * 800 ms. For example, scrollX 260 with itemWidth 100 targets index 3, so it moves 40 px.
     */
    private void snapToNearest() {
        // Snap to the nearest item
        final int currentX = getScrollX();
        int targetX = scrollXToIndex(currentX);

        if (targetX < 0) {
            targetX = 0;
        } else if (targetX > values.length) {
            targetX = values.length;
        }

        selectedIndex = targetX;

        targetX = (int) (itemWidth * targetX);

        final int scrollDelta = targetX - currentX;
        lastFlingX = Integer.MIN_VALUE;
        snapScroller.startScroll(currentX, 0, scrollDelta, 0, FLING_DEFAULT_DURATION_MS);
        invalidate();
    }

    /**
     * Does nothing without values. Otherwise it recomputes item width, text height, per-label
     * rectangles, the widest label and the divider cell, then rescrolls to selectedIndex. For
     * example, 600 px with no padding and 3 side items gives items 100 px wide.
     */
    private void updateLayout(int width) {
        if (values == null) {
            return;
        }
        //Calculate element width
        itemWidth = (width - getPaddingStart() - getPaddingEnd()) / (float) (sideItems * 2);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Text height is ascent plus descent, the full line height that onMeasure, the label
        // rectangles and the box sides use.
        textHeight = (int) (Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));

        maxItemTextWidth = 0;
        itemRects = new RectF[values.length];
        for (int i = 0; i < values.length; i++) {
            Rect textBounds = new Rect();
            String text = (values[i] + " " + suffix).trim();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            int textWidth = (int) (textBounds.width() + textPadding * 2);
            if (maxItemTextWidth < textWidth) {
                maxItemTextWidth = textWidth;
            }
            itemRects[i] = new RectF(0, 0, textWidth, textHeight);
        }

        //Calculate items selection square
        selectionBox = new RectF(0, 0, Math.round(itemWidth), Math.round(longLineHeight + lineMargin + lineStroke));
        scrollToItem(selectedIndex);
    }

    /**
     * Only the fling or tap scroller settles the wheel. settleAfterDrag starts the snap scroller,
     * so settling again when that ended would start another snap.
     */
    private void onScrollerFinished(OverScroller scroller) {
        if (scroller == ManualControlsWheel.this.scroller) {
            settleAfterDrag();
        }
    }

    /**
     * Snaps first, which sets selectedIndex, then clears dragging and publishes the rounded index,
     * which matches the snap target inside the range.
     */
    private void settleAfterDrag() {
        snapToNearest();
        dragging = false;
        publishSelectedValue();
    }

    /**
     * Truncates to a screen column; column sideItems is the centre one.
     */
    private int getIndexForTouch(float x) {
        return (int) ((x - getPaddingStart()) / itemWidth);
    }

    /**
     * Clamps the move so it stays within the first and last items. It uses the fling scroller, so
     * its end triggers settleAfterDrag, which snaps and publishes.
     */
    private void smoothScrollByItems(int offsetItems) {
        final int dx = getSnapDelta((int) (itemWidth * offsetItems));
        lastFlingX = Integer.MIN_VALUE;
        scroller.startScroll(getScrollX(), 0, dx, 0);
        invalidate();
    }

    /**
     * Blend runs from 1 at the item's exact offset down to 0 half an item away on either side.
     * With itemWidth 100, an offset of 200 and scrollX 225, the blend is 0.5. The colour moves
     * from the normal or pressed colour toward the matching selected-state colour.
     */
    private int blendItemColor(int scrollX, int i) {
        int left = getItemScrollX(i);
        float blend;
        if (scrollX < left) {
            float centerX = left - (itemWidth / 2);
            blend = (scrollX - centerX) / (left - centerX);
        } else if (scrollX > left) {
            float centerX = left;
            blend = 1 - ((scrollX - left) / (centerX + (itemWidth / 2) - centerX));
        } else {
            blend = 1;
        }
        int normalColor;
        int blendColor;
        if (pressedIndex == i) {
            normalColor = textColor.getColorForState(new int[]{android.R.attr.state_pressed},
                    textColor.getDefaultColor());
            blendColor = textColor.getColorForState(new int[]{android.R.attr.state_pressed,
                    android.R.attr.state_selected}, normalColor);
        } else {
            normalColor = textColor.getDefaultColor();
            blendColor = textColor.getColorForState(new int[]{android.R.attr.state_selected}, normalColor);
        }
        ArgbEvaluator evaluator = new ArgbEvaluator();
        return (Integer) evaluator.evaluate(blend, normalColor, blendColor);
    }

    private int getItemScrollX(int i) {
        return i == 0 ? 0 : (int) (itemWidth * i);
    }

    /**
     * Changing the size asks for a new measure and redraw, but label rectangles are rebuilt only
     * in updateLayout.
     */
    private void setTextSize(float textSize) {
        float curTextSize = textPaint.getTextSize();
        if (textSize != curTextSize) {
            textPaint.setTextSize(textSize);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Rounds to the nearest item; for example, with itemWidth 100, scrollX 149 gives 1 and 150
     * gives 2.
     */
    private int scrollXToIndex(int x) {
        return Math.round(x / itemWidth);
    }

    public boolean getIsScrolling() {
        return scrolling;
    }

    private void scrollToItem(int i) {
        scrollTo((int) (itemWidth * i), 0);
    }

    private int getSnapDelta(int x) {
        final int currentX = getScrollX();
        final int target = clampScrollX(x + currentX);
        return target - currentX;
    }

    /**
     * Keeps x within 0 to the last item's offset; with 5 items 100 px wide, 450 becomes 400 and
     * -20 becomes 0.
     */
    private int clampScrollX(int x) {
        int target;
        if (x < 0) {
            target = 0;
        } else if (x > itemWidth * (values.length - 1)) {
            target = (int) (itemWidth * (values.length - 1));
        } else {
            target = x;
        }
        return target;
    }

    /**
     * Offset of the last item, or 0 when there are no values.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (values != null && values.length != 0) {
            scrollRange = Math.max(0, (int) (itemWidth * (values.length - 1)));
        }
        return scrollRange;
    }

}

/*
 * A horizontal picker view that lays out a list of distinct values side by side. Some values are
 * drawn as labels (text or tinted icons) and the rest as short tick marks, with a fixed triangle
 * marking the middle. The horizontal scroll offset is the selection: offsetOf maps an index to the
 * scroll position that centers it, and indexAtScroll maps a position back to an index. Drags move
 * the scroll directly and a fast release flings through one OverScroller; computeScroll steps the
 * animation frame by frame, and every fling or tap scroll ends with a snap to the nearest item
 * through a second scroller. Values must be set before main values, because recomputeLayout builds
 * the width and bounds arrays from both, and drawing and hit-testing depend on those arrays. The
 * listener hears the centered value while dragging and after settling, and the view hides itself a
 * few seconds after each touch ends.
 */
package com.bq.camera3.camera.views;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This is a simple custom view that looks like a slide bar for setting values.
 * The values are drawn at the bottom as dots, texts or icons and you can swipe the wheel to change
 * the selected value. There is a triangle at the bottom that tells you which one is the
 * current selected value.
 *
 * Usage:
 * - Xml: Configure the custom attributes of DottedWheel
 * - Code: setValues and setSelectedValue are the most useful methods.
 */
public class DottedWheel extends View {

    /**
     * Set once a move passes the touch slop and cleared by settle. A fling caught by a new
     * ACTION_DOWN keeps it, so that touch is not treated as a tap.
     */
    private boolean dragging;
    /**
     * When true, the next computeScroll call clears it and returns without advancing either
     * scroller.
     */
    private boolean skipNextScroll;
    private float lastTouchX;
    private VelocityTracker velocityTracker;
    /**
     * Rotation in degrees applied to every label and icon around its own center in drawText and
     * drawIcon; the item positions along the wheel stay the same.
     */
    private float orientation;

    private OnDottedWheelChangeListener listener;
    /**
     * Main-value descriptors. A value counts as main only if an Item with an equal value is in
     * this list, and every lookup below scans it linearly.
     */
    private ArrayList<Item> items;
    private Handler handler;
    /**
     * Created once in hideAfterDelay and reused, so later posts and cancelHide refer to the same
     * callback.
     */
    private Runnable hideRunnable;

    // The values for this widget
    private CharSequence[] values;
    // The index of the value that has the focus in the wheel
    private int selectedIndex;
    // The width of every item
    private float[] itemWidths;
    // The width of the bigger item
    private float maxItemWidth;
    // The bounds in the view of the labels
    private RectF[] labelBounds;
    // The bounds in the view of the dot slot of every item
    private RectF[] slotBounds;
    // The item that is being pressed
    private int pressedIndex = -1;
    // The height of the tallest content (text, icon or dot)
    private float contentHeight;
    // The color of the triangle
    private final int triangleColor;
    // The text colors for the items
    private ColorStateList colors;
    // Whether this view is drawn as disabled or not
    private boolean visuallyDisabled = false;
    // The size of the triangle at the bottom
    private final float triangleBase;
    private final float triangleHeight;
    // The spacing between items
    private float spacerWidth;
    // The horizontal padding of every item
    private final float horizontalPadding;
    // The length of the dots
    private final float dotLength;
    // The stroke width of the dots
    private final int dotStrokeWidth;
    /**
     * Drawn with its alpha forced to 76 while visually disabled, through withDisabledAlpha.
     */
    private final int dotColor;
    // The margin between the items and the triangle at the bottom
    private final float bottomMargin;

    /**
     * Scratch objects reused on every draw so onDraw allocates no rectangles or paths. clipBounds
     * is overwritten repeatedly and is only valid right after the getClipBounds call that filled
     * it.
     */
    private final Rect clipBounds = new Rect();
    private final Rect textBounds = new Rect();
    private final Path trianglePath = new Path();
    private final Rect iconBounds = new Rect();

    private final Paint trianglePaint;
    private final Paint dotPaint;
    private final TextPaint textPaint;

    /**
     * Shared by all instances and used only for the orientation animation.
     */
    private static final Interpolator interpolator = new DecelerateInterpolator();

    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL; while it is set,
     * setSelectedValue ignores outside requests.
     */
    private boolean scrolling = false;
    /**
     * Suffix appended after a space to a main value's label when that item has no explicit text.
     */
    private CharSequence unit;
    /**
     * Runs the 800 ms settle animation toward the nearest item; when it finishes, nothing further
     * is triggered.
     */
    private OverScroller snapScroller;
    /**
     * Runs both flings and tap-to-item scrolls; when it finishes, onScrollFinished settles the
     * wheel onto the nearest item.
     */
    private OverScroller flingScroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int overscrollDistance;
    /**
     * Scroll position applied at the previous scroller step. Integer.MIN_VALUE marks that a new
     * animation has started, so the scroller's start X is used instead.
     */
    private int lastScrollX;

    public DottedWheel(Context context) {
        this(context, null);
    }

    public DottedWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DottedWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index into the DottedWheel styleable array, so each index must
        // match the order in which the attributes are declared there.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DottedWheel,
                defStyle, 0);

        int numberIconsResId;

        colors = arr.getColorStateList(1);
        horizontalPadding = arr.getDimension(8, 0);
        // Leaving the shadow color at its default white means no shadow layer is added to the text
        // paint below.
        int shadowColor = arr.getColor(11, Color.WHITE);
        // The default of -1 marks an absent text size attribute, in which case the paint keeps its
        // own default size.
        float textSize = arr.getDimension(0, -1f);
        dotStrokeWidth = arr.getDimensionPixelSize(6, 1);
        dotColor = arr.getColor(3, Color.WHITE);
        spacerWidth = arr.getDimension(5, 1);
        dotLength = arr.getDimension(4, 4);
        bottomMargin = arr.getDimension(2, 0);
        triangleColor = arr.getColor(12, getResources().getColor(R.color.manual_controls_wheel_triangle));
        CharSequence[] entries = arr.getTextArray(13);
        CharSequence[] values = arr.getTextArray(10);
        CharSequence[] valuesText = arr.getTextArray(9);
        numberIconsResId = arr.getResourceId(7, 0);

        // Extract icons
        int[] dwIconsResIds = null;
        // The icons attribute names an array resource. Its resource ids are copied in order, with
        // -1 for entries that are not resources, so icon i pairs with main value i.
        if (numberIconsResId != 0){
            TypedArray iconsArr = getResources().obtainTypedArray(numberIconsResId);
            dwIconsResIds = new int[iconsArr.length()];
            for (int i = 0; i < iconsArr.length(); i++) {
                dwIconsResIds[i] = iconsArr.getResourceId(i, -1);
            }
            iconsArr.recycle();
        }

        // With no color list given, every state falls back to one color.
        if (colors == null) colors = ColorStateList.valueOf(getResources().getColor(R.color.dotted_wheel_text_color_default));

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.theme_font), Typeface.BOLD));
        if (shadowColor != Color.WHITE) {
            textPaint.setShadowLayer(2, 1, 1, shadowColor);
        }
        if (textSize > -1) setTextSize(textSize);

        trianglePaint = new Paint();
        trianglePaint.setStrokeWidth(getResources().getDimension(R.dimen.dotted_wheel_triangle_stroke_width));
        trianglePaint.setColor(triangleColor);
        trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint.setAntiAlias(true);
        triangleBase = getResources().getDimension(R.dimen.dotted_wheel_triangle_base_size);
        triangleHeight = getResources().getDimension(R.dimen.dotted_wheel_triangle_height);

        dotPaint = new Paint();
        dotPaint.setStrokeWidth(dotStrokeWidth);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);

        flingScroller = new OverScroller(context);
        snapScroller = new OverScroller(context, new DecelerateInterpolator(2.5f));

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Flings are capped at a quarter of the platform's maximum fling velocity.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 4;
        overscrollDistance = configuration.getScaledOverscrollDistance();
        // Sentinel meaning no scroller step has been applied yet; see updateScroll.
        lastScrollX = Integer.MIN_VALUE;

        // The full value list must be installed first, because isMainValue and recomputeLayout
        // index into values. Icons take precedence over text labels, and text labels take
        // precedence over plain main values.
        if (entries != null) setValues(entries);
        if (dwIconsResIds != null) setMainValuesWithIcons(values, dwIconsResIds);
        else if (valuesText != null) setMainValuesWithText(values, valuesText);
        else if (values != null) setMainValues(values);

        arr.recycle();
    }

    /**
     * Width always takes the spec size. Height is computed only when the height mode is not
     * EXACTLY: AT_MOST caps the desired height at the spec size, and UNSPECIFIED uses it as is.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (specModeH != MeasureSpec.EXACTLY) {
            // Padding, plus the larger of contentHeight and maxItemWidth, plus triangle, margin
            // and dot stroke. Example: no padding, content 30, widest label 40, triangle 8, margin
            // 4, stroke 2 gives 54. Using maxItemWidth leaves room for the widest label once it is
            // rotated by orientation.
            int desiredH = (int) (getPaddingTop() + Math.max(contentHeight, maxItemWidth) +
                    triangleHeight + bottomMargin + dotStrokeWidth + getPaddingBottom());
            if (specModeH == MeasureSpec.AT_MOST) {
                h = Math.min(h, desiredH);
            } else {
                h = desiredH;
            }
        }
        // Save the result
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(clipBounds);
        if (values != null) {
            // The canvas is already shifted by the scroll, so items are placed in content
            // coordinates from a start that centers item 0 at scroll 0. Each later item starts
            // where the previous one ended. Example: a view 200 wide and item 0 of width 40 give a
            // start of 80, so item 0 spans 80 to 120.
            float advance = clipBounds.width() / 2 - itemWidths[0] / 2.f;
            for (int i = 0; i < values.length; i++) {
                // Each item gets its own save and restore, because drawDot, drawText and drawIcon
                // translate, clip and rotate the canvas.
                int saveCount = canvas.save();
                if (i != 0) advance += itemWidths[i - 1];
                if (isMainValue(i) || hasIcon(i)) {
                    // Labels are placed with their bottom edge just above the dot stroke, the
                    // bottom margin and the triangle, so labels of different heights share a
                    // bottom line.
                    canvas.translate(advance, canvas.getHeight() - getPaddingBottom() - triangleHeight - bottomMargin - dotStrokeWidth - labelBounds[i].height());
                    if (hasIcon(i)) drawIcon(canvas, i);
                    else drawText(canvas, i);
                } else {
                    // Puts the dot slot's vertical center at the middle of the content band that
                    // sits above the triangle. The band is contentHeight tall, and the slot is
                    // dotLength tall.
                    canvas.translate(advance, canvas.getHeight() - getPaddingBottom() - triangleHeight - bottomMargin - dotStrokeWidth - slotBounds[i].height() / 2 - contentHeight / 2);
                    drawDot(canvas, i);
                }
                canvas.restoreToCount(saveCount);
                // Refreshed after the restore so the next item and drawTriangle read the unclipped
                // area rather than the last item's clip.
                canvas.getClipBounds(clipBounds);
            }
        }
        // The refreshed clip bounds follow the scroll, so their center, and with it the triangle,
        // stays under the middle of the view.
        drawTriangle(canvas);
    }

    /**
     * Clips to the slot at the translated item position, then draws a vertical line of dotLength
     * down from the clip top, at the slot's horizontal center. The round cap extends the line by
     * half the stroke at each end.
     */
    private void drawDot(Canvas canvas, int index) {
        canvas.clipRect(slotBounds[index]);
        canvas.getClipBounds(clipBounds);
        final float cx = clipBounds.exactCenterX();
        dotPaint.setColor(withDisabledAlpha(dotColor));
        canvas.drawLine(cx, clipBounds.top, cx, clipBounds.top + dotLength, dotPaint);
    }

    private void drawText(Canvas canvas, int index) {
        canvas.clipRect(labelBounds[index]);
        CharSequence mainText = getMainText(values[index]);
        // Main values without their own text show the value followed by the unit; trim removes the
        // trailing space when the unit is empty.
        String text = mainText == null ? ((values[index] + " " + unit).trim()).toString() : mainText.toString();

        textPaint.setColor(itemColor(index));
        // Uses the exact ink bounds so the text can be right-aligned inside the label, inset by
        // horizontalPadding. Subtracting textBounds.exactCenterY from the label's center puts the
        // middle of the ink on that center.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float baseline = labelBounds[index].centerY();
        canvas.getClipBounds(clipBounds);
        canvas.rotate(orientation, labelBounds[index].width() / 2f, labelBounds[index].height() / 2f);
        canvas.drawText(text, clipBounds.right - textBounds.width() - horizontalPadding, baseline - textBounds.exactCenterY(), textPaint);
    }

    private void drawIcon(Canvas canvas, int index){
        // Shifts right by horizontalPadding first. The icon's label bounds leave out the padding,
        // while its item width adds padding on both sides, so this centers the icon in its item.
        canvas.translate(horizontalPadding, 0);
        canvas.clipRect(labelBounds[index]);
        canvas.getClipBounds(clipBounds);
        canvas.rotate(orientation, labelBounds[index].width() / 2f, labelBounds[index].height() / 2f);
        Drawable icon = getIcon(values[index]);
        // We need to change the color of the drawable the icon uses
        icon.setTint(itemColor(index));
        // Icon bounds are the intrinsic size at the translated origin. The drawable was mutated
        // when it was set, so this tint changes only this wheel's copy.
        labelBounds[index].round(iconBounds);
        icon.setBounds(iconBounds);
        icon.draw(canvas);
    }

    /**
     * Builds a closed path through base-left, base-right and the apex. The base sits on the bottom
     * padding line and the apex points up by triangleHeight at the horizontal center.
     */
    private void drawTriangle(Canvas canvas) {
        trianglePaint.setColor(withDisabledAlpha(triangleColor));
        canvas.getClipBounds(clipBounds);
        final float bottom = clipBounds.bottom - getPaddingBottom();

        // Draw a triangle
        trianglePath.reset();
        trianglePath.setFillType(Path.FillType.EVEN_ODD);
        trianglePath.moveTo(clipBounds.exactCenterX() - triangleBase / 2, bottom);
        trianglePath.lineTo(clipBounds.exactCenterX() + triangleBase / 2, bottom);
        trianglePath.lineTo(clipBounds.exactCenterX(), bottom - triangleHeight);
        trianglePath.lineTo(clipBounds.exactCenterX() - triangleBase / 2, bottom);
        trianglePath.close();

        canvas.drawPath(trianglePath, trianglePaint);
    }

    /**
     * Disabled rendering overrides everything with alpha 76. Otherwise, an item whose span
     * strictly contains the scroll position (the item under the triangle) gets a color blended
     * toward its selected state, and a pressed item that is not centered gets its pressed color.
     * Example: an item 40 wide centered at 100 counts as centered for scroll positions strictly
     * between 80 and 120.
     */
    private int itemColor(int index) {
        int scrollx = getScrollX();
        int textColor = colors.getDefaultColor();
        if (visuallyDisabled) { return ColorUtils.setAlphaComponent(textColor, 76); }
        int width = (int) itemWidths[index];
        int itemCenterX = offsetOf(index);
        if (scrollx > itemCenterX - width / 2
                && scrollx < offsetOf(index) + width / 2) {
            // If the item is selected
            textColor = blendColor(scrollx, index);
        } else if (index == pressedIndex) {
            // If the user is touching an item
            textColor = colors.getColorForState(
                    new int[]{android.R.attr.state_pressed}, textColor);
        }
        return textColor;
    }

    /**
     * Returns a color mixed by ArgbEvaluator from the unselected color at 0 to the selected color
     * at 1, using the pressed variants when this item is pressed. The blend factor is 1 at the
     * item's center and falls linearly to 0 at either edge. Example: for an item 40 wide centered
     * at 100, scroll 90 gives (90-80)/(100-80) = 0.5, and scroll 115 gives 1-15/20 = 0.25.
     */
    private int blendColor(int scrollx, int index) {
        // The real center of this item. For some items is different that scrollx, which is the middle of the screen
        int itemCenterX = offsetOf(index);
        // How much it differs from the real middle
        float difference = 1;
        if (scrollx < itemCenterX) {
            float itemLeftX = itemCenterX - itemWidths[index] / 2.f;
            difference = (scrollx - itemLeftX) / (itemCenterX - itemLeftX);
        } else if (scrollx > itemCenterX) {
            float itemRightX = itemCenterX + itemWidths[index] / 2.f;
            difference = 1 - ((scrollx - itemCenterX) / (itemRightX - itemCenterX));
        }
        int startColor;
        int endColor;
        if (pressedIndex == index) {
            startColor = colors.getColorForState(new int[]{android.R.attr.state_pressed}, colors.getDefaultColor());
            endColor = colors.getColorForState(new int[]{android.R.attr
                            .state_pressed,
                    android.R.attr.state_selected}, startColor);
        } else {
            startColor = colors.getDefaultColor();
            endColor = colors.getColorForState(new int[]{android.R.attr.state_selected}, startColor);
        }
        ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        return (Integer) colorEvaluator.evaluate(difference, startColor, endColor);
    }

    /**
     * Used for the dots and the triangle. While enabled, the color passes through unchanged,
     * including its own alpha.
     */
    private int withDisabledAlpha(int color) {
        if (visuallyDisabled) {
            return ColorUtils.setAlphaComponent(color, 76);
        }

        return color;
    }

    /**
     * Rebuilds the widths and bounds arrays and jumps back to the selected index, so the selection
     * stays centered after a resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        recomputeLayout();
    }

    /**
     * A disabled view consumes no events. Every event cancels the pending auto-hide, and ACTION_UP
     * schedules it again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        cancelHide();
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrolling = true;
                // A down on a moving wheel only stops the running scroller and keeps the dragging
                // state of that motion. Only a down on a still wheel resets dragging and records
                // which item is pressed.
                if (!snapScroller.isFinished()) snapScroller.forceFinished(true);
                else if (!flingScroller.isFinished()) flingScroller.forceFinished(true);
                else dragging = false;

                lastTouchX = event.getX();
                if (!dragging) pressedIndex = indexAt(event.getX());
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                scrolling = true;
                final float x = event.getX();
                int deltaX = (int) (lastTouchX - x);
                // A move scrolls only once it exceeds touchSlop and there are values to scroll
                // through; once dragging has started, every move scrolls.
                if (dragging || (Math.abs(deltaX) > touchSlop && values != null && values.length > 0)) {
                    if (!dragging) {
                        pressedIndex = -1;
                        dragging = true;
                        // Disallow scrolling on the parent views
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // Zeroed on the move that starts the drag, so the wheel does not jump by
                        // the slop distance the finger has already travelled.
                        deltaX = 0;
                    }
                    // Sent on every drag move with the value under the triangle, before this
                    // move's scroll is applied.
                    notifyListener();
                    final int range = getScrollRange();
                    // overScrollBy clamps the scroll to 0 through range, with overscrollDistance
                    // of slack, and applies it through onOverScrolled. A true result means the
                    // scroll was clamped, and clearing the tracker then stops a release at the
                    // edge from flinging.
                    if (overScrollBy(deltaX, 0, getScrollX(), 0, range, 0, overscrollDistance, 0, true)) {
                        velocityTracker.clear();
                    }
                    lastTouchX = x;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                pressedIndex = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                scrolling = false;
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int initialVelocity = (int) velocityTracker.getXVelocity();
                // A fast drag flings. A touch that never became a drag scrolls to the tapped item.
                // A slow drag settles on the nearest item.
                if (dragging && Math.abs(initialVelocity) > minFlingVelocity) {
                    fling(initialVelocity);
                } else {
                    if (values != null) {
                        float up = event.getX();
                        if (!dragging) {
                            scrollToIndex(indexAt(up));
                        } else if (dragging) {
                            settle();
                        }
                    }
                }
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                // The view goes GONE 3000 ms after the finger lifts, unless another touch or a
                // hideAfterDelay call cancels the hide first.
                hideAfterDelay(3000);
                pressedIndex = -1;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Reports the value whose span contains the current scroll; icon items also get the second
     * callback with their icon resource id. The values must already be set.
     */
    private void notifyListener() {
        if (listener == null) return;
        int index = indexAtScroll(getScrollX());
        CharSequence value = values[index];
        listener.onValueSelected(value);
        if (hasIcon(index)) listener.onValueSelectedWithIcon(value, getIconId(value));
    }

    /**
     * The framework calls this while drawing, and it advances whichever scroller is running.
     */
    @Override
    public void computeScroll() {
        if (skipNextScroll) {
            skipNextScroll = false;
            return;
        }

        updateScroll();
    }

    /**
     * Gets the index of the central element among all the items, that is the current selected item.
     *
     * @return index of the selected item
     */
    public int getSelectedItem() {
        return indexAtScroll(getScrollX());
    }

    /**
     * Sets the selected item to be the given index and scrolls to its position.
     *
     * @param position index of the item to select.
     */
    public void setSelectedItem(int position) {
        // Does nothing when the index is already selected and scrolled into place. A visible wheel
        // animates to the item, while a hidden one jumps there directly so it already shows the
        // value when it appears.
        if (selectedIndex != position || getScrollX() != offsetOf(position)) {
            selectedIndex = position;
            if (getVisibility() == VISIBLE) {
                scrollToIndex(position);
            } else {
                setScrollX(offsetOf(position));
            }
        }
    }

    /**
     * Sets the selected item to be the one with the given value and scrolls to its position.
     *
     * @param value new selected value (should be included in getValues())
     */
    public void setSelectedValue(CharSequence value) {
        // Requests that arrive while the user is scrolling or dragging are dropped, so they cannot
        // pull the wheel out from under the finger.
        if (!scrolling && !dragging) {
            if (values == null || values.length == 0) {
                throw new ArrayIndexOutOfBoundsException(
                        "The value " + value + " must be a value included in the list of values");
            } else {
                for (int i = 0; i < values.length; i++) {
                    if (values[i].equals(value)) {
                        setSelectedItem(i);
                        return;
                    }
                }
                throw new IllegalArgumentException(
                        "Selected value " + value + " must be a value included in the list of values");
            }
        }
    }

    /**
     * Gets all the values in the wheel.
     */
    public CharSequence[] getValues() {
        return values;
    }

    /**
     * Sets the values to be contained by this wheel.
     *
     * @param entries list of elements with the values.
     */
    public void setValues(float[] entries) {
        // Converts the numbers through Arrays.toString. For {1.0f, 2.5f} that gives "[1.0, 2.5]";
        // the brackets are removed and splitting on commas with surrounding spaces gives "1.0" and
        // "2.5". Floats keep their decimal form, so 1f becomes "1.0".
        String[] result = Arrays.toString(entries).replaceAll("[\\[\\]]", "").split("\\s*,\\s*");
        setValuesWithSeparator(result, "");
    }

    public void setValues(CharSequence[] entries) {
        setValuesWithSeparator(entries, "");
    }

    /**
     * Same conversion for ints: {100, 200} becomes "100" and "200".
     */
    public void setValues(int[] entries) {
        String[] result = Arrays.toString(entries).replaceAll("[\\[\\]]", "").split("\\s*,\\s*");
        setValuesWithSeparator(result, "");
    }

    public void setValuesWithSeparator(CharSequence[] entries, String separator) {
        // Duplicates are rejected because setSelectedValue and the main-value lookups stop at the
        // first equal entry.
        if (!DottedWheel.hasUniqueValues(entries))
            throw new IllegalArgumentException("All the values for the wheel must be different");
        // The unit is stored on every call, but the layout is rebuilt only when a different array
        // object is passed in.
        if (unit != separator) unit = separator;
        if (values != entries) {
            // The array is kept by reference, not copied.
            values = entries;
            recomputeLayout();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Each main value becomes an Item with no text and no icon, so it is labeled with its own
     * value plus the unit. Any previous main values are replaced.
     */
    public void setMainValues(CharSequence[] mainValues){
        if (!DottedWheel.hasUniqueValues(values))
            throw new IllegalArgumentException("All the main values for the wheel must be different");
        items = new ArrayList<>();
        for (CharSequence mainValue : mainValues) items.add(new Item(mainValue));
        recomputeLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Pairs each main value with the display text at the same index; that text replaces the
     * value-plus-unit label.
     */
    public void setMainValuesWithText(CharSequence[] mainValues, CharSequence[] mainValuesText){
        if (!DottedWheel.hasUniqueValues(values))
            throw new IllegalArgumentException("All the main values for the wheel must be different");
        if (mainValues.length != mainValuesText.length)
            throw new IllegalArgumentException("Main values and text values should be the same length.");
        items = new ArrayList<>();
        for (int i = 0; i < mainValues.length; i++) items.add(new Item(mainValues[i], mainValuesText[i]));
        recomputeLayout();
        requestLayout();
        invalidate();
    }

    public void setMainValuesWithIcons(CharSequence[] mainValues, int[] mainValuesIconId){
        if (!DottedWheel.hasUniqueValues(values))
            throw new IllegalArgumentException("All the main values for the wheel must be different");
        if (mainValues.length != mainValuesIconId.length)
            throw new IllegalArgumentException("Main values and icons should be the same length.");
        items = new ArrayList<>();
        // Each drawable is loaded immediately and mutated, so the tint applied in drawIcon does
        // not change the drawable shared by other users of the same resource.
        for (int i = 0; i < mainValues.length; i++) items.add(new Item(mainValues[i], mainValuesIconId[i], getResources().getDrawable(mainValuesIconId[i], null).mutate()));
        recomputeLayout();
        requestLayout();
        invalidate();
    }

    public boolean isMainValue(int position){
        // With no items, every position is drawn as a dot.
        if (items == null || items.size() == 0) return false;
        CharSequence value = values[position];
        for (int i = 0; i < items.size(); i++) if (items.get(i).value.equals(value)) return true;
        return false;
    }

    /**
     * Return whether this item has an icon or not
     * @param position The index of the item to check
     * @return true if the item has an icon, false otherwise
     */
    public boolean hasIcon(int position){
        // Only main values can have icons; items created with text or with the value alone store a
        // null icon.
        return isMainValue(position) && getIcon(values[position]) != null;
    }

    public CharSequence getMainText(CharSequence value) {
        // Returns null both for main values without text and for values that are not main;
        // drawText and recomputeLayout treat either case as "use the value plus the unit".
        for (int i = 0; i < items.size(); i++) if (items.get(i).value.equals(value)) return items.get(i).text;
        return null;
    }

    public Integer getIconId(CharSequence value){
        // Returns an Integer so it can be null for items without an icon; notifyListener calls
        // this only after hasIcon has confirmed an icon.
        for (int i = 0; i < items.size(); i++) if (items.get(i).value.equals(value)) return items.get(i).iconId;
        return null;
    }

    public Drawable getIcon(CharSequence value){
        for (int i = 0; i < items.size(); i++) if (items.get(i).value.equals(value)) return items.get(i).icon;
        return null;
    }

    public static boolean hasUniqueValues(CharSequence[] entries) {
        // Relies on HashSet equality, so String entries compare by content. The method returns
        // false at the first repeated entry.
        Set<CharSequence> set = new HashSet<>();
        for (CharSequence entry : entries) {
            if (set.contains(entry)) {
                return false;
            } else {
                set.add(entry);
            }
        }
        return true;
    }

    /**
     * Only selectedIndex is restored, and setSelectedItem uses offsetOf. The item widths therefore
     * have to exist already, which means the values must be set before the state is restored.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        setSelectedItem(ss.selectedItem);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState ss = new SavedState(parcelable);
        ss.selectedItem = selectedIndex;

        return ss;
    }

    /**
     * Applies the position directly through super.scrollTo. When a running fling hits a bound, it
     * is turned into a spring back into the range from 0 to the scroll range.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.scrollTo(scrollX, scrollY);

        boolean scrolledOut = !flingScroller.isFinished();
        if (scrolledOut && clampedX) {
            flingScroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
        }
    }

    // Get the index of the item at the given touch x
    private int indexAt(float x) {
        // Converts a touch x in view coordinates into the content position under it, where the
        // view center corresponds to scrollX and +.5 rounds. Example: a view 200 wide at scroll 0,
        // touched at 130, gives 30.
        return indexAtScroll((int) (getScrollX() - getMeasuredWidth() / 2 + .5f + x));
    }

    /**
     * Walks the right edges of the items, starting from -itemWidths[0]/2 because item 0 is
     * centered at 0, and returns the first item whose edge is at or past the position. Positions
     * before item 0's edge give 0, and positions past the last edge give the last index. Example:
     * widths 40, 10, 10, 60 give edges 20, 30, 40, 100; position 30 gives index 1, and position 70
     * gives index 3.
     */
    private int indexAtScroll(int scrollX) {
        float currentX = 0 - itemWidths[0] / 2.f;
        for (int i = 0; i < itemWidths.length; i++) {
            currentX += itemWidths[i];
            if (currentX >= scrollX || (i == itemWidths.length - 1 && scrollX > currentX)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Moves each step by the scroller's own progress, measured from lastScrollX rather than
     * getScrollX. overScrollBy, with isTouchEvent false, clamps the move and applies it through
     * onOverScrolled. postInvalidate keeps computeScroll being called until the scroller finishes.
     */
    private void updateScroll() {
        OverScroller scroller = flingScroller;
        // The fling scroller has priority; the assignment inside the condition switches to the
        // snap scroller only when no fling is running.
        if (!scroller.isFinished() || !(scroller = snapScroller).isFinished()) {
            if (!scroller.computeScrollOffset()) return;
            int scrollX = scroller.getCurrX();
            if (lastScrollX == Integer.MIN_VALUE) lastScrollX = scroller.getStartX();
            overScrollBy(scrollX - lastScrollX, 0, lastScrollX, getScrollY(), getScrollRange(), 0, overscrollDistance, 0, false);
            lastScrollX = scrollX;
            if (scroller.isFinished()) {
                onScrollFinished(scroller);
            }
            postInvalidate();
        }
    }

    /**
     * The velocity is negated because a swipe to the right, which has positive velocity, moves
     * toward lower scroll positions. The fling may overshoot its bounds by half the view width.
     */
    private void fling(int velocityX) {
        lastScrollX = Integer.MIN_VALUE;
        OverScroller scroller = flingScroller;
        scroller.fling(getScrollX(), getScrollY(), -velocityX, 0, 0, (int) widthBefore(values.length - 1), 0, 0, getWidth() / 2, 0);
        invalidate();
    }

    /**
     * Picks the item under the current scroll, records it as selectedIndex and animates the
     * remaining distance over 800 ms with the decelerating snap scroller. Example: with widths 40,
     * 10, 10, 60, scroll 50 picks index 3, whose offset is 70, so dx is 20.
     */
    private void snapToNearest() {
        OverScroller scroller = snapScroller;
        int currentPosX = getScrollX();
        int targetIdx = indexAtScroll(currentPosX);
        if (targetIdx < 0) {
            targetIdx = 0;
        } else if (targetIdx > values.length) {
            targetIdx = values.length;
        }
        selectedIndex = targetIdx;
        int targetPosX = offsetOf(selectedIndex);

        int dx = targetPosX - currentPosX;
        lastScrollX = Integer.MIN_VALUE;
        scroller.startScroll(currentPosX, 0, dx, 0, 800);
        invalidate();
    }

    private void recomputeLayout() {
        if (values == null) return;
        itemWidths = new float[values.length];
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Every text label gets the same height, ascent plus descent from the font metrics, so
        // text labels line up regardless of their glyphs.
        int height = (int) (Math.abs(metrics.ascent) + Math.abs(metrics.descent));
        labelBounds = new RectF[values.length];
        slotBounds = new RectF[values.length];
        int iconH = 0;
        float max = 0;
        for (int i = 0; i < values.length; i++) {
            if (hasIcon(i)){
                // If the item has icon the width is the icon's width plus the paddings
                Drawable icon = getIcon(values[i]);
                labelBounds[i] = new RectF(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                // An icon item's width is the icon's intrinsic width plus padding on both sides,
                // while its label bounds keep the bare icon size; drawIcon relies on that
                // difference.
                itemWidths[i] = icon.getIntrinsicWidth() + horizontalPadding * 2;
                if (icon.getIntrinsicHeight() > iconH) iconH = icon.getIntrinsicHeight();
                if (icon.getIntrinsicWidth() > max) max = icon.getIntrinsicWidth();
            } else if (isMainValue(i)) {
                // If the item is main the width depends on the text
                Rect bounds = new Rect();
                CharSequence mainText = getMainText(values[i]);
                String entry = mainText == null ? ((values[i] + " " + unit).trim()).toString() : mainText.toString();
                textPaint.getTextBounds(entry, 0, entry.length(), bounds);
                // Example: text ink 30 wide with padding 8 gives an item width of 46.
                int w = (int) (bounds.width() + horizontalPadding * 2);
                labelBounds[i] = new RectF(0, 0, w, height);
                itemWidths[i] = w;
                if (bounds.width() > max) max = bounds.width();
            } else {
                // If the item is not main the width is thinner
                itemWidths[i] = spacerWidth + dotStrokeWidth;
            }
            slotBounds[i] = new RectF(0, 0, itemWidths[i], dotLength);
        }
        maxItemWidth = max;
        contentHeight = Math.max(Math.max(height, iconH), dotLength);

        // Clamps a stale selection after the list shrinks (an empty list gives 0), then jumps
        // without animation so the scroll matches the new widths.
        if (selectedIndex >= values.length) selectedIndex = Math.max(0, values.length - 1);
        jumpToIndex(selectedIndex);
    }

    /**
     * Only the fling scroller's completion settles. scrollToIndex also uses the fling scroller, so
     * tap scrolls end with a settle and a listener notification as well.
     */
    private void onScrollFinished(OverScroller scroller) {
        if (scroller == flingScroller) {
            // We flung and finished scrolling, settle to a selected item.
            settle();
        }
    }

    /**
     * notifyListener reads the same scroll position that snapToNearest just chose from, so the
     * listener gets the item the snap animation is heading for.
     */
    private void settle() {
        snapToNearest();
        dragging = false;
        notifyListener();
    }

    /**
     * Uses the OverScroller's default duration.
     */
    private void scrollToIndex(int index) {
        OverScroller scroller = flingScroller;
        int dx = offsetOf(index) - getScrollX();

        lastScrollX = Integer.MIN_VALUE;
        scroller.startScroll(getScrollX(), 0, dx, 0);
        invalidate();
    }

    private void setTextSize(float textSize) {
        // Acts only on a change. Besides remeasuring, nothing else happens here; the item widths
        // are recomputed only by recomputeLayout.
        if (textSize != textPaint.getTextSize()) {
            textPaint.setTextSize(textSize);
            requestLayout();
            invalidate();
        }
    }

    public boolean getIsScrolling(){
        return scrolling;
    }

    // Scrolls to the given index
    private void jumpToIndex(int index) {
        // Moves instantly through scrollTo, bypassing both scrollers and the overscroll handling.
        scrollTo(offsetOf(index), 0);
    }

    // Returns the offset used to scroll to a given index
    private int offsetOf(int index) {
        if (index == 0) return 0;
        // Item 0 is centered at scroll 0, so item n's center lies at half of item 0, plus every
        // whole item in between, plus half of item n. Example: widths 40, 10, 10, 60 give
        // offsetOf(3) = 20 + 20 + 30 = 70.
        return (int) (itemWidths[0] / 2.f + sumWidths(1, index) + itemWidths[index] / 2.f);
    }

    private int getScrollRange() {
        if (values == null || values.length == 0) {
            return 0;
        }
        // The range ends at the center offset of the last item and is clamped to at least 0.
        return Math.max(0, offsetOf(values.length - 1));
    }

    // Returns the sum of the widths of all the items before index
    private float widthBefore(int index) {
        return sumWidths(0, index);
    }

    private float sumWidths(int start, int end) {
        float sum = 0;
        // Start is inclusive and end is exclusive; when end is not greater than start, the sum is
        // 0.
        for (int i = start; i < end; i++) sum += itemWidths[i];
        return sum;
    }

    public void setVisuallyDisabled(boolean visuallyDisabled) {
        // Changes only the drawing. Touch is still handled unless the view is also disabled with
        // setEnabled.
        if (visuallyDisabled != this.visuallyDisabled) {
            this.visuallyDisabled = visuallyDisabled;
            invalidate();
        }
    }

    public void hideAfterDelay(int delay){
        // The Handler is created lazily and bound to the looper of the thread that first calls
        // this. Each call replaces any hide that is still pending.
        if (handler == null) handler = new Handler();
        if (hideRunnable == null) hideRunnable = this::hide;
        cancelHide();
        handler.postDelayed(hideRunnable, delay);
    }

    private void hide(){
        setVisibility(GONE);
    }

    public void cancelHide() {
        // Removes every callback and message posted to this handler; in the code shown, only hide
        // posts go through it.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public void setOnDottedWheelChangeListener(OnDottedWheelChangeListener onDottedWheelChangeListener){
        this.listener = onDottedWheelChangeListener;
    }

    /**
     * Sets the orientation; also used by the ObjectAnimator of setOrientationWithAnimation
     * @param orientation the new value to set
     */
    public void setOrientation(float orientation){
        this.orientation = orientation;
        invalidate();
    }

    /**
     * Sets a new orientation with an animation
     * @param orientation the new orientation
     */
    public void setOrientationWithAnimation(float orientation){
        // Animates from the current orientation to the target over 250 ms with a decelerating
        // curve. The property name "orientation" resolves to setOrientation, so that setter must
        // keep its name.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "orientation", this.orientation, orientation);
        rotation.setInterpolator(interpolator);
        rotation.setDuration(250);
        rotation.start();
    }

    /**
     * Parcels only the selected index, after the superclass state. The Parcel constructor must
     * read fields in the same order that writeToParcel writes them.
     */
    public static class SavedState extends BaseSavedState {
        private int selectedItem;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedItem);
        }

        @Override
        public String toString() {
            return "DottedWheel.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " selItem=" + selectedItem + "}";
        }

        /**
         * Parcelable requires this CREATOR to rebuild instances from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Holds a main value's matching key plus either display text or an icon; the constructors
     * never set both.
     */
    public class Item{

        private CharSequence value;
        private CharSequence text;
        private Integer iconId;
        private Drawable icon;

        public Item(CharSequence value, int iconId, Drawable icon){
            this.value = value;
            this.iconId = iconId;
            this.icon = icon;
        }

        public Item(CharSequence value, CharSequence text){
            this.value = value;
            this.text = text;
            this.iconId = null;
            this.icon = null;
        }

        public Item(CharSequence value){
            this.value = value;
            this.text = null;
            this.iconId = null;
            this.icon = null;
        }
    }

    /** Listeners **/

    public interface OnDottedWheelChangeListener{
        /**
         * onValueSelected is called on every notification, and onValueSelectedWithIcon is called
         * in addition only for items that have an icon.
         */
        void onValueSelected(CharSequence newValue);
        void onValueSelectedWithIcon(CharSequence newValue, int iconId);
    }
}

/*
 * Draws a horizontal strip of page titles on one view and keeps it in step with a ViewPager. The
 * scroll origin is the centre of tab 0, so a scrollX equal to getTabCenterX(i) puts tab i under
 * the fixed centre indicator. Each tab's size and colour are blended by how close the scroll
 * position is to the tab's centre. Touch drags and flings move the strip through two OverScrollers
 * that computeScroll drives, and a finished fling snaps to the nearest tab and selects it in the
 * pager. Pager swipes move the strip through PageChangeListener, except while a finger is on the
 * strip.
 */
package com.bq.camera3.camera.views;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.infinix.bqcamera.R;

/**
 * Camera tabs drawn on a single view, scrolled horizontally and kept in sync
 * with a ViewPager.
 */
public class SlidingTabLayout extends View {

  /**
   * Scratch rectangle that onDraw and drawTab reuse; it is refilled from the canvas before each
   * use.
   */
  private final Rect clipBounds = new Rect();
  private final Rect textBounds = new Rect();
  private final float horizontalPadding;
  private final float indicatorWidth;
  private final float indicatorPaddingTop;
  private final float textSizeRegular;
  private final float textSizeSelected;
  private final ColorStateList textColors;
  private final boolean selectedBold;
  private final boolean allCaps;
  private final Paint indicatorPaint;
  private final TextPaint textPaint;
  /**
   * Runs flings and programmatic scrolls to a tab; when it finishes, updateScroll triggers
   * finishDrag.
   */
  private final OverScroller scroller;
  /**
   * Runs the slower decelerating snap after a drag; updateScroll only reads it while the main
   * scroller is idle.
   */
  private final OverScroller snapScroller;
  private final int touchSlop;
  private final int minFlingVelocity;
  private final int maxFlingVelocity;
  private final int overscrollDistance;
  private boolean externalApp = false;
  private CharSequence[] titles;
  private RectF[] tabBounds;
  private ViewPager viewPager;
  private PageChangeListener pageListener;
  /**
   * Last x applied from a scroller; Integer.MIN_VALUE marks a fresh scroll whose first step should
   * start from the scroller's start x.
   */
  private int lastScrollX;
  private VelocityTracker velocityTracker;
  private boolean dragging;
  private float lastTouchX;
  private Typeface typeface;
  /**
   * Tab under the finger before a drag begins, or -1 for none; it picks the pressed colour and
   * size.
   */
  private int pressedPosition = -1;
  /**
   * True while a finger is on the strip, so onPageScrolled does not fight the touch.
   */
  private boolean touchDown = false;
  /**
   * Last target set by scrollWithOffset, so repeated pager callbacks with the same value skip
   * scrollTo.
   */
  private int targetScrollX = 0;

  public SlidingTabLayout(Context context, AttributeSet attrs,
                          int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    pageListener = new PageChangeListener();
    setHorizontalScrollBarEnabled(false);
    horizontalPadding = getResources().getDimension(R.dimen.tabs_padding_horizontal);
    indicatorWidth = getResources().getDimension(R.dimen.tabs_indicator_width);
    indicatorPaddingTop = getResources().getDimension(R.dimen.tabs_indicator_padding_top);
    textSizeRegular = getResources().getDimension(R.dimen.tabs_text_size_regular);
    textSizeSelected = getResources().getDimension(R.dimen.tabs_text_size_selected);
    textColors = getResources().getColorStateList(R.color.selector_tabs_text, null);
    selectedBold = getResources().getBoolean(R.bool.selected_tab_bold);
    allCaps = getResources().getBoolean(R.bool.tabs_text_all_caps);
    typeface = ResourcesCompat.getFont(getContext(), R.font.theme_font);


    float strokeWidth = getResources().getDimension(R.dimen.tabs_indicator_height);
    indicatorPaint = new Paint();
    indicatorPaint.setAntiAlias(true);
    indicatorPaint.setStrokeWidth(strokeWidth);
    indicatorPaint.setColor(context.getColor(R.color.tabs_indicator));

    textPaint = new TextPaint();
    textPaint.setAntiAlias(true);
    textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.theme_font));

    scroller = new OverScroller(context);
    snapScroller = new OverScroller(context, new DecelerateInterpolator(2.5f));
    final ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    // Flings are capped at a quarter of the system maximum velocity, which keeps them short.
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 4;
    overscrollDistance = configuration.getScaledOverscrollDistance();

    // Starts with the sentinel so the first scroller step is measured from the scroller's own
    // start.
    lastScrollX = Integer.MIN_VALUE;
  }

  public SlidingTabLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlidingTabLayout(Context context) {
    this(context, null);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.getClipBounds(clipBounds);
    float halfWidth = indicatorWidth / 2;
    // The indicator is a fixed-length line at the horizontal centre of the visible area, which
    // moves with the scroll, so it always stays centred.
    canvas.drawLine(
        clipBounds.centerX() - halfWidth,
        clipBounds.top + indicatorPaddingTop,
        clipBounds.centerX() + halfWidth,
        clipBounds.top + indicatorPaddingTop,
        indicatorPaint);
    if (titles != null) {
      // The canvas is already shifted by the scroll, so tab 0 is laid out centred in content
      // coordinates and later tabs follow it edge to edge. For example, with a 400 px view and a
      // 100 px first tab, tab 0 starts at 150.
      float offset = clipBounds.width() / 2 - tabBounds[0].width() / 2;

      for (int i = 0; i < titles.length; i++) {
        final int count = canvas.save();
        if (i != 0) {
          offset += tabBounds[i - 1].width();
        }
        // The translation is saved state, so the offset accumulates separately and each tab is
        // centred vertically in the view.
        canvas.translate(offset,
            clipBounds.height() / 2 - tabBounds[i].height() / 2);
        // The clip is re-read after translating so drawTab sees tab-local bounds; the read after
        // restore gives the next iteration the untranslated height again.
        canvas.getClipBounds(clipBounds);
        drawTab(canvas, i);
        canvas.restoreToCount(count);
        canvas.getClipBounds(clipBounds);
      }
    }
  }

  private void drawTab(Canvas canvas, int i) {
    // Clipping to the tab's own rectangle keeps the text from spilling into neighbouring tabs.
    canvas.clipRect(tabBounds[i]);
    String string = titles[i].toString();
    if (allCaps) {
      string = string.toUpperCase();
    }
    textPaint.setTextSize(getTextSize(i));
    textPaint.setLetterSpacing(0.05F);
    textPaint.getTextBounds(string, 0, string.length(), textBounds);
    textPaint.setColor(getTextColor(i));


    // Reads the pager's current item, so a pager must be attached whenever titles exist.
    if (selectedBold && viewPager.getCurrentItem() == i) {
      textPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
    } else {
      textPaint.setTypeface(typeface);
    }

    canvas.getClipBounds(clipBounds);
    // The text is centred horizontally within the tab's clip. The baseline is moved down by half
    // of (ascent + descent), and since ascent is negative this centres the glyphs vertically.
    canvas.drawText(string, clipBounds.exactCenterX() - textBounds.width() / 2,
        clipBounds.height() / 2
            - (textPaint.descent() + textPaint.ascent()) / 2f,
        textPaint);
  }

  public void setViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;
    if (this.viewPager != null) {
      // Registers before populating so later pager page changes reach the strip; detachViewPager
      // removes the same listener.
      this.viewPager.addOnPageChangeListener(pageListener);
      this.populateTabs();
    }
  }

  public void detachViewPager() {
    if (viewPager != null) {
      viewPager.removeOnPageChangeListener(pageListener);
      viewPager = null;
    }
  }

  public void refresh() {
    populateTabs();
  }

  private void populateTabs() {
    final PagerAdapter adapter = viewPager.getAdapter();
    titles = new CharSequence[adapter.getCount()];
    tabBounds = new RectF[adapter.getCount()];
    // Tabs are measured at the selected (larger) text size, so a tab never grows too small when
    // its text is blended up to that size.
    textPaint.setTextSize(textSizeSelected);
    textPaint.setLetterSpacing(0.05F);

    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    // Every tab shares one height, the font's ascent plus descent at the selected size.
    int textHeight = (int) (Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));


    for (int position = 0; position < adapter.getCount(); position++) {
      String text = adapter.getPageTitle(position).toString();
      titles[position] = text;
      Rect bounds = new Rect();
      textPaint.getTextBounds(text, 0, text.length(), bounds);
      // Width is the measured text plus horizontal padding on both sides.
      tabBounds[position] = new RectF(0, 0, bounds.width() + horizontalPadding * 2, textHeight);
    }

    invalidate();
    // The scroll resets to tab 0, and then the scroller animates to the pager's current item.
    setScrollX(0);
    scrollToTab(viewPager.getCurrentItem());
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!isEnabled()) {
      return false;
    }
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(ev);

    final int action = ev.getActionMasked();

    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        touchDown = true;
        // A touch stops any running scroll. If one was running, the earlier drag state is kept and
        // no pressed tab is recorded; only when both scrollers are idle is dragging cleared.
        if (!snapScroller.isFinished()) {
          snapScroller.forceFinished(true);
        } else if (!scroller.isFinished()) {
          scroller.forceFinished(true);
        } else {
          dragging = false;
        }
        lastTouchX = ev.getX();
        if (!dragging) {
          pressedPosition = indexAtPosition(ev.getX());
        }
        invalidate();
        break;
      }

      case MotionEvent.ACTION_MOVE:
        touchDown = true;
        final float x = ev.getX();
        int dx = (int) (lastTouchX - x);
        // A drag starts only when horizontal movement passes the touch slop and there are tabs;
        // after that, every move scrolls.
        if (dragging || (Math.abs(dx) > touchSlop && titles != null
            && titles.length > 0)) {
          if (!dragging) {
            pressedPosition = -1;
            dragging = true;
            // The parent is stopped from stealing the gesture. The first drag step is zeroed so
            // the strip does not jump by the slop distance.
            getParent().requestDisallowInterceptTouchEvent(true);
            dx = 0;
          }
          int scrollRange = getScrollRange();
          // overScrollBy clamps to [0, scrollRange] plus the overscroll margin and calls
          // onOverScrolled; a true result means it clamped, so past velocity is dropped.
          if (overScrollBy(dx, 0, getScrollX(), 0, scrollRange, 0,
              overscrollDistance, 0, true)) {
            velocityTracker.clear();
          }
          lastTouchX = x;
          invalidate();
        }
        break;

      case MotionEvent.ACTION_UP: {
        touchDown = false;
        final VelocityTracker velocityTracker = this.velocityTracker;
        // Velocity is in pixels per second, capped at maxFlingVelocity.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        // Decide whether fling() or snap-scroll.
        final int initialVelocity = (int) velocityTracker
            .getXVelocity();
        // Only a real drag that is faster than the minimum flings; a slow drag snaps and a tap
        // selects.
        if (dragging && Math.abs(initialVelocity) > minFlingVelocity) {
          fling(initialVelocity);
        } else {
          if (titles != null) {
            float tapX = ev.getX();
            // A tap selects the tab under the finger and scrolls it to the centre.
            if (!dragging) {
              final int index = indexAtPosition(tapX);
              selectTab(index);
              scrollToTab(index);
            } else if (dragging) {
              finishDrag();
            }
          }
        }

        // The tracker is released on up and a new one is obtained on the next event.
        this.velocityTracker.recycle();
        this.velocityTracker = null;
      }
      // Falls through to also clear the pressed state.
      case MotionEvent.ACTION_CANCEL:
        touchDown = false;
        pressedPosition = -1;
        invalidate();
        break;
      default:
        break;

    }
    return true;
  }

  private void finishDrag() {
    // The snap animation starts from the current scroll, and the tab selected is the one under
    // that same position.
    snapToNearestTab();
    dragging = false;
    selectTab(getTabIndexAt(getScrollX()));
  }

  private void selectTab(int index) {
    // setCurrentItem is skipped when the tab is already current, so it does not trigger a needless
    // pager change.
    if (viewPager.getCurrentItem() != index) {
      viewPager.setCurrentItem(index);
    }
  }

  private void snapToNearestTab() {
    final int x = getScrollX();
    int tabIndexAt = getTabIndexAt(x);
    if (tabIndexAt < 0) tabIndexAt = 0;
    else if (tabIndexAt > titles.length) tabIndexAt = titles.length;
    // Targets the centre of the tab under the current scroll, so an 800 ms snap eases the strip
    // onto it.
    final int targetScrollX = getTabCenterX(tabIndexAt);

    int amountUntilNextSnapTarget = targetScrollX - x;
    lastScrollX = Integer.MIN_VALUE;
    snapScroller.startScroll(x, 0, amountUntilNextSnapTarget, 0, 800);
    invalidate();
  }

  private int getScrollRange() {
    if (titles != null && titles.length != 0) {
      // The scroll range ends with the last tab centred.
      return Math.max(0,
          getTabCenterX(titles.length - 1));
    } else {
      return 0;
    }
  }

  private void scrollToTab(int tabIndex) {
    // The distance is relative, so scrolling to the tab already centred gives 0.
    int amountUntilNextSnapTarget = getTabCenterX(tabIndex)
        - getScrollX();
    lastScrollX = Integer.MIN_VALUE;
    scroller.startScroll(getScrollX(), 0, amountUntilNextSnapTarget, 0);
    invalidate();
  }

  private int indexAtPosition(float position) {
    int scrollX = getScrollX();
    float width = getMeasuredWidth() / 2;
    // Converts a view x into scroll coordinates. For example, with a 400 px view, scrollX 0 and a
    // tap at 300, 0 - 200 + 300 gives 100 after truncation.
    return getTabIndexAt((int) (scrollX - width + 0.5F + position));
  }

  private int getTabIndexAt(int position) {
    // The walk starts at tab 0's left edge and adds widths to get each right edge. With widths
    // 100, 80 and 120 the edges are 50, 130 and 250, so 100 gives tab 1, anything up to 50
    // (including negatives) gives tab 0, and 300 gives tab 2.
    float offset = 0 - tabBounds[0].width() / 2;
    for (int i = 0; i < tabBounds.length; i++) {
      float tabWidth = tabBounds[i].width();
      offset += tabWidth;
      if (offset >= position || (i == tabBounds.length - 1 && position > offset)) {
        return i;
      }
    }
    return 0;
  }

  private int getTabCenterX(int tabIndex) {
    if (tabIndex == 0) return 0;
    // Half of tab 0, then the full middle tabs, then half of the target. With widths 100, 80 and
    // 120, tab 1 is at 50+40=90 and tab 2 is at 50+80+60=190.
    return (int) (tabBounds[0].width() / 2 + sumTabWidths(1, tabIndex) + tabBounds[tabIndex].width() / 2);
  }

  private float getTabStart(int index) {
    return sumTabWidths(0, index);
  }

  private float sumTabWidths(int i, int index) {
    float width = 0;
    while (i < index) {
      width += tabBounds[i].width();
      i++;
    }
    return width;
  }

  private boolean isTabCentered(int position) {
    return getScrollX() == getTabCenterX(position);
  }

  private void fling(int velocityX) {
    int right = (int) getTabStart(titles.length - 1);
    lastScrollX = Integer.MIN_VALUE;
    // Velocity is negated because a finger moving right lowers scrollX. The fling runs between 0
    // and the last tab's start offset, with up to half the view width of overscroll.
    scroller.fling(getScrollX(), getScrollY(), -velocityX, 0, 0, right, 0, 0, getWidth() / 2, 0);
    invalidate();
  }

  @Override
  protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                boolean clampedY) {
    // Applies the scroll directly. If a fling hits an edge, it springs back into the valid range.
    super.scrollTo(scrollX, scrollY);
    if (!scroller.isFinished()) {
      if (clampedX) {
        scroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
      }
    }
  }

  @Override
  public void computeScroll() {
    updateScroll();
  }

  private void updateScroll() {
    OverScroller scroller = this.scroller;
    // The main scroller takes priority; the snap scroller is stepped only once the main one is
    // idle.
    boolean keepGoing = !scroller.isFinished();
    if (!keepGoing) {
      scroller = this.snapScroller;
      keepGoing = !scroller.isFinished();
    }

    if (keepGoing && scroller.computeScrollOffset()) {
      final int x = scroller.getCurrX();
      // On the first step after a new scroll, the delta is measured from the scroller's start, not
      // from a stale position.
      if (lastScrollX == Integer.MIN_VALUE) {
        lastScrollX = scroller.getStartX();
      }

      // The scroll moves by the change since the last step, clamped with the same range and
      // overscroll as dragging.
      overScrollBy(x - lastScrollX, 0, lastScrollX, getScrollY(),
          getScrollRange(), 0, overscrollDistance, 0, false);

      lastScrollX = x;
      if (scroller.isFinished()) {
        // Only the end of the main scroller snaps and selects. The end of a snap does nothing
        // more, so the snap does not re-trigger itself.
        onScrollFinished(scroller);
      }
      // Asks for another frame so computeScroll keeps stepping the scroller.
      postInvalidate();
    }
  }

  private void onScrollFinished(OverScroller scroller) {
    if (scroller == this.scroller) {
      finishDrag();
    }
  }

  private void scrollWithOffset(int position, int offset) {
    // The strip follows the pager as the tab centre plus a fraction of that tab's width, limited
    // by the neighbouring centres. With widths 100, 80 and 120, position 1 and posOffset 0.5 give
    // 90+40=130, within [0, 190].
    int target = getTabCenterX(position) + offset;

    int previousTabCenter = 0;
    int nextTabCenter = getTabCenterX(titles.length - 1);
    if (position > 0 && position < titles.length - 1) {
      previousTabCenter = getTabCenterX(position - 1);
      nextTabCenter = getTabCenterX(position + 1);
    } else if (position == 0) {
      nextTabCenter = getTabCenterX(Math.min(position + 1, titles.length - 1));
    } else if (position == titles.length - 1) {
      previousTabCenter = getTabCenterX(position - 1);
      nextTabCenter = getTabCenterX(titles.length - 1);
    }
    if (target < previousTabCenter) {
      target = previousTabCenter;
    } else if (target > nextTabCenter) {
      target = nextTabCenter;
    }
    // scrollTo runs only when the target changes.
    if (target != targetScrollX) {
      targetScrollX = target;
      scrollTo(targetScrollX, 0);
    }
  }

  private int getTextColor(int i) {
    int x = getScrollX();
    int defaultColor = textColors.getDefaultColor();
    // When set, every tab uses the disabled-state colour with no blending.
    if (externalApp) {
      return textColors.getColorForState(new int[]{-android.R.attr.state_enabled},
          defaultColor);
    }
    int width = (int) tabBounds[i].width();
    int tabRangeStart = getTabCenterX(i) - width / 2;
    int tabRangeEnd = getTabCenterX(i) + width / 2;
    // The blend applies only while the scroll is strictly inside the tab's width around its
    // centre; otherwise the tab gets the pressed colour or the default.
    if (x > tabRangeStart && x < tabRangeEnd) {
      defaultColor = evaluateColor(x, i);
    } else if (i == pressedPosition) {
      defaultColor = textColors.getColorForState(new int[]{android.R.attr.state_pressed}, defaultColor);
    }
    return defaultColor;
  }

  private int evaluateColor(int x, int i) {
    float fraction = getFraction(x, i);
    int startColor;
    int endColor;
    // A pressed tab blends from pressed to pressed-and-selected; any other tab blends from default
    // to selected.
    if (pressedPosition == i) {
      startColor = textColors.getColorForState(new int[]{android.R.attr.state_pressed}, textColors.getDefaultColor());
      endColor = textColors.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, startColor);
    } else {
      startColor = textColors.getDefaultColor();
      endColor = textColors.getColorForState(new int[]{android.R.attr.state_selected}, startColor);
    }
    ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    return (int) colorEvaluator.evaluate(fraction, startColor, endColor);
  }

  private float getTextSize(int i) {
    int x = getScrollX();
    float size = textSizeRegular;
    int width = (int) tabBounds[i].width();
    int tabRangeStart = getTabCenterX(i) - width / 2;
    int tabRangeEnd = getTabCenterX(i) + width / 2;
    if (x > tabRangeStart && x < tabRangeEnd) {
      size = evaluateTextSize(x, i);
    } else if (i == pressedPosition) {
      size = textSizeSelected;
    }
    return size;
  }

  private float evaluateTextSize(int x, int i) {
    float fraction = getFraction(x, i);
    FloatEvaluator evaluator = new FloatEvaluator();
    return evaluator.evaluate(fraction, textSizeRegular, textSizeSelected);
  }

  /**
   * Gives 0 at either edge and 1 at the centre, linearly. With a width of 80 and a centre of 90,
   * x=70 gives (70-50)/40=0.5, and x=110 gives 1-20/40=0.5.
   */
  private float getFraction(int x, int i) {
    int center = getTabCenterX(i);
    if (x < center) {
      float center2 = center - tabBounds[i].width() / 2;
      return (x - center2) / (center - center2);
    } else if (x > center) {
      return 1 - ((x - center) / (tabBounds[i].width() / 2));
    }
    return 1;
  }

  public void setIsExternalApp(boolean externalApp) {
    this.externalApp = externalApp;
  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
      // Ignored while a finger is on the strip or when pos has no tab.
      if (!touchDown && titles.length != 0 && pos >= 0 &&
          pos < titles.length) {
        int offset = (int) (posOffset * tabBounds[pos].width());
        scrollWithOffset(pos, offset);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
      // A selection that is already centred does not restart the scroll.
      if (!isTabCentered(position)) {
        scrollToTab(position);
      }
    }
  }
}

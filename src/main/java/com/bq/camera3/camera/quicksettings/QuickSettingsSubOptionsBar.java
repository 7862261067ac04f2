package com.bq.camera3.camera.quicksettings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bq.camera3.camera.rotation.RotationUtil;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one main option at the left edge and the sub options from the right edge inward. Child
 * 0 is always taken to be the main option, and every later child is a sub option.
 */
public class QuickSettingsSubOptionsBar extends ViewGroup {
  private final int mainOptionMargin;
  private final int mainOptionSize;
  private final int subOptionSize;

  private boolean interactive = true;
  private int rotation;

  public QuickSettingsSubOptionsBar(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public QuickSettingsSubOptionsBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickSettingsSubOptionsBar,
      defStyleAttr, 0);

    // Attributes are read by index (0 margin, 1 main size, 2 sub size), so they must follow the
    // order of the StyleableAttrs.QuickSettingsSubOptionsBar array.
    mainOptionMargin = (int) a.getDimension(0, 0);
    mainOptionSize = (int) a.getDimension(1, 10);
    subOptionSize = (int) a.getDimension(2, 10);

    a.recycle();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // By default, this view is disabled
    setEnabled(false);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // An empty bar keeps the size from super.onMeasure, and no child is measured.
    if (getChildCount() == 0) {
      return;
    }

    // Measure the main option
    getChildAt(0).measure(getChildMeasureSpec(widthMeasureSpec,
                                              getPaddingLeft() + getPaddingRight(),
                                              mainOptionSize),
                          getChildMeasureSpec(heightMeasureSpec,
                                              getPaddingTop() + getPaddingBottom(),
                                              mainOptionSize));
    // Measure the sub options
    for (int i = 1; i < getChildCount(); i++) {
      View child = getChildAt(i);

      if (child.getVisibility() != GONE) {
        // Measure the child
        child.measure(getChildMeasureSpec(widthMeasureSpec,
                                          getPaddingLeft() + getPaddingRight(),
                                          subOptionSize),
                      getChildMeasureSpec(heightMeasureSpec,
                                          getPaddingTop() + getPaddingBottom(),
                                          subOptionSize));
      }
    }

    // Set the measured dimension for this ViewGroup
    setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (getChildCount() == 0) {
      return;
    }

    final int height = getMeasuredHeight();
    final int width = getMeasuredWidth();

    // Layout the main option
    View mainOption = getChildAt(0);
    int left = getPaddingLeft();
    // Centres the child vertically. For example, a height of 100 with a child height of 40 gives
    // top = 30.
    int top = height / 2 - mainOption.getMeasuredHeight() / 2;
    // The right edge uses mainOptionSize rather than the measured width, so the main option always
    // takes up its configured width.
    mainOption.layout(left,
                      top,
                      left + mainOptionSize,
                      top + mainOption.getMeasuredHeight());

    // Calculate the margin between the options once the main option is draw
    int sumMargins = width - getPaddingLeft() - getPaddingRight() - mainOptionMargin - mainOptionSize;
    // The spare width is always split into quarters, whatever the number of children. For example,
    // width 1000, padding 0, margin 40 and size 120 give sumMargins 840 and a step of 210. More
    // than four sub options can overlap the main option.
    int margin = sumMargins / 4;
    int marginCount = 0;

    // Layout the sub options
    int nextRight = width - getPaddingRight();
    // Walks from the last child to child 1. Each step shifts one more margin to the left, counted
    // from the right padding edge.
    for (int i = getChildCount() - 1; i >= 1; i--, marginCount++) {
      View child = getChildAt(i);
      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();
      // Each child is only offset by marginCount * margin, and the widths of earlier children are
      // not added, so the spacing is a fixed pitch from the right edge.
      int childLeft = nextRight - childWidth - marginCount * margin;
      int childTop = height / 2 - childHeight / 2;
      child.layout(childLeft,
                   childTop,
                   childLeft + childWidth,
                   childTop + childHeight);
    }
  }

  /**
   * Every call replaces all children. The new icons take the stored rotation so that they match
   * the current orientation.
   */
  public void showOptions(int mainOptionIconRes,
                          final MainOptionListener mainOptionVoidListener,
                          List<Pair<Integer, SubOptionListener>> subOptionsIconsAndListeners,
                          int iconSelected) {
    // Clear the options bar
    removeAllViews();

    // Add the main option
    ImageView mainOption = new ImageView(getContext());
    mainOption.setImageResource(mainOptionIconRes);
    mainOption.setOnClickListener(clickedView -> handleMainOptionClick(mainOptionVoidListener, clickedView));
    mainOption.setRotation(rotation);
    addView(mainOption);

    // Add the sub options
    for (int i = 0; i < subOptionsIconsAndListeners.size(); i++) {
      final ImageView subOption = new ImageView(getContext());
      Pair<Integer, SubOptionListener> iconAndListener = subOptionsIconsAndListeners.get(i);
      subOption.setImageResource(iconAndListener.first);

      // If the icon is the selected one, mark it
      if (iconSelected == iconAndListener.first) {
        subOption.setColorFilter(getResources().getColor(R.color.primary_color, null),
                                 PorterDuff.Mode.MULTIPLY);
      }

      subOption.setOnClickListener(clickedView -> handleSubOptionClick(iconAndListener, clickedView));
      subOption.setRotation(rotation);

      addView(subOption);
    }
  }

  private void handleMainOptionClick(final MainOptionListener listener, final View clickedView) {
    if (isEnabled()) {
      listener.onMainOptionClicked();
    }
  }

  private void handleSubOptionClick(final Pair<Integer, SubOptionListener> iconAndListener,
                          final View clickedView) {
    // Sub option clicks also need the option to be clickable, which it is not while a fade is
    // running. Main option clicks only check isEnabled().
    if (isEnabled() && clickedView.isClickable()) {
      iconAndListener.second.onSubOptionClicked();
    }
  }

  /**
   * Fades in the options of the quick setting sub options bar
   *
   * @param avoidMainOption If should avoid the main option in the animation
   */
  public void animateSubOptionsIn(final boolean avoidMainOption) {
    // Returns when there is no sub option to fade, even if avoidMainOption is false.
    if (getChildCount() <= 1) {
      return;
    }

    // Create a list with all the animations for fade in each sub option
    List<Animator> fadeInAnimations = new ArrayList<>();
    for (int i = avoidMainOption ? 1 : 0; i < getChildCount(); i++) {
      View quickSettingButton = getChildAt(i);
      quickSettingButton.setAlpha(0);
      // A hardware layer is kept only for the fade and is released in onAnimationEnd. The same
      // index range is used there so that each layer set here is cleared.
      quickSettingButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      fadeInAnimations.add(ObjectAnimator.ofFloat(quickSettingButton, View.ALPHA, 1));
    }

    // Create an AnimatorSet with all these button fade in objectAnimators
    AnimatorSet fadeAllInAnimation = new AnimatorSet();
    fadeAllInAnimation.playTogether(fadeInAnimations);
    fadeAllInAnimation.setDuration(280);

    fadeAllInAnimation.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Clicks are blocked from the start of the fade until its end.
        setClickable(false);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        enableClicks();

        // Restore layer type
        for (int i = avoidMainOption ? 1 : 0; i < getChildCount(); i++) {
          getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
        }
      }
    });

    // The bar is made visible before start() so that the first alpha frame, 0, is drawn rather
    // than skipped.
    setVisibility(VISIBLE);
    fadeAllInAnimation.start();
  }

  public void animateSubOptionsOut(final View quickSettingsButtonAnchor,
                                   final AnimatorListenerAdapter listener) {
    // The move of child 0 and the fades are separate animations. Clicks are turned back on only
    // when the 150 ms fade ends, while the 180 ms move may still be running.
    if (getChildCount() <= 0) {
      return;
    }

    // Disable clicks
    setClickable(false);

    // Get the child that will be used as the main quick setting button
    View mainQuickSettingsButton = getChildAt(0);

    // Create a list with all the animations for fade it out sub options QuickSettingsButtons
    List<Animator> fadeInAnimations = new ArrayList<>();
    for (int i = 0; i < getChildCount(); i++) {
      // Every child except child 0 fades to 0. Child 0 slides to the anchor's left position.
      if (getChildAt(i) != mainQuickSettingsButton) {
        fadeInAnimations.add(ObjectAnimator.ofFloat(getChildAt(i), View.ALPHA, 0));
      }
    }

    // Create an AnimatorSet with all these animators
    AnimatorSet fadeAllAnimation = new AnimatorSet();
    fadeAllAnimation.playTogether(fadeInAnimations);
    // The caller's listener gets the start and end of the fade set, not of the move.
    fadeAllAnimation.setDuration(150);

    fadeAllAnimation.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        if (listener != null) {
          listener.onAnimationStart(animation);
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        enableClicks();

        if (listener != null) {
          listener.onAnimationEnd(animation);
        }
      }
    });

    // Create the enabled QuickSetting move animation
    ObjectAnimator translateEnabledQuickSettingButtonAnimation =
      ObjectAnimator.ofFloat(mainQuickSettingsButton,
                             View.X,
                             quickSettingsButtonAnchor.getLeft());
    translateEnabledQuickSettingButtonAnimation.setDuration(180);
    translateEnabledQuickSettingButtonAnimation.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        setClickable(false);
      }
    });

    // Start animation
    translateEnabledQuickSettingButtonAnimation.start();
    fadeAllAnimation.start();
  }

  private void enableClicks() {
    // Make the buttons clickable again
    setClickable(true);
  }

  public void setIconRotation(int rotation) {
    this.rotation = rotation;
    for (int i = 0; i < getChildCount(); i++) {
      RotationUtil.rotateView(getChildAt(i), rotation);
    }
  }

  /**
   * This only passes the flag to the current children. The ViewGroup's own clickable state is
   * never set, and isClickable() on the bar is not changed by it.
   */
  @Override
  public void setClickable(boolean clickable) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setClickable(clickable);
    }
  }

  // Methods implemented to increase animations' performance and speed
  @Override
  public boolean hasOverlappingRendering() {
    // Reporting no overlapping rendering lets alpha changes skip an offscreen buffer.
    return false;
  }

  public interface MainOptionListener {
    void onMainOptionClicked();
  }

  public interface SubOptionListener {
    void onSubOptionClicked();
  }
}

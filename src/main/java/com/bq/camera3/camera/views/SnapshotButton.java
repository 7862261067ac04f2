/*
 * Draws a round shutter button as a background disc with an inner circle on top, and any image
 * from the superclass above both. The size must be square: onSizeChanged derives the inner radius
 * from it and rejects non-square sizes. playSnapAnimation shrinks and regrows the inner circle
 * through its radius property.
 */
package com.bq.camera3.camera.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.infinix.bqcamera.R;

/**
 * Custom view to draw the snapshot button and play its snap animation.
 */
public class SnapshotButton extends AppCompatImageView {

  private static final Interpolator interpolator = new FastOutSlowInInterpolator();
  private final Rect clipBounds = new Rect();
  private final int innerCircleColor;
  private final int backgroundColor;
  private final float borderSize;
  private final Paint innerPaint;
  private final Paint backgroundPaint;
  private AnimatorSet animatorSet;
  private boolean ovalStyle;
  private boolean animating;
  private float baseRadius;
  private float innerCircleCurrentRadius;
  private float pressedRadius;

  public SnapshotButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    final TypedArray typedArray = context.obtainStyledAttributes(attrs,
        R.styleable.SnapshotButton, defStyleAttr, 0);
    // The inner and background colours come from the styleable at indices 1 and 0, with colour
    // resources as defaults.
    innerCircleColor =
        typedArray.getColor(1,
            context.getColor(R.color.snapshot_button_inner_circle));

    backgroundColor = typedArray.getColor(0,
        context.getColor(R.color.snapshot_button_background));

    ovalStyle = getResources().getBoolean(R.bool.snapshot_button_oval);

    // Border size is truncated to whole pixels.
    borderSize = (int) getResources().getDimension(R.dimen.snapshot_button_border_size);

    innerPaint = new Paint();
    innerPaint.setAntiAlias(true);
    innerPaint.setColor(innerCircleColor);
    // In oval style the inner circle is drawn as a ring of the configured stroke width, not a
    // filled disc.
    if (ovalStyle) {
      innerPaint.setStyle(Paint.Style.STROKE);
      innerPaint.setStrokeWidth(getResources().getDimension(R.dimen.snapshot_button_inner_oval_stroke_size));
    } else {
      innerPaint.setStyle(Paint.Style.FILL);
    }

    backgroundPaint = new Paint();
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setColor(backgroundColor);


    typedArray.recycle();

    setSoundEffectsEnabled(false);
  }

  public SnapshotButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SnapshotButton(Context context) {
    this(context, null, 0);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.getClipBounds(clipBounds);
    // The background disc fills the whole width, and the inner circle is then drawn at its
    // animated radius.
    canvas.drawCircle(clipBounds.centerX(), clipBounds.centerY(), getMeasuredWidth() / 2, backgroundPaint);

    canvas.drawCircle(clipBounds.centerX(), clipBounds.centerY(), innerCircleCurrentRadius, innerPaint);

    super.onDraw(canvas);
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldw, int oldh) {
    super.onSizeChanged(width, height, oldw, oldh);
    // Throws on any non-square size, because the radii assume a circle that fits both sides.
    if (width != height) {
      throw new IllegalArgumentException("Width and height must be equal");
    }
    int size = width;
    // For example, a 90 px button gives a 30 px base radius and shrinks to 21 px when pressed.
    int inner = size / 3;

    baseRadius = inner;
    innerCircleCurrentRadius = baseRadius;
    pressedRadius = 0.7f * baseRadius;
  }

  public float getInnerCircleCurrentRadius() {
    return innerCircleCurrentRadius;
  }

  public void setInnerCircleCurrentRadius(float innerCircleCurrentRadius) {
    this.innerCircleCurrentRadius = innerCircleCurrentRadius;
    invalidate();
  }

  public void playSnapAnimation() {
    // A second call while the animation runs is ignored.
    if (!animating) {
      if (animatorSet != null && animatorSet.isRunning()) {
        animatorSet.end();
      }
      // ObjectAnimator drives the radius through setInnerCircleCurrentRadius, which redraws on
      // each frame.
      ObjectAnimator animDown = ObjectAnimator.ofFloat(this, "innerCircleCurrentRadius", baseRadius,
          pressedRadius);
      animDown.setInterpolator(interpolator);

      ObjectAnimator animUp =
          ObjectAnimator.ofFloat(this, "innerCircleCurrentRadius", pressedRadius, baseRadius);

      animUp.setInterpolator(interpolator);

      animatorSet = new AnimatorSet();
      animatorSet.playSequentially(animDown, animUp);
      // The duration applies to each of the two steps, so the press-and-release lasts 300 ms.
      animatorSet.setDuration(150);
      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          animating = true;
          // The button disables itself when the animation starts; animating is cleared at the end.
          SnapshotButton.this.setEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          animating = false;

        }
      });
      animatorSet.start();
    }
  }


}

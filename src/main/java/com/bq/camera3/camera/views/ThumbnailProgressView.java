/*
 * Shows progress as a pulsing filled circle drawn beneath the image content. startAnimation grows
 * the circle's diameter from 0 to the maximum size and back, repeating until stopAnimation cancels
 * it.
 */
package com.bq.camera3.camera.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.infinix.bqcamera.R;

public class ThumbnailProgressView extends AppCompatImageView {

  private final Paint paint;
  private float currentProgressSize;
  private float maxProgressSize;
  private ObjectAnimator progressAnimator;

  public ThumbnailProgressView(Context context) {
    this(context, null);
  }

  public ThumbnailProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ThumbnailProgressView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, R.styleable.ThumbnailProgressView, defStyle, 0);
    int mainColor = typedArray.getColor(0,
        context.getColor(android.R.color.white));

    // The maximum diameter comes from styleable index 1, with a pixel dimension resource as the
    // default; index 0 gives the colour, with white as the default.
    maxProgressSize =
        typedArray.getDimension(1, context.getResources()
            .getDimensionPixelSize(R.dimen.thumbnail_icon_progress_size));


    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(mainColor);

    typedArray.recycle();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // currentProgressSize is a diameter, so it is halved for the radius. The circle is drawn
    // before super.onDraw, so the image appears on top.
    canvas.drawCircle(getWidth() / 2, getHeight() / 2, currentProgressSize / 2, paint);
    super.onDraw(canvas);
  }

  public void startAnimation() {
    // Any running pulse is cancelled first, so only one animator drives the size.
    stopAnimation();
    // The property name maps to setCurrentProgressSize, which invalidates on each frame.
    progressAnimator = ObjectAnimator.ofFloat(this, "currentProgressSize",
        0, maxProgressSize);
    // Each growth or shrink lasts 900 ms and reverses forever until it is cancelled.
    progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
    progressAnimator.setRepeatMode(ValueAnimator.REVERSE);
    progressAnimator.setDuration(900);
    progressAnimator.start();
  }

  public void stopAnimation() {
    if (progressAnimator != null && progressAnimator.isRunning()) {
      progressAnimator.cancel();
    }
  }

  public float getCurrentProgressSize() {
    return currentProgressSize;
  }

  public void setCurrentProgressSize(float currentProgressSize) {
    this.currentProgressSize = currentProgressSize;
    invalidate();
  }
}

package com.bq.camera3.camera.views;

import timber.log.Timber;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.infinix.bqcamera.R;

/**
 * Loading dots animation view. With five dots they are laid out as a logo, otherwise as a straight line.
 */
public class LoadingDotsViews extends FrameLayout {

    /** Default color for the style */
    private static final int DOT_COLOR_DEFAULT = Color.WHITE;

    /** Default dots radius for the style */
    private static final int DOT_RADIUS_DEFAULT = 20;

    /** Default dots count for the style */
    private static final int DOT_COUNT_DEFAULT = 5;

    /** Radius of each dot */
    protected int dotRadius;

    /** Color of each dot */
    protected int dotColor;

    /** Animator for such animation */
    protected AnimatorSet[] dotAnimators;

    /** The list of dots */
    protected DotIndicatorView[] dots;

    /** Number of dots */
    protected int dotCount;

    /** Interpolator to be used */
    private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /** Whether or not the animation is currently stopped. */
    protected boolean stopped = true;

    /** Duration of the elements animation. */
    private static final int DURATION_TIME = 300;

    public LoadingDotsViews(Context context) {
        this(context, null);
    }

    public LoadingDotsViews(Context context, AttributeSet attrs) {
        // -1 is passed as defStyleAttr, so no theme default style is applied.
        this(context, attrs, -1);
    }

    public LoadingDotsViews(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        dotColor = DOT_COLOR_DEFAULT;
        dotRadius = DOT_RADIUS_DEFAULT;
        // Without attributes the view falls back to a line of three dots
        dotCount = 3;

        if (attrs != null) {
            Resources resources = getResources();

            // Load the styled attributes and set their properties
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LoadingDotsViews);
            final int defaultRadius = resources.getDimensionPixelSize(R.dimen.loading_dots_views_radius_default);

            try {
                // The indices are the attribute positions within the LoadingDotsViews styleable.
                // Reordering that declaration changes which value is read.
                dotRadius = attributes.getDimensionPixelSize(2, defaultRadius);
                dotCount = attributes.getInt(1, DOT_COUNT_DEFAULT);
                dotColor = attributes.getColor(0, DOT_COLOR_DEFAULT);
            }
            finally {
                attributes.recycle();
            }
        }

        if (dotCount != 5) {
            Timber.w("Creating a regular line of dots instead of the logo, as there's %d dots defined", dotCount);
        }

        // Check dots count
        if (dotCount < 1 || dotCount > 10) {
            throw new IllegalArgumentException("The number of dot should be between [1, 10]");
        }

        // Initialize the dots
        initDots();
    }

    /**
     * Overriding interception method to avoid the touch management on all views up to this one
     *
     * @param event  the motion event being dispatched down the hierarchy.
     * @return {@code true} this view (and its ancestors) must have
     * its onTouchEvent method called with the motion event.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        Timber.w("onInterceptTouchEvent on loading screen -> discard");
        // Always intercepts, so child views never receive touches, whether or not the animation
        // runs.
        return true;
    }

    /**
     * Overriding too the event propagation and consuming it while the animation runs
     *
     * @param event  The touch screen event being processed.
     * @return boolean Return {@code true}  if the event was handled, {@code false} otherwise.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches are consumed only while animating. Once stopped, they pass on to views below.
        if (!stopped) {
            Timber.w("onTouchEvent on loading screen -> discard");
            return true;
        }

        return false;
    }

    /**
     * This method creates and/or initializes the dots.
     */
    private void initDots() {
        dots = new DotIndicatorView[dotCount];

        // Initialize the dots
        final Context context = getContext();
        for (int i = 0; i < dotCount; i++) {
            dots[i] = new DotIndicatorView(context);
            dots[i].setRadius(dotRadius);
            dots[i].setColor(dotColor);
            // All dots start at (0,0) until setOrientationDegrees positions them.
            addView(dots[i]);
        }

        // Create dot animators for easy use later
        dotAnimators = createDotAnimatorSets();
    }

    /**
     * Converts density independent pixels to device pixel (pixel).
     *
     * @param px  The density independent pixel to convert from
     * @return The device pixel
     */
    private float dpToPx(float px) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());
    }

    /**
     * Sets the current screen orientation in degrees; negative values are wrapped into [0, 360).
     *
     * @param degreesOrienation  the current screen orientation.
     */
    public void setOrientationDegrees(int degreesOrienation) {
        // Wraps the value into 0..359. For example, -90 becomes 270 and 450 becomes 90. Other
        // values fall to the 0 layout for five dots. For lines, they leave positions unchanged.
        while (degreesOrienation < 0) {
            degreesOrienation += 360;
        }
        degreesOrienation = degreesOrienation % 360;

        setDotsPositionBasedOnOrientation(degreesOrienation);
    }

    /**
     * Set the dots position according to orientation
     *
     * @param degrees  the orientation in degrees of the view
     */
    private void setDotsPositionBasedOnOrientation(int degrees) {
        for (int i = 0; i < dotCount; i++) {
            // Spacing between neighboring dots, in dp.
            final float dist = 25f;
            // Five dots use fixed dp positions for each orientation instead of the line formula.
            if (dotCount == 5) {
                switch (degrees) {
                    case 90:
                        switch (i) {
                            case 0:
                                dots[i].setX(dpToPx(-15.0f));
                                dots[i].setY(dpToPx(-47.4f));
                                break;
                            case 1:
                                dots[i].setX(dpToPx(12.6f));
                                dots[i].setY(dpToPx(-37.2f));
                                break;
                            case 2:
                                dots[i].setX(dpToPx(17.4f));
                                dots[i].setY(dpToPx(-22.2f));
                                break;
                            case 3:
                                dots[i].setX(dpToPx(12.6f));
                                dots[i].setY(dpToPx(-9.6f));
                                break;
                            case 4:
                                dots[i].setX(dpToPx(0));
                                dots[i].setY(dpToPx(0));
                                break;
                        }
                        break;
                    case 180:
                        switch (i) {
                            case 0:
                                dots[i].setX(dpToPx(dist + 0.2f));
                                dots[i].setY(dpToPx(-32.4f));
                                break;
                            case 1:
                                dots[i].setX(dpToPx(dist - 10));
                                dots[i].setY(dpToPx(-4.8f));
                                break;
                            case 2:
                                dots[i].setX(dpToPx(0));
                                dots[i].setY(dpToPx(0));
                                break;
                            case 3:
                                dots[i].setX(dpToPx(-dist + 12.4f));
                                dots[i].setY(dpToPx(-4.8f));
                                break;
                            case 4:
                                dots[i].setX(dpToPx(-dist + 2.8f));
                                dots[i].setY(dpToPx(-17.4f));
                                break;
                        }
                        break;
                    case 270:
                        switch (i) {
                            case 0:
                                dots[i].setX(dpToPx(15.0f));
                                dots[i].setY(dpToPx(0));
                                break;
                            case 1:
                                dots[i].setX(dpToPx(-12.6f));
                                dots[i].setY(dpToPx(-10.2f));
                                break;
                            case 2:
                                dots[i].setX(dpToPx(-17.4f));
                                dots[i].setY(dpToPx(-25.2f));
                                break;
                            case 3:
                                dots[i].setX(dpToPx(-12.6f));
                                dots[i].setY(dpToPx(-37.8f));
                                break;
                            case 4:
                                dots[i].setX(dpToPx(0));
                                dots[i].setY(dpToPx(-47.4f));
                                break;
                        }
                        break;
                    case 0:
                    default:
                        switch (i) {
                            case 0:
                                dots[i].setX(dpToPx(-dist - 0.2f));
                                dots[i].setY(dpToPx(0));
                                break;
                            case 1:
                                dots[i].setX(dpToPx(-dist + 10));
                                dots[i].setY(dpToPx(-27.6f));
                                break;
                            case 2:
                                dots[i].setX(dpToPx(0));
                                dots[i].setY(dpToPx(-32.4f));
                                break;
                            case 3:
                                dots[i].setX(dpToPx(dist - 12.4f));
                                dots[i].setY(dpToPx(-27.6f));
                                break;
                            case 4:
                                dots[i].setX(dpToPx(dist - 2.8f));
                                dots[i].setY(dpToPx(-15.0f));
                                break;
                        }
                        break;
                }
            }
            else {
                // Centers the line on the origin. With 3 dots the offsets are -25, 0, 25 dp. With
                // 4 dots they are -37.5, -12.5, 12.5, 37.5.
                final float offset = i * dist - (dist * ((dotCount / 2.0f - 0.5f)));
                switch (degrees) {
                    case 90:
                        dots[i].setX(dpToPx(0));
                        dots[i].setY(dpToPx(offset));
                        break;
                    case 180:
                        dots[i].setX(dpToPx(-offset));
                        dots[i].setY(dpToPx(0));
                        break;
                    case 270:
                        dots[i].setX(dpToPx(0));
                        dots[i].setY(dpToPx(-offset));
                        break;
                    case 0:
                        dots[i].setX(dpToPx(offset));
                        dots[i].setY(dpToPx(0));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns set of animations for each dot to make the animation.
     *
     * @return AnimatorSet that holds the array of dot animations.
     */
    private AnimatorSet[] createDotAnimatorSets() {
        ObjectAnimator[] leftAnimators = new ObjectAnimator[dotCount];
        ObjectAnimator[] rightAnimators = new ObjectAnimator[dotCount];

        for (int i = 0; i < dotCount; i++) {

            // Staggers the start of each dot by a quarter of the duration. With 5 dots the delays
            // are 0, 75, 150, 225 and 300 ms.
            int departureTime = (DURATION_TIME * i) / 4;

            leftAnimators[i] = createRadiusAnimator(dots[i], DURATION_TIME, departureTime, true);
            rightAnimators[i] = createRadiusAnimator(dots[i], DURATION_TIME, departureTime, false);
        }

        final AnimatorSet left = new AnimatorSet();
        final AnimatorSet right = new AnimatorSet();

        // Set up left animation
        left.playTogether(leftAnimators);
        // An AnimatorSet interpolator is applied to every child, replacing the one set in
        // createRadiusAnimator.
        left.setInterpolator(new AccelerateInterpolator(2));
        left.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The grow and shrink sets keep handing over to each other until stopped becomes
                // true.
                if (!stopped) {
                    right.start();
                }
            }
        });

        // Set up right animation
        right.playTogether(rightAnimators);
        right.setInterpolator(new AccelerateInterpolator(2));
        right.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopped) {
                    left.start();
                }
            }
        });

        return new AnimatorSet[] { left, right };
    }

    /**
     * This method returns an animator for a DotIndicatorView.
     *
     * @param dot     The DotIndicatorView to animate.
     * @param duration  The duration of the animation.
     * @param delay     Delay to be applied.
     * @param increase  When true, the size of the dot grows. When false, the size shrinks.
     * @return The animator that will make the animation.
     */
    public ObjectAnimator createRadiusAnimator(final DotIndicatorView dot, final int duration, final int delay, final boolean increase) {
        // Uses the dot's radius at creation time, which is dotRadius. The dot grows to five times
        // that radius: 20 becomes 100.
        final int outRadius = (int) dot.getRadius();
        final int inRadius = (int) dot.getRadius() * 5;

        // Creating the animator
        final ObjectAnimator radiusAnimator = ObjectAnimator.ofObject(dot,
                "radius",
                new IntEvaluator(),
                increase ? outRadius : inRadius,
                increase ? inRadius : outRadius);

        radiusAnimator.setDuration(duration);
        radiusAnimator.setStartDelay(delay);
        radiusAnimator.setInterpolator(interpolator);

        return radiusAnimator;
    }

    /**
     * Starts the dots animation.
     */
    public void startAnimation() {
        stopped = false;
        // Always begins with the grow set. The listeners then alternate the two sets.
        dotAnimators[0].start();
    }

    /**
     * Stops the animations and resets every dot's radius.
     */
    public void stopAnimation() {
        // stopped must be set before end(), because end() fires onAnimationEnd and would otherwise
        // start the other set.
        stopped = true;

        if (dotAnimators[0].isStarted()) {
            dotAnimators[0].end();
        }
        if (dotAnimators[1].isStarted()) {
            dotAnimators[1].end();
        }

        // Reseting every dot's radius
        for (int i = 0; i < dotCount; i++) {
            // end() leaves each dot at the set's final value, for example 5x after growing, so the
            // radius is restored explicitly.
            dots[i].setRadius(dotRadius);
        }
    }

    /**
     * Get the count of dots in the indicator coming from the dots attribute
     *
     * @return The number of dots in the indicator
     */
    public int getDotCount() {
        return dotCount;
    }

    /**
     * Get the default radius of the dots in the indicator coming from the xml view
     *
     * @return The default radius in pixels of the dots in the indicator
     */
    public int getDotRadius() {
        return dotRadius;
    }

    /**
     * Get the color id of the dots in the indicator coming from the xml view
     *
     * @return The color id of the dots in the indicator
     */
    public int getDotColor() {
        return dotColor;
    }
}

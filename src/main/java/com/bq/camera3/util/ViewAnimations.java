package com.bq.camera3.util;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import com.squareup.picasso.Transformation;

/**
 * Utils to perform scale/alpha animations on views. Internally, calls View.animate().withLayer() and
 * View.animate().withEndAction().
 */

public class ViewAnimations {
    // Consts
    private static final DisplayMetrics metrics = new DisplayMetrics();
    /**
     * One interpolator is shared by every animation in this class.
     */
    private static final Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();

    private static final int[] location = new int[2];

    /**
     * Generates a scale in animation (disables views while the animation is running). Keep in mind
     * that View.animate().cancel() may fire another scale in/out animation in start+end (this will
     * lead to some malformed animations).
     *
     * @param target   Target view
     * @param duration Duration in milliseconds
     */
    public static void scaleIn(final View target, final int duration) {
        // The view ends up enabled.
        scaleInWithEnable(target, duration, true);
    }

    /**
     * Generates a scale in animation (disables views while the animation is running). Keep in mind
     * that View.animate().cancel() may fire another scale in/out animation in start+end (this will
     * lead to some malformed animations).
     *
     * @param target         Target view
     * @param duration       Duration in milliseconds
     * @param targetEnabling State of View.isEnabled() after the animation finishes
     */
    public static void scaleInWithEnable(final View target, final int duration, boolean targetEnabling) {
        // Will the operation be instantaneous?
        final int effectiveDuration = target.getVisibility() == View.VISIBLE ? 0 : duration;

        // Make the view visible
        target.setVisibility(View.VISIBLE);

        // Cancel any animations that might be active
        target.animate().cancel();

        // Disable view
        target.setEnabled(false);

        // Prepare view
        target.setScaleX(0);
        // Starting from scale 0 even when the view was already visible; with a zero duration it
        // snaps straight back to full size.
        target.setScaleY(0);

        // Create pop up animation
        ViewPropertyAnimator animation = target.animate().scaleX(1).scaleY(1).withLayer()
                .setDuration(effectiveDuration).setInterpolator(interpolator);

        // Leave the view in the desired state when finished
        animation.withEndAction(() -> applyEnabled(target, targetEnabling));
    }

    /**
     * Runs only when the animation ends, so the view stays disabled while it plays.
     */
    private static void applyEnabled(final View target, final boolean targetEnabling) {
        target.setEnabled(targetEnabling);
    }

    /**
     * Generates a scale out animation (disables views while the animation is running). Keep in mind
     * that View.animate().cancel() may fire another scale in/out animation in start+end (this will
     * lead to some malformed animations).
     *
     * @param target           Target view
     * @param duration         Duration in milliseconds
     * @param targetVisibility State of view.getVisibility() when the animation finishes
     */
    public static void scaleOut(final View target, final int duration, final int targetVisibility) {
        // Get the current visibility, to know if the operation will be instantaneous
        final int originalVisibility = target.getVisibility();

        // Will the operation be instantaneous?
        final int effectiveDuration = originalVisibility == View.INVISIBLE || originalVisibility == View.GONE ?
                0 : duration;

        // Cancel any animations that might be active
        target.animate().cancel();

        // Disable the view
        target.setEnabled(false);

        // Fetch the original alpha
        float originalAlpha = target.getAlpha();

        // Create the animation
        ViewPropertyAnimator animation = target.animate().scaleX(0).scaleY(0).withLayer()
                                                     .setDuration(effectiveDuration).setInterpolator(interpolator);

        // Call the finishing methods
        animation.withEndAction(() -> restoreView(originalVisibility, targetVisibility, target, originalAlpha));
    }

    /**
     * Always re-enables the view, whatever its state was before the scale out.
     */
    private static void restoreView(int originalVisibility, int targetVisibility, View target,
                                    float originalAlpha) {
        // Change the visibility
        if (originalVisibility != targetVisibility) {
            // The scale is not reset here, so a hidden view keeps scale 0 until the next scale in.
            target.setVisibility(targetVisibility);
        }
        // Restore alpha
        target.setAlpha(originalAlpha);
        // Enable the view
        target.setEnabled(true);
    }

    /**
     * Generates a fade in animation (disables views while the animation is running). Keep in mind
     * that View.animate().cancel() may fire another scale in/out animation in start+end (this will
     * lead to some malformed animations).
     *
     * @param target   Target view
     * @param duration Duration in milliseconds
     */
    public static void fadeIn(final View target, final int duration) {
        // Both updates the enabled state and enables the view at the end.
        fadeInWithEnable(target, duration, true, true);
    }

    /**
     * Generates a fade in animation (disables views while the animation is running). Keep in mind
     * that View.animate().cancel() may fire another scale in/out animation in start+end (this will
     * lead to some malformed animations).
     *
     * @param target         Target view
     * @param duration       Duration in milliseconds
     * @param updateEnabled  True to update View.isEnabled after the animation finishes, false to
     *                       leave the view disabled
     * @param targetEnabling State of View.isEnabled() after the animation finishes
     */
    public static void fadeInWithEnable(final View target, final int duration, boolean updateEnabled, boolean targetEnabling) {
        // Will the operation be instantaneous?
        final int effectiveDuration = target.getVisibility() == View.VISIBLE ? 0 : duration;

        // Make the view visible
        target.setVisibility(View.VISIBLE);

        // Cancel any animations that might be active
        target.animate().cancel();

        // Disable view
        target.setEnabled(false);

        // Prepare view
        target.setAlpha(0);

        // Create pop up animation
        ViewPropertyAnimator animation = target.animate().alpha(1).withLayer()
                .setDuration(effectiveDuration).setInterpolator(interpolator);

        // Update the enabled state when finished
        animation.withEndAction(() -> applyEnabledIf(updateEnabled, target, targetEnabling));
    }

    /**
     * When updateEnabled is false the view stays disabled as set at the start of the fade.
     */
    private static void applyEnabledIf(boolean updateEnabled, View target, boolean targetEnabling) {
        if (updateEnabled) {
            target.setEnabled(targetEnabling);
        }
    }

    /**
     * Generates a fade out animation (disables views while the animation is running). Keep in mind
     * that View.animate().cancel() may fire another scale in/out animation in start+end (this will
     * lead to some malformed animations).
     *
     * @param target           Target view
     * @param duration         Duration in milliseconds
     * @param targetVisibility State of view.getVisibility() when the animation finishes
     */
    public static void fadeOut(final View target, final int duration, final int targetVisibility) {
        // Get the current visibility, to know if the operation will be instantaneous
        final int originalVisibility = target.getVisibility();

        // Will the operation be instantaneous?
        final int effectiveDuration = originalVisibility == View.INVISIBLE || originalVisibility == View.GONE ?
                0 : duration;

        // Cancel any animations that might be active
        target.animate().cancel();

        // Disable the view
        target.setEnabled(false);

        // Fetch the original alpha
        float originalAlpha = target.getAlpha();

        // Create the animation
        ViewPropertyAnimator animation = target.animate().alphaBy(originalAlpha).alpha(0).withLayer()
                .setDuration(effectiveDuration).setInterpolator(interpolator);

        // Call the finishing methods
        animation.withEndAction(() -> restoreAlpha(originalVisibility, targetVisibility, target, originalAlpha));
    }

    /**
     * Alpha is put back to its value before the fade, so the view's visibility alone decides
     * whether it shows.
     */
    private static void restoreAlpha(int originalVisibility, int targetVisibility, View target,
                                     float originalAlpha) {
        // Change the visibility
        if (originalVisibility != targetVisibility) {
            target.setVisibility(targetVisibility);
        }
        // Restore alpha
        target.setAlpha(originalAlpha);
        // Enable the view
        target.setEnabled(true);
    }

    /**
     * Animate the background color of a given view between the start color and the end color in the
     * given duration
     *
     * @param target      Target view
     * @param duration    Duration in milliseconds
     * @param targetColor Color to fade into
     * @return The animator, not yet started
     */
    public static ValueAnimator animateBackground(final View target, final int duration, final int targetColor) {
        // Get the current background
        Drawable currentBackground = target.getBackground();
        // Get the initial color in ARGB format
        int fromColor;
        // Only a plain color background has a readable start color; any other drawable is treated
        // as transparent.
        if (currentBackground instanceof ColorDrawable) {
            fromColor = ((ColorDrawable) currentBackground).getColor();
        } else {
            fromColor = Color.TRANSPARENT;
        }

        // Will the operation be instantaneous?
        final int effectiveDuration = targetColor == fromColor ? 0 : duration;

        // prepare animator
        ValueAnimator animator = ValueAnimator.ofArgb(fromColor, targetColor);
        // Equal start and end colors give a zero duration, so the animation finishes at once.
        animator.setDuration(effectiveDuration);
        // Apply color on update
        animator.addUpdateListener(animation -> applyBackgroundColor(target, animation));

        // The caller must start the animator.
        return animator;
    }

    @SuppressWarnings("ResourceType")
    private static void applyBackgroundColor(View target, ValueAnimator animation) {
        // An ARGB animator yields Integer values, so this cast holds.
        target.setBackgroundColor((int) animation.getAnimatedValue());
    }

    /**
     * Represent a changeable aspect ratio, preferred to avoid having to resort to use Activity
     * context
     */

    public enum AspectRatio {
        /**
         * Each ratio is width over height, accepted within 0.02; a 1440x1080 size gives 1.333,
         * matching 4/3.
         */
        RATIO_FOUR_THREE(4 / 3f, 0.02f),
        RATIO_SIXTEEN_NINE(16 / 9f, 0.02f),
        /**
         * The value is 2.0, so 2160x1080 matches here.
         */
        RATIO_EIGHTEEN_NINE(2 / 1f, 0.02f),
        RATIO_THREE_TWO(3 / 2f, 0.02f);

        // Data
        public final float value;
        public final float precision;

        // Private constructor
        AspectRatio(float value, float precision) {
            this.value = value;
            this.precision = precision;
        }

        /**
         * Check if the current ratio matches the one determined by the given size
         *
         * @param size Desired size to contain in the aspect ratio
         * @return True if supports the size, false otherwise
         */
        public boolean matchesSize(Size size) {
            // The width is cast to float before dividing to avoid integer division; a zero height
            // yields infinity and never matches.
            return Math.abs((float) size.getWidth() / size.getHeight() - value) <= precision;
        }

        /**
         * Check if the current ratio matches the given value
         *
         * @param ratio The ratio to check
         * @return True if matches the ratio, false otherwise
         */
        public boolean matchesValue(float ratio) {
            return Math.abs(ratio - value) <= precision;
        }
    }

    /**
     * Crops a bitmap to its centered square and paints it into a circle.
     */
    public static class CircleTransformation implements Transformation {
        /**
         * Transform a bitmap into a circle
         * @param source Bitmap to transform, cropped to a centered square first
         * @return A circle bitmap
         */
        @Override
        public Bitmap transform(Bitmap source) {
            // Calculate smaller edge
            int size = Math.min(source.getWidth(), source.getHeight());
            // Compute x and y offset
            int x = (source.getWidth() - size) / 2;
            // For 400x300 the square is 300, cropped at offset (50, 0).
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // The source is recycled only when a new bitmap was made, since a square source may be
            // returned as is.
            if (squaredBitmap != source) {
                source.recycle();
            }

            // Reads the config from the source after it may have been recycled.
            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            // Pixels outside the circle stay transparent only if the config has an alpha channel.
            canvas.drawCircle(r, r, r, paint);

            // The cropped copy is no longer needed once it is drawn.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Identifies this transformation as "circle".
            return "circle";
        }
    }
}

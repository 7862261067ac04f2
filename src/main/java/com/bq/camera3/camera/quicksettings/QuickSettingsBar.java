/*
 * Lays out a horizontal row of quick-setting icons, each a square of one fixed size, and runs the
 * fade and slide animations used when one icon is picked and when all of them are shown again.
 * Every child is cast to QuickSettingImageView, so the bar must hold only such views. Layout
 * orders the visible children by their priority value, while getFirstVisibleView and the
 * animations walk the children in plain child order. The bar starts disabled after inflation, and
 * setEnabled, setClickable and rotateChildren push their state down to each child; both animations
 * turn child clicks off when they start and restoreChildren turns them back on at the end.
 */
package com.bq.camera3.camera.quicksettings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.infinix.bqcamera.R;
import com.bq.camera3.camera.rotation.RotationUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class QuickSettingsBar extends ViewGroup {

    /**
     * Side length in pixels of each child's square, used both to measure and to place children;
     * read from index 0 of the QuickSettingsBar styleable, with 24 px when the attribute is unset.
     */
    private final int childSize;

    public QuickSettingsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSettingsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickSettingsBar, defStyleAttr, 0);
        childSize = (int) a.getDimension(0, 24);
        // The TypedArray comes from a shared pool and must be recycled once childSize has been
        // read.
        a.recycle();
    }

    @SuppressWarnings("RefusedBequest")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation is done, so this is the first point where
        // setEnabled(false) can reach them; the bar stays disabled until something calls
        // setEnabled(true).
        setEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar takes its own size from the incoming specs; the loop below then asks each child
        // for childSize, limited by those specs minus the padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // GONE children are not measured, and layout skips them as well, because
            // getVisibleItemsByPriority keeps only VISIBLE ones.
            if (child.getVisibility() != GONE) {
                //noinspection SuspiciousNameCombination
                child.measure(getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight(),
                        childSize),
                        getChildMeasureSpec(heightMeasureSpec,
                                getPaddingTop() + getPaddingBottom(),
                                childSize));
            }
        }

        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each placed child is a childSize square centred vertically in the bar; only the
        // horizontal position depends on how many children are visible.
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int viewWidth = childSize;
        int viewHeight = childSize;

        List<QuickSettingImageView> itemsByPriority = getVisibleItemsByPriority();
        int count = itemsByPriority.size();

        // With no visible items nothing is laid out, so children keep their earlier bounds.
        if (count == 0) {
            return;
        } else if (count <= 2) {
            // Items are sorted by ascending priority value, so the lowest value is the one centred
            // here.
            View view1 = itemsByPriority.get(0);
            // Uses the bar's measured width, so the centre is relative to the bar itself.
            int xCentre = width / 2;
            view1.layout(xCentre - viewWidth / 2, (height / 2) - viewHeight / 2, xCentre + viewWidth / 2, (height / 2) + viewHeight / 2);
            if (count == 2) {
                View view2 = itemsByPriority.get(count - 1);
                // The second of two items sits against the right padding, leaving the space left
                // of centre empty.
                view2.layout(width - getPaddingRight() - viewWidth, (height / 2) - viewHeight / 2, width - getPaddingRight(), (height / 2) + viewHeight / 2);
            }
        } else {
            View view1 = itemsByPriority.get(0);
            // With three or more items the first sits against the left padding and the last
            // against the right padding, and the rest share the space between them.
            view1.layout(getPaddingLeft(),
                    (height / 2) - viewHeight / 2,
                    getPaddingLeft() + viewWidth,
                    (height / 2) + viewHeight / 2);

            View viewN = itemsByPriority.get(count - 1);
            viewN.layout(width - getPaddingRight() - viewWidth,
                    (height / 2) - viewHeight / 2,
                    width - getPaddingRight(),
                    (height / 2) + viewHeight / 2);

            // Gap equals (inner width minus count × childSize) / (count − 1). Example: width 400,
            // padding 20 each side, childSize 40 and count 4 give (360 − 160) / 3 = 66; integer
            // division leaves the remainder in the last gap.
            int dividerWidth = (width - getPaddingLeft() - getPaddingRight() - (viewWidth * 2) - (viewWidth * (count - 2))) / (count - 1);
            for (int i = 1, j = 0; i < count - 1; i++, j++) {
                View viewY = itemsByPriority.get(i);
                // Continuing the example, view1 ends at 60, so item 1 starts at 60 + 66 = 126 and
                // item 2 at 60 + 132 + 40 = 232; viewN spans 340 to 380.
                int previousViewLeft = view1.getRight() + (dividerWidth * i) + (viewWidth * j);
                viewY.layout(previousViewLeft, (height / 2) - viewHeight / 2, previousViewLeft + viewWidth, (height / 2) - viewHeight / 2 + viewHeight);
            }
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets alpha changes on the bar draw its children directly rather than
        // through an offscreen buffer.
        return false;
    }

    //region Animations

    public void animateSelection(final View targetView, final AnimatorListenerAdapter listener) {
        // The target is found by identity among direct children; any other view throws before any
        // state changes.
        if (!containsView(targetView)) {
            throw new IllegalArgumentException("The view doesn't belong to quick settings bar");
        }
        // Clicks on every child stay off until restoreChildren runs when the fade set ends.
        setClickable(false);
        // The start X is saved so the target can be put back in its slot after the slide.
        final float startX = targetView.getX();
        List<Animator> exitAnimations = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != targetView) {
                // Every child except the target fades to alpha 0, including children that are not
                // visible.
                Animator an = ObjectAnimator.ofFloat(getChildAt(i), ALPHA, 0);
                exitAnimations.add(an);
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(exitAnimations);
        animatorSet.setDuration(150);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // restoreChildren runs before the caller's end callback, so alphas are back at 1
                // and clicks are back on before that callback runs.
                restoreChildren();
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });

        // Slide the selected view to the left padding; its position is restored when done
        Animator targetAnimation = ObjectAnimator.ofFloat(targetView, X, getPaddingLeft()).setDuration(180);
        targetAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                //nothing to be done
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts the icon back where layout placed it, so it is in its slot when the bar is
                // shown again.
                targetView.setX(startX);
            }
        });
        // Both animations start together; the fade set ends at 150 ms, before the 180 ms slide, so
        // the caller's end callback fires while the target is still moving.
        targetAnimation.start();
        animatorSet.start();
    }

    public void animateShowAll(View lastSelectedView) {
        // Example: if the chosen icon is the first visible child, it is left out of the fade below
        // and stays as it is; any other chosen icon fades in with the rest.
        boolean isFirstChild = getFirstVisibleView() != null && getFirstVisibleView() == lastSelectedView;
        List<Animator> enterAnimations = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != lastSelectedView || !isFirstChild) {
                View view = getChildAt(i);
                // Alpha is zeroed before the bar is made visible, so the icons do not appear at
                // full opacity for a frame.
                view.setAlpha(0f);
                // A hardware layer is used only while the fade runs and is removed in
                // onAnimationEnd.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                Animator an = ObjectAnimator.ofFloat(view, ALPHA, 1);
                enterAnimations.add(an);
            }
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(enterAnimations);
        animatorSet.setDuration(280);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                restoreChildren();
                for (int i = 0; i < getChildCount(); i++) {
                    // The same test as above, so only the layers that were turned on here are
                    // cleared.
                    if (getChildAt(i) != lastSelectedView || !isFirstChild) {
                        getChildAt(i).setLayerType(LAYER_TYPE_NONE, null);
                    }
                }
            }
        });
        // Visibility is set right away so the fade is seen from its first frame.
        setVisibility(VISIBLE);
        animatorSet.start();
    }

    // endregion

    // region Private Methods
    private boolean containsView(View targetView) {
        for (int i = 0; i < getChildCount(); i++) {
            if (targetView == getChildAt(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes the fade-out state: every child goes back to alpha 1 and children become clickable
     * again.
     */
    private void restoreChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
        setClickable(true);
    }

    private List<QuickSettingImageView> getVisibleItemsByPriority() {
        List<QuickSettingImageView> visibleItemsByPriority = new ArrayList<>();
        for (int i = 0; i < getChildCount(); ++i) {
            // Throws ClassCastException if any child is not a QuickSettingImageView.
            QuickSettingImageView item = (QuickSettingImageView) getChildAt(i);
            if (item.getVisibility() == VISIBLE) {
                visibleItemsByPriority.add(item);
            }
        }
        // The sort is ascending by priority value, and List.sort is stable, so items with the same
        // priority keep their child order.
        visibleItemsByPriority.sort(Comparator.comparingInt(QuickSettingImageView::getPriority));
        return visibleItemsByPriority;
    }

    // endregion

    public void rotateChildren(int rotation) {
        for (int n = 0; n < getChildCount(); n++) {
            // Applies the same rotation value to each child, whether or not it is visible.
            RotationUtil.rotateView(getChildAt(n), rotation);
        }
    }

    public View getFirstVisibleView() {
        // Uses child order rather than priority, so the view returned may not be the leftmost one
        // after layout.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            QuickSettingImageView quickSettingItem = (QuickSettingImageView) getChildAt(i);
            // A child is enabled only when the bar is enabled and the item does not report its
            // setting as disabled.
            getChildAt(i).setEnabled(!quickSettingItem.isSettingDisabled() && enabled);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only the children's clickable flags change; the bar's own flag is left as it is.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setClickable(clickable);
        }
    }
}

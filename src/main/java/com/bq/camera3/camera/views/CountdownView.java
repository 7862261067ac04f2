package com.bq.camera3.camera.views;

import timber.log.Timber;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.infinix.bqcamera.R;

public class CountdownView extends FrameLayout {

    /**
     * Bound in onFinishInflate, so onMeasure and the rotation setter need inflation to have
     * finished first.
     */
    @BindView(R.id.remaining_seconds) TextView remainingSecondsView;

    private final Handler tickHandler = new TickHandler();
    private int remainingSeconds = 0;
    private AnimatorSet animatorSet;
    private CountdownListener countdownListener;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(maxWidth, maxHeight);
        // The digit view is forced to fill the whole countdown view, keeping the number centred
        // while it scales.
        remainingSecondsView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Rotates the text (cw or ccw) in according to the device rotation.
     * @param degrees Device rotation.
     */
    public void setTextRotation(int degrees) {
        // Device rotations 90 and 270 are swapped in sign so the text counter-rotates upright; 0
        // and 180 pass through unchanged.
        if (degrees == 90) {
            degrees = -90;
        } else if (degrees == 270) {
            degrees = 90;
        }
        remainingSecondsView.setRotation(degrees);
    }

    public void setOnCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    /**
     * Starts a countdown. Call {@link #cancelCountdown()} to abort the countdown.
     * {@link CountdownListener#onCountdownFinished} will be called once the countdown has finished without being cancelled.
     *
     * @param seconds The duration of the countdown in seconds. Must be positive.
     */
    public void startCountdown(int seconds) {
        // Zero or negative throws; a second start while running is logged and ignored rather than
        // restarting.
        if (seconds > 0) {

            if (isRunning()) {
                Timber.v("Countdown is already started. Wait until it has finished or cancel it", new Object[0]);
                return;
            }

            showSecond(seconds);
        } else {
            throw new IllegalArgumentException("Invalid input for countdown timer: " + seconds + " seconds. Value must be >0.");
        }
    }

    /**
     * Abort the currently running countdown. Has no effect if no countdown is running.
     * {@link CountdownListener#onCountdownFinished} will not be called when the countdown has been cancelled.
     */
    public void cancelCountdown() {
        if (remainingSeconds > 0) {
            remainingSeconds = 0;
            // Removing the pending tick is what stops onCountdownFinished from ever firing after a
            // cancel.
            tickHandler.removeMessages(1);
            setVisibility(GONE);
        }
    }

    /**
     * Whether a countdown is currently running.
     * The text will be visible and animating if a remaining countdown is running.
     */
    public boolean isRunning() {
        return remainingSeconds > 0;
    }

    /**
     * Shows the given second on screen and either schedules the next tick or ends the countdown, if second == 0.
     * At second == 0 {@link CountdownListener#onCountdownFinished()} is called, otherwise {@link CountdownListener#onCountdownTick(int)}.
     * @param second The second to show next on screen.
     */
    private void showSecond(int second) {
        // Set before any callback so isRunning is already false when onCountdownFinished runs at
        // zero.
        remainingSeconds = second;
        if (second == 0) {
            setVisibility(INVISIBLE);
            try {
                if (countdownListener != null) {
                    countdownListener.onCountdownFinished();
                }
            } catch (Exception e) {
                Timber.v(e);
                // A listener failure is logged and rethrown unchecked so it surfaces on the
                // handler thread instead of being swallowed.
                throw new RuntimeException(e);
            }
        } else {
            String secondStr = String.format(getResources().getConfiguration().locale,"%d", second);
            remainingSecondsView.setText(secondStr);
            if (countdownListener != null) {
                countdownListener.onCountdownTick(remainingSeconds);
            }
            playTickAnimation();
            // Message 1 drives TickHandler, which counts down by one each second until showSecond
            // reaches zero.
            tickHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void playTickAnimation() {
        // Cancelled first so a leftover animation from the previous tick cannot keep writing scale
        // and alpha.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        Animator growHorizontal = ObjectAnimator.ofFloat(remainingSecondsView, "scaleX", 0.9f, 1f);
        growHorizontal.setDuration(100);
        Animator growVertical = ObjectAnimator.ofFloat(remainingSecondsView, "scaleY", 0.9f, 1f);
        growVertical.setDuration(100);
        Animator shrinkHorizontal = ObjectAnimator.ofFloat(remainingSecondsView, "scaleX", 1f, .3f);
        shrinkHorizontal.setStartDelay(100);
        shrinkHorizontal.setDuration(900);
        Animator shrinkVertical = ObjectAnimator.ofFloat(remainingSecondsView, "scaleY", 1f, .3f);
        shrinkVertical.setStartDelay(100);
        shrinkVertical.setDuration(900);
        Animator fadeOut = ObjectAnimator.ofFloat(remainingSecondsView, "alpha", 1f, 0f);
        fadeOut.setStartDelay(100);
        fadeOut.setDuration(900);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(growHorizontal, growVertical, shrinkHorizontal, shrinkVertical, fadeOut);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets the values a previous tick left at 0.3 scale and zero alpha; the growth
                // then restarts from 0.9.
                remainingSecondsView.setScaleX(.5f);
                remainingSecondsView.setScaleY(.5f);
                remainingSecondsView.setAlpha(1f);
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Runs on the thread that created the view, so ticks and listener calls happen on that thread.
     */
    private class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) { // Tick message
                showSecond(remainingSeconds - 1);
            }
        }
    }

    public interface CountdownListener {
        void onCountdownTick(int remainingSeconds);
        void onCountdownFinished();
    }

}

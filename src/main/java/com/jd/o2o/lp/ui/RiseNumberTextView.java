package com.jd.o2o.lp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * TextView that counts up from zero to a target number; floats are shown with two decimals,
 * ints without.
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

	private static final long DEFAULT_DURATION = 1500;

	private long mDuration = DEFAULT_DURATION;
	private float mNumber;
	private boolean mIsInt;
	private EndListener mEndListener;
	private ValueAnimator mAnimator;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public RiseNumberTextView setDuration(long duration) {
		mDuration = duration;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(float number) {
		mNumber = number;
		mIsInt = false;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(int number) {
		// Stored as a float, so ints above 16777216 may show a neighbouring value.
		mNumber = number;
		mIsInt = true;
		return this;
	}

	@Override
	public void setOnEnd(EndListener listener) {
		mEndListener = listener;
	}

	/** Restarts the count from zero; the final text is exactly the target number. */
	@Override
	public void start() {
		// Cancelling fires onAnimationCancel and then onAnimationEnd on the old animator. Its flag
		// stops that end from showing the target or calling the listener.
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = ValueAnimator.ofFloat(0f, mNumber);
		mAnimator.setDuration(mDuration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				show((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// There is one flag per run, so cancelling an old run never silences the new one.
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCancelled)
					return;
				show(mNumber);
				if (mEndListener != null)
					mEndListener.onEndFinish();
			}
		});
		mAnimator.start();
	}

	private void show(float value) {
		// Ints round half up, so 12.5 shows 13. Floats always use a dot, so 3.14159 shows 3.14.
		if (mIsInt)
			setText(String.valueOf(Math.round(value)));
		else
			setText(String.format(Locale.US, "%.2f", value));
	}

	/** A view that leaves the window jumps straight to its target. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// end() fires onAnimationEnd, so the target is shown and the end listener is still called.
		if (mAnimator != null && mAnimator.isRunning())
			mAnimator.end();
	}

	/** Told when the count reaches its target. */
	public interface EndListener {
		void onEndFinish();
	}
}

/*
 * Stand-in for the RotateLoading widget (com.victor.loading.rotate): a spinner view.
 */
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Two white arcs turning round while started; draws nothing when stopped. */
public class RotateLoading extends View {

	private static final long FRAME_MS = 16;
	private static final float DEGREES_PER_FRAME = 10f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private boolean started;
	private float angle;

	public RotateLoading(Context context) {
		super(context);
		init();
	}

	public RotateLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Colour and stroke width are fixed and no XML attributes are read here, unlike the
		// library's RotateLoading, which takes its colour and width from layout attributes.
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	/** Starts turning and shows the arcs. */
	public void start() {
		started = true;
		invalidate();
	}

	/** Stops turning and hides the arcs. */
	public void stop() {
		started = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!started) {
			return;
		}
		float inset = paint.getStrokeWidth();
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, angle, 90f, false, paint);
		canvas.drawArc(oval, angle + 180f, 90f, false, paint);
		angle = (angle + DEGREES_PER_FRAME) % 360f;
		postInvalidateDelayed(FRAME_MS);
	}
}

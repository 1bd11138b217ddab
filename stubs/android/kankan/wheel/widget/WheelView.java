/*
 * Replacement for the kankan wheel widget's WheelView (kankan.wheel.widget), a library no registry
 * serves: a vertical picker drawn as lines of text, moved by vertical drags or taps.
 */
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

/** Shows its adapter's current item in the middle, highlighted, with the neighbours above and below. */
public class WheelView extends View {

	/**
	 * Always five rows here, with no way to change the count, unlike the library's WheelView,
	 * which sets it with setVisibleItems.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CURRENT_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;
	/** Row height as a multiple of the text size. */
	private static final float ROW_FACTOR = 2.2f;

	private WheelViewAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private int touchSlop;

	/** Pixels the rows are drawn below their resting place while a drag is under way. */
	private float offset;
	private float downY;
	private float lastY;
	private boolean scrolling;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Shows the items of adapter; the current item stays where it is when the new adapter has it. */
	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		if (currentItem >= getItemsCount()) {
			currentItem = 0;
		}
		offset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Makes index the current item and tells the changing listeners when it differs from the old
	 * one. An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		offset = 0;
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			invalidate();
			return;
		}
		changeCurrentItem(index);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	private void prepareTextPaint() {
		int sp = adapter == null ? AbstractWheelTextAdapter.DEFAULT_TEXT_SIZE : adapter.getTextSize();
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				getResources().getDisplayMetrics()));
	}

	private int getItemHeight() {
		prepareTextPaint();
		return Math.max(1, (int) Math.ceil(textPaint.getTextSize() * ROW_FACTOR));
	}

	private String textOf(int index) {
		CharSequence text = adapter.getItemText(index);
		return text == null ? "" : text.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemHeight = getItemHeight();
		float widest = 0;
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			widest = Math.max(widest, textPaint.measureText(textOf(i)));
		}
		int wantWidth = (int) Math.ceil(widest + textPaint.getTextSize() * 2)
				+ getPaddingLeft() + getPaddingRight();
		int wantHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(wantWidth, widthMeasureSpec)),
				Math.max(getSuggestedMinimumHeight(), resolveSize(wantHeight, heightMeasureSpec)));
	}

	private float getCenterY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getCenterY();
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerX = getPaddingLeft() + innerWidth / 2f;

		int count = getItemsCount();
		int reach = VISIBLE_ITEMS / 2 + 1;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		for (int i = currentItem - reach; i <= currentItem + reach; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			boolean current = i == currentItem;
			textPaint.setColor(current ? CURRENT_TEXT_COLOR : TEXT_COLOR);
			textPaint.setFakeBoldText(current);
			String text = TextUtils.ellipsize(textOf(i), textPaint, Math.max(0, innerWidth),
					TextUtils.TruncateAt.END).toString();
			float rowCenter = centerY + (i - currentItem) * itemHeight + offset;
			canvas.drawText(text, centerX, rowCenter - (fm.ascent + fm.descent) / 2f, textPaint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			lastY = y;
			scrolling = false;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(y - downY) > touchSlop) {
				scrolling = true;
				notifyScrollingStarted();
			}
			if (scrolling) {
				moveBy(y - lastY);
			}
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (scrolling) {
				finishScrolling();
			} else {
				// A tap on a row above or below the middle one brings that row to the middle.
				int rows = Math.round((y - getCenterY()) / getItemHeight());
				int target = currentItem + rows;
				if (rows != 0 && target >= 0 && target < getItemsCount()) {
					notifyScrollingStarted();
					setCurrentItem(target);
					notifyScrollingFinished();
				}
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				finishScrolling();
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** Moves the rows by dy pixels, changing the current item each time a row passes the middle. */
	private void moveBy(float dy) {
		int itemHeight = getItemHeight();
		float half = itemHeight / 2f;
		offset += dy;
		while (offset > half && currentItem > 0) {
			offset -= itemHeight;
			changeCurrentItem(currentItem - 1);
		}
		while (offset < -half && currentItem < getItemsCount() - 1) {
			offset += itemHeight;
			changeCurrentItem(currentItem + 1);
		}
		offset = Math.max(-half, Math.min(half, offset));
		invalidate();
	}

	private void finishScrolling() {
		scrolling = false;
		// On release the rows jump straight back to rest, with no fling or settling animation,
		// unlike the library's WheelView, which flings the wheel and then scrolls it to the
		// nearest item.
		offset = 0;
		invalidate();
		notifyScrollingFinished();
	}
}

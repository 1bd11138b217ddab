/*
 * Replacement for the kankan wheel widget's AbstractWheelTextAdapter (kankan.wheel.widget.adapters),
 * a library no registry serves: base of the wheel adapters that show one line of text per item.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/** A wheel adapter showing text; subclasses give the item count and each item's text. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Text size, in sp, used when none is set. */
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	@Override
	public abstract int getItemsCount();

	@Override
	public abstract CharSequence getItemText(int index);

	@Override
	public int getTextSize() {
		return textSize;
	}

	/** Sets the text size of the items, in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}

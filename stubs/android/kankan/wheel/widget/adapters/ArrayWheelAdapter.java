/*
 * Replacement for the kankan wheel widget's ArrayWheelAdapter (kankan.wheel.widget.adapters), a
 * library no registry serves: a wheel adapter over an array, each item shown by its toString().
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Shows the elements of an array on a wheel. */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		// Null array gives 0 here; kankan's version throws.
		return items == null ? 0 : items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		return item == null ? null : item.toString();
	}
}

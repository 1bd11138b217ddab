/*
 * Replacement for the kankan wheel widget's WheelViewAdapter (kankan.wheel.widget.adapters), a
 * library no registry serves: what WheelView reads from the adapter it is given.
 */
package kankan.wheel.widget.adapters;

/** The items a WheelView shows: how many there are, each one's text and the text size. */
public interface WheelViewAdapter {

	/** Number of items on the wheel. */
	int getItemsCount();

	/** Text of the item at index (0 &lt;= index &lt; getItemsCount()); null draws as empty. */
	CharSequence getItemText(int index);

	/** Text size in sp. */
	int getTextSize();
}

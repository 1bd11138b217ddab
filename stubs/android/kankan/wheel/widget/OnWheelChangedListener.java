/*
 * Replacement for the kankan wheel widget's OnWheelChangedListener (kankan.wheel.widget), a
 * library no registry serves: the listener WheelView tells when its current item changes.
 */
package kankan.wheel.widget;

/** Told each time a wheel's current item changes, by a drag, a tap or setCurrentItem. */
public interface OnWheelChangedListener {

	/**
	 * @param wheel the wheel whose item changed
	 * @param oldValue the previous current item
	 * @param newValue the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

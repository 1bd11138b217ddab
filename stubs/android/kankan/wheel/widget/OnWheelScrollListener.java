/*
 * Replacement for the kankan wheel widget's OnWheelScrollListener (kankan.wheel.widget), a
 * library no registry serves: the listener WheelView tells when the user starts and stops moving it.
 */
package kankan.wheel.widget;

/** Told when a drag (or tap) on a wheel begins and when it ends. */
public interface OnWheelScrollListener {

	/** The user started moving the wheel. */
	void onScrollingStarted(WheelView wheel);

	/** The user let go; the wheel rests on its current item. */
	void onScrollingFinished(WheelView wheel);
}

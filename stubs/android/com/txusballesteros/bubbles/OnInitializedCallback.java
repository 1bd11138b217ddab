/*
 * Replacement for the Bubbles library's OnInitializedCallback (com.txusballesteros.bubbles), a
 * library no registry serves: told when a BubblesManager is ready to take bubbles.
 */
package com.txusballesteros.bubbles;

/** Called on the main thread once BubblesManager.initialize() has made the manager ready. */
public interface OnInitializedCallback {

	void onInitialized();
}

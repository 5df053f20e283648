package com.dortedex.lib.piemenu.malinskiy.ccontrols;

/**
 * This covers the states of a focus attempt: start, success and failure.
 */
public interface FocusIndicator{
	public void clear();
	/**
	 * Shows focus indicator for focus start state
	 */
	void showStart();
	/**
	 * Shows focus indicator for focus success state
	 */
	void showSuccess(boolean endFocusing);
	/**
	 * Shows focus indicator for focus fail state
	 */
	void showFail(boolean endFocusing);

}

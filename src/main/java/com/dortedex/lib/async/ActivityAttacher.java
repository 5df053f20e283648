package com.dortedex.lib.async;

import android.app.Activity;

/**
 * Utility class for callback activity attach
 * - a callback activity is required for UI visualization stuff, like
 *     Toasts etc
 * - however, call to setCallbackActivity and removeCallbackActivity
 *   might occur slightly out of sync looking at the activity method
 *   callback cycle
 * This class implements a safe handling of the setting and removing of 
 * callback activities
 * 
 * */
public class ActivityAttacher<T extends Activity> {
	
	/**
	 * Holds at most one activity; a later set replaces the earlier one, and remove clears it
	 * whatever was set.
	 */
	private T attachedActivity;
		
	public void setCallbackActivity(T activity) {		
        attachedActivity = activity;
	}
	
	public void removeCallbackActivity() {	
        attachedActivity = null;		
	}
	
	/**
	 * Returns the current attached activity
	 * @return Returns the attached callback activity 
	 * @throws NullException Throws NullException if the attached activity is null (either not set before, or removed)
	 */
	protected T getAttachedActivity() throws NullException {
		// Callers must catch NullException, because this is the only signal that no activity is
		// attached yet or that it was already removed.
		if (attachedActivity==null) {
			throw new NullException("attached activity is null");
		}
		return attachedActivity;
	}
	
}

package com.dortedex.lib.async;

import com.dortedex.lib.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Utility class for supporting canceling of asynchronous tasks.
 * 
 */
public class TaskCancellation {

	public interface OnCancelListener {
		public void onCancel();
	}

	private boolean cancel;

	private List<OnCancelListener> listeners = new CopyOnWriteArrayList<OnCancelListener>();

	/**
	 * Call to cancel execution. Execution can't be immediately cancelled, but
	 * will be cancelled at an implementation dependent point.
	 */
	public synchronized void cancel() {
		// Guard makes cancel idempotent, so listeners are notified once even if cancel is called
		// again.
		if (!cancel) {
			Log.d("cancel()");
			cancel = true;
			notifyCancel();
		}
	}

	private synchronized void notifyCancel() {
		// Runs under this object's lock, so a listener that blocks holds up every other method of
		// this instance.
		for (OnCancelListener listener : listeners) {
			listener.onCancel();
		}
		// Listeners are dropped after notification so each one fires at most once.
		listeners.clear();
	}

	/**
	 * Returns true if the execution has been canceled.
	 * 
	 * @return Returns true if the execution has been canceled.
	 */
	public synchronized boolean isCancelled() {
		return cancel;
	}

	/**
	 * Register a listener that will be notified if the cancellation is canceled
	 * by a call to cancel. If the cancellation has already been canceled, the
	 * listener will be notified right away.
	 * 
	 * @param listener the listener to notify on cancel
	 */
	public synchronized void addListener(OnCancelListener listener) {
		// Late registrants are called at once on the calling thread rather than stored, so they
		// never miss a cancel.
		if (cancel) {
			listener.onCancel();
		} else {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(final OnCancelListener listener) {
		listeners.remove(listener);
	}

}

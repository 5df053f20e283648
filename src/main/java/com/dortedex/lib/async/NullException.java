/*
 * Checked exception with a message, thrown when a needed reference is null.
 */
package com.dortedex.lib.async;

public class NullException extends Exception {

	private static final long serialVersionUID = 1570792469327261373L;

	public NullException(String msg) {
		super(msg);
	}
}

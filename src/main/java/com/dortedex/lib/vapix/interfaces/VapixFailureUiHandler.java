/*
 * Failure callback that is also an ActivityAttacher, which ties each implementation to an Activity
 * of type A.
 */
package com.dortedex.lib.vapix.interfaces;

import android.app.Activity;

import com.dortedex.lib.async.ActivityAttacher;

public abstract class VapixFailureUiHandler<A extends Activity, T> extends ActivityAttacher<A> implements VapixFailureHandler<T> {
	
}

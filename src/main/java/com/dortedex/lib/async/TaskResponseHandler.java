package com.dortedex.lib.async;

/**
 * Callback that receives the result of an asynchronous task.
 */
public interface TaskResponseHandler<T> {

	public void handleResponse(T response) throws Exception;
}

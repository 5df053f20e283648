/*
 * Callback for a successful response body, whose implementations may throw any Exception.
 */
package com.dortedex.lib.vapix.interfaces;

public interface VapixResponseHandler<T> {
    
    public void handleResponse(T responseBody) throws Exception;
}

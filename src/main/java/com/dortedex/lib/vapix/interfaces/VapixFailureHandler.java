/*
 * Callback receiving a failed call's status code and its response body, typed T.
 */
package com.dortedex.lib.vapix.interfaces;

public interface VapixFailureHandler<T> {
    
    public void handleFailure(int statusCode, T responseBody);
    
}

package com.dortedex.lib.piemenu.nineoldandroids.util;

/**
 * Exception thrown when no such property exists.
 */
public class NoSuchPropertyException extends RuntimeException {
    /**
     * This is unchecked, so callers are not forced to catch it when a lookup fails.
     */
    public NoSuchPropertyException(String s) {
        super(s);
    }
}

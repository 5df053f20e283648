package com.dortedex.lib.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Joins a list of strings into one string, e.g. for a database column, and splits it back.
 * split(join(list)) gives the list back as long as no entry holds the separator.
 */
public class StringSeparationUtils {

    private static final String SEPARATOR = ",";

    /**
     * Returns null for a null list and "" for an empty one.
     */
    public static String join(List<String> strings) {
        if (strings == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            if (i > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(strings.get(i));
        }
        return builder.toString();
    }

    /**
     * Joins the values that the public no-argument method getterName returns for each object,
     * e.g. "toString".
     */
    public static String joinObjects(List<?> objects, String getterName) {
        if (objects == null) {
            return null;
        }
        List<String> strings = new ArrayList<String>();
        try {
            for (Object object : objects) {
                strings.add(String.valueOf(object.getClass().getMethod(getterName).invoke(object)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot call " + getterName, e);
        }
        return join(strings);
    }

    /**
     * Returns null for null and an empty list for "".
     */
    public static List<String> split(String joined) {
        if (joined == null) {
            return null;
        }
        if (joined.isEmpty()) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(joined.split(SEPARATOR, -1)));
    }
}

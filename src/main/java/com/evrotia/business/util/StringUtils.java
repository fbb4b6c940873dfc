/*
 * Converts any object to its trimmed toString, turning null into an empty string.
 */
package com.evrotia.business.util;

public class StringUtils {

	public static String toTrimmedString(Object object) {
        String returnValue = "";
        if (object != null) {
            returnValue = object.toString().trim();
        }
        return returnValue;
    }

}

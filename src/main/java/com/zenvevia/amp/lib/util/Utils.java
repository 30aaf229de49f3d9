/*
 * Tests whether a string is null or has zero length.
 */
package com.zenvevia.amp.lib.util;

public class Utils {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}

/*
 * Throws an IllegalArgumentException with the given message and never returns normally.
 */
package com.tellerex.mall.okhttp.utils;

public class Exceptions {
	public static void illegalArgument(String msg) {
		throw new IllegalArgumentException(msg);
	}
}

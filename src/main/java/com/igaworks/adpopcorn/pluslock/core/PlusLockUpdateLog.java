/*
 * Holds the SDK's version string as a single constant.
 */
package com.igaworks.adpopcorn.pluslock.core;

public class PlusLockUpdateLog {

	public static final String SDK_VERSION = "1.0.0";
}

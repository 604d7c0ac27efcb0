/*
 * Stand-in for the outside analytics SDK's factory, which can't be had here: it hands out the one
 * CommonFrameworkImpl stand-in.
 */
package com.igaworks.impl;

public class CommonFrameworkFactory {

	private static CommonFrameworkImpl framework;

	public static synchronized CommonFrameworkImpl getCommonFramework() {
		if (framework == null) {
			framework = new CommonFrameworkImpl();
		}
		return framework;
	}
}

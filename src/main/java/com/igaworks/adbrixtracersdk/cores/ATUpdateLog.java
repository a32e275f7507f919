/*
 * Holds the tracer's version string as one constant.
 */
package com.igaworks.adbrixtracersdk.cores;

public class ATUpdateLog {
	public static final String VERSION = "1.0";
}

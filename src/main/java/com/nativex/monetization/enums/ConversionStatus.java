package com.nativex.monetization.enums;

/**
 * Where a clicked offer stands, in the order the history lists them.
 */
public enum ConversionStatus {
	PENDING,
	VERIFIED,
	EXPIRED,
	UNKNOWN;

	public int getStatusCode() {
		// The code is the constant's position, so reordering the constants changes every code.
		return ordinal();
	}

	public static int getStatusCount() {
		return values().length;
	}
}

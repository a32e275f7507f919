/*
 * One row of retry_conversion: a conversion key and how many times it was recorded, both fixed
 * when the object is built.
 */
package com.igaworks.adbrixtracersdk.model;

public class RetryCompleteConversion {
	private int conversionKey;
	private int retryCount;

	public RetryCompleteConversion(int conversionKey, int retryCount) {
		this.conversionKey = conversionKey;
		this.retryCount = retryCount;
	}

	public int getConversionKey() {
		return conversionKey;
	}

	public int getRetryCount() {
		return retryCount;
	}
}

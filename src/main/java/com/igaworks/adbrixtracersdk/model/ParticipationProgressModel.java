/*
 * One entry of a progress response, identified by its conversion key.
 */
package com.igaworks.adbrixtracersdk.model;

public class ParticipationProgressModel {
	private int conversionKey;

	public int getConversionKey() {
		return conversionKey;
	}
}

// Stand-in for AdWords conversion tracking (no registry serves it): prints and keeps the conversions reported.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {

	public static final List<String> reported = new ArrayList<String>();

	static void report(String what) {
		reported.add(what);
		System.out.println("[AdWordsConversion] " + what);
	}

	/**
	 * Only records; the real reporter sends the conversion.
	 */
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
		report("conversion " + conversionId + " " + label + " " + value + (repeatable ? " repeatable" : ""));
	}
}

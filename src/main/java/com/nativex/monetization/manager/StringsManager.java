package com.nativex.monetization.manager;

import com.nativex.monetization.enums.StringResources;

/**
 * The texts the SDK's screens show.
 */
public class StringsManager {

	public static String getString(StringResources resource) {
		// The text comes from the enum constant itself.
		return resource.getText();
	}
}

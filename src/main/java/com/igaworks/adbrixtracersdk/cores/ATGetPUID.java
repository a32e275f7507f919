package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;

import com.igaworks.adbrixtracersdk.standalone.OpenUDID_manager;

public class ATGetPUID {
	/**
	 * The device's OpenUDID, encrypted with the app's hash key; null if that fails.
	 */
	public String getAESPuid(Context context) {
		try {
			// Keyed with the MD5 of the hash key, the same key ATAESGetTrackParam.encrypt_hashkey
			// uses for any such payload.
			return ATAESGetTrackParam.encrypt_hashkey(OpenUDID_manager.sync(context), ATRequestParameter.getATRequestParameter(context).getHashkey());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Reads device identifiers from platform services and keeps two generated ones in a private
 * preferences file. The install id and the OpenUDID go through kept, which stores a fresh value
 * the first time and returns the stored one afterwards, so both stay the same until the app's data
 * is cleared. Their getters are synchronized, so two first calls cannot store different values.
 * Lookups that need a permission the app lacks return null instead of throwing.
 */
package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * The device's identifiers. The install id and the OpenUDID are made on first use and kept on the
 * device; an identifier the device withholds is null.
 */
public class DeviceId {

	private final Context context;
	private final SharedPreferences preferences;

	public DeviceId(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences("galnofen_deviceid", Context.MODE_PRIVATE);
	}

	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public synchronized String getInstallId() {
		// A new UUID is made on every call, but it is only stored when no value exists yet.
		return kept("installId", UUID.randomUUID().toString());
	}

	public String getTeleponyDeviceId() {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public String getSerialNo() {
		return Build.SERIAL;
	}

	public synchronized String getOpenUdid() {
		// %016x gives 16 hex digits for any long, since a negative one prints as two's complement;
		// for example, -1 becomes ffffffffffffffff.
		return kept("openUdid", String.format("%016x", new SecureRandom().nextLong()));
	}

	public String getMacAddress() {
		try {
			return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** ODIN-1: the SHA-1 of the Android id, in hex. */
	public String getOdin1() {
		String androidId = getAndroidId();
		if (androidId == null) {
			return null;
		}
		try {
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("ISO-8859-1"));
			// Signum 1 reads the digest as a positive number, and %040x pads it to 40 hex digits,
			// so leading zero bytes are kept.
			return String.format("%040x", new BigInteger(1, sha1));
		} catch (Exception e) {
			return null;
		}
	}

	private String kept(String key, String fresh) {
		String value = preferences.getString(key, null);
		if (value == null) {
			value = fresh;
			// commit writes to disk before returning, so the value is stored before it is handed
			// out.
			preferences.edit().putString(key, value).commit();
		}
		return value;
	}

}

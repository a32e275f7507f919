/*
 * Reads the price and currency from the store JSON, and falls back to the local values when the
 * JSON lacks them.
 */
package galnofen.android.virtualstore.impl.data;

import galnofen.android.virtualstore.AppStoreInfo;

import org.json.JSONObject;

/**
 * The IAP specific AppStoreInfo
 *
 */
public class IapAppStoreInfo extends AppStoreInfo {

	public IapAppStoreInfo(final JSONObject info) {
		super(info);
	}

	public String getCurrency() {
		if (info != null) {
			String currency = info.optString("currency");
			// optString gives an empty string for a missing key, so both an absent and a blank
			// currency fall back to the local one.
			if (null == currency || currency.length() == 0) {
				return getLocalCurrency();
			} else {
				return currency;
			}
		}
		return null;
	}

	public double getPrice() {
		if (info != null) {
			// has() alone decides the branch, so a present but non-numeric price comes back as NaN
			// from optDouble.
			if (info.has("price")) {
				return info.optDouble("price");
			} else {
				return getLocalPrice();
			}
		}
		return 0;
	}

}

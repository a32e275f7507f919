package galnofen.android.virtualstore;

import org.json.JSONObject;

/**
 * A package in the app store: its sku, and the title and local price the app store gave for it.
 */
public class AppStoreInfo {

	protected JSONObject info;

	public AppStoreInfo(JSONObject info) {
		this.info = info;
	}

	public String getSku() {
		// Null when absent, where optString with no fallback would give an empty string.
		return info.optString("sku", null);
	}

	public String getTitle() {
		return info.optString("title", null);
	}

	public String getLocalCurrency() {
		return info.optString("localCurrency", null);
	}

	/**
	 * 0 when the app store gave no price.
	 */
	public double getLocalPrice() {
		return info.optDouble("localPrice", 0);
	}

	/** Null when the app store gave no price (or the package is unknown). */
	public String getLocalPriceWithCurrency() {
		return info != null ? info.optString("localPriceWithCurrency", null) : null;
	}

}

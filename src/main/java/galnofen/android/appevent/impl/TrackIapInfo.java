/*
 * Wraps a purchase's JSON; each getter reads one key through optString, optDouble or optInt. A
 * missing string gives null, a missing price, tax or shipping cost gives 0, and a missing quantity
 * gives 1. A value of the wrong type also falls back to the default, since the opt methods return
 * it when the value cannot be read as the requested type.
 */
package galnofen.android.appevent.impl;

import org.json.JSONObject;

/**
 * One store purchase as the tracking plugins see it: packageId, appStoreSku,
 * appStoreProductTitle, price, currency, quantity, transactionId, category, tax, shippingCost.
 */
public class TrackIapInfo {

	private final JSONObject info;

	public TrackIapInfo(JSONObject info) {
		this.info = info;
	}

	public String getPackageId() {
		return info.optString("packageId", null);
	}

	public String getAppStoreSku() {
		return info.optString("appStoreSku", null);
	}

	public String getAppStoreProductTitle() {
		return info.optString("appStoreProductTitle", null);
	}

	public double getPrice() {
		return info.optDouble("price", 0);
	}

	public String getCurrency() {
		return info.optString("currency", null);
	}

	public int getQuantity() {
		// Defaults to 1, so a purchase without a quantity counts as a single item.
		return info.optInt("quantity", 1);
	}

	public String getTransactionId() {
		return info.optString("transactionId", null);
	}

	public String getCategory() {
		return info.optString("category", null);
	}

	public double getTax() {
		return info.optDouble("tax", 0);
	}

	public double getShippingCost() {
		return info.optDouble("shippingCost", 0);
	}

}

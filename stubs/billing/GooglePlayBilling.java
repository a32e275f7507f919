// Google Play billing stand-in (the Play Store can't be had here): the app's skus with their prices from googleplay.json;
// every purchase answers unpaid unless a test's own call set it paid (setPaid).
package billing;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBilling {

	public static class BillingException extends Exception {
		private static final long serialVersionUID = 1L;

		BillingException(String message) {
			super(message);
		}
	}

	public static final List<String> reported = new ArrayList<String>();

	private static JSONObject skus;
	private static boolean connected;
	private static boolean paid;
	/** What was bought: {"orderId", "productId", "purchaseTime", "purchaseToken"}. */
	private static final List<JSONObject> purchases = new ArrayList<JSONObject>();

	static void report(String what) {
		reported.add(what);
		System.out.println("[GooglePlayBilling] " + what);
	}

	/** For tests only: whether the user pays. */
	public static void setPaid(boolean paid) {
		GooglePlayBilling.paid = paid;
	}

	public static synchronized void connect(Context context) {
		connected = true;
		report("connected " + context.getPackageName());
	}

	public static synchronized void disconnect() {
		connected = false;
		report("disconnected");
	}

	private static JSONObject skus() throws BillingException {
		if (!connected) {
			throw new BillingException("Billing service not connected");
		}
		if (skus == null) {
			try {
				InputStream in = GooglePlayBilling.class.getResourceAsStream("googleplay.json");
				skus = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("skus");
			} catch (JSONException e) {
				throw new BillingException(e.getMessage());
			}
		}
		return skus;
	}

	/** The sku's title and its price for the device's locale, or null for an unknown sku. */
	public static synchronized JSONObject getSkuDetails(String sku) throws BillingException {
		JSONObject item = skus().optJSONObject(sku);
		if (item == null) {
			return null;
		}
		NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setCurrency(Currency.getInstance(item.optString("currency")));
		Map<String, Object> details = new LinkedHashMap<String, Object>();
		details.put("productId", sku);
		details.put("title", item.optString("title"));
		details.put("price", format.format(item.optDouble("price")));
		details.put("price_amount_micros", Math.round(item.optDouble("price") * 1000000));
		details.put("price_currency_code", item.optString("currency"));
		return new JSONObject(details);
	}

	public static synchronized JSONObject purchase(Activity activity, String sku) throws BillingException {
		if (!skus().has(sku)) {
			throw new BillingException("Item unavailable: " + sku);
		}
		if (!paid) {
			report("purchase " + sku + " unpaid");
			throw new BillingException("Payment declined: unpaid");
		}
		Map<String, Object> purchase = new LinkedHashMap<String, Object>();
		purchase.put("orderId", "GPA." + (1000 + purchases.size()) + "-" + UUID.randomUUID().toString().substring(0, 8));
		purchase.put("productId", sku);
		purchase.put("purchaseTime", System.currentTimeMillis());
		purchase.put("purchaseToken", UUID.randomUUID().toString());
		purchases.add(new JSONObject(purchase));
		report("purchase " + sku + " paid in " + activity.getClass().getSimpleName());
		return purchases.get(purchases.size() - 1);
	}

	/** The purchases the user owns. */
	public static synchronized JSONArray getPurchases() throws BillingException {
		skus();
		return new JSONArray(purchases);
	}

}

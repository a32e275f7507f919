// Virtual store part of the Galnofen server stand-in: the app's catalogue ("store" in galnofen.json: products, and
// product packages whose bundles name products by id); a paid purchase of a package is granted with a product message.
package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VirtualStoreMethods {

	/** The order ids granted so far. */
	private final Set<String> granted = new HashSet<String>();

	static void register(Map<String, GalnofenServer.Method> methods) {
		final VirtualStoreMethods store = new VirtualStoreMethods();
		methods.put("store.packages", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				List<String> sections = strings(payload.optJSONArray("sections"));
				List<String> packageIds = strings(payload.optJSONArray("packageIds"));
				JSONArray found = new JSONArray();
				JSONArray packages = app.getJSONObject("store").getJSONArray("packages");
				for (int i = 0; i < packages.length(); i++) {
					JSONObject productPackage = packages.getJSONObject(i);
					if (sections.isEmpty() && packageIds.isEmpty() || sections.contains(productPackage.optString("section"))
							|| packageIds.contains(productPackage.getString("packageId"))) {
						found.put(expand(app, productPackage));
					}
				}
				return new JSONObject().put("productPackages", found);
			}
		});
		methods.put("store.products", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				JSONArray found = new JSONArray();
				for (String productId : strings(payload.getJSONArray("productIds"))) {
					if (product(app, productId) != null) {
						found.put(product(app, productId));
					}
				}
				return new JSONObject().put("products", found);
			}
		});
		methods.put("store.purchase", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				String packageId = payload.getString("packageId");
				JSONObject purchase = payload.getJSONObject("purchase");
				JSONObject productPackage = null;
				JSONArray packages = app.getJSONObject("store").getJSONArray("packages");
				for (int i = 0; i < packages.length(); i++) {
					if (packages.getJSONObject(i).getString("packageId").equals(packageId)) {
						productPackage = packages.getJSONObject(i);
					}
				}
				if (productPackage == null || !purchase.getString("productId").equals(productPackage.getJSONObject("appStoreInfo").getString("sku"))) {
					throw new JSONException("The purchase is not one of package " + packageId);
				}
				String orderId = purchase.getString("orderId");
				if (!store.granted.add(orderId)) {
					throw new JSONException("Order already granted: " + orderId);
				}
				JSONObject message = new JSONObject().put("msgId", "order-" + orderId).put("msgType", "PRODUCT").put("source", "store")
						.put("createDate", System.currentTimeMillis()).put("cargo", new JSONObject().put("orderId", orderId))
						.put("packageId", packageId).put("productPackageBundles", expand(app, productPackage).getJSONArray("productPackageBundles"));
				return new JSONObject().put("messages", new JSONArray().put(message));
			}
		});
		methods.put("store.restore", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				return owned(app, payload.getJSONArray("purchases"), false);
			}
		});
		methods.put("store.subscriptions", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				return owned(app, payload.getJSONArray("purchases"), true);
			}
		});
	}

	private static List<String> strings(JSONArray array) throws JSONException {
		List<String> strings = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			strings.add(array.getString(i));
		}
		return strings;
	}

	/** The product of the id, or null. */
	private static JSONObject product(JSONObject app, String productId) throws JSONException {
		JSONArray products = app.getJSONObject("store").getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("productId").equals(productId)) {
				return products.getJSONObject(i);
			}
		}
		return null;
	}

	/** The package as the SDK reads it: each bundle with its whole product. */
	private static JSONObject expand(JSONObject app, JSONObject productPackage) throws JSONException {
		JSONObject expanded = new JSONObject(productPackage.toString());
		JSONArray bundles = (JSONArray) expanded.remove("bundles");
		JSONArray productPackageBundles = new JSONArray();
		for (int i = 0; i < bundles.length(); i++) {
			productPackageBundles.put(new JSONObject().put("product", product(app, bundles.getJSONObject(i).getString("productId")))
					.put("quantity", bundles.getJSONObject(i).getInt("quantity")));
		}
		return expanded.put("productPackageBundles", productPackageBundles);
	}

	/** The packages of the purchases, each once; for subscriptions, those whose duration (seconds) has not run out. */
	private static JSONObject owned(JSONObject app, JSONArray purchases, boolean subscriptions) throws JSONException {
		JSONArray found = new JSONArray();
		JSONArray packages = app.getJSONObject("store").getJSONArray("packages");
		for (int i = 0; i < packages.length(); i++) {
			JSONObject productPackage = packages.getJSONObject(i);
			long duration = productPackage.optLong("duration") * 1000;
			for (int j = 0; j < purchases.length(); j++) {
				JSONObject purchase = purchases.getJSONObject(j);
				if (purchase.getString("productId").equals(productPackage.getJSONObject("appStoreInfo").getString("sku"))
						&& (!subscriptions || duration > 0 && purchase.getLong("purchaseTime") + duration > System.currentTimeMillis())) {
					found.put(expand(app, productPackage));
					break;
				}
			}
		}
		return new JSONObject().put("productPackages", found);
	}

}

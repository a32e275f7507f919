/*
 * Runs an in-app store against the server's API and Google Play billing. boot registers one
 * StoreApiHandler for each store method, plus a handler that forwards PRODUCT messages. Each
 * StoreApiHandler passes the request payload and the reply to deliver, which branches on the
 * method; on failure the reply is an empty object. A purchase is paid through billing first,
 * remembered in purchasing by its order id, and then sent to the server. The PURCHASE reply takes
 * the package back out of that map and routes any granted messages.
 */
package galnofen.android.extensions;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import billing.GooglePlayBilling;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.messages.MessageHandler;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.module.Module;
import galnofen.android.message.Message;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.PurchaseStatusCallback;
import galnofen.android.virtualstore.SubscriptionStatusCallback;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.exception.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapAppStoreInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The virtual store: the server's catalogue, with the title and local price Google Play billing
 * gives each package; purchases paid through billing and granted by the server with a product
 * message; restores and subscriptions from what billing says the user owns. Each purchase step is
 * told to the TrackIapCallbacks.
 */
public class VirtualStoreModule implements Module {

	public static final String QUERY_PACKAGES = "store.packages";
	public static final String QUERY_PRODUCTS = "store.products";
	public static final String PURCHASE = "store.purchase";
	public static final String RESTORE = "store.restore";
	public static final String SUBSCRIPTIONS = "store.subscriptions";

	private static final Logger log = new Logger(VirtualStoreModule.class);

	/**
	 * Set by boot; every other method reads it, so boot must run first.
	 */
	private Galnofen galnofen;
	/** The packages paid for and not yet granted, by the order id of their purchase. */
	private final Map<String, ProductPackage> purchasing = new HashMap<String, ProductPackage>();

	@Override
	public void boot(Galnofen galnofen) {
		this.galnofen = galnofen;
		for (String apiMethod : new String[] { QUERY_PACKAGES, QUERY_PRODUCTS, PURCHASE, RESTORE, SUBSCRIPTIONS }) {
			galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new StoreApiHandler(apiMethod));
		}
		// Product messages reach the ProductMessageCallback here, whether they are pushed or
		// routed from a purchase reply in deliver.
		galnofen.getGalnofenServices().getMessageHandlerRegistry().registerMessageHandler(new MessageHandler() {
			@Override
			public Message.MsgType getMsgType() {
				return Message.MsgType.PRODUCT;
			}

			@Override
			public void handleMessage(JSONObject message) {
				VirtualStoreModule.this.galnofen.getCallbackCenter().getCallback(ProductMessageCallback.class)
						.onProductMessageReceive(new ProductMessage(message));
			}
		});
	}

	public void login(Activity activity) {
		// Billing is connected with the activity, and logout disconnects it.
		GooglePlayBilling.connect(activity);
	}

	public void logout(Activity activity) {
		GooglePlayBilling.disconnect();
	}

	/** With purchase set, the one package asked for is bought once found. */
	public void queryProductPackages(String[] sections, String[] packageIds, boolean purchase) {
		Map<String, Object> payload = new HashMap<String, Object>();
		// The payload goes out as JSON arrays plus the purchase flag. deliver reads this same
		// payload back as the request to decide whether to buy.
		payload.put("sections", new JSONArray(Arrays.asList(sections)));
		payload.put("packageIds", new JSONArray(Arrays.asList(packageIds)));
		payload.put("purchase", purchase);
		execute(QUERY_PACKAGES, payload);
	}

	public void queryProducts(String[] productIds) {
		Map<String, Object> payload = new HashMap<String, Object>();
		payload.put("productIds", new JSONArray(Arrays.asList(productIds)));
		execute(QUERY_PRODUCTS, payload);
	}

	public void purchase(ProductPackage productPackage, Activity activity) {
		// The request event is told before billing is asked, so it goes out even when billing then
		// fails.
		trackIap().onPurchaseEventRequest(trackIapInfo(productPackage, null));
		try {
			// Billing returns the purchase record, and its orderId keys the package until the
			// server replies. The whole record is sent to the server alongside the package id.
			JSONObject purchase = GooglePlayBilling.purchase(activity, productPackage.getAppStoreInfo().getSku());
			purchasing.put(purchase.optString("orderId"), productPackage);
			Map<String, Object> payload = new HashMap<String, Object>();
			payload.put("packageId", productPackage.getPackageId());
			payload.put("purchase", purchase);
			execute(PURCHASE, payload);
		} catch (GooglePlayBilling.BillingException e) {
			// On a billing failure the server is never called and nothing is added to purchasing;
			// the purchase is reported failed at once.
			purchaseFailed(productPackage, new VirtualStoreException(e.getMessage(), e));
		}
	}

	public void restore() {
		trackIap().onRestoreEventRequest();
		owned(RESTORE);
	}

	public void checkSubscriptions() {
		owned(SUBSCRIPTIONS);
	}

	/** Asks the server for the packages of the purchases billing says the user owns. */
	private void owned(String apiMethod) {
		// Restore and the subscription check both send billing's purchases. If billing fails, the
		// server is skipped and deliver runs straight away with an empty request and reply, so the
		// callback gets an empty list together with the exception.
		try {
			Map<String, Object> payload = new HashMap<String, Object>();
			payload.put("purchases", GooglePlayBilling.getPurchases());
			execute(apiMethod, payload);
		} catch (GooglePlayBilling.BillingException e) {
			deliver(apiMethod, new JSONObject(), new JSONObject(), new VirtualStoreException(e.getMessage(), e));
		}
	}

	private void execute(String apiMethod, Map<String, Object> payload) {
		galnofen.getGalnofenServices().getApiManager().execute(apiMethod, new JSONObject(payload));
	}

	private TrackIapCallback trackIap() {
		return galnofen.getCallbackCenter().getCallback(TrackIapCallback.class);
	}

	/**
	 * Builds the tracking record for one package with quantity always 1. transactionId is null
	 * before the server has the purchase, and it is the billing order id after. If a JSONException
	 * occurs, it is logged and the record keeps the fields already set.
	 */
	private TrackIapInfo trackIapInfo(ProductPackage productPackage, String transactionId) {
		IapAppStoreInfo appStoreInfo = productPackage.getAppStoreInfo();
		JSONObject info = new JSONObject();
		try {
			info.put("packageId", productPackage.getPackageId());
			info.put("appStoreSku", appStoreInfo.getSku());
			info.put("appStoreProductTitle", appStoreInfo.getTitle());
			info.put("price", appStoreInfo.getPrice());
			info.put("currency", appStoreInfo.getCurrency());
			info.put("quantity", 1);
			info.put("transactionId", transactionId);
			info.put("category", productPackage.getSection());
		} catch (JSONException e) {
			log.e(e);
		}
		return new TrackIapInfo(info);
	}

	/**
	 * Tracking error info carries only the exception message, under the key reason.
	 */
	private static HashMap<String, String> errorInfo(VirtualStoreException e) {
		HashMap<String, String> errorInfo = new HashMap<String, String>();
		errorInfo.put("reason", e.getMessage());
		return errorInfo;
	}

	private void purchaseFailed(ProductPackage productPackage, VirtualStoreException e) {
		trackIap().onPurchaseEventFail(trackIapInfo(productPackage, null), errorInfo(e));
		galnofen.getCallbackCenter().getCallback(PurchaseStatusCallback.class).onProductPackagePurchase(productPackage, e);
	}

	/** The server's packages, each with the title and local price billing gives its sku. */
	private List<ProductPackage> toPackages(JSONArray array) {
		List<ProductPackage> packages = new ArrayList<ProductPackage>();
		// A null array, such as one from a failed call's empty reply, gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject info = array.optJSONObject(i).optJSONObject("appStoreInfo");
			try {
				// Each package's appStoreInfo is filled in place before the ProductPackage is
				// built from the same element, so the package sees the local title and price. When
				// billing has no details, or fails, the package keeps the server's values.
				JSONObject details = GooglePlayBilling.getSkuDetails(info.optString("sku"));
				if (details != null) {
					info.put("title", details.optString("title"));
					info.put("localPriceWithCurrency", details.optString("price"));
					// Billing gives the price in micros; for example, 4990000 micros becomes 4.99.
					info.put("localPrice", details.optLong("price_amount_micros") / 1000000.0);
					info.put("localCurrency", details.optString("price_currency_code"));
				}
			} catch (GooglePlayBilling.BillingException | JSONException e) {
				log.d("no local price: %s", e.getMessage());
			}
			packages.add(new ProductPackage(array.optJSONObject(i)));
		}
		return packages;
	}

	private void deliver(String apiMethod, JSONObject request, JSONObject reply, VirtualStoreException e) {
		if (apiMethod.equals(QUERY_PRODUCTS)) {
			List<Product> products = new ArrayList<Product>();
			JSONArray array = reply.optJSONArray("products");
			for (int i = 0; array != null && i < array.length(); i++) {
				products.add(new Product(array.optJSONObject(i)));
			}
			galnofen.getCallbackCenter().getCallback(VirtualStoreCallback.class).onProductsQuery(products, e);
		} else if (apiMethod.equals(PURCHASE)) {
			// The order id in the purchase that was sent finds the package. Removing it ends its
			// wait whether the purchase succeeded or failed.
			String orderId = request.optJSONObject("purchase").optString("orderId");
			ProductPackage productPackage = purchasing.remove(orderId);
			if (e != null) {
				purchaseFailed(productPackage, e);
				return;
			}
			// On success the order id doubles as the transaction id for tracking.
			trackIap().onPurchaseEventComplete(trackIapInfo(productPackage, orderId));
			galnofen.getCallbackCenter().getCallback(PurchaseStatusCallback.class).onProductPackagePurchase(productPackage, null);
			// Messages in the reply are routed through the same registry as pushed messages, so
			// PRODUCT messages reach the handler registered in boot.
			JSONArray messages = reply.optJSONArray("messages");
			for (int i = 0; messages != null && i < messages.length(); i++) {
				MessageRouter.routeMessage(messages.optJSONObject(i), galnofen.getGalnofenServices().getMessageHandlerRegistry());
			}
		} else if (apiMethod.equals(QUERY_PACKAGES) && request.optBoolean("purchase")) {
			List<ProductPackage> packages = toPackages(reply.optJSONArray("productPackages"));
			if (!packages.isEmpty()) {
				purchase(packages.get(0), galnofen.getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
				return;
			}
			// With no package found, the purchase callback gets a package holding only the first
			// requested id. It also gets the server's exception or, when the call succeeded with
			// an empty list, a new exception naming that id.
			String packageId = request.optJSONArray("packageIds").optString(0);
			ProductPackage unknown = new ProductPackage(new JSONObject(Collections.singletonMap("packageId", packageId)));
			galnofen.getCallbackCenter().getCallback(PurchaseStatusCallback.class).onProductPackagePurchase(unknown,
					e != null ? e : new VirtualStoreException("No product package " + packageId));
		} else if (apiMethod.equals(QUERY_PACKAGES)) {
			galnofen.getCallbackCenter().getCallback(VirtualStoreCallback.class)
					.onProductPackagesQuery(toPackages(reply.optJSONArray("productPackages")), e);
		} else if (apiMethod.equals(RESTORE)) {
			// Restored packages are mapped from package id to sku for tracking. On failure the
			// reply is empty, so the list passed to the restore callback is empty as well.
			List<ProductPackage> packages = toPackages(reply.optJSONArray("productPackages"));
			HashMap<String, String> restored = new HashMap<String, String>();
			for (ProductPackage productPackage : packages) {
				restored.put(productPackage.getPackageId(), productPackage.getAppStoreInfo().getSku());
			}
			if (e != null) {
				trackIap().onRestoreEventFail(errorInfo(e));
			} else {
				trackIap().onRestoreEventComplete(restored);
			}
			galnofen.getCallbackCenter().getCallback(PurchaseStatusCallback.class).onProductPackagesRestore(packages, e);
		} else {
			galnofen.getCallbackCenter().getCallback(SubscriptionStatusCallback.class)
					.onSubscriptionsCheck(toPackages(reply.optJSONArray("productPackages")), e);
		}
	}

	private class StoreApiHandler extends BasicApiHandler {

		private final String apiMethod;

		StoreApiHandler(String apiMethod) {
			this.apiMethod = apiMethod;
		}

		@Override
		public String getApiMethod() {
			return apiMethod;
		}

		@Override
		public void handleResponse(Api api, ApiPayload payload) {
			deliver(apiMethod, api.getPayload(), payload.getPayload(), null);
		}

		@Override
		public void handleFailure(Api api, ApiPayload payload) {
			// Only the first recorded exception is kept. The reply becomes an empty object, so
			// deliver's lookups find nothing.
			GalnofenException e = api.getExceptions().get(0);
			deliver(apiMethod, api.getPayload(), new JSONObject(), new VirtualStoreException(e.getMessage(), e));
		}
	}
}

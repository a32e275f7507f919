/*
 * Delivers store query results to Unity as "VirtualStoreCallback" messages. Package queries are
 * converted whole. Product queries retain each Product in ObjectManager and tag its JSON with the
 * returned "objectId", so Unity can later name that Java object in calls that look objects up
 * through ObjectManager.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;
import java.util.List;

import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.exception.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONArray;

public class VirtualStoreCallbackProxy extends BaseGalnofenCallbackProxy
		implements VirtualStoreCallback {

	public VirtualStoreCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onProductPackagesQuery(
			final List<ProductPackage> productPackages,
			final VirtualStoreException exception) {
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(), "onProductPackagesQuery",
								"VirtualStoreCallback",
								new HashMap<String, Object>() {
									{
										put("productPackages",
												VirtualStoreJsonHelper
														.toJson(productPackages));

										if (exception != null) {
											putAll(ExceptionUtil
													.toMap(exception));
										}
									}
								}));
	}

	@Override
	public void onProductsQuery(List<Product> products,
			final VirtualStoreException exception) {
		final JSONArray array = new JSONArray();
		// Each product is retained and converted on its own; one that throws is printed and left
		// out, while the rest are still sent.
		for (final Product product : products) {
			try {
				final String objectId = ObjectManager.getInstance()
						.retainObject(product);

				// JSONObject.put returns the same object, so the id is added to the converted
				// product before it enters the array.
				array.put(VirtualStoreJsonHelper.toJson(product).put(
						"objectId", objectId));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(), "onProductsQuery",
								"VirtualStoreCallback",
								new HashMap<String, Object>() {
									{
										// The array is final so the anonymous initializer can
										// capture it; with no products it is sent empty.
										put("products", array);

										if (exception != null) {
											putAll(ExceptionUtil
													.toMap(exception));
										}
									}
								}));
	}
}

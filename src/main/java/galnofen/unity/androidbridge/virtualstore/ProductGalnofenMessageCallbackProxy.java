/*
 * Delivers virtual-store product messages to Unity. Before sending, the message is retained in
 * ObjectManager and the returned id is embedded in the JSON, so later calls from Unity can refer
 * back to that Java object by id. The JSON starts from the base message fields produced by
 * MessageJsonHelper and adds the product-specific ones on top.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;

import galnofen.android.util.JsonHelper;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.message.MessageJsonHelper;
import galnofen.unity.androidbridge.core.util.MethodUtil;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductGalnofenMessageCallbackProxy extends
		BaseGalnofenCallbackProxy implements ProductMessageCallback {

	public ProductGalnofenMessageCallbackProxy(String objectGroupId,
			String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	/**
	 * Product fields are written after the merge, so "objectId", "productPackageBundles" and
	 * "packageId" replace any same-named base field. A JSONException stops the writes and returns
	 * what was built so far.
	 */
	private JSONObject toJson(String objectId,
			ProductMessage productGalnofenMessage) {
		JSONObject json = new JSONObject();

		try {
			// Copy fields from the base Message
			json = JsonHelper.mergeJSONObject(json,
					MessageJsonHelper.toJson(productGalnofenMessage));

			// Product message specific fields
			json.put("objectId", objectId);
			json.put("productPackageBundles", VirtualStoreJsonHelper
					.toJsonArray(productGalnofenMessage
							.getProductPackageBundles()));
			json.put("packageId", productGalnofenMessage.getPackageId());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public void onProductMessageReceive(
			final ProductMessage productGalnofenMessage) {
		// Retention happens before the payload is built so the id exists when toJson runs inside
		// the map initializer.
		final String objectId = ObjectManager.getInstance().retainObject(
				productGalnofenMessage);

		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"ProductMessageCallback",
								new HashMap<String, Object>() {
									{
										put("productMessage",
												toJson(objectId,
														productGalnofenMessage));
									}
								}));
	}

}

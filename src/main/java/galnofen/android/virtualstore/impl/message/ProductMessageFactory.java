package galnofen.android.virtualstore.impl.message;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.message.Message;
import galnofen.android.util.Logger;

/**
 * Builds a product message granting a quantity of one product, in the form the server sends, for
 * grants made on the device (an ad network's reward).
 */
public class ProductMessageFactory {

	private static final Logger log = new Logger(ProductMessageFactory.class);

	public static JSONObject createProductMessageJson(String productId, int quantity, JSONObject cargo, String source) {
		JSONObject message = new JSONObject();
		try {
			JSONObject bundle = new JSONObject().put("product", new JSONObject().put("productId", productId)).put("quantity", quantity);
			// A fresh random id for each call, so each grant gets its own msgId.
			message.put("msgId", UUID.randomUUID().toString());
			message.put("msgType", Message.MsgType.PRODUCT.name());
			message.put("source", source);
			message.put("cargo", cargo);
			// Milliseconds since the epoch, from the device clock.
			message.put("createDate", System.currentTimeMillis());
			message.put("productPackageBundles", new JSONArray().put(bundle));
		} catch (JSONException e) {
			// On failure the partly filled message is still returned.
			log.e(e);
		}
		return message;
	}

}

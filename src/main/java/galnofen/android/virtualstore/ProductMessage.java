package galnofen.android.virtualstore;

import java.util.List;

import org.json.JSONObject;

import galnofen.android.message.Message;

/**
 * A message granting products: the bundles it grants and the package they were bought with, if
 * any.
 */
public class ProductMessage extends Message {

	private final List<ProductPackageBundle> productPackageBundles;

	public ProductMessage(JSONObject message) {
		super(message);
		// Parsed once here; a message without bundles gets an empty list, never null.
		productPackageBundles = ProductPackageBundle.toList(message.optJSONArray("productPackageBundles"));
	}

	public List<ProductPackageBundle> getProductPackageBundles() {
		return productPackageBundles;
	}

	public String getPackageId() {
		// Null when the message names no package.
		return message.optString("packageId", null);
	}

}

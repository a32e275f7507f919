package galnofen.android.virtualstore;

import org.json.JSONObject;

/**
 * A virtual good of the catalogue: productId, name, description, productType, cargo and an
 * optional image URL.
 */
public class Product {

	private final JSONObject product;

	public Product(JSONObject product) {
		this.product = product;
	}

	public String getProductId() {
		return product.optString("productId", null);
	}

	public String getName() {
		return product.optString("name", null);
	}

	public String getDescription() {
		return product.optString("description", null);
	}

	public String getType() {
		// Unlike the other getters, a missing productType gives an empty string, not null.
		return product.optString("productType");
	}

	public JSONObject getCargo() {
		// Null when cargo is missing or not an object.
		return product.optJSONObject("cargo");
	}

	public String getImage() {
		return product.optString("image", null);
	}

}

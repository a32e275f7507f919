/*
 * Pairs one Product with a quantity, and turns a JSON array of bundles into a list kept in array
 * order.
 */
package galnofen.android.virtualstore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A quantity of one product ({"product", "quantity"}).
 */
public class ProductPackageBundle {

	private final Product product;
	private final int quantity;

	public ProductPackageBundle(JSONObject bundle) {
		product = new Product(bundle.optJSONObject("product"));
		// A missing quantity reads as 0.
		quantity = bundle.optInt("quantity");
	}

	static List<ProductPackageBundle> toList(JSONArray bundles) {
		List<ProductPackageBundle> list = new ArrayList<ProductPackageBundle>();
		// A null array skips the loop, so the result is an empty list rather than null.
		for (int i = 0; bundles != null && i < bundles.length(); i++) {
			list.add(new ProductPackageBundle(bundles.optJSONObject(i)));
		}
		return list;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

}

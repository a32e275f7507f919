/*
 * Wraps a package's catalogue JSON and reads most fields on each call with defaults, while the
 * bundle list and app store info are built once in the constructor. Missing strings come back as
 * null, missing numbers as 0 and a missing visible flag as false.
 */
package galnofen.android.virtualstore;

import java.util.List;

import org.json.JSONObject;

import galnofen.android.virtualstore.impl.data.IapAppStoreInfo;

/**
 * What the store sells: bundles of products, in a section of the store, bought through the app
 * store (appStoreInfo). A package with a duration (seconds) is a subscription.
 */
public class ProductPackage {

	private final JSONObject productPackage;
	private final List<ProductPackageBundle> productPackageBundles;
	private final IapAppStoreInfo appStoreInfo;

	public ProductPackage(JSONObject productPackage) {
		this.productPackage = productPackage;
		// A missing or non-array productPackageBundles yields an empty list rather than null, so
		// callers can iterate it directly.
		productPackageBundles = ProductPackageBundle.toList(productPackage.optJSONArray("productPackageBundles"));
		// optJSONObject gives null when appStoreInfo is absent or not an object, and that null is
		// passed on as it is.
		appStoreInfo = new IapAppStoreInfo(productPackage.optJSONObject("appStoreInfo"));
	}

	public String getPackageId() {
		return productPackage.optString("packageId", null);
	}

	public String getName() {
		return productPackage.optString("name", null);
	}

	public String getDescription() {
		return productPackage.optString("description", null);
	}

	public double getPrice() {
		return productPackage.optDouble("price", 0);
	}

	public long getDuration() {
		// Zero when absent, which marks a package that is not a subscription.
		return productPackage.optLong("duration");
	}

	public boolean isVisible() {
		return productPackage.optBoolean("visible");
	}

	public int getFlags() {
		return productPackage.optInt("flags");
	}

	public int getOrder() {
		return productPackage.optInt("order");
	}

	public String getSection() {
		return productPackage.optString("section", null);
	}

	public JSONObject getCargo() {
		return productPackage.optJSONObject("cargo");
	}

	public String getImage() {
		return productPackage.optString("image", null);
	}

	public List<ProductPackageBundle> getProductPackageBundles() {
		return productPackageBundles;
	}

	public IapAppStoreInfo getAppStoreInfo() {
		return appStoreInfo;
	}

}

/*
 * Turns virtual-store products, packages and bundles into org.json values and registers each
 * product and package with the shared ObjectManager, so the JSON carries an "objectId" handle back
 * to the live object. A package's JSON nests its bundles, each holding its product's JSON and a
 * quantity. Its app-store info is converted through BridgedObjectUtil. Failures are handled per
 * item, so one bad item does not stop the rest of the conversion.
 */
package galnofen.unity.androidbridge.virtualstore.util;

import java.util.List;

import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPackageBundle;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.util.BridgedObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualStoreJsonHelper {

	/**
	 * Builds one entry per package, in list order. A package whose conversion throws anything, a
	 * null element included, is printed and left out, so the array can be shorter than the list.
	 */
	public static JSONArray toJson(List<ProductPackage> productPackages) {
        JSONArray jsonArray = new JSONArray();

        for (ProductPackage pkg : productPackages) {
            try {
                String objectId = ObjectManager.getInstance().retainObject(pkg);
                // The package is retained here and again inside toJson(ProductPackage); this put
                // replaces that inner "objectId" with the id retained on the line above.
                JSONObject jsonObject = VirtualStoreJsonHelper.toJson(pkg).put("objectId", objectId);
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * Returns null if any put throws JSONException, so callers must allow for a missing product
     * object.
     */
    public static JSONObject toJson(Product product) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cargo", product.getCargo());
            jsonObject.put("description", product.getDescription());
            jsonObject.put("productId", product.getProductId());
            jsonObject.put("productType", product.getType().toString());
            jsonObject.put("name", product.getName());

            // When there is no image, the "image" key is left out entirely rather than set to
            // null.
            if (product.getImage() != null) {
                jsonObject.put("image", product.getImage().toString());
            }

            jsonObject.put("objectId", ObjectManager.getInstance().retainObject(product));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Unlike the Product overload, this never returns null. On JSONException it prints the trace
     * and returns the object with whatever keys were put before the failure.
     */
    public static JSONObject toJson(ProductPackage productPackage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cargo", productPackage.getCargo());
            jsonObject.put("description", productPackage.getDescription());
            jsonObject.put("price", productPackage.getPrice());
            jsonObject.put("packageId", productPackage.getPackageId());
            jsonObject.put("duration", productPackage.getDuration());
            jsonObject.put("name", productPackage.getName());
            jsonObject.put("visible", productPackage.isVisible());
            jsonObject.put("flags", productPackage.getFlags());
            jsonObject.put("order", productPackage.getOrder());
            jsonObject.put("section", productPackage.getSection());

            if (productPackage.getImage() != null) {
                jsonObject.put("image", productPackage.getImage().toString());
            }

            jsonObject.put("productPackageBundles", VirtualStoreJsonHelper.toJsonArray(productPackage.getProductPackageBundles()));
            jsonObject.put("objectId", ObjectManager.getInstance().retainObject(productPackage));
            jsonObject.put("appStoreInfo", BridgedObjectUtil.toJson(ObjectManager.getInstance(), productPackage.getAppStoreInfo()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Any exception, including one from a null bundle or product, gives null instead of
     * propagating.
     */
    private static JSONObject toJson(ProductPackageBundle productPackageBundle) {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("product", VirtualStoreJsonHelper.toJson(productPackageBundle.getProduct()));
            jsonObject.put("quantity", productPackageBundle.getQuantity());
        } catch (Exception e) {
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Null bundle results are skipped, so a bundle that fails to convert drops out and the
     * remaining entries keep their order.
     */
    public static JSONArray toJsonArray(List<ProductPackageBundle> productPackageBundles) {
        JSONArray jsonArray = new JSONArray();

        for (ProductPackageBundle b : productPackageBundles) {
            JSONObject jsonObject = VirtualStoreJsonHelper.toJson(b);
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray;
    }
	
}

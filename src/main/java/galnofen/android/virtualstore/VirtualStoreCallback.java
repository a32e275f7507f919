/*
 * Answers the catalogue queries of VirtualStore: onProductPackagesQuery for queryProductPackages
 * and onProductsQuery for queryProducts, each with a list or an exception.
 */
package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.virtualstore.exception.VirtualStoreException;

/**
 * Results of the catalogue queries.
 */
public interface VirtualStoreCallback extends GalnofenCallback {

	void onProductPackagesQuery(List<ProductPackage> productPackages, VirtualStoreException exception);

	void onProductsQuery(List<Product> products, VirtualStoreException exception);

}

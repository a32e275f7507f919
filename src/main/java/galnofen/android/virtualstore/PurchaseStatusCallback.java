/*
 * Reports how VirtualStore.purchase and VirtualStore.restore ended, with the package or packages
 * involved and an exception describing any failure.
 */
package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.virtualstore.exception.VirtualStoreException;

/**
 * Results of purchases and restores.
 */
public interface PurchaseStatusCallback extends GalnofenCallback {

	void onProductPackagePurchase(ProductPackage productPackage, VirtualStoreException exception);

	void onProductPackagesRestore(List<ProductPackage> productPackages, VirtualStoreException exception);

}

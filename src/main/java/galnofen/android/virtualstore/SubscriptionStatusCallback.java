/*
 * Answers VirtualStore.checkSubscriptions with the subscription packages still running, or an
 * exception when the check fails.
 */
package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.virtualstore.exception.VirtualStoreException;

/**
 * The subscription packages still running.
 */
public interface SubscriptionStatusCallback extends GalnofenCallback {

	void onSubscriptionsCheck(List<ProductPackage> productPackages, VirtualStoreException exception);

}

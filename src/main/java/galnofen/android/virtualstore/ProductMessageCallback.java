/*
 * Implemented by the app to receive product messages granting bought products.
 */
package galnofen.android.virtualstore;

import galnofen.android.core.callback.GalnofenCallback;

public interface ProductMessageCallback extends GalnofenCallback {

	void onProductMessageReceive(ProductMessage message);

}

/*
 * Reports the result of a subscription check to Unity as "SubscriptionStatusCallback". It carries
 * the checked packages converted by VirtualStoreJsonHelper, plus exception entries when the check
 * failed.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;
import java.util.List;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.SubscriptionStatusCallback;
import galnofen.android.virtualstore.exception.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

public class SubscriptionStatusCallbackProxy extends BaseGalnofenCallbackProxy
		implements SubscriptionStatusCallback {

	public SubscriptionStatusCallbackProxy(String objectGroupId,
			String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onSubscriptionsCheck(
			final List<ProductPackage> productPackages,
			final VirtualStoreException exception) {
		// The method name is fixed as "onSubscriptionsCheck" rather than read from MethodUtil.
		// "productPackages" is always present, and exception keys, added afterwards, take
		// precedence on a clash.
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(), "onSubscriptionsCheck",
								"SubscriptionStatusCallback",
								new HashMap<String, Object>() {
									{
										put("productPackages",
												VirtualStoreJsonHelper
														.toJson(productPackages));

										if (exception != null) {
											putAll(ExceptionUtil
													.toMap(exception));
										}
									}
								}));
	}
}

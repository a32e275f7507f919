/*
 * Sends purchase and restore outcomes to Unity under the "ProductPurchaseStatusCallback" type. A
 * single package or a list of packages is converted by VirtualStoreJsonHelper, and exception
 * entries are appended when present. The message object goes through GalnofenBridge without a
 * toString step.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;
import java.util.List;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.PurchaseStatusCallback;
import galnofen.android.virtualstore.exception.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

public class PurchaseStatusCallbackCallbackProxy extends
		BaseGalnofenCallbackProxy implements PurchaseStatusCallback {

	public PurchaseStatusCallbackCallbackProxy(String objectGroupId,
			String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onProductPackagePurchase(final ProductPackage productPackage,
			final VirtualStoreException exception) {
		// The method name is a literal string here rather than taken from MethodUtil, so renaming
		// the method would not change what Unity receives.
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(), "onProductPackagePurchase",
								"ProductPurchaseStatusCallback",
								new HashMap<String, Object>() {
									{
										put("productPackage",
												VirtualStoreJsonHelper
														.toJson(productPackage));

										// Added after the package entry, so an ExceptionUtil key
										// named "productPackage" would replace it.
										if (exception != null) {
											putAll(ExceptionUtil
													.toMap(exception));
										}
									}
								}));
	}

	@Override
	public void onProductPackagesRestore(
			final List<ProductPackage> productPackages,
			final VirtualStoreException exception) {
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory
				.createCallbackMessage(getObjectGroupId(), getHandlerClass(),
						"onProductPackagesRestore",
						"ProductPurchaseStatusCallback",
						new HashMap<String, Object>() {
							{
								// The list is converted whole and nothing is retained in
								// ObjectManager here; exception keys added below take precedence
								// on a clash.
								put("productPackages",
										VirtualStoreJsonHelper
												.toJson(productPackages));

								if (exception != null) {
									putAll(ExceptionUtil.toMap(exception));
								}
							}
						}));
	}

}

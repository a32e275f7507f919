package galnofen.android.virtualstore;

import android.app.Activity;

import galnofen.android.Galnofen;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.extensions.VirtualStoreModule;

/**
 * The store: the catalogue's packages and products, bought through the app store (log in to it
 * first); results reach the VirtualStoreCallbacks, PurchaseStatusCallbacks and
 * SubscriptionStatusCallbacks, the products bought the ProductMessageCallbacks.
 */
public class VirtualStore {

	private static VirtualStoreModule module() {
		try {
			return (VirtualStoreModule) Galnofen.getInstance().getModule(VirtualStoreModule.class);
		} catch (ModuleNotFoundException e) {
			// A missing store module becomes an unchecked exception, so the public methods declare
			// no throws.
			throw new IllegalStateException(e);
		}
	}

	public static void login(Activity activity) {
		module().login(activity);
	}

	public static void logout(Activity activity) {
		module().logout(activity);
	}

	public static void queryProductPackages(ProductPackageQuery query) {
		// false makes this a plain query; the purchase by id passes true.
		module().queryProductPackages(query.sections, query.packageIds, false);
	}

	public static void queryProducts(String[] productIds) {
		module().queryProducts(productIds);
	}

	/** The package is looked up first, then bought from the current activity. */
	public static void purchase(String packageId, Activity activity) {
		// No sections, only the one id; true marks this query as a purchase.
		module().queryProductPackages(new String[0], new String[] { packageId }, true);
	}

	public static void purchase(ProductPackage productPackage, Activity activity) {
		module().purchase(productPackage, activity);
	}

	public static void restore() {
		module().restore();
	}

	public static void checkSubscriptions() {
		module().checkSubscriptions();
	}

}

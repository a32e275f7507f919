package galnofen.unity.androidbridge.virtualstore;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import billing.GooglePlayBilling;

import it.partytrack.sdk.Track;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galnofen.android.Galnofen;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.virtualstore.impl.message.ProductMessageFactory;

@RunWith(RobolectricTestRunner.class)
public class VirtualStoreBridgeTest {

	@Before
	public void launchAndLogin() throws Exception {
		launch("galnofen.unity.androidbridge.virtualstore.VirtualStoreCallbackProxy",
				"galnofen.unity.androidbridge.virtualstore.PurchaseStatusCallbackCallbackProxy",
				"galnofen.unity.androidbridge.virtualstore.SubscriptionStatusCallbackProxy",
				"galnofen.unity.androidbridge.virtualstore.ProductGalnofenMessageCallbackProxy");
		VirtualStoreBridge.login();
	}

	@After
	public void unpaid() {
		GooglePlayBilling.setPaid(false);
	}

	/** The params of the last callback of that method. */
	private static JSONObject last(String method) throws Exception {
		idle();
		JSONArray found = sent("\"method\":\"" + method + "\"");
		// A lookup with no match indexes -1, which org.json's getJSONObject rejects with an
		// exception, failing the test.
		return found.getJSONObject(found.length() - 1).getJSONObject("params");
	}

	/**
	 * Joins each packageId with commas and no spaces, e.g. gems100 and gems550 give
	 * "gems100,gems550"; an empty array gives the empty string.
	 */
	private static String packageIds(JSONArray packages) throws Exception {
		String ids = "";
		for (int i = 0; i < packages.length(); i++) {
			ids += (i > 0 ? "," : "") + packages.getJSONObject(i).getString("packageId");
		}
		return ids;
	}

	@Test
	public void packagesAreFoundBySectionAndIdWithTheirLocalPrice() throws Exception {
		VirtualStoreBridge.queryProductPackages("{\"query\":{\"sections\":[\"gems\"],\"packageIds\":[]}}");
		JSONArray gems = last("onProductPackagesQuery").getJSONArray("productPackages");
		assertEquals("gems100,gems550", packageIds(gems));
		assertEquals(550, gems.getJSONObject(1).getJSONArray("productPackageBundles").getJSONObject(0).getInt("quantity"));
		assertEquals("$0.99", VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency(gems.getJSONObject(0).getJSONObject("appStoreInfo").getString("objectId")));

		// A query can combine sections and ids: here the result is expected as starter then pass,
		// and the unknown id none adds nothing rather than causing an error.
		VirtualStoreBridge.queryProductPackages("{\"query\":{\"sections\":[\"subscriptions\"],\"packageIds\":[\"starter\",\"none\"]}}");
		assertEquals("starter,pass", packageIds(last("onProductPackagesQuery").getJSONArray("productPackages")));
	}

	@Test
	public void productsAreFoundById() throws Exception {
		// The unknown id none is expected to be skipped, leaving two products: goldenCan's name
		// first and gem, a CURRENCY product, second.
		VirtualStoreBridge.queryProducts("[\"goldenCan\",\"none\",\"gem\"]");
		JSONArray products = last("onProductsQuery").getJSONArray("products");
		assertEquals(2, products.length());
		assertEquals("Golden Watering Can", products.getJSONObject(0).getString("name"));
		assertEquals("CURRENCY", products.getJSONObject(1).getString("productType"));
	}

	@Test
	public void anUnpaidPurchaseEndsWithTheException() throws Exception {
		Track.reported.clear();
		VirtualStoreBridge.purchaseWithPackageId("gems100");
		JSONObject purchase = last("onProductPackagePurchase");
		assertEquals("gems100", purchase.getJSONObject("productPackage").getString("packageId"));
		assertEquals("Payment declined: unpaid", purchase.getJSONObject("exception").getString("reason"));
		assertEquals(0, sent("onProductMessageReceive").length());
		assertFalse(Track.reported.toString().contains("payment"));

		VirtualStoreBridge.purchaseWithPackageId("none");
		assertEquals("No product package none", last("onProductPackagePurchase").getJSONObject("exception").getString("reason"));
	}

	@Test
	public void aPaidPurchaseIsGrantedByAProductMessageAndTracked() throws Exception {
		GooglePlayBilling.setPaid(true);
		// The package is queried first because purchaseWithProductPackage takes the objectId from
		// that callback, not the packageId.
		VirtualStoreBridge.queryProductPackages("{\"query\":{\"sections\":[],\"packageIds\":[\"starter\"]}}");
		String objectId = last("onProductPackagesQuery").getJSONArray("productPackages").getJSONObject(0).getString("objectId");
		VirtualStoreBridge.purchaseWithProductPackage(objectId);

		JSONObject purchase = last("onProductPackagePurchase");
		assertFalse(purchase.has("exception"));
		assertEquals(objectId, purchase.getJSONObject("productPackage").getString("objectId"));
		// The grant arrives as a separate callback that lists the package's bundles: goldenCan
		// first, then a second bundle of 50.
		JSONObject message = last("onProductMessageReceive").getJSONObject("productMessage");
		assertEquals("starter", message.getString("packageId"));
		assertEquals("PRODUCT", message.getString("msgType"));
		JSONArray bundles = message.getJSONArray("productPackageBundles");
		assertEquals("goldenCan", bundles.getJSONObject(0).getJSONObject("product").getString("productId"));
		assertEquals(50, bundles.getJSONObject(1).getInt("quantity"));
		assertTrue(Track.reported.contains("payment Starter Pack 1.99 USD 1"));
	}

	@Test
	public void restoreAndTheSubscriptionCheckFindWhatWasBought() throws Exception {
		GooglePlayBilling.setPaid(true);
		VirtualStoreBridge.purchaseWithPackageId("pass");
		VirtualStoreBridge.purchaseWithPackageId("gems550");
		idle();
		VirtualStoreBridge.restore();
		JSONObject restore = last("onProductPackagesRestore");
		assertFalse(restore.has("exception"));
		assertTrue(packageIds(restore.getJSONArray("productPackages")).matches(".*gems550.*pass.*"));
		VirtualStoreBridge.checkSubscriptions();
		assertEquals("pass", packageIds(last("onSubscriptionsCheck").getJSONArray("productPackages")));
	}

	@Test
	public void afterLogoutTheAppStoreIsOutOfReach() throws Exception {
		VirtualStoreBridge.logout();
		VirtualStoreBridge.queryProductPackages("{\"query\":{\"sections\":[],\"packageIds\":[\"gems100\"]}}");
		String appStoreInfo = last("onProductPackagesQuery").getJSONArray("productPackages").getJSONObject(0).getJSONObject("appStoreInfo").getString("objectId");
		assertNull(VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency(appStoreInfo));
		GooglePlayBilling.setPaid(true);
		VirtualStoreBridge.purchaseWithPackageId("gems100");
		assertEquals("Billing service not connected", last("onProductPackagePurchase").getJSONObject("exception").getString("reason"));
		VirtualStoreBridge.checkSubscriptions();
		assertTrue(last("onSubscriptionsCheck").has("exception"));
	}

	@Test
	public void aProductMessageMadeOnTheDeviceReachesUnity() throws Exception {
		// Builds a product message on the device and routes it through Galnofen's handler registry
		// without any purchase; the source and quantity given here are expected unchanged in the
		// Unity callback.
		MessageRouter.routeMessage(ProductMessageFactory.createProductMessageJson("gem", 30, null, "w3i"),
				Galnofen.getInstance().getGalnofenServices().getMessageHandlerRegistry());
		JSONObject message = last("onProductMessageReceive").getJSONObject("productMessage");
		assertEquals("w3i", message.getString("source"));
		assertEquals("gem", message.getJSONArray("productPackageBundles").getJSONObject(0).getJSONObject("product").getString("productId"));
		assertEquals(30, message.getJSONArray("productPackageBundles").getJSONObject(0).getInt("quantity"));
	}
}

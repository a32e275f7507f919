/*
 * Static entry points Unity calls to drive the virtual store. Java objects are looked up by the
 * ids that callback proxies handed to Unity through ObjectManager, and query arguments arrive as
 * JSON text that is turned into string arrays. checkSubscriptions and restore are posted to the UI
 * thread of UnityPlayer.currentActivity. The other calls run on the caller's thread and pass that
 * activity where the store needs one.
 */
package galnofen.unity.androidbridge.virtualstore;

import com.unity3d.player.UnityPlayer;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPackageQuery;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualStoreBridge {

	public static class AppStoreInfo {
		/**
		 * Returns null when the id is unknown or maps to something other than an AppStoreInfo,
		 * instead of throwing.
		 */
		public static String getPriceWithCurrency(String objectId) {
			Object obj = ObjectManager.getInstance().getObject(objectId);

			if (obj == null
					|| !(obj instanceof galnofen.android.virtualstore.AppStoreInfo)) {
				return null;
			}

			return ((galnofen.android.virtualstore.AppStoreInfo) obj)
					.getLocalPriceWithCurrency();
		}
	}

	public static void checkSubscriptions() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				galnofen.android.virtualstore.VirtualStore.checkSubscriptions();
			}
		});
	}

	public static void login() {
		galnofen.android.virtualstore.VirtualStore
				.login(UnityPlayer.currentActivity);
	}

	public static void logout() {
		galnofen.android.virtualstore.VirtualStore
				.logout(UnityPlayer.currentActivity);
	}

	/** Start purchase process with selected packageId **/
	public static void purchaseWithPackageId(String packageId) {
		galnofen.android.virtualstore.VirtualStore.purchase(packageId,
				UnityPlayer.currentActivity);
	}

	/* Start purchase process with selected ProductPackage **/
	public static void purchaseWithProductPackage(String objectId) {
		try {
			// A missing id or a non-ProductPackage object makes the cast or the purchase call
			// throw; the exception is printed and no purchase starts.
			ProductPackage productPackage = (ProductPackage) ObjectManager
					.getInstance().getObject(objectId);
			galnofen.android.virtualstore.VirtualStore.purchase(productPackage,
					UnityPlayer.currentActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void queryProductPackages(String query) {
		try {
			// Expected shape: {"query":{"sections":["a"],"packageIds":["p1","p2"]}}, which gives
			// sections {"a"} and packageIds {"p1","p2"}. Both arrays are required; a missing one
			// raises JSONException and the query is not sent.
			JSONObject payload = new JSONObject(query);
			JSONObject queryObj = payload.optJSONObject("query");
			JSONArray sectionsJson = queryObj.getJSONArray("sections");
			JSONArray packageIdsJson = queryObj.getJSONArray("packageIds");
			// The arrays are serialised back to text only so that toStringArr can parse them.
			String[] sections = toStringArr(sectionsJson.toString());
			String[] packageIds = toStringArr(packageIdsJson.toString());
			galnofen.android.virtualstore.VirtualStore
					.queryProductPackages(new ProductPackageQuery().sections(
							sections).packageIds(packageIds));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void queryProducts(String productIds) {
		// productIds must be a JSON array string such as ["x","y"]; malformed text sends an empty
		// array.
		galnofen.android.virtualstore.VirtualStore.queryProducts(toStringArr(productIds));
	}

	public static void restore() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				galnofen.android.virtualstore.VirtualStore.restore();
			}
		});
	}

	/**
	 * Any parse or element error returns an empty array rather than a partly filled one, because
	 * the catch abandons arrStr.
	 */
	private static String[] toStringArr(String arrJson) {
		try {
			JSONArray json = new JSONArray(arrJson);
			String[] arrStr = new String[json.length()];

			for (int i = 0; i < json.length(); i++) {
				arrStr[i] = json.getString(i);
			}
			return arrStr;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new String[0];
	}
}

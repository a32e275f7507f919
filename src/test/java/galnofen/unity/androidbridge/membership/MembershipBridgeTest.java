/*
 * Tests the membership bridge: creating members from identity maps, finding them by id or
 * identity, linking and unlinking identities, profiles, the current member and expiry. Each call
 * answers with a callback that carries the member as an ObjectManager objectId, and
 * MemberBridge.memberId turns that objectId into the member id the find calls take. Results are
 * read after idle from the last callback of a method. Failures come back with an exception and the
 * original cargo.
 */
package galnofen.unity.androidbridge.membership;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MembershipBridgeTest {

	/** The params of the last callback of that method. */
	private static JSONObject last(String method) throws Exception {
		idle();
		JSONArray found = sent("\"method\":\"" + method + "\"");
		return found.getJSONObject(found.length() - 1).getJSONObject("params");
	}

	/**
	 * Creates a member from the identity JSON and returns the objectId from the latest create
	 * callback.
	 */
	private static String create(String identities) throws Exception {
		MembershipBridge.create(identities);
		return last("onMemberCreate").getJSONObject("member").getString("objectId");
	}

	@Test
	public void memberIsFoundAndLinked() throws Exception {
		launch("galnofen.unity.androidbridge.membership.MembershipCallbackProxy");
		String objectId = create("{\"device\":\"d-1\",\"facebook\":\"fb-1\"}");
		// Each key of the identity object becomes its own entry, so two keys give two identities.
		assertEquals(2, last("onMemberCreate").getJSONArray("identities").length());

		// findWithId takes the member id, not the objectId, hence the memberId conversion. Finding
		// by id and finding by identity must both return the same objectId.
		MembershipBridge.findWithId(MembershipBridge.MemberBridge.memberId(objectId), "{\"at\":\"start\"}");
		assertEquals(objectId, last("onMemberFind").getJSONObject("member").getString("objectId"));
		assertEquals("start", last("onMemberFind").getJSONObject("cargo").getString("at"));
		MembershipBridge.findWithIdentity("{\"facebook\":\"fb-1\"}", "{}");
		assertEquals(objectId, last("onMemberFind").getJSONObject("member").getString("objectId"));

		MembershipBridge.link(objectId, "{\"google\":\"g-1\"}", "{}");
		// Linking the google identity gives three entries. Unlinking it leaves the first two in
		// their original order.
		assertEquals(3, last("onMemberLink").getJSONArray("identities").length());
		MembershipBridge.unlink(objectId, "{\"google\":\"g-1\"}", "{}");
		assertEquals("[{\"device\":\"d-1\"},{\"facebook\":\"fb-1\"}]", last("onMemberUnlink").getJSONArray("identities").toString());
	}

	@Test
	public void findOrCreateCreatesOnce() throws Exception {
		launch("galnofen.unity.androidbridge.membership.MembershipCallbackProxy");
		// The first call finds nothing and creates the member with the profile. The second call
		// finds that member, so only one create callback is ever sent.
		MembershipBridge.findOrCreateWithProfile("{\"device\":\"d-2\"}", "{\"name\":\"Pip\"}", "{}");
		String objectId = last("onMemberCreate").getJSONObject("member").getString("objectId");
		MembershipBridge.findOrCreate("{\"device\":\"d-2\"}", "{}");
		assertEquals(objectId, last("onMemberFind").getJSONObject("member").getString("objectId"));
		assertEquals(1, sent("onMemberCreate").length());

		MembershipBridge.findProfile(MembershipBridge.MemberBridge.memberId(objectId), "{}");
		assertEquals("Pip", last("onProfileFind").getJSONObject("profile").getString("name"));
	}

	@Test
	public void profileIsUpdatedAndFound() throws Exception {
		launch("galnofen.unity.androidbridge.membership.MembershipCallbackProxy");
		MembershipBridge.createWithProfile("{\"name\":\"Pip\"}", "{\"device\":\"d-3\"}");
		String memberId = MembershipBridge.MemberBridge.memberId(last("onMemberCreate").getJSONObject("member").getString("objectId"));
		// The update itself is checked only through its cargo; the new level is then read back
		// with findProfile.
		MembershipBridge.updateProfile(memberId, "{\"name\":\"Pepper\",\"level\":3}", "{\"save\":1}");
		assertEquals(1, last("onProfileUpdate").getJSONObject("cargo").getInt("save"));
		MembershipBridge.findProfile(memberId, "{}");
		assertEquals(3, last("onProfileFind").getJSONObject("profile").getInt("level"));
	}

	@Test
	public void currentMemberIsSetUnsetAndExpires() throws Exception {
		launch("galnofen.unity.androidbridge.membership.MembershipCallbackProxy");
		assertNull(MembershipBridge.getCurrentMember());
		String objectId = create("{\"device\":\"d-4\"}");
		assertTrue(MembershipBridge.setCurrentMember(objectId));
		assertEquals(objectId, new JSONObject(MembershipBridge.getCurrentMember()).getJSONObject("member").getString("objectId"));
		MembershipBridge.unsetCurrentMember();
		assertNull(MembershipBridge.getCurrentMember());

		assertFalse(MembershipBridge.MemberBridge.isExpired(objectId));
		// Expiry is moved to 100 ms from now. Sleeping 150 ms passes it, after which an expire
		// callback is expected and the member can no longer be made current.
		MembershipBridge.MemberBridge.resetExpiry(objectId, 100);
		assertTrue(MembershipBridge.MemberBridge.expiry(objectId) <= System.currentTimeMillis() + 100);
		Thread.sleep(150);
		assertEquals(objectId, last("onMemberExpire").getJSONObject("member").getString("objectId"));
		assertTrue(MembershipBridge.MemberBridge.isExpired(objectId));
		assertFalse("an expired member is not made current", MembershipBridge.setCurrentMember(objectId));
	}

	@Test
	public void failuresComeBackWithTheException() throws Exception {
		launch("galnofen.unity.androidbridge.membership.MembershipCallbackProxy");
		MembershipBridge.findWithId("nobody", "{\"at\":\"start\"}");
		JSONObject find = last("onMemberFind");
		assertEquals("MembershipException", find.getJSONObject("exception").getString("name"));
		assertEquals("start", find.getJSONObject("cargo").getString("at"));
		// A failed find still returns the cargo, with no member.
		assertTrue(find.isNull("member"));

		MembershipBridge.findProfile("nobody", "{}");
		assertTrue(last("onProfileFind").has("exception"));

		create("{\"device\":\"d-5\"}");
		// d-5 already belongs to the first member, so linking it to a second member must fail.
		MembershipBridge.link(create("{\"device\":\"d-6\"}"), "{\"device\":\"d-5\"}", "{}");
		assertTrue("an identity belongs to one member", last("onMemberLink").has("exception"));
	}
}

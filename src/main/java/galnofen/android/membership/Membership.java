/*
 * Static front for membership. Each lookup or change builds a JSON payload and hands it to the API
 * manager under a MembershipModule method, with the caller's options attached. The current member
 * is held by the MembershipModule, fetched from the Galnofen instance on each call; those calls
 * throw ModuleNotFoundException when it is absent.
 */
package galnofen.android.membership;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.Galnofen;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.extensions.MembershipModule;

/**
 * Members, created with their identities or found by id or identity, and their profiles. Results
 * reach the MembershipCallbacks with the options given here.
 */
public class Membership {

	public static void create(JSONObject identities) throws JSONException {
		create(null, identities);
	}

	public static void create(Profile profile, JSONObject identities) throws JSONException {
		// JSONObject.put with a null value removes the key, so a null profile leaves profile out
		// of the payload.
		execute(MembershipModule.CREATE, new JSONObject().put("identities", identities).put("profile", profile != null ? profile.toJson() : null), null);
	}

	public static void findOrCreate(Identity identity, JSONObject options) throws JSONException {
		findOrCreate(identity, null, options);
	}

	/** Creates the member, with the profile, when none has the identity. */
	public static void findOrCreate(Identity identity, Profile profile, JSONObject options) throws JSONException {
		// Uses the same FIND method as the plain finds, with create set to true.
		execute(MembershipModule.FIND, new JSONObject().put("identity", identity.toJson()).put("create", true)
				.put("profile", profile != null ? profile.toJson() : null), options);
	}

	public static void find(String memberId, JSONObject options) throws JSONException {
		// Finding by member id and finding by identity share the FIND method; only the payload key
		// tells them apart.
		execute(MembershipModule.FIND, new JSONObject().put("memberId", memberId), options);
	}

	public static void find(Identity identity, JSONObject options) throws JSONException {
		execute(MembershipModule.FIND, new JSONObject().put("identity", identity.toJson()), options);
	}

	public static void findProfile(String profileId, JSONObject options) throws JSONException {
		execute(MembershipModule.FIND_PROFILE, new JSONObject().put("profileId", profileId), options);
	}

	public static void link(Member member, Identity identity, JSONObject options) throws JSONException {
		execute(MembershipModule.LINK, new JSONObject().put("memberId", member.getId()).put("identity", identity.toJson()), options);
	}

	public static void unlink(Member member, Identity identity, JSONObject options) throws JSONException {
		execute(MembershipModule.UNLINK, new JSONObject().put("memberId", member.getId()).put("identity", identity.toJson()), options);
	}

	public static void updateProfile(String memberId, Profile profile, JSONObject options) throws JSONException {
		execute(MembershipModule.UPDATE_PROFILE, new JSONObject().put("memberId", memberId).put("profile", profile.toJson()), options);
	}

	public static Member getCurrentMember() throws ModuleNotFoundException {
		return module().getCurrentMember();
	}

	/** An expired member is not made current. */
	public static boolean setCurrentMember(Member member) throws ModuleNotFoundException {
		return module().setCurrentMember(member);
	}

	public static void unsetCurrentMember() throws ModuleNotFoundException {
		module().unsetCurrentMember();
	}

	private static MembershipModule module() throws ModuleNotFoundException {
		// The module is looked up by class and cast to MembershipModule.
		return (MembershipModule) Galnofen.getInstance().getModule(MembershipModule.class);
	}

	/** The options go with the call and come back with its result. */
	private static void execute(String apiMethod, JSONObject payload, JSONObject options) throws JSONException {
		// Options are put into the payload itself, and null options leave the key out.
		Galnofen.getInstance().getGalnofenServices().getApiManager().execute(apiMethod, payload.put("options", options));
	}

}

/*
 * Each member result brings the member, its identities, the options given to the call, and a
 * membership exception. Profile results bring the profile instead.
 */
package galnofen.android.membership;

import java.util.ArrayList;

import org.json.JSONObject;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.membership.exception.MembershipException;

/**
 * Results of the Membership calls, each with the options given to the call.
 */
public interface MembershipCallback extends GalnofenCallback {

	void onMemberCreate(Member member, ArrayList<Identity> identities, JSONObject options, MembershipException e);

	void onMemberFind(Member member, ArrayList<Identity> identities, JSONObject options, MembershipException e);

	void onMemberLink(Member member, ArrayList<Identity> identities, JSONObject options, MembershipException e);

	void onMemberUnlink(Member member, ArrayList<Identity> identities, JSONObject options, MembershipException e);

	/**
	 * A Member calls this from its expiry timer, posted through the services handler, with no
	 * options.
	 */
	void onMemberExpire(Member member);

	void onProfileFind(Profile profile, JSONObject options, MembershipException e);

	void onProfileUpdate(Profile profile, JSONObject options, MembershipException e);

}

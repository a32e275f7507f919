/*
 * Registers one handler for each of six member and profile API methods and turns each reply into
 * MembershipCallback calls. Profile replies become a Profile. Member replies become a cached
 * Member object, one per id, plus a list of Identity objects. The options sent with a request are
 * handed back with its result. The current member is held separately and is set only to a member
 * that has not expired.
 */
package galnofen.android.extensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.module.Module;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipCallback;
import galnofen.android.membership.Profile;
import galnofen.android.membership.exception.MembershipException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Membership's state: the current member and one Member object per member id. Hands the server's
 * replies to the Membership API methods on to the MembershipCallbacks.
 */
public class MembershipModule implements Module {

    public static final String CREATE = "member.create";
    public static final String FIND = "member.find";
    public static final String LINK = "member.link";
    public static final String UNLINK = "member.unlink";
    public static final String FIND_PROFILE = "profile.find";
    public static final String UPDATE_PROFILE = "profile.update";

    private Galnofen galnofen;
    /**
     * Cache of Member objects by id. Nothing here removes entries, and there is one object per id,
     * so any holder sees the expiry resets from later replies.
     */
    private final Map<String, Member> members = new HashMap<String, Member>();
    /**
     * Null when no member is current; no reply sets it, only setCurrentMember.
     */
    private Member currentMember;

    @Override
    public void boot(Galnofen galnofen) {
        this.galnofen = galnofen;
        for (String apiMethod : new String[] { CREATE, FIND, LINK, UNLINK, FIND_PROFILE, UPDATE_PROFILE }) {
            galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new MembershipApiHandler(apiMethod));
        }
    }

    public Member getCurrentMember() {
        return currentMember;
    }

    /**
     * Returns false and keeps the previous current member when the given one is null or expired.
     */
    public boolean setCurrentMember(Member member) {
        if (member == null || member.isExpired()) {
            return false;
        }
        currentMember = member;
        return true;
    }

    public void unsetCurrentMember() {
        currentMember = null;
    }

    /** The reply's member, as the one Member object of its id; its expiry starts again. */
    private Member toMember(JSONObject json) {
        Member member = members.get(json.optString("id"));
        if (member == null) {
            member = new Member(json.optString("id"), galnofen.getGalnofenServices());
            members.put(member.getId(), member);
        }
        // Every reply naming a member resets its expiry from expiresIn, which is 0 when the reply
        // lacks it.
        member.resetExpiry(json.optLong("expiresIn"));
        return member;
    }

    private void deliver(String apiMethod, JSONObject options, JSONObject reply, MembershipException e) {
        MembershipCallback callback = galnofen.getCallbackCenter().getCallback(MembershipCallback.class);
        if (apiMethod.equals(FIND_PROFILE) || apiMethod.equals(UPDATE_PROFILE)) {
            // A profile reply without a profile object, and every failure, gives a null profile.
            Profile profile = reply.has("profile") ? new Profile(reply.optJSONObject("profile")) : null;
            if (apiMethod.equals(FIND_PROFILE)) {
                callback.onProfileFind(profile, options, e);
            } else {
                callback.onProfileUpdate(profile, options, e);
            }
            return;
        }
        // A reply without a member gives null, and one without identities gives an empty list.
        Member member = reply.has("member") ? toMember(reply.optJSONObject("member")) : null;
        ArrayList<Identity> identities = new ArrayList<Identity>();
        JSONArray array = reply.optJSONArray("identities");
        for (int i = 0; array != null && i < array.length(); i++) {
            identities.add(new Identity(array.optJSONObject(i)));
        }
        // The created flag outranks the method: a find or link reply with created set to true goes
        // to onMemberCreate, not to onMemberFind or onMemberLink.
        if (apiMethod.equals(CREATE) || reply.optBoolean("created")) {
            callback.onMemberCreate(member, identities, options, e);
        } else if (apiMethod.equals(FIND)) {
            callback.onMemberFind(member, identities, options, e);
        } else if (apiMethod.equals(LINK)) {
            callback.onMemberLink(member, identities, options, e);
        } else {
            // UNLINK arrives here, as the only registered method left.
            callback.onMemberUnlink(member, identities, options, e);
        }
    }

    private class MembershipApiHandler extends BasicApiHandler {

        private final String apiMethod;

        MembershipApiHandler(String apiMethod) {
            this.apiMethod = apiMethod;
        }

        @Override
        public String getApiMethod() {
            return apiMethod;
        }

        @Override
        public void handleResponse(Api api, ApiPayload payload) {
            // The options come from the request, so each callback receives the options its caller
            // sent.
            deliver(apiMethod, api.getPayload().optJSONObject("options"), payload.getPayload(), null);
        }

        @Override
        public void handleFailure(Api api, ApiPayload payload) {
            GalnofenException e = api.getExceptions().get(0);
            // An empty reply gives a null member or profile and no identities; since created is
            // absent, the callback is chosen by the method alone.
            deliver(apiMethod, api.getPayload().optJSONObject("options"), new JSONObject(), new MembershipException(e.getMessage(), e));
        }
    }
}

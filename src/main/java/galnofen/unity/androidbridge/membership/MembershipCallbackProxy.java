/*
 * Receives results from the Membership API and forwards each one to Unity as a callback message,
 * addressed by the group id and handler class from BaseGalnofenCallbackProxy and tagged with the
 * type string IMembershipCallback. The four member operations and the two profile operations hand
 * their arguments to MembershipCallbackHelper.toHashMap overloads to build the payload.
 * onMemberExpire instead builds its own payload holding only an ObjectManager id for the member.
 * Every message is converted with toString before sending, whereas the Google+ proxies pass the
 * message object itself.
 */
package galnofen.unity.androidbridge.membership;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipCallback;
import galnofen.android.membership.Profile;
import galnofen.android.membership.exception.MembershipException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.MethodUtil;
import galnofen.unity.androidbridge.membership.util.MembershipCallbackHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipCallbackProxy extends BaseGalnofenCallbackProxy implements
        MembershipCallback {

    public MembershipCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onMemberCreate(Member member, ArrayList<Identity> identities,
            JSONObject options, MembershipException e) {
        // Member, identities, options and error all go through the four-argument toHashMap, and
        // the reported method name comes from MethodUtil.getCurrentMethodName.
        GalnofenBridge
                .sendMessageToUnity(UnityMessageFactory
                        .createCallbackMessage(
                                getObjectGroupId(),
                                getHandlerClass(),
                                MethodUtil.getCurrentMethodName(),
                                "IMembershipCallback",
                                MembershipCallbackHelper.toHashMap(member, identities, options, e)).toString());
    }

    @Override
    public void onMemberExpire(Member m) {
        // The expired member is retained so that Unity gets an id it can pass to
        // MembershipBridge.MemberBridge, for example to call resetExpiry or isExpired.
        String objectId = ObjectManager.getInstance().retainObject(m);
        final JSONObject o = new JSONObject();
        try {
            o.put("objectId", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other handlers, this payload never carries an error or options.
        GalnofenBridge
                .sendMessageToUnity(UnityMessageFactory
                        .createCallbackMessage(getObjectGroupId(),
                                getHandlerClass(),
                                MethodUtil.getCurrentMethodName(),
                                "IMembershipCallback",
                                new HashMap<String, Object>() {
                                    {
                                        // o is final so the anonymous HashMap initializer can
                                        // capture it.
                                        put("member", o);
                                    }
                                }).toString());
    }

    @Override
    public void onMemberFind(Member member, ArrayList<Identity> identities,
            JSONObject options, MembershipException e) {
        // Uses the same payload builder as onMemberCreate, so create and find results share one
        // payload shape.
        GalnofenBridge
                .sendMessageToUnity(UnityMessageFactory
                        .createCallbackMessage(
                                getObjectGroupId(),
                                getHandlerClass(),
                                MethodUtil.getCurrentMethodName(),
                                "IMembershipCallback",
                                MembershipCallbackHelper.toHashMap(member, identities, options, e)).toString());
    }

    @Override
    public void onMemberLink(Member m, ArrayList<Identity> ids,
            JSONObject options, MembershipException e) {
        // Linking reuses the member payload builder, with ids as the identity list.
        GalnofenBridge
                .sendMessageToUnity(UnityMessageFactory
                        .createCallbackMessage(
                                getObjectGroupId(),
                                getHandlerClass(),
                                MethodUtil.getCurrentMethodName(),
                                "IMembershipCallback",
                                MembershipCallbackHelper.toHashMap(m, ids, options, e)).toString());
    }

    @Override
    public void onMemberUnlink(Member m, ArrayList<Identity> ids,
            JSONObject options, MembershipException e) {
        // Unlinking reports through the same builder as linking.
        GalnofenBridge
                .sendMessageToUnity(UnityMessageFactory
                        .createCallbackMessage(
                                getObjectGroupId(),
                                getHandlerClass(),
                                MethodUtil.getCurrentMethodName(),
                                "IMembershipCallback",
                                MembershipCallbackHelper.toHashMap(m, ids, options, e)).toString());
    }

    @Override
    public void onProfileFind(Profile profile, JSONObject options,
            MembershipException e) {
        // Profile results use the three-argument toHashMap, which takes no identity list.
        GalnofenBridge
                .sendMessageToUnity(UnityMessageFactory
                        .createCallbackMessage(
                                getObjectGroupId(),
                                getHandlerClass(),
                                MethodUtil.getCurrentMethodName(),
                                "IMembershipCallback",
                                MembershipCallbackHelper.toHashMap(profile, options, e)).toString());
    }

    @Override
    public void onProfileUpdate(Profile profile, JSONObject options,
            MembershipException e) {
        // Profile updates share the onProfileFind payload shape.
        GalnofenBridge
                .sendMessageToUnity(UnityMessageFactory
                        .createCallbackMessage(
                                getObjectGroupId(),
                                getHandlerClass(),
                                MethodUtil.getCurrentMethodName(),
                                "IMembershipCallback",
                                MembershipCallbackHelper.toHashMap(profile, options, e)).toString());
    }

}

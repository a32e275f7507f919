/*
 * Static entry points that turn JSON strings from Unity into Identity, Profile and JSONObject
 * arguments for the Membership API. Members cross the boundary as ObjectManager ids:
 * getCurrentMember retains the current member and returns its objectId, and link, unlink,
 * setCurrentMember and the nested MemberBridge accessors take such an id and look the Member up
 * again. Each method of the outer class catches Throwable and only prints it, so malformed JSON or
 * a failed call shows up to the caller as nothing more than a null or false return, or no effect.
 */
package galnofen.unity.androidbridge.membership;

import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.Membership;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.membership.util.MembershipHelper;

import org.json.JSONObject;

public class MembershipBridge {

    static public void create(String identities) {
        try {
            // identities must be a JSON object string; a parse failure is caught below and nothing
            // is created.
            Membership.create(new JSONObject(identities));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static public void createWithProfile(String profile, String identities) {
        try {
            JSONObject jsonIdentities;
            jsonIdentities = new JSONObject(identities);
            // The profile string is converted by MembershipHelper.toProfile, while identities is
            // passed on as a raw JSONObject.
            Membership.create(MembershipHelper.toProfile(profile),
                    jsonIdentities);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static public void findOrCreate(String identity, String profile) {
        try {
            // Both strings must parse as JSON objects, and identity is wrapped in an Identity
            // before the call.
            Identity i = new Identity(new JSONObject(identity));
            JSONObject jsonProfile = new JSONObject(profile);
            Membership.findOrCreate(i, jsonProfile);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static public void findOrCreateWithProfile(final String identity,
                                               final String profile, String options) {
        try {
            Membership.findOrCreate(new Identity(new JSONObject(identity)),
                    MembershipHelper.toProfile(profile), new JSONObject(
                            options));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static public void findProfile(String profileId, String options) {
        try {
            Membership.findProfile(profileId, new JSONObject(options));
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    static public void findWithId(String memberId, String options) {
        try {
            Membership.find(memberId, new JSONObject(options));
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    static public void findWithIdentity(String identity, String options) {
        try {
            Membership.find(new Identity(new JSONObject(identity)),
                    new JSONObject(options));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static public String getCurrentMember() {
        // Stays null when there is no current member or when anything below throws.
        String ret = null;
        try {
            final Member m = Membership.getCurrentMember();
            if (m != null) {
                // Retaining registers the member with ObjectManager so that the returned id can
                // later be passed back to MemberBridge, link or unlink; the result has the form
                // {"member":{"objectId":id}}.
                final String objId = ObjectManager.getInstance().retainObject(m);
                final JSONObject o = new JSONObject() {
                    {
                        put("objectId",
                                objId);
                    }
                };
                JSONObject res = new JSONObject();
                res.put("member", o);
                ret = res.toString();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    static public void link(String memberObjectId, String identity, String options) {
        try {
            // options is parsed before identity, so malformed options fail first; the member is
            // looked up by an id such as the one getCurrentMember hands out.
            JSONObject opts =new JSONObject(
                            options);
            Identity id = new Identity(new JSONObject(identity));
            // A stored object that is not a Member makes this cast throw, which lands in the catch
            // below.
            Member m = (Member) ObjectManager.getInstance().getObject(
                    memberObjectId);
            Membership.link(m, id, opts);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads and updates a Member held by ObjectManager, given its object id. Unlike the outer
     * class, these methods catch nothing and instead fall back to a default when the id does not
     * map to a Member.
     */
    public static class MemberBridge {

        static public long expiry(String memberObjectId) {
            Object o = ObjectManager.getInstance().getObject(memberObjectId);
            if (o != null && o instanceof Member) {
                return ((Member)o).getExpiry();
            } else {
                // -1 marks an id that is missing or does not refer to a Member.
                return -1l;
            }
        }

        static public boolean isExpired(String memberObjectId) {
            Object o = ObjectManager.getInstance().getObject(memberObjectId);
            if (o != null && o instanceof Member) {
                return ((Member)o).isExpired();
            } else {
                // An unknown id counts as expired.
                return true;
            }
        }

        static public String memberId(String memberObjectId) {
            Object o = ObjectManager.getInstance().getObject(memberObjectId);
            if (o != null && o instanceof Member) {
                return ((Member)o).getId();
            } else {
                return null;
            }
        }

        static public void resetExpiry(String memberObjectId, long duration) {
            Object o = ObjectManager.getInstance().getObject(memberObjectId);
            // Ids that are missing or not Members are ignored silently.
            if (o != null && o instanceof Member) {
                ((Member)o).resetExpiry(duration);
            }
        }

    }

    static public boolean setCurrentMember(String memberId) {
        boolean ret = false;
        try {
            // The argument is used as an ObjectManager key despite its name; a stored object of
            // the wrong type, or any other exception, yields false.
            ret = Membership.setCurrentMember((Member) ObjectManager
                    .getInstance().getObject(memberId));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    static public void unlink(String memberObjectId, String identity, String options) {
        try {
            JSONObject opts =new JSONObject(
                    options);
            Identity id = new Identity(new JSONObject(identity));
            Member m = (Member) ObjectManager.getInstance().getObject(
                    memberObjectId);
            Membership.unlink(m, id, opts);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static public void unsetCurrentMember() {
        try {
            Membership.unsetCurrentMember();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static public void updateProfile(String memberId, String profile, String options) {
        try {
            // memberId is passed straight to Membership.updateProfile without an ObjectManager
            // lookup.
            Membership.updateProfile(memberId , MembershipHelper.toProfile(profile), new JSONObject(
                    options));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

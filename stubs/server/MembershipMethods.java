// Membership part of the Galnofen server stand-in: keeps each app's members, each with its
// identities ({"type": "id"}) and its profile (which goes by the member's id).
package server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MembershipMethods {

	/** The members of each app (by API key), by id: {"id", "identities": {type: id}, "profile"}. */
	private final Map<String, Map<String, JSONObject>> members = new HashMap<String, Map<String, JSONObject>>();

	static void register(Map<String, GalnofenServer.Method> methods) {
		final MembershipMethods membership = new MembershipMethods();
		methods.put("member.create", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				return membership.reply(app, membership.create(header, payload.getJSONObject("identities"), payload.optJSONObject("profile")));
			}
		});
		methods.put("member.find", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				if (payload.has("memberId")) {
					return membership.reply(app, membership.member(header, payload.getString("memberId")));
				}
				JSONObject identity = payload.getJSONObject("identity");
				JSONObject member = membership.owner(header, identity);
				if (member == null && payload.optBoolean("create")) {
					return membership.reply(app, membership.create(header, identity, payload.optJSONObject("profile"))).put("created", true);
				} else if (member == null) {
					throw new JSONException("No member with identity " + identity);
				}
				return membership.reply(app, member);
			}
		});
		methods.put("member.link", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				JSONObject member = membership.member(header, payload.getString("memberId"));
				membership.link(header, member, payload.getJSONObject("identity"));
				return membership.reply(app, member);
			}
		});
		methods.put("member.unlink", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				JSONObject member = membership.member(header, payload.getString("memberId"));
				JSONObject identity = payload.getJSONObject("identity");
				for (Iterator<String> types = identity.keys(); types.hasNext();) {
					String type = types.next();
					if (!identity.getString(type).equals(member.getJSONObject("identities").optString(type, null))) {
						throw new JSONException("Identity not linked: " + type);
					}
					member.getJSONObject("identities").remove(type);
				}
				return membership.reply(app, member);
			}
		});
		methods.put("profile.find", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				return new JSONObject().put("profile", membership.member(header, payload.getString("profileId")).getJSONObject("profile"));
			}
		});
		methods.put("profile.update", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				JSONObject member = membership.member(header, payload.getString("memberId"));
				member.put("profile", payload.getJSONObject("profile"));
				return new JSONObject().put("profile", member.getJSONObject("profile"));
			}
		});
	}

	private Map<String, JSONObject> members(JSONObject header) {
		String apiKey = header.optString("apiKey");
		if (!members.containsKey(apiKey)) {
			members.put(apiKey, new HashMap<String, JSONObject>());
		}
		return members.get(apiKey);
	}

	private JSONObject member(JSONObject header, String id) throws JSONException {
		JSONObject member = members(header).get(id);
		if (member == null) {
			throw new JSONException("No member with id " + id);
		}
		return member;
	}

	/** The member having one of the identities, or null. */
	private JSONObject owner(JSONObject header, JSONObject identities) throws JSONException {
		for (JSONObject member : members(header).values()) {
			for (Iterator<String> types = identities.keys(); types.hasNext();) {
				String type = types.next();
				if (identities.getString(type).equals(member.getJSONObject("identities").optString(type, null))) {
					return member;
				}
			}
		}
		return null;
	}

	private JSONObject create(JSONObject header, JSONObject identities, JSONObject profile) throws JSONException {
		String id = UUID.randomUUID().toString();
		JSONObject member = new JSONObject().put("id", id).put("identities", new JSONObject())
				.put("profile", profile != null ? profile : new JSONObject());
		link(header, member, identities);
		members(header).put(id, member);
		return member;
	}

	/** An identity belongs to one member only; a type holds one id per member. */
	private void link(JSONObject header, JSONObject member, JSONObject identities) throws JSONException {
		JSONObject owner = owner(header, identities);
		if (owner != null && owner != member) {
			throw new JSONException("Identity already linked to another member: " + identities);
		}
		for (Iterator<String> types = identities.keys(); types.hasNext();) {
			String type = types.next();
			member.getJSONObject("identities").put(type, identities.getString(type));
		}
	}

	/** The member (its id and how long its session lasts) with its identities, one a JSON object. */
	private JSONObject reply(JSONObject app, JSONObject member) throws JSONException {
		JSONArray identities = new JSONArray();
		for (Iterator<String> types = member.getJSONObject("identities").keys(); types.hasNext();) {
			String type = types.next();
			identities.put(new JSONObject().put(type, member.getJSONObject("identities").getString(type)));
		}
		JSONObject json = new JSONObject().put("id", member.getString("id")).put("expiresIn", app.getLong("memberTtl"));
		return new JSONObject().put("member", json).put("identities", identities);
	}

}

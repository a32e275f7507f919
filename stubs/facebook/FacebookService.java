// Stand-in for the Facebook service (sign-in, Graph API and dialogs; the real one can't be had here):
// keeps the session and an in-memory graph holding the user in facebook.json and what is posted to it.
package facebook;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService {

	public static class Session {
		private final String accessToken = UUID.randomUUID().toString();
		private final Set<String> permissions = new HashSet<String>();

		public String getAccessToken() {
			return accessToken;
		}

		/** The user grants what is asked. */
		public void requestNewPermissions(List<String> requested) {
			// Every permission asked is granted, with no dialog and no refusal.
			permissions.addAll(requested);
		}
	}

	/** A Graph API error: the HTTP status, the error's type and code, and its message. */
	public static class GraphError extends Exception {
		public final int status;
		public final String type;
		public final int code;

		GraphError(int status, String type, int code, String message) {
			super(message);
			this.status = status;
			this.type = type;
			this.code = code;
		}
	}

	private static final String USER_ID;
	/** The graph's objects by id, and the ids on each edge ("id/edge"). */
	private static final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
	private static final Map<String, List<String>> edges = new HashMap<String, List<String>>();
	private static int lastId = 200000;
	private static Session activeSession;

	static {
		try {
			JSONObject user = new JSONObject(new Scanner(FacebookService.class.getResourceAsStream("facebook.json"), "UTF-8")
					.useDelimiter("\\A").next()).getJSONObject("user");
			USER_ID = user.getString("id");
			objects.put(USER_ID, user);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs the user in with the permissions asked; read and publish permissions are asked for apart. */
	public static synchronized Session open(List<String> permissions, boolean publish) {
		for (String permission : permissions) {
			if (isPublish(permission) != publish) {
				throw new IllegalArgumentException("Cannot pass a " + (publish ? "read" : "publish") + " permission ("
						+ permission + ") to a request for " + (publish ? "publish" : "read") + " authorization");
			}
		}
		activeSession = new Session();
		activeSession.requestNewPermissions(permissions);
		return activeSession;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void close() {
		activeSession = null;
	}

	/** GET an object or an edge's objects, POST a new object to an edge (needs a publish permission). */
	public static synchronized JSONObject request(String accessToken, String graphPath, Bundle params, String method)
			throws GraphError {
		checkToken(accessToken);
		String path = graphPath.equals("me") || graphPath.startsWith("me/") ? USER_ID + graphPath.substring(2) : graphPath;
		boolean edge = path.indexOf('/') > 0 && objects.containsKey(path.substring(0, path.indexOf('/')));
		if (method.equals("GET") && objects.containsKey(path)) {
			return objects.get(path);
		} else if (method.equals("GET") && edge) {
			JSONArray data = new JSONArray();
			for (String id : edge(path)) {
				data.put(objects.get(id));
			}
			// All ids on the edge in one page, with no paging field, unlike the Graph API.
			return new JSONObject(Collections.singletonMap("data", data));
		} else if (method.equals("POST") && edge) {
			// Any publish permission lets any edge be posted to; the Graph API needs the one the
			// edge asks for.
			for (String permission : activeSession.permissions) {
				if (isPublish(permission)) {
					return new JSONObject(Collections.singletonMap("id", create(path, params)));
				}
			}
			throw new GraphError(403, "OAuthException", 200, "(#200) Permissions error");
		}
		throw new GraphError(400, "GraphMethodException", 100, "Unsupported " + method.toLowerCase() + " request.");
	}

	/** The user confirms the dialog: what it shows is posted to the user's edge named after it. */
	public static synchronized Bundle dialog(String accessToken, String name, Bundle params) throws GraphError {
		checkToken(accessToken);
		Bundle result = new Bundle();
		result.putString("post_id", create(USER_ID + "/" + name, params));
		return result;
	}

	/** The Facebook app that shows the share dialog is always there. */
	public static boolean canPresentShareDialog() {
		// Always true; the real check asks whether the Facebook app is installed.
		return true;
	}

	private static void checkToken(String accessToken) throws GraphError {
		if (activeSession == null || !activeSession.accessToken.equals(accessToken)) {
			throw new GraphError(400, "OAuthException", 190, "Invalid OAuth access token.");
		}
	}

	private static boolean isPublish(String permission) {
		return permission.startsWith("publish") || permission.startsWith("manage");
	}

	/** Stores the params as a new object on the edge; an uploaded file is kept as its size in bytes. */
	private static String create(String edgePath, Bundle params) throws GraphError {
		String id = String.valueOf(++lastId);
		Map<String, Object> fields = new HashMap<String, Object>();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value instanceof ParcelFileDescriptor) {
				fields.put("bytes", size((ParcelFileDescriptor) value));
			} else {
				fields.put(key, value);
			}
		}
		fields.put("id", id);
		fields.put("from", USER_ID);
		objects.put(id, new JSONObject(fields));
		edge(edgePath).add(id);
		return id;
	}

	private static List<String> edge(String edgePath) {
		if (!edges.containsKey(edgePath)) {
			edges.put(edgePath, new ArrayList<String>());
		}
		return edges.get(edgePath);
	}

	private static long size(ParcelFileDescriptor file) throws GraphError {
		try {
			InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(file);
			byte[] buffer = new byte[4096];
			long size = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				size += n;
			}
			in.close();
			return size;
		} catch (IOException e) {
			throw new GraphError(400, "OAuthException", 324, "(#324) Requires upload file");
		}
	}

}

// Stand-in for the Galnofen platform server (the game's server is not rebuilt here): an HTTP server
// on loopback in the same JVM, answering the SDK's API calls (POST /api/<method> with
// {"header", "payload"}) from in-memory state and the fixed data in galnofen.json beside it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenServer implements HttpHandler {

	/** The port of the URL in the manifest's galnofen.android.ServerUrl. */
	public static final int PORT = 18400;

	private static GalnofenServer running;

	/** One API method: computes the reply payload from the app's data, the header and the payload. */
	interface Method {
		JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException;
	}

	/** The registered apps by API key, each with its data; an unknown key is refused. */
	public final JSONObject apps;

	private final Map<String, Method> methods = new HashMap<String, Method>();
	/** The last launch time and the launch count of each install. */
	private final Map<String, long[]> launches = new HashMap<String, long[]>();
	/** The inbox messages delivered, as "installId/msgId". */
	private final Set<String> delivered = new HashSet<String>();

	private GalnofenServer(JSONObject data) throws JSONException {
		apps = data.getJSONObject("apps");
		methods.put("init", new Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				return init(app, header.getString("installId"));
			}
		});
		methods.put("envars", new Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				return new JSONObject().put("envars", app.optJSONObject("envars"));
			}
		});
		methods.put("echo", new Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				return new JSONObject().put("echo", payload).put("installId", header.getString("installId"));
			}
		});
		AppStateMethods.register(methods);
		MembershipMethods.register(methods);
		PushCrashVersionMethods.register(methods);
		VirtualStoreMethods.register(methods);
		TinyIdMethods.register(methods);
		AdMethods.register(methods);
		GooglePlusMethods.register(methods);
	}

	/** Starts the server once per JVM and returns it. */
	public static synchronized GalnofenServer start() throws IOException, JSONException {
		if (running == null) {
			GalnofenServer server = new GalnofenServer(new JSONObject(read(GalnofenServer.class.getResourceAsStream("galnofen.json"))));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			http.createContext("/api/", server);
			http.start();
			running = server;
		}
		return running;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(read(exchange.getRequestBody()));
			String method = exchange.getRequestURI().getPath().substring("/api/".length());
			JSONObject header = request.getJSONObject("header");
			JSONObject app = apps.optJSONObject(header.optString("apiKey"));
			if (app == null) {
				status = 401;
				reply.put("error", "Unauthorized: unknown API key");
			} else if (methods.containsKey(method)) {
				synchronized (this) {
					reply.put("payload", methods.get(method).call(app, header, request.getJSONObject("payload")));
				}
			} else {
				status = 404;
				reply.put("error", "Unknown API method: " + method);
			}
		} catch (JSONException e) {
			status = 400;
			reply = new JSONObject();
			try {
				reply.put("error", "Bad request: " + e.getMessage());
			} catch (JSONException ignored) {
			}
		}
		send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
	}

	/** Sends a reply; an empty body is sent as none. */
	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject init(JSONObject app, String installId) throws JSONException {
		long now = System.currentTimeMillis();
		long[] launch = launches.get(installId);
		if (launch == null) {
			launch = new long[] { 0, 0 };
			launches.put(installId, launch);
		}
		JSONObject launchJson = new JSONObject();
		launchJson.put("lastLaunchTs", launch[0]);
		launchJson.put("totalLaunches", launch[1] + 1);
		launchJson.put("isNewDay", launch[0] == 0 || day(launch[0]) != day(now));
		launch[0] = now;
		launch[1]++;

		JSONArray messages = new JSONArray();
		JSONArray inbox = app.optJSONArray("inbox");
		for (int i = 0; inbox != null && i < inbox.length(); i++) {
			if (delivered.add(installId + "/" + inbox.getJSONObject(i).getString("msgId"))) {
				messages.put(inbox.getJSONObject(i));
			}
		}

		JSONObject payload = new JSONObject();
		payload.put("cargo", app.optJSONObject("cargo"));
		payload.put("geoIPLocation", app.optJSONObject("geoIPLocation"));
		payload.put("envars", app.optJSONObject("envars"));
		payload.put("launch", launchJson);
		payload.put("messages", messages);
		return payload;
	}

	private static long day(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

}

// Stand-in for the AppDriver server (the ad network's server can't be had): an HTTP server on loopback
// in the same JVM that takes tracking events and session logs from the sites in appdriver.json beside
// it and answers a media's promotions from the same file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDriverServer implements HttpHandler {

	/** The port of the URL in the manifest's net.jalnedor.appdriver.ServerUrl. */
	public static final int PORT = 18416;

	private static AppDriverServer running;

	/** Site keys by site id; a request from another site is refused. */
	private final JSONObject sites;
	/** Promotions by media id. */
	private final JSONObject media;
	/** The tracking events taken, in order of arrival. */
	public final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();
	/** Sessions reported, by site id. */
	public final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();

	private AppDriverServer(JSONObject data) throws JSONException {
		sites = data.getJSONObject("sites");
		media = data.getJSONObject("media");
	}

	/** Starts the server once per JVM and returns it. */
	public static synchronized AppDriverServer start() throws IOException, JSONException {
		if (running == null) {
			AppDriverServer server = new AppDriverServer(new JSONObject(GalnofenServer.read(AppDriverServer.class.getResourceAsStream("appdriver.json"))));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			http.createContext("/appdriver/", server);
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
			JSONObject request = new JSONObject(GalnofenServer.read(exchange.getRequestBody()));
			String path = exchange.getRequestURI().getPath().substring("/appdriver/".length());
			String siteId = request.optString("site_id");
			String siteKey = sites.optString(siteId, null);
			if (path.equals("promotions")) {
				JSONArray promotions = media.optJSONArray(request.optString("media_id"));
				if (promotions == null) {
					status = 404;
					reply.put("error", "Unknown media");
				} else {
					reply.put("promotions", pick(promotions, request.optInt("promotion_id")));
				}
			} else if (siteKey == null || !siteKey.equals(request.optString("site_key"))) {
				status = 403;
				reply.put("error", "Unknown site or wrong site key");
			} else if (path.equals("track")) {
				events.add(request);
				System.out.println("[appdriver server] track " + request.optString("advertisement") + (request.has("price") ? " "
						+ request.opt("production") + " " + request.opt("price") + " " + request.opt("price_currency") : ""));
				reply.put("id", events.size());
				// A tracked install sends the browser to the site's refresh page, when it has one.
				if (request.optInt("tracking_mode") == 1 && request.optString("advertisement").equals("install"))
					reply.putOpt("launch_url", request.opt("refresh_url"));
			} else if (path.equals("session")) {
				Integer count = sessions.get(siteId);
				sessions.put(siteId, count == null ? 1 : count + 1);
				reply.put("sessions", sessions.get(siteId));
			} else {
				status = 404;
				reply.put("error", "Unknown path: " + path);
			}
		} catch (JSONException e) {
			status = 400;
			reply = new JSONObject();
			try {
				reply.put("error", "Bad request: " + e.getMessage());
			} catch (JSONException ignored) {
			}
		}
		GalnofenServer.send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
	}

	/** The promotions with the given id, or all of them for 0. */
	private static JSONArray pick(JSONArray promotions, int promotionId) {
		JSONArray picked = new JSONArray();
		for (int i = 0; i < promotions.length(); i++) {
			JSONObject promotion = promotions.optJSONObject(i);
			if (promotionId == 0 || promotion.optInt("id") == promotionId)
				picked.put(promotion);
		}
		return picked;
	}

}

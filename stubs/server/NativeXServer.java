// Stand-in for the NativeX offer wall and advertiser server (not to be had here): an HTTP server on
// loopback in the same JVM holding devices, sessions, actions and balances in memory, with the apps
// and offers of nativex.json beside it. An action taken on a device earns it the offers of that action.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeXServer implements HttpHandler {

	/** The port of the URL in the manifest's com.nativex.ServerUrl. */
	public static final int PORT = 18401;

	private static final String MONETIZATION = "PublicServices/AfppApiRestV1.svc/";
	private static final String ADVERTISER = "PublicServices/AdvertiserApiRestV1.svc/";

	private static NativeXServer running;

	/** The publisher apps by id, and the offers they show. */
	public final JSONObject apps;
	public final JSONArray offers;
	/** Devices by Android id, each with the W3iDeviceId given out and its install referrer. */
	public final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	/** Open monetization sessions by id. */
	public final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	/** Every action taken, and every offer click and rich media update tracked, in order. */
	public final List<JSONObject> actions = new ArrayList<JSONObject>();
	public final List<JSONObject> tracked = new ArrayList<JSONObject>();
	/** Unredeemed currency by "androidId/appId". */
	public final Map<String, Integer> balances = new HashMap<String, Integer>();

	private NativeXServer(JSONObject data) throws JSONException {
		apps = data.getJSONObject("apps");
		offers = data.getJSONArray("offers");
	}

	/** Starts the server once per JVM and returns it. */
	public static synchronized NativeXServer start() throws IOException, JSONException {
		if (running == null) {
			NativeXServer server = new NativeXServer(new JSONObject(GalnofenServer.read(NativeXServer.class.getResourceAsStream("nativex.json"))));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			http.createContext("/", server);
			http.start();
			running = server;
		}
		return running;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		try {
			if (path.startsWith(MONETIZATION) || path.startsWith(ADVERTISER)) {
				JSONObject request = new JSONObject(GalnofenServer.read(exchange.getRequestBody()));
				JSONObject reply = api(path.substring(path.indexOf(".svc/") + 5), request, base);
				System.out.println("[nativex server] " + path.substring(path.indexOf(".svc/") + 5) + " " + request + " -> " + reply);
				send(exchange, reply.has("Error") ? 400 : 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
			} else if (path.startsWith("Richmedia/")) {
				send(exchange, 200, "text/plain", track(path, new JSONObject(GalnofenServer.read(exchange.getRequestBody()))).getBytes("UTF-8"));
			} else if (path.equals("MaapApi/GetFeaturedOffer.aspx") || path.equals("AfppApi/WebOfferwall.aspx")) {
				JSONObject session = sessions.get(query.get("SessionId"));
				System.out.println("[nativex server] " + path + " " + query);
				if (session == null) {
					send(exchange, 404, "text/plain", "Unknown session".getBytes("UTF-8"));
				} else {
					String page = path.startsWith("MaapApi") ? ad(session, query.get("AdUnitId")) : offerwall(session, base);
					send(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
				}
			} else if (path.equals("Offer/Click")) {
				JSONObject offer = offer(Integer.parseInt(query.get("OfferId")));
				tracked.add(new JSONObject().put("Path", path).put("OfferId", query.get("OfferId")).put("SessionId", query.get("SessionId")));
				exchange.getResponseHeaders().set("Location", "market://details?id=" + offer.getString("Package"));
				send(exchange, 302, "text/plain", new byte[0]);
			} else if (path.startsWith("Images/") && path.endsWith(".png")) {
				send(exchange, 200, "image/png", icon(offer(Integer.parseInt(path.substring(7, path.length() - 4)))));
			} else {
				send(exchange, 404, "text/plain", ("Unknown path: " + path).getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(exchange, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes("UTF-8"));
		} catch (NumberFormatException e) {
			send(exchange, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes("UTF-8"));
		}
	}

	private JSONObject api(String call, JSONObject request, String base) throws JSONException {
		JSONObject reply = new JSONObject();
		if (call.equals("AppWasRunV2")) {
			String androidId = request.optString("AndroidId");
			JSONObject device = devices.get(androidId);
			if (device == null) {
				device = new JSONObject().put("W3iDeviceId", 5000L + devices.size());
				devices.put(androidId, device);
			}
			if (request.has("Referrer")) {
				device.put("Referrer", request.getString("Referrer"));
			}
			reply.put("IsFirstRun", device.getLong("W3iDeviceId") != request.optLong("W3iDeviceId", -1));
			reply.put("W3iDeviceId", device.getLong("W3iDeviceId"));
			reply.put("AdvertiserSessionId", UUID.randomUUID().toString());
		} else if (call.equals("ActionTaken")) {
			actions.add(request);
			int earned = 0;
			for (int i = 0; i < offers.length(); i++) {
				JSONObject offer = offers.getJSONObject(i);
				if (offer.getInt("ActionId") == request.getInt("ActionId")) {
					String key = request.optString("AndroidId") + "/" + offer.getInt("AppId");
					balances.put(key, (balances.containsKey(key) ? balances.get(key) : 0) + offer.getInt("Amount"));
					earned += offer.getInt("Amount");
				}
			}
			reply.put("Earned", earned);
		} else if (call.equals("Session/Create")) {
			JSONObject app = apps.optJSONObject(request.optString("AppId"));
			if (app == null) {
				reply.put("Error", "Unknown app " + request.optString("AppId"));
			} else {
				String sessionId = UUID.randomUUID().toString();
				sessions.put(sessionId, request.put("SessionId", sessionId));
				reply.put("SessionId", sessionId);
				reply.put("IsOfferWallEnabled", app.getBoolean("offerWallEnabled"));
				reply.put("Message", "Session created");
			}
		} else if (call.equals("Session/End")) {
			reply.put("Ended", sessions.remove(request.getString("SessionId")) != null);
		} else if (call.equals("Balance/Redeem")) {
			String appId = request.optString("AppId");
			Integer amount = balances.remove(request.optString("AndroidId") + "/" + appId);
			JSONArray redeemed = new JSONArray();
			if (amount != null && apps.has(appId)) {
				redeemed.put(new JSONObject().put("Amount", String.valueOf(amount)).put("DisplayName", apps.getJSONObject(appId).getString("currency")));
			}
			reply.put("Balances", redeemed);
		} else if (call.startsWith("Offer/")) {
			JSONObject session = sessions.get(request.optString("SessionId"));
			if (session == null) {
				reply.put("Error", "Unknown session");
			} else if (call.equals("Offer/Featured/Get")) {
				List<JSONObject> shown = shown(session, base);
				reply.put("Offer", shown.isEmpty() ? JSONObject.NULL : shown.get(0));
			} else {
				List<JSONObject> shown = shown(session, base);
				int from = Math.min(request.optInt("StartingIndex"), shown.size());
				reply.put("Offers", new JSONArray(shown.subList(from, Math.min(shown.size(), from + request.optInt("MaxResults", shown.size())))));
			}
		} else {
			reply.put("Error", "Unknown call " + call);
		}
		return reply;
	}

	/** The session app's offers as the client sees them, featured ones first. */
	private List<JSONObject> shown(JSONObject session, String base) throws JSONException {
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (int i = 0; i < offers.length(); i++) {
			JSONObject offer = offers.getJSONObject(i);
			if (offer.getInt("AppId") == session.optInt("AppId")) {
				JSONObject seen = new JSONObject(offer, new String[] {"Id", "DisplayName", "ShortConversionActionMessage", "FullConversionActionMessage"});
				seen.put("SmallIconUrl", base + "Images/" + offer.getInt("Id") + ".png");
				seen.put("ClickUrl", base + "Offer/Click?SessionId=" + session.getString("SessionId") + "&OfferId=" + offer.getInt("Id"));
				shown.add(offer.optBoolean("Featured") ? 0 : shown.size(), seen);
			}
		}
		return shown;
	}

	/** Banners show the first offer; interstitials the first offer too, with a close link. */
	private String ad(JSONObject session, String adUnit) throws JSONException {
		JSONObject offer = shown(session, "").get(0);
		JSONObject data = offer(offer.getInt("Id"));
		return "<html><body style='background:" + data.getString("IconColor") + "'>"
				+ "<a href='market://details?id=" + data.getString("Package") + "'>" + offer.getString("DisplayName") + ": "
				+ offer.getString("ShortConversionActionMessage") + "</a>"
				+ ("Interstitial".equals(adUnit) ? " <a href='webview:dismissView'>Close</a>" : "") + "</body></html>";
	}

	private String offerwall(JSONObject session, String base) throws JSONException {
		StringBuilder page = new StringBuilder("<html><body><h1>Earn " + apps.getJSONObject(session.optString("AppId")).getString("currency") + "</h1>");
		for (JSONObject offer : shown(session, base)) {
			page.append("<p><img src='").append(offer.getString("SmallIconUrl")).append("'/> <a href='")
					.append(offer.getString("ClickUrl")).append("'>").append(offer.getString("DisplayName")).append("</a>: ")
					.append(offer.getString("ShortConversionActionMessage")).append("</p>");
		}
		return page.append("<a href='webview:dismissView'>Close</a></body></html>").toString();
	}

	private String track(String path, JSONObject request) throws JSONException {
		if (!sessions.containsKey(request.optString("SessionId")) || offer(request.optInt("OfferId")) == null) {
			return "FAILURE: unknown session or offer";
		}
		tracked.add(request.put("Path", path));
		return "SUCCESS";
	}

	private JSONObject offer(int id) throws JSONException {
		for (int i = 0; i < offers.length(); i++) {
			if (offers.getJSONObject(i).getInt("Id") == id) {
				return offers.getJSONObject(i);
			}
		}
		return null;
	}

	/** A 48x48 icon in the offer's colour. */
	private static byte[] icon(JSONObject offer) throws JSONException, IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(offer.getString("IconColor")).getRGB();
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				query.put(URLDecoder.decode(pair.substring(0, Math.max(equals, 0)), "UTF-8"),
						equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		if (!head) {
			out.write(body);
		}
		out.close();
	}
}

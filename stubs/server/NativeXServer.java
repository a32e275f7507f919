// Stand-in for the NativeX offer wall and advertiser server (not to be had here): an HTTP server on
// loopback in the same JVM holding devices, sessions, actions and balances in memory, with the apps
// and offers of nativex.json beside it. An action taken on a device earns it the offers of that action;
// the offers clicked on a device are its history, verified once the device took the offer's action.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
				JSONObject session = sessions.get(query.get("SessionId"));
				tracked.add(new JSONObject().put("Path", path).put("OfferId", query.get("OfferId")).put("SessionId", query.get("SessionId"))
						.put("AndroidId", query.containsKey("AndroidId") ? query.get("AndroidId") : session == null ? null : session.optString("AndroidId"))
						.put("CurrencyId", query.get("CurrencyId")).put("Time", System.currentTimeMillis()));
				exchange.getResponseHeaders().set("Location", "market://details?id=" + offer.getString("Package"));
				send(exchange, 302, "text/plain", new byte[0]);
			} else if (path.equals("Offer/Redirect")) {
				// A hop on to the offer's click, named by a relative location as servers often do.
				exchange.getResponseHeaders().set("Location", "Click?" + exchange.getRequestURI().getRawQuery());
				send(exchange, 302, "text/plain", new byte[0]);
			} else if (path.equals("Video/Action")) {
				JSONObject reply = videoAction(query, new JSONObject(GalnofenServer.read(exchange.getRequestBody())), base);
				send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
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
			reply.put("Earned", take(request));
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
				redeemed.put(new JSONObject().put("Amount", String.valueOf(amount)).put("DisplayName", currency(Integer.parseInt(appId), null).getString("DisplayName")));
			}
			reply.put("Balances", redeemed);
		} else if (call.startsWith("Offer/")) {
			JSONObject session = sessions.get(request.optString("SessionId"));
			if (session == null) {
				reply.put("Error", "Unknown session");
			} else if (call.equals("Offer/Featured/Get")) {
				List<JSONObject> shown = shown(session, base, null);
				reply.put("Offer", shown.isEmpty() ? JSONObject.NULL : shown.get(0));
			} else {
				List<JSONObject> shown = call.equals("Offer/History/Get") ? history(session, base) : shown(session, base, request.optString("SortOrder"));
				int from = Math.min(request.optInt("StartingIndex"), shown.size());
				reply.put("Offers", new JSONArray(shown.subList(from, Math.min(shown.size(), from + request.optInt("MaxResults", shown.size())))));
			}
		} else {
			reply.put("Error", "Unknown call " + call);
		}
		return reply;
	}

	/**
	 * The viewer's (session's) app's offers as its device sees them, with their rewards in each of
	 * the app's currencies: featured ones first, or, in sort order REWARD, the highest reward first.
	 */
	private List<JSONObject> shown(JSONObject viewer, String base, String sortOrder) throws JSONException {
		List<JSONObject> shown = new ArrayList<JSONObject>();
		JSONArray currencies = apps.getJSONObject(viewer.optString("AppId")).getJSONArray("currencies");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject offer = offers.getJSONObject(i);
			if (offer.getInt("AppId") == viewer.optInt("AppId")) {
				JSONObject seen = new JSONObject(offer, new String[] {"Id", "DisplayName", "ShortConversionActionMessage", "FullConversionActionMessage"});
				seen.put("SmallIconUrl", base + "Images/" + offer.getInt("Id") + ".png");
				seen.put("ClickUrl", base + "Offer/Click?AndroidId=" + viewer.optString("AndroidId") + "&OfferId=" + offer.getInt("Id"));
				JSONArray rewards = new JSONArray();
				for (int c = 0; c < currencies.length(); c++) {
					rewards.put(reward(currencies.getJSONObject(c), offer.getInt("Amount")));
				}
				seen.put("Rewards", rewards);
				shown.add(offer.optBoolean("Featured") ? 0 : shown.size(), seen);
			}
		}
		if ("REWARD".equals(sortOrder)) {
			Collections.sort(shown, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optJSONArray("Rewards").optJSONObject(0).optInt("Amount") - a.optJSONArray("Rewards").optJSONObject(0).optInt("Amount");
				}
			});
		}
		return shown;
	}

	/**
	 * The offers clicked on the session's device in its app, the latest click of each and newest
	 * first: verified once the device took the offer's action, else pending and clickable again.
	 */
	private List<JSONObject> history(JSONObject session, String base) throws JSONException {
		List<JSONObject> history = new ArrayList<JSONObject>();
		Set<String> listed = new HashSet<String>();
		for (int i = tracked.size() - 1; i >= 0; i--) {
			JSONObject click = tracked.get(i);
			JSONObject offer = click.getString("Path").equals("Offer/Click") ? offer(click.getInt("OfferId")) : null;
			if (offer == null || offer.getInt("AppId") != session.optInt("AppId")
					|| !session.optString("AndroidId").equals(click.optString("AndroidId")) || !listed.add(click.getString("OfferId"))) {
				continue;
			}
			boolean verified = false;
			for (JSONObject action : actions) {
				verified |= action.optString("AndroidId").equals(click.getString("AndroidId")) && action.optInt("ActionId") == offer.getInt("ActionId");
			}
			JSONObject entry = new JSONObject(offer, new String[] {"DisplayName", "ShortConversionActionMessage", "FullConversionActionMessage"});
			entry.put("Id", String.valueOf(offer.getInt("Id")));
			entry.put("SmallIconURL", base + "Images/" + offer.getInt("Id") + ".png");
			entry.put("ClickDate", "/Date(" + click.getLong("Time") + ")/");
			entry.put("Status", verified ? "VERIFIED" : "PENDING").put("DisplayStatus", verified ? "Completed" : "Pending");
			entry.put("DevicePayoutCurrency", reward(currency(offer.getInt("AppId"), click.optString("CurrencyId")), offer.getInt("Amount")));
			entry.put("PackageName", offer.getString("Package"));
			if (!verified) {
				entry.put("RedirectUrl", "market://details?id=" + offer.getString("Package"));
			}
			if (offer.optBoolean("Video")) {
				entry.put("VideoUrl", base + "Videos/" + offer.getInt("Id") + ".mp4");
				entry.put("ActionUrl", base + "Video/Action?OfferId=" + offer.getInt("Id") + "&AndroidId=" + click.getString("AndroidId"));
			}
			history.add(entry);
		}
		return history;
	}

	/**
	 * A video offer watched on a device: the offer's action is taken there, the reward is what it
	 * earned in the currency asked for, and the app's other offers are the call to action.
	 */
	private JSONObject videoAction(Map<String, String> query, JSONObject request, String base) throws JSONException {
		JSONObject video = offer(Integer.parseInt(query.get("OfferId")));
		JSONObject viewer = new JSONObject().put("AppId", video.getInt("AppId")).put("AndroidId", query.get("AndroidId"));
		int earned = take(new JSONObject().put("AndroidId", query.get("AndroidId")).put("ActionId", video.getInt("ActionId")));
		JSONArray others = new JSONArray();
		for (JSONObject offer : shown(viewer, base, null)) {
			if (offer.getInt("Id") != video.getInt("Id")) {
				others.put(offer);
			}
		}
		return new JSONObject().put("Reward", reward(currency(video.getInt("AppId"), request.optString("CurrencyId")), earned)).put("Offers", others);
	}

	/** Records an action taken on a device: the offers of that action earn it their amounts. */
	private int take(JSONObject action) throws JSONException {
		actions.add(action);
		int earned = 0;
		for (int i = 0; i < offers.length(); i++) {
			JSONObject offer = offers.getJSONObject(i);
			if (offer.getInt("ActionId") == action.getInt("ActionId")) {
				String key = action.optString("AndroidId") + "/" + offer.getInt("AppId");
				balances.put(key, (balances.containsKey(key) ? balances.get(key) : 0) + offer.getInt("Amount"));
				earned += offer.getInt("Amount");
			}
		}
		return earned;
	}

	/** The app's currency with that id; its first currency, in which amounts are kept, when none has it. */
	private JSONObject currency(int appId, String id) throws JSONException {
		JSONArray currencies = apps.getJSONObject(String.valueOf(appId)).getJSONArray("currencies");
		for (int i = 0; i < currencies.length(); i++) {
			if (currencies.getJSONObject(i).getString("Id").equals(id)) {
				return currencies.getJSONObject(i);
			}
		}
		return currencies.getJSONObject(0);
	}

	/** An amount kept in the first currency, as a reward in the given one. */
	private static JSONObject reward(JSONObject currency, int amount) throws JSONException {
		return new JSONObject().put("Id", currency.getString("Id")).put("DisplayName", currency.getString("DisplayName"))
				.put("Amount", (int) Math.round(amount * currency.getDouble("Rate")));
	}

	/** Banners show the first offer; interstitials the first offer too, with a close link. */
	private String ad(JSONObject session, String adUnit) throws JSONException {
		JSONObject offer = shown(session, "", null).get(0);
		JSONObject data = offer(offer.getInt("Id"));
		return "<html><body style='background:" + data.getString("IconColor") + "'>"
				+ "<a href='market://details?id=" + data.getString("Package") + "'>" + offer.getString("DisplayName") + ": "
				+ offer.getString("ShortConversionActionMessage") + "</a>"
				+ ("Interstitial".equals(adUnit) ? " <a href='webview:dismissView'>Close</a>" : "") + "</body></html>";
	}

	private String offerwall(JSONObject session, String base) throws JSONException {
		StringBuilder page = new StringBuilder("<html><body><h1>Earn " + currency(session.optInt("AppId"), null).getString("DisplayName") + "</h1>");
		for (JSONObject offer : shown(session, base, null)) {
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

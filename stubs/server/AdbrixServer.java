// Stand-in for the adbrix server (api.ad-brix.com, images on static.sdk.example): an HTTP server on
// 127.0.0.2:80 in the same JVM (stubs/hosts points those hosts there), answering the tracer's form
// posts from in-memory state and the apps and their schedules in adbrix.json beside it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdbrixServer implements HttpHandler {

	public static final String ADDRESS = "127.0.0.2";

	private static AdbrixServer running;

	/** The registered apps by app key, each with its hash key and campaign schedule. */
	public final JSONObject apps;

	/** Every request, in order: {"path", "appkey", "payload"}, the payload decrypted. */
	public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** Devices by app key and puid: user_no, referral_key, referrer, completed conversions, demographics. */
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private int lastUserNo;
	private int lastReferralKey;

	private AdbrixServer(JSONObject data) throws JSONException {
		apps = data.getJSONObject("apps");
	}

	/** Starts the server once per JVM and returns it. */
	public static synchronized AdbrixServer start() throws IOException, JSONException {
		if (running == null) {
			AdbrixServer server = new AdbrixServer(new JSONObject(GalnofenServer.read(AdbrixServer.class.getResourceAsStream("adbrix.json"))));
			HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
			http.createContext("/", server);
			http.start();
			running = server;
		}
		return running;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith(".png")) {
			image(exchange, path);
			return;
		}
		int status = 200;
		JSONObject reply = new JSONObject();
		try {
			JSONObject form = new JSONObject();
			for (String pair : GalnofenServer.read(exchange.getRequestBody()).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2)
					form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			String appkey = form.has("k") ? form.getString("k") : form.optString("ak");
			JSONObject app = apps.optJSONObject(appkey);
			JSONObject request = new JSONObject();
			request.put("path", path);
			request.put("appkey", appkey);
			request.put("payload", form);
			requests.add(request);
			if (app == null) {
				reply.put("Result", false);
				reply.put("ResultMsg", "unknown app key " + appkey);
			} else if (path.equals("/v1/tracking")) {
				request.put("payload", decrypt(form, app, false));
				reply.put("Result", true);
			} else if (path.equals("/v1/tracking/SetUserDemographic")) {
				JSONObject payload = decrypt(form, app, false);
				request.put("payload", payload);
				demographics(user(appkey, payload.getString("puid")), payload.getJSONArray("user_demo_info"));
				reply.put("Result", true);
			} else if (path.equals("/v1/conversion/GetReferral")) {
				JSONObject payload = decrypt(form, app, true);
				request.put("payload", payload);
				reply.put("Result", true);
				reply.put("Data", referral(user(appkey, payload.getString("puid")), payload.optString("referrer")).toString());
			} else if (path.equals("/v1/CampaignVer2/GetSchedule")) {
				String schedule = app.getJSONObject("schedule").toString();
				String checksum = md5Hex(schedule);
				reply.put("Result", true);
				reply.put("checksum", checksum);
				reply.put("schedule", checksum.equals(form.optString("checksum")) ? JSONObject.NULL : new JSONObject(schedule));
			} else if (path.equals("/v1/Campaign/Complete")) {
				JSONObject payload = decrypt(form, app, true);
				request.put("payload", payload);
				reply.put("Result", true);
				reply.put("Data", complete(app, user(appkey, payload.getString("puid")), payload.getJSONArray("complete_conversions")).toString());
			} else if (path.equals("/v1/CampaignVer2/GetCampaignInfo")) {
				String puid = decrypt(form.getString("puid"), app.getString("hashkey"), true);
				reply = progress(app, user(appkey, puid), form.getInt("ck"));
			} else {
				status = 404;
				reply.put("Result", false);
			}
			print(path, request.getJSONObject("payload"));
		} catch (Exception e) {
			reply = new JSONObject();
			try {
				reply.put("Result", false);
				reply.put("ResultMsg", "bad request: " + e);
			} catch (JSONException ignored) {
			}
		}
		GalnofenServer.send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
	}

	/** "[adbrix server] path" and what the request carries: its activities, referrer, demographics. */
	private static void print(String path, JSONObject payload) {
		StringBuilder line = new StringBuilder("[adbrix server] " + path);
		JSONArray activities = payload.optJSONArray("activity_info");
		for (int i = 0; activities != null && i < activities.length(); i++) {
			JSONObject activity = activities.optJSONObject(i);
			line.append(i == 0 ? " " : ", ").append(activity.optString("group")).append('/').append(activity.optString("activity"));
		}
		if (payload.has("referrer"))
			line.append(" referrer ").append(payload.optString("referrer"));
		if (payload.has("user_demo_info"))
			line.append(" demographics ").append(payload.opt("user_demo_info"));
		System.out.println(line);
	}

	private JSONObject user(String appkey, String puid) throws JSONException {
		JSONObject user = users.get(appkey + "/" + puid);
		if (user == null) {
			user = new JSONObject();
			user.put("user_no", ++lastUserNo);
			user.put("completed", new JSONArray());
			user.put("demographics", new JSONObject());
			users.put(appkey + "/" + puid, user);
		}
		return user;
	}

	/** The user's demographics by key, as the last request set them. */
	public JSONObject demographics(String appkey, String puid) throws JSONException {
		return user(appkey, puid).getJSONObject("demographics");
	}

	private static void demographics(JSONObject user, JSONArray pairs) throws JSONException {
		for (int i = 0; i < pairs.length(); i++)
			user.getJSONObject("demographics").put(pairs.getJSONObject(i).getString("demo_key"), pairs.getJSONObject(i).get("demo_value"));
	}

	/** A device sent with a referrer gets a referral key once; without one its key is 0. */
	private JSONObject referral(JSONObject user, String referrer) throws JSONException {
		if (!user.has("referral_key") && referrer.length() > 0) {
			user.put("referral_key", ++lastReferralKey);
			user.put("referrer", referrer);
		}
		JSONObject data = new JSONObject();
		data.put("conversion_key_list", user.getJSONArray("completed").toString());
		data.put("referralKey", user.optLong("referral_key", 0));
		data.put("user_no", user.getLong("user_no"));
		return data;
	}

	/** Result codes: 1 completed, 2 already completed, 3 device not referred, 4 not an engagement of the app. */
	private static JSONObject complete(JSONObject app, JSONObject user, JSONArray keys) throws JSONException {
		JSONArray engagements = app.getJSONObject("schedule").getJSONArray("engagements");
		JSONArray completed = user.getJSONArray("completed");
		JSONArray results = new JSONArray();
		for (int i = 0; i < keys.length(); i++) {
			int key = keys.getInt(i);
			int code = 4;
			for (int e = 0; e < engagements.length(); e++) {
				if (engagements.getJSONObject(e).getInt("conversionKey") == key)
					code = !user.has("referral_key") ? 3 : contains(completed, key) ? 2 : 1;
			}
			if (code == 1)
				completed.put(key);
			JSONObject result = new JSONObject();
			result.put("conversion_key", key);
			result.put("result_code", code);
			results.put(result);
		}
		JSONObject data = new JSONObject();
		data.put("conversion_result", results);
		return data;
	}

	/** The campaign's steps the device has completed; a campaign not in the schedule can't be joined (5302). */
	private static JSONObject progress(JSONObject app, JSONObject user, int campaignKey) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONArray promotions = app.getJSONObject("schedule").getJSONArray("promotions");
		reply.put("result", false);
		reply.put("resultCode", 5302);
		for (int i = 0; i < promotions.length(); i++) {
			if (promotions.getJSONObject(i).getInt("campaignKey") != campaignKey)
				continue;
			JSONArray steps = promotions.getJSONObject(i).getJSONObject("display").getJSONArray("stepReward");
			JSONArray data = new JSONArray();
			for (int s = 0; s < steps.length(); s++) {
				int key = steps.getJSONObject(s).getInt("conversionKey");
				if (contains(user.getJSONArray("completed"), key))
					data.put(new JSONObject().put("conversionKey", key));
			}
			reply.put("result", true);
			reply.put("resultCode", 0);
			reply.put("data", data);
		}
		return reply;
	}

	private static boolean contains(JSONArray array, int value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getInt(i) == value)
				return true;
		}
		return false;
	}

	/** The "j" field, AES/CBC keyed with the hash key's first 16 bytes or (md5) its MD5 digest. */
	private static JSONObject decrypt(JSONObject form, JSONObject app, boolean md5) throws Exception {
		return new JSONObject(decrypt(form.getString("j"), app.getString("hashkey"), md5));
	}

	private static String decrypt(String text, String hashkey, boolean md5) throws Exception {
		byte[] key = Arrays.copyOf(md5 ? MessageDigest.getInstance("MD5").digest(hashkey.getBytes("UTF-8")) : hashkey.getBytes("UTF-8"), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
	}

	private static String md5Hex(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	/** A 64x64 PNG in one colour taken from the file name. */
	private static void image(HttpExchange exchange, String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		GalnofenServer.send(exchange, 200, "image/png", png.toByteArray());
	}

}

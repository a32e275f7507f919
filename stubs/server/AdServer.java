// Stand-in for a.b.c's ad server (sdk.adserver.example, pointed at 127.0.0.3 by stubs/hosts): serves the ads in
// ads.json beside it in turn to each device, their images and the close button as solid PNGs drawn in memory,
// and counts the views and clicks reported.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer implements HttpHandler {

	private static AdServer running;

	private final JSONObject data;

	/** Ads served so far to each device (by the request's mac). */
	private final Map<String, Integer> served = new HashMap<String, Integer>();

	/** Views and clicks reported, by "event:adId". */
	private final Map<String, Integer> events = new HashMap<String, Integer>();

	private AdServer(JSONObject data) {
		this.data = data;
	}

	/** Starts the server once per JVM on 127.0.0.3:80 (the code's URLs name no port) and returns it. */
	public static synchronized AdServer start() throws IOException, JSONException {
		if (running == null) {
			AdServer server = new AdServer(new JSONObject(GalnofenServer.read(AdServer.class.getResourceAsStream("ads.json"))));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.3", 80), 0);
			http.createContext("/", server);
			http.start();
			running = server;
		}
		return running;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		try {
			if (path.equals("/ads/do") && "get".equals(query.get("type"))) {
				JSONArray ads = data.getJSONArray("ads");
				Integer count = served.get(query.get("mac"));
				JSONObject ad = new JSONObject(ads.getJSONObject((count == null ? 0 : count) % ads.length()).toString());
				served.put(query.get("mac"), count == null ? 1 : count + 1);
				ad.put("image", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/static/img/ad" + ad.getInt("id")
						+ ".png?width=" + query.get("screenwidth"));
				GalnofenServer.send(exchange, 200, "application/json", new JSONObject().put("ads", new JSONArray().put(ad)).toString().getBytes("UTF-8"));
			} else if (path.equals("/ads/do") && query.containsKey("id")) {
				String event = query.get("type") + ":" + query.get("id");
				events.put(event, events.containsKey(event) ? events.get(event) + 1 : 1);
				GalnofenServer.send(exchange, 200, "application/json", "{}".getBytes("UTF-8"));
			} else if (path.equals("/static/img/close.png")) {
				JSONObject close = data.getJSONObject("closeButton");
				GalnofenServer.send(exchange, 200, "image/png", png(close.getInt("size"), close.getInt("size"), close.getString("color")));
			} else if (path.startsWith("/static/img/ad") && path.endsWith(".png")) {
				JSONObject ad = ad(Integer.parseInt(path.substring("/static/img/ad".length(), path.length() - ".png".length())));
				GalnofenServer.send(exchange, ad == null ? 404 : 200, "image/png",
						ad == null ? new byte[0] : png(Integer.parseInt(query.get("width")), ad.getInt("height"), ad.getString("color")));
			} else {
				GalnofenServer.send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
			}
		} catch (JSONException | RuntimeException e) {
			GalnofenServer.send(exchange, 400, "text/plain", ("Bad request: " + e).getBytes("UTF-8"));
		}
	}

	/** Views or clicks (event "view" or "click") reported so far for the ad. */
	public synchronized int events(String event, int adId) {
		Integer count = events.get(event + ":" + adId);
		return count == null ? 0 : count;
	}

	private JSONObject ad(int id) throws JSONException {
		JSONArray ads = data.getJSONArray("ads");
		for (int i = 0; i < ads.length(); i++) {
			if (ads.getJSONObject(i).getInt("id") == id) {
				return ads.getJSONObject(i);
			}
		}
		return null;
	}

	private static byte[] png(int width, int height, String color) throws IOException {
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, Integer.parseInt(color.substring(1), 16));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}


}

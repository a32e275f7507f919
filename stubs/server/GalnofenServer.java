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

import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenServer implements HttpHandler {

	/** The port of the URL in the manifest's galnofen.android.ServerUrl. */
	public static final int PORT = 18400;

	private static GalnofenServer running;

	/** The registered apps by API key, each with its data; an unknown key is refused. */
	public final JSONObject apps;

	private GalnofenServer(JSONObject data) throws JSONException {
		apps = data.getJSONObject("apps");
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
			JSONObject app = apps.optJSONObject(request.getJSONObject("header").optString("apiKey"));
			if (app == null) {
				status = 401;
				reply.put("error", "Unauthorized: unknown API key");
			} else if (method.equals("init")) {
				reply.put("payload", init(app));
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
		byte[] body = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject init(JSONObject app) throws JSONException {
		JSONObject payload = new JSONObject();
		payload.put("authorized", true);
		payload.put("cargo", app.optJSONObject("cargo"));
		payload.put("geoIPLocation", app.optJSONObject("geoIPLocation"));
		payload.put("envars", app.optJSONObject("envars"));
		return payload;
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

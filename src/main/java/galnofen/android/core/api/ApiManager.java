/*
 * Runs each API call on one background thread and delivers its outcome to the registered handlers
 * on the handler's thread. execute queues a task that builds the body from a fresh ApiHeader and
 * the payload, POSTs it to the server URL with the method name appended, and reads the JSON reply.
 * An exception marks the call as failed and is kept on the Api object. A second task, posted to
 * the handler, then calls handleResponse with the reply payload or handleFailure with the payload
 * that was sent.
 */
package galnofen.android.core.api;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.GalnofenException;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.api.handlers.BasicApiHandler;

/**
 * Sends API calls to the server off the main thread: POST {serverUrl}{apiMethod} with
 * {"header", "payload"}; the server answers {"payload"} or, with an error status, {"error"}. The
 * reply goes, on the handler's thread, to the handlers registered for the method.
 */
public class ApiManager {

	private static final String TAG = "Galnofen";

	private final GalnofenContext galnofenContext;
	private final ApiHandlerRegistry registry;
	private final Handler handler;
	/**
	 * One worker thread, so calls are sent one at a time in the order execute was called.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public ApiManager(GalnofenContext galnofenContext, ApiHandlerRegistry registry, Handler handler) {
		this.galnofenContext = galnofenContext;
		this.registry = registry;
		this.handler = handler;
	}

	public void execute(final String apiMethod, final JSONObject payload) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Api api = new Api(apiMethod, payload);
				JSONObject response = null;
				try {
					response = send(api);
				} catch (Exception e) {
					Log.w(TAG, "api " + apiMethod + " failed: " + e);
					// Non-Galnofen exceptions, such as IOException or JSONException, are wrapped
					// so the Api keeps a single exception type.
					api.getExceptions().add(e instanceof GalnofenException ? (GalnofenException) e : new GalnofenException(e));
				}
				// send never returns null, so a null here means only that send threw; the copy is
				// final so the posted Runnable can read it.
				final JSONObject responsePayload = response;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Handlers are looked up when the reply is delivered, so a handler
						// registered while the request was in flight still receives it.
						for (BasicApiHandler apiHandler : registry.getApiHandlers(apiMethod)) {
							if (responsePayload != null) {
								apiHandler.handleResponse(api, new ApiPayload(responsePayload));
							} else {
								apiHandler.handleFailure(api, new ApiPayload(payload));
							}
						}
					}
				});
			}
		});
	}

	private JSONObject send(Api api) throws IOException, JSONException, GalnofenException {
		JSONObject request = new JSONObject();
		request.put("header", new ApiHeader(galnofenContext).toJson());
		request.put("payload", api.getPayload());

		HttpURLConnection connection = (HttpURLConnection) new URL(galnofenContext.getServerUrl() + api.getApiMethod()).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();

			int status = connection.getResponseCode();
			// At status 400 and above, getInputStream would throw, so the error body is read from
			// the error stream instead.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			JSONObject reply = new JSONObject(read(in));
			// The body is parsed before the status is checked, so a non-JSON error page throws
			// JSONException instead of this message. For example, a 500 reply of {} gives the
			// message "HTTP 500".
			if (status >= 400) {
				throw new GalnofenException(reply.optString("error", "HTTP " + status));
			}
			// A reply with no "payload" object still counts as success and yields an empty object.
			return reply.optJSONObject("payload") != null ? reply.getJSONObject("payload") : new JSONObject();
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until the stream reports no more bytes, appending each chunk of up to 4096 bytes.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

}

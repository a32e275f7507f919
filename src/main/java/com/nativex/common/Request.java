/*
 * Runs one blocking HTTP call. In generateRequest the subclass fills the body through setRequest,
 * and in generateResponse it supplies the Response object. execute opens the connection, writes
 * the body for POST and reads a successful reply into that response. Through shouldExecute,
 * preExecuteJustBefore and postExecuteImmediatelyAfter a subclass can skip the call or run code
 * around it. The listener is only stored here, for whatever runs the request.
 */
package com.nativex.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One call to a server: the subclass names its url, builds its body and its response.
 */
public abstract class Request {

	public enum HTTP_ACTION {
		GET,
		POST
	}

	private String url;
	private String requestType;
	/**
	 * GET unless a subclass switches it, as JsonRequest does.
	 */
	private HTTP_ACTION httpAction = HTTP_ACTION.GET;
	private String request;
	private OnRequestCompletedListener listener;

	public abstract void generateRequest();

	public abstract Response generateResponse();

	public boolean shouldExecute() {
		return true;
	}

	protected void preExecuteJustBefore() {
	}

	protected void postExecuteImmediatelyAfter() {
	}

	/**
	 * Builds the body, sends the request and reads the reply into a new response. Runs on the
	 * calling thread and returns null when the request should not run, or failed.
	 */
	public Response execute() {
		// Runs before shouldExecute, so the body is built even for a request that is then skipped.
		generateRequest();
		if (!shouldExecute()) {
			Log.d(requestType + " not executed");
			return null;
		}
		preExecuteJustBefore();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setRequestMethod(httpAction.name());
				if (httpAction == HTTP_ACTION.POST) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					// A null body goes out as an empty POST.
					out.write((request == null ? "" : request).getBytes("UTF-8"));
					out.close();
				}
				int status = connection.getResponseCode();
				// Any 4xx or 5xx status counts as failure; the error body is only logged, and
				// getErrorStream may give null.
				if (status >= 400) {
					InputStream error = connection.getErrorStream();
					Log.e(requestType + " failed with status " + status + ": " + (error == null ? "" : Utilities.convertStreamToString(error)));
					return null;
				}
				Response response = generateResponse();
				// The reply is read fully here, before the finally block disconnects.
				response.setResponse(connection.getInputStream());
				return response;
			} finally {
				// The finally block runs on every path once the connection is open, including the
				// error-status return; it does not run if the URL or openConnection threw.
				connection.disconnect();
				postExecuteImmediatelyAfter();
			}
		} catch (Exception e) {
			Log.e(requestType + " failed", e);
			return null;
		}
	}

	public String getUrl() {
		return url;
	}

	public String getRequestType() {
		return requestType;
	}

	public OnRequestCompletedListener getListener() {
		return listener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public void setHttpAction(HTTP_ACTION httpAction) {
		this.httpAction = httpAction;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public void setListener(OnRequestCompletedListener listener) {
		this.listener = listener;
	}
}

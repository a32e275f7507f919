/*
 * Holds a reply's text, read fully from the stream a request hands over, with a type tag that
 * defaults to JSON.
 */
package com.nativex.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * A server's reply; by default its text, which subclasses may parse further.
 */
public class Response {

	public enum TYPE {
		JSON,
		OTHER
	}

	private TYPE responseType = TYPE.JSON;
	private String rawResponse;

	public void setResponse(InputStream inputStream) {
		try {
			rawResponse = Utilities.convertStreamToString(inputStream);
		} catch (IOException e) {
			Log.e("Response: could not read the reply", e);
		}
	}

	public String getResponse() {
		return rawResponse;
	}

	public void setRawResponse(String rawResponse) {
		this.rawResponse = rawResponse;
	}

	public TYPE getResponseType() {
		return responseType;
	}

	public void setResponseType(TYPE responseType) {
		this.responseType = responseType;
	}
}

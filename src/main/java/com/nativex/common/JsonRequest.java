package com.nativex.common;

import com.google.gson.Gson;

/**
 * POSTs a body, written as JSON, to a NativeX endpoint; the reply is kept as text.
 */
public class JsonRequest extends Request {

	private final String body;

	public JsonRequest(String requestType, String path, Object body) {
		setRequestType(requestType);
		setUrl(ServerConfig.applyConfiguration(path));
		setHttpAction(HTTP_ACTION.POST);
		// Serialized once here. generateRequest only hands over this same text.
		this.body = new Gson().toJson(body);
	}

	@Override
	public void generateRequest() {
		setRequest(body);
	}

	@Override
	public Response generateResponse() {
		return new Response();
	}
}

package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.OfferDownloadParams;

/**
 * POSTs for a page of the offers the session's user clicked; the body, paged like the qualified
 * offers', names the session open when the request runs.
 */
public class GetOfferHistoryRequest extends Request {

	private final OfferDownloadParams params;

	public GetOfferHistoryRequest(OfferDownloadParams params) {
		this.params = params;
		setHttpAction(HTTP_ACTION.POST);
		setRequestType("GetOfferHistory");
		// The path is resolved against the server configuration once, at construction.
		setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Offer/History/Get"));
	}

	@Override
	public void generateRequest() {
		// The body comes from the qualified offers builder, so paging and session fields match
		// that call.
		setRequest(MonetizationJsonRequestManager.getQualifiedOffersRequest(params));
	}

	@Override
	public Response generateResponse() {
		// No typed parsing: the listener gets the reply as a base Response.
		return new Response();
	}
}

/*
 * Configures a POST request to the featured offer endpoint, with its body built by
 * MonetizationJsonRequestManager and its reply parsed into a GetFeaturedOfferResponse. The pre-
 * and post-execute hooks stamp and then record a StatsD timer under the same GetFeaturedOffer key,
 * so the recorded time spans the execution between them. The request is skipped whenever
 * SessionManager reports no session.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.common.StatsDManager;
import com.nativex.monetization.communication.responses.GetFeaturedOfferResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.SessionManager;

public class GetFeaturedOfferRequest extends Request {


	public GetFeaturedOfferRequest() {
		setRequestType("GetFeaturedOffer");
		setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Offer/Featured/Get"));
		setHttpAction(HTTP_ACTION.POST);
	}

	@Override
	public void generateRequest() {
		setRequest(MonetizationJsonRequestManager.getFeaturedOfferRequest());
	}

	@Override
	public Response generateResponse() {
		return new GetFeaturedOfferResponse();
	}

	@Override
	protected void postExecuteImmediatelyAfter() {
		StatsDManager.recordTime("GetFeaturedOffer");
		
	}

	@Override
	protected void preExecuteJustBefore() {
		StatsDManager.timestamp("GetFeaturedOffer");	
	}
	
	@Override
    public boolean shouldExecute() {
		return SessionManager.hasSession();
	}
}

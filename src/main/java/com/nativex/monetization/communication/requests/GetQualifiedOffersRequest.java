/*
 * Configures a POST request to the qualified offers endpoint, with its body built from the
 * OfferDownloadParams supplied through setDownloadParams. Replies are parsed into a
 * GetQualifiedOffersResponse and timed under the NativeRewardDiscoveryWall StatsD key.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.common.StatsDManager;
import com.nativex.monetization.communication.responses.GetQualifiedOffersResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.OfferDownloadParams;
import com.nativex.monetization.manager.SessionManager;

public class GetQualifiedOffersRequest extends Request {

	private boolean shouldExecute = true;
	private OfferDownloadParams params = null;
	
	public GetQualifiedOffersRequest(){
		setHttpAction(HTTP_ACTION.POST);
		setRequestType("GetQualifiedOffers");
		setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Offer/Qualified/Get"));
	}
	
	@Override
	public void generateRequest() {
		// Without params no body is set and the flag is cleared instead; nothing here sets it
		// back, so this instance stays blocked even if params are supplied later.
		if(params == null){
			shouldExecute = false;
		}
		else{
			setRequest(MonetizationJsonRequestManager.getQualifiedOffersRequest(params));
		}
	}

	@Override
	public Response generateResponse() {
		return new GetQualifiedOffersResponse();
	}

	@Override
	protected void postExecuteImmediatelyAfter() {
		StatsDManager.recordTime("NativeRewardDiscoveryWall");
		
	}

	@Override
	protected void preExecuteJustBefore() {
		StatsDManager.timestamp("NativeRewardDiscoveryWall");	
	}
	
	@Override
	public boolean shouldExecute() {
		// Execution needs both a session and params that were present when generateRequest ran;
		// the flag reflects the params only after generateRequest has been called.
		if(SessionManager.hasSession()){
			return shouldExecute; 
		}
		else{
			return false;
		}
	}
	
	public void setDownloadParams(OfferDownloadParams params){
		this.params = params;
	}
}

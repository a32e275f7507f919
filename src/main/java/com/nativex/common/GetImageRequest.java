package com.nativex.common;

/**
 * GetImageRequest
 */
public class GetImageRequest extends Request {

	/**
	 * GetImageRequest
	 * 
	 * @param url
	 */
	public GetImageRequest(String url) {
		// The URL is encoded before storing, so callers pass it unencoded.
		super.setUrl(Utilities.encodeUrl(url));
		super.setRequestType("GetImage");
		super.setHttpAction(HTTP_ACTION.GET);
	}

	/**
	 * Generate Request
	 */
	@Override
	public void generateRequest() {
		// Nothing requires generating
	}
	
	/**
	 * Generate Response
	 */
	@Override
	public Response generateResponse() {
		return new GetImageResponse();
	}

	/**
	 * Should Execute
	 * 
	 * @return		true/false
	 */
	@Override
	public boolean shouldExecute() {
		return true;
	}	
}

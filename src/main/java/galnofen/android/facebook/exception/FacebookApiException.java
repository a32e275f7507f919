/*
 * Carries the HTTP status, the Facebook error type and the error code beside the message. All of
 * these are fixed at construction and read back through getters.
 */
package galnofen.android.facebook.exception;

import galnofen.android.GalnofenException;

/** A Graph API error: the request's HTTP status and the error Facebook gave. */
public class FacebookApiException extends GalnofenException {

	private static final long serialVersionUID = 1L;

	private final int requestStatusCode;
	private final String errorType;
	private final int errorCode;

	public FacebookApiException(int requestStatusCode, String errorMessage, String errorType, int errorCode) {
		super(errorMessage);
		this.requestStatusCode = requestStatusCode;
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public int getRequestStatusCode() {
		return requestStatusCode;
	}

	/**
	 * Returns the message given to the constructor, the same value as getMessage.
	 */
	public String getErrorMessage() {
		return getMessage();
	}

	public String getErrorType() {
		return errorType;
	}

	public int getErrorCode() {
		return errorCode;
	}

}

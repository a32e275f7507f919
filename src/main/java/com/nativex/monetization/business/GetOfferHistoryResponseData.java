/*
 * Gson fills these fields from a history reply by the JSON names in @SerializedName. The class
 * only exposes them, with two derived readings: getStatus never returns null, and hasRedirectUrl
 * tells whether there is a link to follow.
 */
package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.enums.ConversionStatus;

/**
 * An offer the user clicked, as the history lists it: where it stands, what it pays, and how to
 * complete it while it is pending (its market page, app or video).
 */
public class GetOfferHistoryResponseData {

	@SerializedName("Id")
	private String id;

	@SerializedName("DisplayName")
	private String displayName;

	@SerializedName("SmallIconURL")
	private String smallIconURL;

	@SerializedName("ShortConversionActionMessage")
	private String shortConversionActionMessage;

	@SerializedName("FullConversionActionMessage")
	private String fullConversionActionMessage;

	/** "/Date(milliseconds)/" */
	@SerializedName("ClickDate")
	private String clickDate;

	@SerializedName("Status")
	private ConversionStatus status;

	@SerializedName("DisplayStatus")
	private String displayStatus;

	/**
	 * The currency this offer pays in, with its amount.
	 */
	@SerializedName("DevicePayoutCurrency")
	private VirtualCurrency devicePayoutCurrency;

	/**
	 * These four fields describe how a pending offer is completed: a link, an app package, or a
	 * video and the action that follows it; any field the reply lacks is null.
	 */
	@SerializedName("RedirectUrl")
	private String redirectUrl;

	@SerializedName("PackageName")
	private String packageName;

	@SerializedName("VideoUrl")
	private String videoUrl;

	@SerializedName("ActionUrl")
	private String actionUrl;

	public String getActionUrl() {
		return actionUrl;
	}

	/**
	 * Returned unparsed, in the /Date form noted on the field.
	 */
	public String getClickDate() {
		return clickDate;
	}

	public VirtualCurrency getDevicePayoutCurrency() {
		return devicePayoutCurrency;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayStatus() {
		return displayStatus;
	}

	public String getFullConversionActionMessage() {
		return fullConversionActionMessage;
	}

	public String getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getShortConversionActionMessage() {
		return shortConversionActionMessage;
	}

	public String getsmallIconURL() {
		return smallIconURL;
	}

	/** An unknown status, or none, counts as UNKNOWN. */
	public ConversionStatus getStatus() {
		return status == null ? ConversionStatus.UNKNOWN : status;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public boolean hasRedirectUrl() {
		// A blank URL counts as none: "  " trims to length 0, so the method returns false.
		return redirectUrl != null && redirectUrl.trim().length() > 0;
	}
}

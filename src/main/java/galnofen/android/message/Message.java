/*
 * Wraps a message's JSON and reads each field on request, giving null or a default when a field is
 * missing.
 */
package galnofen.android.message;

import java.util.Date;

import org.json.JSONObject;

import galnofen.android.Attachment;

/**
 * A message from the server, as its JSON: msgId, msgType, source, cargo, createDate and
 * expireDate (epoch milliseconds) and an optional attachment.
 */
public class Message {

	public enum MsgType {
		TEXT, PRODUCT, PUSH, UNTYPED
	}

	protected final JSONObject message;

	public Message(JSONObject message) {
		this.message = message;
	}

	public static MsgType getMsgType(JSONObject message) {
		try {
			// A missing or unknown msgType is rejected by valueOf and maps to UNTYPED.
			return MsgType.valueOf(message.optString("msgType"));
		} catch (IllegalArgumentException e) {
			return MsgType.UNTYPED;
		}
	}

	public String getMsgId() {
		return message.optString("msgId", null);
	}

	public MsgType getMsgType() {
		return getMsgType(message);
	}

	public String getSource() {
		return message.optString("source", null);
	}

	public JSONObject getCargo() {
		return message.optJSONObject("cargo");
	}

	public Date getCreateDate() {
		// A missing date reads as 0, which is the start of the epoch.
		return new Date(message.optLong("createDate"));
	}

	public Date getExpireDate() {
		return new Date(message.optLong("expireDate"));
	}

	public Attachment getAttachment() {
		JSONObject attachment = message.optJSONObject("attachment");
		// A message with no attachment gives null.
		return attachment != null ? new Attachment(attachment) : null;
	}

}

/*
 * Builds the JSON form of a message by copying its fields one by one. Dates become epoch
 * milliseconds and the type becomes its enum constant name. The attachment is nested through the
 * second overload.
 */
package galnofen.unity.androidbridge.core.message;

import galnofen.android.Attachment;
import galnofen.android.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns Galnofen message objects into JSONObjects for the Unity side.
 */
public class MessageJsonHelper {

    public static JSONObject toJson(Message message){

        JSONObject messageJson = new JSONObject();

        // On a JSONException the keys put so far are kept, and the partly filled object is still
        // returned.
        try {
            messageJson.put("cargo",            message.getCargo());
            messageJson.put("source",           message.getSource());
            messageJson.put("createDate",       message.getCreateDate().getTime());
            messageJson.put("expireDate",       message.getExpireDate().getTime());
            messageJson.put("msgId",            message.getMsgId());
            messageJson.put("msgType",          message.getMsgType().name());
            // A null attachment yields null, and org.json removes a key put with a null value, so
            // a message without an attachment carries no "attachment" key.
            messageJson.put("attachment",       toJson(message.getAttachment()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageJson;
    }

    public static JSONObject toJson(Attachment attachment){

        if(attachment == null){
            return null;
        }

        JSONObject attachmentJson = null;

        try {

            attachmentJson = new JSONObject();
            attachmentJson.put("cargo", attachment.getCargo());
            attachmentJson.put("checksum", attachment.getChecksum());
            attachmentJson.put("fileName", attachment.getFileName());
            attachmentJson.put("url", attachment.getUrl());

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives null rather than a half-filled attachment object.
            attachmentJson = null;
        }

        return attachmentJson;
    }
}

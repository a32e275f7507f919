/*
 * Translates takeover lifecycle callbacks (request start and end, load, dismiss, failure) into
 * Unity messages. Each callback flattens the TakeoverEvent through the private toJson into a
 * "takeoverEvent" entry and sends the string form of the callback message via GalnofenBridge. Load
 * is the only callback that also acts on the SDK: it consults TakeoversBridge and may ask the
 * response to show the built-in view before Unity is notified.
 */
package galnofen.unity.androidbridge.takeover;

import java.util.HashMap;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.core.util.MethodUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeoverCallbackProxy extends BaseGalnofenCallbackProxy implements
		TakeoverCallback {

	public TakeoverCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	/**
	 * Copies four event fields into a new object; a JSONException part way through leaves the
	 * earlier fields in place and still returns the object.
	 */
	private JSONObject toJson(TakeoverEvent event) {
		JSONObject rval = new JSONObject();
		try {
			rval.put("event", event.getEvent());
			rval.put("cargo", event.getCargo());
			rval.put("isFirst", event.isFirst());
			rval.put("isLast", event.isLast());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rval;
	}

	@Override
	public void onTakeoverDismiss(final TakeoverEvent takeoverEvent) {
		// Unlike the proxies in other packages, these messages are converted with toString before
		// sending.
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"TakeoverCallback",
								new HashMap<String, Object>() {
									{
										put("takeoverEvent",
												toJson(takeoverEvent));
									}
								}).toString());
	}

	@Override
	public void onTakeoverFail(final TakeoverEvent takeoverEvent,
			final TakeoverException exception) {
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"TakeoverCallback",
								new HashMap<String, Object>() {
									{
										put("takeoverEvent",
												toJson(takeoverEvent));
										// Exception entries are merged without a null check and
										// after "takeoverEvent", so a same-named key from
										// ExceptionUtil would overwrite it.
										putAll(ExceptionUtil.toMap(exception));
									}
								}).toString());
	}

	@Override
	public void onTakeoverLoad(final TakeoverEvent takeoverEvent,
			TakeoverResponse response) {
		// The built-in view is requested before the message goes to Unity, so Unity learns of the
		// load only after the display choice is made.
		if (TakeoversBridge.isShowBuiltinUI()) {
			response.showBuiltInView();
		}

		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"TakeoverCallback",
								new HashMap<String, Object>() {
									{
										put("takeoverEvent",
												toJson(takeoverEvent));

									}
								}).toString());
	}

	@Override
	public void onTakeoverRequestEnd(final TakeoverEvent takeoverEvent) {
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"TakeoverCallback",
								new HashMap<String, Object>() {
									{
										put("takeoverEvent",
												toJson(takeoverEvent));
									}
								}).toString());
	}

	@Override
	public void onTakeoverRequestStart(final TakeoverEvent takeoverEvent) {
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"TakeoverCallback",
								new HashMap<String, Object>() {
									{
										put("takeoverEvent",
												toJson(takeoverEvent));

									}
								}).toString());
	}

}

/*
 * Relays a received push message to Unity as a single-entry payload whose "pushMessage" value is
 * built by MessageJsonHelper. It is sent through GalnofenBridge with the handler details stored in
 * the base proxy.
 */
package galnofen.unity.androidbridge.pushnotification;

import java.util.HashMap;

import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.message.MessageJsonHelper;
import galnofen.unity.androidbridge.core.util.MethodUtil;

public class PushMessageCallbackProxy extends BaseGalnofenCallbackProxy
		implements PushMessageCallback {

	public PushMessageCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onPushMessageReceive(final PushMessage pushMessage) {
		// Unlike the other proxies here, no exception entries are ever added; the payload carries
		// only the converted message.
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"PushMessageCallback",
								new HashMap<String, Object>() {
									{
										// pushMessage is final so the anonymous map initializer
										// can read it.
										put("pushMessage", MessageJsonHelper
												.toJson(pushMessage));
									}
								}));
	}

}

/*
 * Forwards Google push registration and unregistration results to Unity. Each callback packs the
 * registration id, plus exception entries when an error is given, into a map. It hands that map
 * through UnityMessageFactory to GalnofenBridge, tagged with the object group, the handler class,
 * the name MethodUtil reports for the current method and the callback type label.
 */
package galnofen.unity.androidbridge.pushnotification;

import java.util.HashMap;

import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.exception.GooglePushRegistrationException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.core.util.MethodUtil;

public class GooglePushNotificationCallbackProxy extends
		BaseGalnofenCallbackProxy implements GooglePushNotificationCallback {

	/**
	 * Both values are kept by the base proxy and read back through getObjectGroupId and
	 * getHandlerClass for every message.
	 */
	public GooglePushNotificationCallbackProxy(String objectGroupId,
			String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onGooglePushRegister(final String registrationId,
			final GooglePushRegistrationException e) {
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"GooglePushNotificationCallback",
								new HashMap<String, Object>() {
									{
										// The map is an anonymous HashMap subclass filled in its
										// initializer, which is why the parameters are final;
										// "registrationId" is always put, even when null.
										put("registrationId", registrationId);
										// Exception entries are added after the id, so a
										// same-named key from ExceptionUtil would replace it.
										if (e != null) {
											putAll(ExceptionUtil.toMap(e));
										}
									}
								}));

	}

	@Override
	public void onGooglePushUnregister(final String registrationId,
			final GooglePushRegistrationException e) {
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"GooglePushNotificationCallback",
								new HashMap<String, Object>() {
									{
										// Same payload shape as registration; only the reported
										// method name differs.
										put("registrationId", registrationId);
										if (e != null) {
											putAll(ExceptionUtil.toMap(e));
										}
									}
								}));

	}

}

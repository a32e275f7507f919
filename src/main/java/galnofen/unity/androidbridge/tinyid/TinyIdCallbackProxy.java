/*
 * Reports tiny-id create and find results to Unity, labelling both with the "ITinyIdCallback"
 * type. Each payload holds the tiny id and, on failure, the exception entries, and is sent as a
 * string through GalnofenBridge.
 */
package galnofen.unity.androidbridge.tinyid;

import java.util.HashMap;

import galnofen.android.tinyid.TinyIdCallback;
import galnofen.android.tinyid.exception.TinyIdException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.core.util.MethodUtil;

public class TinyIdCallbackProxy extends BaseGalnofenCallbackProxy implements
		TinyIdCallback {

	public TinyIdCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onTinyIdCreate(final String tinyId,
			final TinyIdException exception) {
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"ITinyIdCallback",
								new HashMap<String, Object>() {
									{
										// Exception entries go in first and "tinyId" after, so the
										// id wins if ExceptionUtil emits a key of the same name;
										// the other proxies use the opposite order.
										if (exception != null) {
											putAll(ExceptionUtil
													.toMap(exception));
										}
										put("tinyId", tinyId);
									}
								}).toString());
	}

	@Override
	public void onTinyIdFind(final String tinyId,
			final TinyIdException exception) {
		GalnofenBridge
				.sendMessageToUnity(UnityMessageFactory
						.createCallbackMessage(getObjectGroupId(),
								getHandlerClass(),
								MethodUtil.getCurrentMethodName(),
								"ITinyIdCallback",
								new HashMap<String, Object>() {
									{
										if (exception != null) {
											putAll(ExceptionUtil
													.toMap(exception));
										}
										// Same ordering as create: exception entries first, then
										// the id, which may be null.
										put("tinyId", tinyId);
									}
								}).toString());
	}

}

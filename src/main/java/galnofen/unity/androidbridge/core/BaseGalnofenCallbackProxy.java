package galnofen.unity.androidbridge.core;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Base of the callback proxies: each one is registered for a Unity handler and tags what it sends
 * with the registration's group id and the handler's class.
 */
public abstract class BaseGalnofenCallbackProxy implements GalnofenCallback {

    private final String objectGroupId;
    private final String handlerClass;

    /**
     * Both tags are final, so one proxy always reports to the same group and handler class.
     */
    public BaseGalnofenCallbackProxy(String objectGroupId, String handlerClass) {
        this.objectGroupId = objectGroupId;
        this.handlerClass = handlerClass;
    }

    public String getObjectGroupId() {
        return objectGroupId;
    }

    public String getHandlerClass() {
        return handlerClass;
    }
}

/*
 * Exception for takeover and mediation failures. It passes a message, a cause or both straight to
 * GalnofenException, and the string constants are ready-made message texts for those cases.
 */
package galnofen.android.takeover.exception;

import galnofen.android.GalnofenException;

public class TakeoverException extends GalnofenException {

    public static final String WEBVIEW_UNKNOWN_METHOD           = "Webview was configured with unknown method";
    public static final String WEBVIEW_API_FAIL                 = "Webview API failed";
    public static final String WEBVIEW_API_RESOURCES_MISSING    = "Webview API response missing required resource";
    public static final String OPEN_IN_EXTERNAL_BROWSER_ERROR   = "Open in external browser do not support custom view";

    public static final String NOT_SHOW_BUILTINVIEW             = "Not showing %@ takeover. Reason: [takeoverResponse showBuiltInView] not called";

    public static final String CUSTOM_VIEW_ERROR                = "Takeover response custom view failed to load";
    public static final String CONFIG_ERROR                     = "Mediation config error";
    /**
     * Format template where the unsupported feature's name fills the %s placeholder, for example
     * through String.format.
     */
    public static final String FEATURE_NOT_SUPPORT              = "Feature %s is not supported";

    public TakeoverException(String message) {
        super(message);
    }

    /**
     * Wraps another throwable and adds no message of its own.
     */
    public TakeoverException(Throwable t) {
        super(t);
    }

    public TakeoverException(String message, Throwable cause) {
        super(message, cause);
    }

}

/*
 * Handles invocations for the method name "googleplus". Every entry point (event, push, server and
 * web) funnels into handleInvoke, dropping the event name and the web payload. handleInvoke reads
 * "method" and dispatches only "moments". Any other value is ignored without a log entry.
 */
package galnofen.android.googleplus.impl;

import galnofen.android.core.method.MethodHandler;
import galnofen.android.extensions.GooglePlusModule;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class GooglePlusMethodHandler implements MethodHandler {

    private final Logger log = Logger.getLogger(GooglePlusMethodHandler.class);

    private final GooglePlusModule module;

    public GooglePlusMethodHandler(GooglePlusModule module) {
        this.module = module;
    }

    @Override
    public String getMethod() {
        return "googleplus";
    }

    @Override
    public void handleEventInvoke(String event, JSONObject invokeArgs) {
        // The event name is not used, so every event is handled the same way.
        handleInvoke(invokeArgs);
    }

    @Override
    public void handleInvoke(JSONObject invokeArgs) {
        try {
            // getString throws when "method" is absent. A null invokeArgs throws too. Both cases
            // end in the catch below.
            String method = invokeArgs.getString("method");
            if (method.equals("moments")) {
                JSONObject params = invokeArgs.optJSONObject("params");
                // optJSONObject returns null when "params" is missing or is not an object, so
                // handleMoments always receives a non-null object.
                if (params == null) {
                    params = new JSONObject();
                }

                handleMoments(params);

            }
        } catch (Exception e) {
            log.e(e);
        }
    }

    @Override
    public void handlePushInvoke(JSONObject invokeArgs) {
        handleInvoke(invokeArgs);
    }

    @Override
    public void handleServerInvoke(JSONObject invokeArgs) {
        handleInvoke(invokeArgs);
    }

    @Override
    public void handleWebInvoke(JSONObject invokeArgs, String payload) {
        // The payload is not forwarded. Only invokeArgs drives the dispatch.
        handleInvoke(invokeArgs);
    }

    private void handleMoments(JSONObject params) {
    }
}

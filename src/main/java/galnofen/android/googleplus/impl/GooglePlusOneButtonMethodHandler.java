/*
 * Answers the plusonebutton method by asking the plugin to load a +1 button for the url argument.
 * Event, push, server and web invocations all fall through to handleInvoke and ignore the event
 * name and web payload.
 */
package galnofen.android.googleplus.impl;

import galnofen.android.core.method.MethodHandler;
import galnofen.android.plugins.GoogleplusPlugin;

import org.json.JSONObject;

/**
 * Handles invocations for the "plusonebutton" method: loads a +1 button for the "url" argument.
 * Every channel funnels into handleInvoke.
 */
public class GooglePlusOneButtonMethodHandler implements MethodHandler {

    private final GoogleplusPlugin plugin;

    public GooglePlusOneButtonMethodHandler(GoogleplusPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getMethod() {
        return "plusonebutton";
    }

    @Override
    public void handleEventInvoke(String event, JSONObject invokeArgs) {
        handleInvoke(invokeArgs);
    }

    @Override
    public void handleInvoke(JSONObject invokeArgs) {
        // A missing url passes null to the plugin.
        plugin.loadPlusOneButton(invokeArgs.optString("url", null));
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
        handleInvoke(invokeArgs);
    }
}

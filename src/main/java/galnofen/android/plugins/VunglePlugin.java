/*
 * Plays Vungle video ads as takeovers and tells the requester when each ad ends. init starts the
 * SDK with the "appId" envar, applies sound and rotation settings and registers this plugin as the
 * listener. The pause and resume callbacks forward the activity lifecycle to the SDK. loadTakeover
 * queues each shown request and onVungleAdEnd dequeues the oldest, so requests and ad endings pair
 * up in order.
 */
package galnofen.android.plugins;

import android.app.Activity;

import com.vungle.sdk.VunglePub;

import java.util.concurrent.ConcurrentLinkedQueue;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

@Plugin(preload = true, version = "1.1")
public class VunglePlugin extends BasePlugin implements VunglePub.EventListener, ActivityLifecycleCallback,
        galnofen.android.core.plugin.interfaces.Plugin, TakeoverPlugin {

    /**
     * Requests whose ad has been displayed, oldest first; onVungleAdEnd removes them one per ad
     * end.
     */
    private final ConcurrentLinkedQueue<TakeoverRequest> takeoverRequests = new ConcurrentLinkedQueue<TakeoverRequest>();

    @Override
    public void init() {
        String appId = getEnvars().optString("appId", null);
        if (appId == null) {
            throw new RuntimeException("no valid appId");
        }
        VunglePub.init(getGalnofenContext().getContext(), appId);
        // soundEnabled and allowAutoRotate both default to true when absent.
        VunglePub.setSoundEnabled(getEnvars().optBoolean("soundEnabled", true));
        VunglePub.setAutoRotation(getEnvars().optBoolean("allowAutoRotate", true));
        VunglePub.setEventListener(this);
    }

    @Override
    public boolean isAvailable(TakeoverRequest request) {
        // Availability ignores the request and depends only on whether the SDK reports a video
        // ready, with the "debug" envar passed through.
        return VunglePub.isVideoAvailable(getEnvars().optBoolean("debug", false));
    }

    @Override
    public void loadTakeover(TakeoverRequest request) {
        String feature = request.getFeature();
        String params = request.getParams();
        // Only feature "video" with params "rewarded" or "nonrewarded" is accepted. A null feature
        // also fails here, since setDefaultValues leaves the request unchanged.
        if ("video".equals(feature) && ("rewarded".equals(params) || "nonrewarded".equals(params))) {
            request.getCallback().onTakeoverLoad(request.getTakeoverEvent(), request.getTakeoverResponse());
            if (request.getTakeoverResponse().isShowBuiltInView()) {
                // Queued ahead of the display call; onVungleAdEnd takes it back off.
                takeoverRequests.offer(request);
                if ("rewarded".equals(params)) {
                    // Rewarded ads pass the install id and the "showClose" envar, which defaults
                    // to true.
                    VunglePub.displayIncentivizedAdvert(getGalnofenContext().getDeviceId().getInstallId(),
                            getEnvars().optBoolean("showClose", true));
                } else {
                    VunglePub.displayAdvert();
                }
            } else {
                TakeoverException e = new TakeoverException(String.format("Not showing %s takeover. Reason: [takeoverResponse showBuiltInView] not called",
                        "Vungle"));
                request.getTakeoverEvent().addException(e);
                request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
            }
        } else {
            TakeoverException e = new TakeoverException(String.format("Feature %s is not supported", request.getFeature()));
            request.getTakeoverEvent().addException(e);
            request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
        }
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest request) {
        return request;
    }

    @Override
    public void onPause(Activity activity) {
        VunglePub.onPause();
    }

    @Override
    public void onResume(Activity activity) {
        VunglePub.onResume();
    }

    @Override
    public void onVungleAdEnd() {
        // An ad end with nothing queued is ignored.
        TakeoverRequest takeoverRequest = takeoverRequests.poll();
        if (takeoverRequest != null) {
            takeoverRequest.getCallback().onTakeoverDismiss(takeoverRequest.getTakeoverEvent());
        }
    }

    @Override
    public void onVungleAdStart() {

    }

    @Override
    public void onVungleView(double watchedSeconds, double totalSeconds) {

    }

}

/*
 * Shows the Trialpay offerwall as a takeover and reports its closing back to the requester. init
 * registers the "_" touchpoint with the "integrationCode" envar, sets the install id as sid and
 * listens for SDK events. loadTakeover opens that touchpoint and queues the request, and onEvent
 * dequeues the oldest request when the offerwall closes. Only the "offerwall" feature is handled,
 * and setDefaultValues makes it the default.
 */
package galnofen.android.plugins;

import com.trialpay.android.base.TrialpayManager;

import java.util.concurrent.ConcurrentLinkedQueue;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

@Plugin(version = "1.2")
public class TrialpayPlugin extends BasePlugin implements TrialpayManager.EventListener, galnofen.android.core.plugin.interfaces.Plugin, TakeoverPlugin {

    private static final String KEY_INTEGRATION_CODE = "integrationCode";
    private static final String DEFAULT_TOUCHPOINT = "_";

    /**
     * Holds the requests whose offerwall has been opened, in the order they were opened. Each
     * "offerwall_close" event settles the oldest one, so after two opens the first close dismisses
     * the first request.
     */
    private final ConcurrentLinkedQueue<TakeoverRequest> takeoverRequests = new ConcurrentLinkedQueue<TakeoverRequest>();

    private static final Logger log = new Logger(TrialpayPlugin.class);

    @Override
    public void init() {

        // optString with a null fallback gives null when the key is absent, which aborts init.
        String integrationCode = getEnvars().optString(KEY_INTEGRATION_CODE, null);
        if (integrationCode == null) {
            throw new IllegalArgumentException("invalid integration code");
        }

        // The manager is obtained for whichever activity is current at the time init runs.
        TrialpayManager trialpayManager = TrialpayManager.getInstance(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
        trialpayManager.setSid(getGalnofenContext().getDeviceId().getInstallId());
        trialpayManager.registerVic(DEFAULT_TOUCHPOINT, integrationCode);

        trialpayManager.setOnEventListener(this);
    }

    @Override
    public boolean isAvailable(TakeoverRequest request) {
        if (request.getFeature().equals("offerwall")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void loadTakeover(TakeoverRequest request) {
        if (request.getFeature().equals("offerwall")) {
            // onTakeoverLoad runs first so the caller can ask for the built-in view on the
            // response; the flag is read only afterwards.
            request.getCallback().onTakeoverLoad(request.getTakeoverEvent(), request.getTakeoverResponse());
            if(request.getTakeoverResponse().isShowBuiltInView()) {
                TrialpayManager.getInstance(request.getTakeoverEvent().getActivity()).openOfferwall(DEFAULT_TOUCHPOINT);
                // The request is queued only once the offerwall has been opened, so onEvent never
                // dismisses a request that was refused.
                takeoverRequests.offer(request);
            } else {
                TakeoverException e = new TakeoverException(String.format("Not showing %s takeover. Reason: [takeoverResponse showBuiltInView] not called",
                        "TrialPay"));
                request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
            }
        } else {
            TakeoverException e = new TakeoverException(String.format("Feature %s is not supported", request.getFeature()));
            request.getTakeoverEvent().addException(e);
            request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
        }
    }

    @Override
    public void onEvent(String json) {
        // Events other than "offerwall_close" are ignored, and a close with an empty queue does
        // nothing.
        if ("offerwall_close".equals(json)) {
            TakeoverRequest takeoverRequest = takeoverRequests.poll();
            if(takeoverRequest != null) {
                takeoverRequest.getCallback().onTakeoverDismiss(takeoverRequest.getTakeoverEvent());
            }
        }
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest request) {
        if (request.getFeature() == null) {
            request.setFeature("offerwall");
        }
        return request;
    }

}

/*
 * Connects the NativeX advertiser and monetization SDKs to the app: event tracking, install
 * referrals, featured-offer and offerwall takeovers, and crediting of offerwall currency. init
 * sets the SDKs up while isActive is false and builds the session listener. onCreate and onResume
 * open a session with that listener, onPause ends it, and onDestroy releases both SDKs and clears
 * isActive so the next init starts over. loadTakeover shows an offer view and hands the request to
 * TakeoverObserver, which settles it when the SDK reports a result. checkMessages redeems currency
 * into product messages.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nativex.advertiser.AdvertiserManager;
import com.nativex.advertiser.ReferralReceiver;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.listeners.SessionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;
import galnofen.android.virtualstore.impl.message.ProductMessageFactory;

@Plugin(preload = true, version = "1.4")
public class W3iPlugin extends BasePlugin implements AppEventCallback, ActivityLifecycleCallback, InstallReferralPlugin,
        MessagesPlugin, galnofen.android.core.plugin.interfaces.Plugin, TakeoverPlugin {

    /**
     * Replaced on every init call; its callback stores whether the session started and whether the
     * offerwall is enabled.
     */
    private SessionListener sessionListener;
    /**
     * When true, checkMessages does nothing.
     */
    private boolean ignoreMessage = false;
    /**
     * Set after SDK setup, overwritten by each session result and cleared by onDestroy. While it
     * is false, init redoes SDK setup, and featured and offerwall takeovers report unavailable.
     */
    private AtomicBoolean isActive = new AtomicBoolean(false);

    private static final Logger log = new Logger(W3iPlugin.class);
    private TakeoverObserver takeoverObserver = new TakeoverObserver();

    /**
     * Offerwall flag from the latest session result; it is false until a result arrives.
     */
    private final AtomicBoolean bIsOfferWallEnabled = new AtomicBoolean(false);

    /**
     * Parses the mapped "ppa" value as an int. A value that is not a decimal integer, including
     * null, throws NumberFormatException, which onEvent treats as a missing mapping.
     */
    private int getPpaCodes(String muneriskey) {
        return Integer.parseInt(new Mappings(getEnvars().optJSONObject("ppa")).map(muneriskey));
    }

    private boolean shouldShowTakeover(TakeoverRequest takeoverRequest) {
        return takeoverRequest.getTakeoverResponse().isShowBuiltInView();
    }

    @Override
    public void checkMessages() {
        // init runs first so the monetization SDK is set up again if it was released.
        if (!ignoreMessage) {
            init();
            MonetizationManager.redeemCurrency(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity(),
                    new CurrencyListenerV1() {

                        @Override
                        public void onRedeem(List<Balance> balances) {
                            if (balances != null) {
                                for (int i = 0; i < balances.size(); i++) {
                                    // Every balance is credited to the same product, read from
                                    // envars rewards.offerwall.defaultProductId. Each balance's
                                    // amount string becomes an int quantity in a product message
                                    // tagged "w3i".
                                    String productId = JsonHelper.traverse(getEnvars(), "rewards", "offerwall",
                                            "defaultProductId").asString(null);
                                    if (productId != null) {
                                        MessageRouter.routeMessage(ProductMessageFactory.createProductMessageJson(
                                                productId, Integer.parseInt(balances.get(i).getAmount()), null, "w3i"),
                                                getGalnofenServices().getMessageHandlerRegistry());
                                        log.d("w3i point ok ... adding %d",
                                                Integer.parseInt(balances.get(i).getAmount()));
                                    } else {
                                        // Without that product id, the balance is only logged and
                                        // not credited.
                                        log.d("productId not found");
                                    }
                                }
                            }
                            log.d("w3i message received.");
                        }
                    }, false);
            log.d("w3i message requested.");
        }
    }

    @Override
    public void init() {
        // Setup runs only while isActive is false. The advertiser SDK needs both a current
        // activity and an "appId", while the monetization SDK needs only "appId" and reports its
        // results to takeoverObserver. isActive becomes true even when "appId" is absent and
        // nothing was initialized.
        if (!isActive.get()) {
            Activity activity = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();
            if (null != activity) {
                boolean debug = getEnvars().optBoolean("debug", false);
                if (getEnvars().has("appId")) {
                    AdvertiserManager.initialize(activity, debug);
                    AdvertiserManager.appWasRun(getEnvars().optInt("appId"));
                }
            }
            // Create ApplicationInputs for SDK
            ApplicationInputs inputs = new ApplicationInputs();
            if (getEnvars().has("appId")) {
                inputs.setAppId(getEnvars().optInt("appId"));
                inputs.setApplicationName(getEnvars().optString("applicationName"));
                inputs.setPackageName(getGalnofenContext().getContext().getPackageName());
                inputs.setPublisherUserId(getGalnofenContext().getDeviceId().getInstallId());

                // Initialize SDK with the application context
                MonetizationManager.initialize(getGalnofenContext().getContext(), inputs);
                MonetizationManager.enableLogging(getEnvars().optBoolean("debug", false));
                MonetizationManager.setSDKResultListener(takeoverObserver);
            }
            isActive.set(true);
        }
        // Built outside the guard, so each init call yields a fresh listener.
        sessionListener = new SessionListener() {

            @Override
            public void createSessionCompleted(boolean sessionStatus, boolean isOfferWallEnabled,
                    String sessionStatusMessage) {
                // A failed session sets isActive to false, so the next init call repeats SDK
                // setup.
                isActive.set(sessionStatus);
                bIsOfferWallEnabled.set(isOfferWallEnabled);
            }
        };
    }

    @Override
    public boolean isAvailable(TakeoverRequest request) {
        boolean result = false;
        // Featured needs the device online and the plugin active; offerwall also needs the last
        // session to have enabled it. Any other feature is unavailable.
        if (request.getFeature().equals("featured")) {
            result = true;
            if(!getGalnofenContext().isOnline() || !isActive.get()) {
                result = false;
            }
        } else if (request.getFeature().equals("offerwall")) {
            result = true;
            if(!getGalnofenContext().isOnline() || !isActive.get() || !bIsOfferWallEnabled.get()) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void loadTakeover(TakeoverRequest request) {
        try {
            // Calling init here reinitializes the SDKs if onDestroy released them.
            init();
            if (request.getFeature().equals("featured") || request.getFeature().equals("offerwall")) {
                // The load callback receives the response before the check, which is where the
                // caller can request the built-in view.
                request.getCallback().onTakeoverLoad(request.getTakeoverEvent(), request.getTakeoverResponse());
                if (shouldShowTakeover(request)) {
                    if (request.getFeature().equals("featured")) {
                        MonetizationManager.showFeaturedOfferDialog(request.getTakeoverEvent().getActivity());
                    } else {
                        MonetizationManager.showWebOfferWall();
                    }
                    // Recorded after the view is shown; TakeoverObserver settles requests in this
                    // order.
                    takeoverObserver.add(request);
                } else {
                    TakeoverException e = new TakeoverException(String.format("Not showing %s takeover. Reason: [takeoverResponse showBuiltInView] not called",
                            "W3i"));
                    request.getTakeoverEvent().addException(e);
                    request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
                }
            } else {
                TakeoverException e = new TakeoverException(String.format("Feature %s is not supported",
                        request.getFeature()));
                request.getTakeoverEvent().addException(e);
                request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
            }
        } catch (Exception e) {
            // Any exception from init or the SDK calls is wrapped and reported as a failure of
            // this request instead of being thrown.
            TakeoverException tEx = new TakeoverException( e);
            request.getTakeoverEvent().addException(tEx);
            request.getCallback().onTakeoverFail(request.getTakeoverEvent(), tEx);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // init must run before createSession, because init is what assigns sessionListener;
        // without it the first call would pass null.
        init();
        MonetizationManager.createSession(sessionListener);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Release happens once per active period, and isActive being false afterwards makes the
        // next init reinitialize both SDKs.
        if (isActive.get()) {
            AdvertiserManager.release();
            MonetizationManager.release();
            isActive.set(false);
        }
    }

    @Override
    public void onEvent(String name, Map<String, String> data, Activity activity) {
        try {
            // Events with no numeric mapping are logged and skipped, not sent.
            int code = getPpaCodes(name);
            log.d("w3i reportEvent %s.", code);
            AdvertiserManager.actionTaken(code);

        } catch (NumberFormatException ex) {
            log.w("w3i reportEvent key: %s mapping not found.", name);
        }
    }

    @Override
    public void onInstall(Context context, Intent intent) {
        new ReferralReceiver().onReceive(context, intent);
        log.d("W3i Install Referrer Success");
    }

    @Override
    public void onPause(Activity activity) {
        MonetizationManager.endSession();
    }

    @Override
    public void onResume(Activity activity) {
        // Resuming opens a new session and also redeems pending currency through checkMessages.
        MonetizationManager.createSession(sessionListener);
        checkMessages();
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest request) {
        // A null feature becomes "featured". isAvailable and loadTakeover call equals on the
        // feature, so it has to be set by then.
        if (request.getFeature() == null) {
            request.setFeature("featured");
        }
        return request;
    }

    /**
     * Pairs SDK results with shown takeovers in first-in, first-out order: add appends a request
     * and onResult settles the head.
     */
    public class TakeoverObserver implements OnSDKResult {

        List<TakeoverRequest> takeoverRequests = new ArrayList<TakeoverRequest>();

        public void add(TakeoverRequest takeoverRequest) {
            takeoverRequests.add(takeoverRequest);
        }

        @Override
        public void onResult(SDKResult result, Integer type) {
            // Results that arrive while no request is recorded are dropped.
            if (takeoverRequests.isEmpty()) {
                return;
            }

            // Only these view types settle a request. Any other type, a null one, or a result
            // other than complete or failed, leaves the request queued.
            if (type != null && (type == SDKResult.TYPE_NATIVE_OFFERWALL || type == SDKResult.TYPE_WEB_OFFERWALL
                    || type == SDKResult.TYPE_FEATURED_ALERT || type == SDKResult.TYPE_FEATURED_INTERSTITIAL)) {
                switch (result) {
                // Complete dismisses the head request and failed fails it, and both then remove
                // it. So after two shows, a second complete dismisses the second request.
                case ACTION_COMPLETE:
                    takeoverRequests.get(0).getCallback()
                            .onTakeoverDismiss(takeoverRequests.get(0).getTakeoverEvent());
                    takeoverRequests.remove(0);
                    break;
                case ACTION_FAILED:
                    takeoverRequests.get(0).getCallback()
                            .onTakeoverFail(takeoverRequests.get(0).getTakeoverEvent(),
                                    new TakeoverException("Takeover Failed"));
                    takeoverRequests.remove(0);
                    break;
                }
            }
        }
    }
}

/*
 * Forwards app events, install referrals and completed in-app purchases to the Partytrack SDK,
 * configured from the plugin's envars. init must run first, since it starts the tracker with the
 * appId and appKey. After that, onEvent turns an event name into a tracking code through the "ppa"
 * envar, onInstall hands the referral intent to the SDK's receiver, and onPurchaseEventComplete
 * reports a payment when "trackIap" is true. The other purchase and restore callbacks do nothing.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import it.partytrack.sdk.ReferrerReceiver;
import it.partytrack.sdk.Track;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

import org.json.JSONObject;

@Plugin(preload = true, version = "1.1")
public class PartytrackPlugin extends BasePlugin implements AppEventCallback,
        TrackIapCallback, InstallReferralPlugin, galnofen.android.core.plugin.interfaces.Plugin {

    private Logger log = new Logger(PartytrackPlugin.class);

    private static final String KEY_DEBUG = "debug";
    private static final String KEY_APPID = "appId";
    private static final String KEY_APPKEY = "appKey";

    private static final String KEY_IAPTRACKING = "trackIap";

    /**
     * Resolves an event name to a code from envars "ppa": the "_" entry is the default, and a
     * non-null entry under "mappings" overrides it. With {"_": 5, "mappings": {"level_up": "lv"}},
     * "level_up" gives "lv" and "quit" gives 5. An exception keeps whatever was read before it, so
     * a missing "ppa" yields null while a missing "mappings" yields the default.
     */
    private Object getPpaCodes(String muneriskey) {
        Object defaultCode = null;
        try {
            defaultCode = getEnvars().getJSONObject("ppa").opt("_");
            JSONObject mappings = getEnvars().getJSONObject("ppa").getJSONObject("mappings");
            if (!mappings.isNull(muneriskey)) {
                defaultCode = mappings.get(muneriskey);
            }
        } catch (Exception e) {
        }
        return defaultCode;
    }

    @Override
    public void init() {
        // Both keys must be present; after that, optInt falls back to 0 when appId is not a
        // number.
        if (!getEnvars().has(KEY_APPID)) {
            throw new RuntimeException(KEY_APPID + " not found");
        }
        if (!getEnvars().has(KEY_APPKEY)) {
            throw new RuntimeException(KEY_APPKEY + " not found");
        }
        int appID = getEnvars().optInt(KEY_APPID);
        String appKey = getEnvars().optString(KEY_APPKEY);

        // Debug mode and the client_id parameter, taken from the install id, are both set before
        // Track.start is called.
        Track.setDebugMode(getEnvars().optBoolean(KEY_DEBUG));

            Track.setOptionalparam("client_id", getGalnofenContext().getDeviceId().getInstallId());

            Track.start(getGalnofenContext().getContext(), appID, appKey);
    }

    @Override
    public void onEvent(String name, Map<String, String> data, Activity activity) {
        Object code = getPpaCodes(name);
        if (code != null) {
            log.d("Partytrack reportEvent %s.", code);

            // Integer codes use the numeric event overload; any other value is passed as a String.
            if (code instanceof Integer) {
                Track.event(((Integer) code).intValue());
            } else {
                Track.event((String) code);
            }
        } else {
            log.w("Partytrack reportEvent key: %s mapping not found.", name);
        }
    }

    @Override
    public void onInstall(Context context, Intent intent) {
        new ReferrerReceiver().onReceive(context, intent);
        log.d("PartyTrack Install sent");
    }

    @Override
    public void onPurchaseEventRequest(TrackIapInfo info) {

    }

    @Override
    public void onPurchaseEventComplete(TrackIapInfo info) {
        // Payments go out only when "trackIap" is true, and the price is narrowed to float for the
        // SDK call.
        if (getEnvars().optBoolean(KEY_IAPTRACKING, false)) {
            Track.payment(info.getAppStoreProductTitle(), (float) info.getPrice(),
                    info.getCurrency(), info.getQuantity());
            log.d("PartyTrack payment sent");
        }
    }

    @Override
    public void onPurchaseEventCancel(TrackIapInfo info) {

    }

    @Override
    public void onPurchaseEventFail(TrackIapInfo info, HashMap<String, String> errorInfo) {

    }

    @Override
    public void onRestoreEventRequest() {

    }

    @Override
    public void onRestoreEventComplete(HashMap<String, String> list) {

    }

    @Override
    public void onRestoreEventFail(HashMap<String, String> errorInfo) {

    }

}

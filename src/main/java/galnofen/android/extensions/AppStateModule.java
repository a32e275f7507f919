/*
 * Holds each owner's app state as a JSONObject of names to data, read lazily from private
 * SharedPreferences and cached in memory. The public getters and setters change only the cached
 * object, under the module's lock. save writes that object to the preferences, and backup sends
 * its text to the server. restore(owner) asks the server for its copy, and the restore handler
 * then reports that no copy exists, reports a conflict, or takes the copy through restore(owner,
 * data), which replaces and saves the state. boot must run before any other call.
 */
package galnofen.android.extensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.Galnofen;
import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.exception.AppStateBackupException;
import galnofen.android.appstate.exception.AppStateException;
import galnofen.android.appstate.exception.AppStateRestoreException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.module.Module;

/**
 * Keeps the app state of each owner: names and their data, in memory, saved on the device as a
 * JSON object and backed up on the server, which keeps one copy per owner. A restored copy that
 * another device made and that differs from the state here is a conflict for the app to settle.
 */
public class AppStateModule implements Module {

    private static final String BACKUP_API_METHOD = "appStateBackup";
    private static final String RESTORE_API_METHOD = "appStateRestore";

    /**
     * Cache of states by owner; a missing entry means the owner's saved text has not been read
     * yet.
     */
    private final Map<String, JSONObject> states = new HashMap<String, JSONObject>();

    private Galnofen galnofen;
    private SharedPreferences preferences;

    @Override
    public void boot(Galnofen galnofen) {
        this.galnofen = galnofen;
        // Each owner's saved state is one string entry in this private preferences file, keyed by
        // the owner.
        preferences = galnofen.getGalnofenContext().getContext().getSharedPreferences("galnofen_appstate", Context.MODE_PRIVATE);
        galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new BasicApiHandler() {
            @Override
            public String getApiMethod() {
                return BACKUP_API_METHOD;
            }

            @Override
            public void handleResponse(Api api, ApiPayload payload) {
                // The owner is read from the request's own payload, so the callback learns whose
                // backup the server accepted.
                callback().onAppStateBackup(api.getPayload().optString("owner"), null);
            }

            @Override
            public void handleFailure(Api api, ApiPayload payload) {
                // Only the first recorded exception's message is passed on.
                callback().onAppStateBackup(api.getPayload().optString("owner"),
                        new AppStateBackupException(api.getExceptions().get(0).getMessage()));
            }
        });
        galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new BasicApiHandler() {
            @Override
            public String getApiMethod() {
                return RESTORE_API_METHOD;
            }

            @Override
            public void handleResponse(Api api, ApiPayload payload) {
                String owner = api.getPayload().optString("owner");
                // A reply with no appState object means the server holds no copy for this owner.
                JSONObject copy = payload.getPayload().optJSONObject("appState");
                if (copy == null) {
                    callback().onAppStateRestore(owner, new AppStateRestoreException("No backup of " + owner));
                } else if (copy.optBoolean("otherDevice") && !copy.optString("data").equals(stateText(owner))) {
                    callback().onAppStateConflict(owner, new AppStateConflict(AppStateModule.this, owner, copy));
                } else {
                    // A copy without data gives an empty string here, which fails to parse and so
                    // reaches onAppStateRestore as an exception.
                    restore(owner, copy.optString("data"));
                }
            }

            @Override
            public void handleFailure(Api api, ApiPayload payload) {
                callback().onAppStateRestore(api.getPayload().optString("owner"),
                        new AppStateRestoreException(api.getExceptions().get(0).getMessage()));
            }
        });
    }

    private AppStateCallback callback() {
        return galnofen.getCallbackCenter().getCallback(AppStateCallback.class);
    }

    /** The owner's state, read from the device the first time. */
    private JSONObject state(String owner) {
        // Not synchronized itself; every caller holds the module's lock, which keeps the cache and
        // its JSON objects consistent across threads.
        JSONObject state = states.get(owner);
        if (state == null) {
            try {
                // An owner with nothing saved starts from an empty object. Saved text that fails
                // to parse also gives an empty state instead of an error.
                state = new JSONObject(preferences.getString(owner, "{}"));
            } catch (JSONException e) {
                state = new JSONObject();
            }
            states.put(owner, state);
        }
        return state;
    }

    /**
     * Locked so the restore handler and backup read text that no concurrent set is changing.
     */
    private synchronized String stateText(String owner) {
        return state(owner).toString();
    }

    /**
     * A JSONException from put is rethrown as AppStateException; the change stays only in memory
     * until save.
     */
    public synchronized void set(String owner, String name, String data) throws AppStateException {
        try {
            state(owner).put(name, data);
        } catch (JSONException e) {
            throw new AppStateException(e);
        }
    }

    /**
     * Removing a name that is not there changes nothing.
     */
    public synchronized void unset(String owner, String name) {
        state(owner).remove(name);
    }

    public synchronized boolean containsName(String owner, String name) {
        return state(owner).has(name);
    }

    /**
     * Checking has first keeps a missing name distinct, since optString would return an empty
     * string for it.
     */
    public synchronized String get(String owner, String name) throws AppStateException {
        if (!state(owner).has(name)) {
            throw new AppStateException("No app state named " + name + " for " + owner);
        }
        return state(owner).optString(name);
    }

    /**
     * The names are those of the cached state, including changes not yet saved.
     */
    public synchronized Iterator<String> getNames(String owner) {
        return state(owner).keys();
    }

    public synchronized void save(String owner) {
        // commit writes synchronously on the calling thread and replaces the owner's saved entry
        // with the whole cached object.
        preferences.edit().putString(owner, state(owner).toString()).commit();
    }

    /** Sends the state as it is now; onAppStateBackup tells how it went. */
    public void backup(String owner) {
        // The request carries the owner, the device model and the whole state as JSON text, so the
        // server copy includes changes not yet saved.
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("owner", owner);
        payload.put("deviceName", Build.MODEL);
        payload.put("data", stateText(owner));
        galnofen.getGalnofenServices().getApiManager().execute(BACKUP_API_METHOD, new JSONObject(payload));
    }

    /** Asks the server for its copy; onAppStateRestore, or onAppStateConflict, tells how it went. */
    public void restore(String owner) {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("owner", owner);
        // Only the owner is sent; the reply goes to the restore handler registered at boot.
        galnofen.getGalnofenServices().getApiManager().execute(RESTORE_API_METHOD, new JSONObject(payload));
    }

    /** Takes the data as the owner's state and saves it. */
    public void restore(String owner, String data) {
        // Stays null on success, so onAppStateRestore gets null for a good restore.
        AppStateRestoreException exception = null;
        try {
            // The replace and save run under the module's lock, but the callback below runs
            // outside it. When parsing fails, the put never happens and the old state stays.
            synchronized (this) {
                states.put(owner, new JSONObject(data));
                save(owner);
            }
        } catch (JSONException e) {
            exception = new AppStateRestoreException(e.getMessage());
        }
        callback().onAppStateRestore(owner, exception);
    }
}

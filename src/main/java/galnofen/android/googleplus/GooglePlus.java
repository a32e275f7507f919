/*
 * Static entry points for app code. Each call first checks that Galnofen is ready and the
 * application is authorized, then delegates to GooglePlusModule. Any exception is logged and
 * swallowed, so callers get null, false or a silent no-op instead of an error. A failed gate is
 * logged at error level, while a thrown exception is logged only at debug level.
 */
package galnofen.android.googleplus;

import com.google.android.gms.plus.PlusClient;

import galnofen.android.Galnofen;
import galnofen.android.extensions.GooglePlusModule;
import galnofen.android.util.Logger;

public class GooglePlus {

    private static Logger log = new Logger(GooglePlus.class);

    public static PlusClient getPlusClient() {
        // This stays null when the gate fails or the lookup throws, so callers must null-check the
        // result.
        PlusClient client = null;

        try {
            // The && short-circuits, so getInstance and getGalnofenContext are reached only after
            // isReady returns true.
            if (Galnofen.isReady()
                    && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
                client = GooglePlusModule.getModule().getPlusClient();
            } else {
                log.e("Application is not Authorized or Galnofen is not ready");
            }
        } catch (Exception e) {
            // Catching Exception also absorbs ModuleNotFoundException and ClassCastException from
            // the lookup.
            log.d(e);
        }

        return client;
    }

    public static boolean isLoggedIn() {
        // Stays false when Galnofen is not ready, the app is unauthorized, or the lookup throws, so
        // false does not prove a logged-out user.
        boolean loggedIn = false;

        try {
            if (Galnofen.isReady()
                    && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
                loggedIn = GooglePlusModule.getModule().isLoggedIn();
            } else {
                log.e("Application is not Authorized or Galnofen is not ready");
            }
        } catch (Exception e) {
            log.d(e);
        }

        return loggedIn;
    }

    public static void loadPlusOneButton(String url) {
        try {
            if (Galnofen.isReady()
                    && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
                // A rejected gate or a thrown exception gives the caller no signal that the button
                // was not loaded.
                GooglePlusModule.getModule().loadPlusOneButton(url);
            } else {
                log.e("Application is not Authorized or Galnofen is not ready");
            }
        } catch (Exception e) {
            log.d(e);
        }
    }

    public static void login() {
        try {
            if (Galnofen.isReady()
                    && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
                GooglePlusModule.getModule().login();
            } else {
                log.e("Application is not Authorized or Galnofen is not ready");
            }
        } catch (Exception e) {
            log.d(e);
        }
    }

    public static void logout() {
        // Defaults disconnect to false.
        logout(false);
    }

    public static void logout(boolean disconnect) {
        try {
            if (Galnofen.isReady()
                    && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
                GooglePlusModule.getModule().logout(disconnect);
            } else {
                log.e("Application is not Authorized or Galnofen is not ready");
            }
        } catch (Exception e) {
            log.d(e);
        }
    }
}

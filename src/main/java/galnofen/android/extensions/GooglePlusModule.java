/*
 * Registers a Google Plus method handler at boot and forwards each Google Plus call to the plugin
 * registered under the name "googleplus". getModule fetches the instance from the Galnofen
 * singleton and turns a wrongly typed result into ModuleNotFoundException. Each forwarding method
 * looks the plugin up again on every call and casts it, so this class keeps no plugin state of its
 * own.
 */
package galnofen.android.extensions;

import com.google.android.gms.plus.PlusClient;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.googleplus.impl.GooglePlusMethodHandler;
import galnofen.android.plugins.GoogleplusPlugin;
import galnofen.android.util.Logger;

public class GooglePlusModule implements Module {

    private static Logger log = new Logger(GooglePlusModule.class);

    private PlusClient plusClient;

    private Galnofen galnofen = null;

    public static GooglePlusModule getModule() throws ModuleNotFoundException {
        try {
            // If the registry returns a module of another type, the cast throws ClassCastException
            // and it is wrapped below. A null result passes the cast and is returned as null.
            return (GooglePlusModule) Galnofen.getInstance().getModule(GooglePlusModule.class);
        } catch (ClassCastException e) {
            throw new ModuleNotFoundException(e);
        }
    }

    /**
     * Must run before any plugin call below, since each one dereferences the galnofen field set
     * here.
     */
    @Override
    public void boot(Galnofen galnofen) {
        this.galnofen = galnofen;
        // The handler gets a reference back to this module and answers invocations whose method
        // name is "googleplus".
        galnofen.getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler(new GooglePlusMethodHandler(this));
        log.d("Starting Google Plus module");
    }

    public PlusClient getPlusClient() throws GalnofenException {
        // The cast throws ClassCastException if something other than a GoogleplusPlugin is
        // registered under "googleplus". Because the lookup happens per call, whichever plugin is
        // registered at call time is the one used.
        GoogleplusPlugin plugin = (GoogleplusPlugin) galnofen.getPluginManager().getPlugin("googleplus");
        return plugin.getPlusClient();
    }

    public boolean isLoggedIn() throws GalnofenException {
        GoogleplusPlugin plugin = (GoogleplusPlugin) galnofen.getPluginManager().getPlugin("googleplus");
        return plugin.isLoggedIn();
    }

    public void loadPlusOneButton(String url) throws GalnofenException {
        GoogleplusPlugin plugin = (GoogleplusPlugin) galnofen.getPluginManager().getPlugin("googleplus");
        plugin.loadPlusOneButton(url);
    }

    public void login() throws GalnofenException {
        GoogleplusPlugin plugin = (GoogleplusPlugin) galnofen.getPluginManager().getPlugin("googleplus");
        plugin.login();
    }

    /**
     * The disconnect flag is passed through unchanged. Its meaning is decided by the plugin.
     */
    public void logout(boolean disconnect) throws GalnofenException {
        GoogleplusPlugin plugin = (GoogleplusPlugin) galnofen.getPluginManager().getPlugin("googleplus");
        plugin.logout(disconnect);
    }
}

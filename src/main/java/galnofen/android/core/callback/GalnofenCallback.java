package galnofen.android.core.callback;

/**
 * Root of the SDK's callback interfaces.
 */
public interface GalnofenCallback {
}

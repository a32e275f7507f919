package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.takeover.impl.TakeoverRequest;

/**
 * A plugin whose network serves takeovers. The mediation calls setDefaultValues, then
 * isAvailable, then loadTakeover, which reports through request.getCallback().
 */
public interface TakeoverPlugin {

	/**
	 * Returns the request to use from then on, which may be the one given.
	 */
	TakeoverRequest setDefaultValues(TakeoverRequest request);

	boolean isAvailable(TakeoverRequest request);

	void loadTakeover(TakeoverRequest request);

}

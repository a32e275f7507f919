package galnofen.android.tinyid;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.tinyid.exception.TinyIdException;

/** Results of TinyId.create and TinyId.find; exception is null on success. */
public interface TinyIdCallback extends GalnofenCallback {

	void onTinyIdCreate(String tinyId, TinyIdException exception);

	/**
	 * Kept apart from onTinyIdCreate so the two results can be told apart.
	 */
	void onTinyIdFind(String tinyId, TinyIdException exception);

}

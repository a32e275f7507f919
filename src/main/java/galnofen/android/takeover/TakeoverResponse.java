package galnofen.android.takeover;

import android.view.View;

/**
 * What a network loaded for a takeover request. The network shows its own view only once
 * showBuiltInView was called (by the app, in onTakeoverLoad); it may offer a custom view instead.
 */
public class TakeoverResponse {

	/**
	 * Starts false and is only ever set to true, so the choice can't be withdrawn.
	 */
	private boolean showBuiltInView;
	private View customView;

	public void showBuiltInView() {
		showBuiltInView = true;
	}

	public boolean isShowBuiltInView() {
		return showBuiltInView;
	}

	public void setCustomView(View customView) {
		this.customView = customView;
	}

}

// The a.b.c example: an activity showing a YiView, put there by a.b.c's ad manager YM, which has it fetch an ad
// from the ad server; a tap on the ad opens its link, a tap on the close button takes the view away.
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import a.b.c.YM;

public class YiViewExample extends Activity {

	/** Opens the example from the Unity activity (a line of example/unity-calls.txt). */
	public static void open() {
		// Started from Unity's current activity; settle then builds it as the new top.
		UnityPlayer.currentActivity.startActivity(new Intent(UnityPlayer.currentActivity, YiViewExample.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity is a different context from the Unity one, so this call makes a new
		// manager and view on it.
		YM.getInstance(this);
	}
}

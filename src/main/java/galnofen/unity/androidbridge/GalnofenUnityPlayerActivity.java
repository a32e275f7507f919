package galnofen.unity.androidbridge;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import galnofen.android.Galnofen;

/**
 * Forwards every lifecycle event to Galnofen. On the way up (create, start, resume) super runs
 * first; on the way down (pause, stop, destroy) Galnofen runs first, so it acts while the activity
 * is still fully alive.
 */
public class GalnofenUnityPlayerActivity extends UnityPlayerActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Galnofen sees the result before Unity handles it.
		Galnofen.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Galnofen.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		Galnofen.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Galnofen.onPause(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Galnofen.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Galnofen.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Galnofen.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Galnofen.onStart(this);
	}

	@Override
	protected void onStop() {
		Galnofen.onStop(this);
		super.onStop();
	}

}

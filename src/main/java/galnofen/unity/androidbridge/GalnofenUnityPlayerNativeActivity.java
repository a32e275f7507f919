/*
 * Relays each lifecycle callback of the native Unity activity to Galnofen's static hooks. It
 * passes the activity itself to every hook except the saved-state one.
 */
package galnofen.unity.androidbridge;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

import galnofen.android.Galnofen;

/**
 * Same lifecycle forwarding as GalnofenUnityPlayerActivity but for the native Unity activity; keep
 * the ordering of Galnofen and super calls identical in both classes so behaviour does not diverge.
 */
public class GalnofenUnityPlayerNativeActivity extends UnityPlayerNativeActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result reaches Galnofen before Unity's own handling runs.
        Galnofen.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is fully created before Galnofen receives it along with the saved state.
        Galnofen.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Teardown hooks call Galnofen first, while the activity has not yet been destroyed.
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
        // Super writes its state into outState first, so Galnofen sees that state and receives
        // only the bundle, not the activity.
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

/*
 * Places native Android views, retained earlier in ObjectManager, over the Unity screen. Each
 * entry point looks the view up by id on the calling thread and returns silently if the id is
 * unknown or not a View. The layout work is then posted to the activity's UI thread. Shown views
 * go into one shared full-screen RelativeLayout created on first use. hide only makes a view
 * invisible, while remove detaches it from its parent, after which show adds it again.
 */
package galnofen.unity.androidbridge.core.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import galnofen.unity.androidbridge.core.ObjectManager;

public class NativeUIViewBridge {

    /**
     * These are the anchor points for the first show overload; both centre horizontally and differ
     * only in the vertical edge.
     */
    public enum UIPosition {
        TOP_CENTER,
        BOTTOM_CENTER,
    }

    /**
     * Created lazily and then kept; it is only touched from runnables posted to the UI thread, so
     * it needs no locking.
     */
    private static RelativeLayout viewContainer = null;

    ///////////////////////////////////// Private ////////////////////////////////////

    private static RelativeLayout getViewContainer(){

        if(viewContainer == null) {

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );

            viewContainer = new RelativeLayout(UnityPlayer.currentActivity);
            // Added over the activity's existing content with MATCH_PARENT in both directions, so
            // it covers the window and the RelativeLayout rules below refer to the screen edges.
            UnityPlayer.currentActivity.addContentView(viewContainer, layoutParams);
            // Not clickable, so the empty container does not claim touches itself.
            viewContainer.setClickable(false);
        }
        return viewContainer;
    }

    ///////////////////////////////////// External ////////////////////////////////////

    public static void show(String viewObjectId, UIPosition uiPosition){

        final Object obj = ObjectManager.getInstance().getObject(viewObjectId);

        // Unknown ids and non-View objects are ignored, and no error is reported back.
        if(obj == null || !(obj instanceof View)){
            return;
        }

        final View view = (View)obj;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The width and height from the view's existing layout params are kept (a view
                // without any wraps its content); only the placement rules are replaced.
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        view.getLayoutParams().width,
                        view.getLayoutParams().height
                );

                switch (uiPosition){
                    case TOP_CENTER:
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case BOTTOM_CENTER:
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    default:
                        break;
                }

                view.setLayoutParams(params);

                view.setVisibility(View.VISIBLE);

                // Only a detached view is added; a view already attached just gets its new params
                // and visibility, so repeated show calls never add it twice.
                if(view.getParent() == null){
                    getViewContainer().addView(view);
                }
            }
        });

    }

    /**
     * Positions the view by offset from the bottom-left corner of the container, in pixels as
     * layout margins are. For example, x=20 and y=40 put the view's left edge 20 px from the left
     * and its bottom edge 40 px above the bottom.
     */
    public static void show(String viewObjectId, int x, int y) {

        final Object obj = ObjectManager.getInstance().getObject(viewObjectId);

        if(obj == null || !(obj instanceof View)){
            return;
        }

        final View view = (View)obj;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        view.getLayoutParams().width,
                        view.getLayoutParams().height
                );

                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = x;
                params.bottomMargin = y;

                view.setLayoutParams(params);

                view.setVisibility(View.VISIBLE);

                if(view.getParent() == null){
                    getViewContainer().addView(view);
                }
            }
        });
    }

    public static void hide(String viewObjectId){

        final Object obj = ObjectManager.getInstance().getObject(viewObjectId);

        if(obj == null || !(obj instanceof View)){
            return;
        }

        final View view = (View)obj;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the view attached and keeps its layout space; a later show makes
                // it visible again without re-adding it.
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void remove(String viewObjectId){

        final Object obj = ObjectManager.getInstance().getObject(viewObjectId);

        if(obj == null || !(obj instanceof View)){
            return;
        }

        final View view = (View)obj;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewParent viewParent = view.getParent();
                // Detaches the view from whatever ViewGroup holds it, not only the shared
                // container; the container itself stays in place.
                if(viewParent != null){
                    if(viewParent instanceof ViewGroup){
                        ((ViewGroup) viewParent).removeView(view);
                    }
                }
            }
        });
    }
}

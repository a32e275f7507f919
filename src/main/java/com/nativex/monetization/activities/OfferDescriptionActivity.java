/*
 * Shows the details of one offer and sends the click for it when the user proceeds. The offer
 * arrives through the static transitOffer, which onCreate takes and clears, and the action type
 * arrives as an intent extra; both are then used by the proceed handler that onResume installs.
 * Proceeding disables clicks through OfferClickManager, shows a progress dialog and saves the
 * click over the featured non-reward path or the regular path, and the completion callback
 * dismisses the dialog, finishes the screen and enables clicks again. onDestroy releases the views
 * and clears the featured offer when it was the one shown.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.nonreward.NonRewardManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;
import com.nativex.monetization.ui.MainLayoutParams;
import com.nativex.monetization.ui.OfferDescriptionLayout;

public class OfferDescriptionActivity extends Activity {

    /**
     * Handoff slot: the caller stores the offer before starting the activity, and onCreate moves
     * it into offer and clears it so a later launch cannot show a stale offer.
     */
    public static OfferBasic transitOffer = null;
    private OfferDescriptionLayout offerDescription = null;
    private RelativeLayout mainLayout = null;
    public static final String EXTRA_OFFER_TYPE = "offerType";
    private OfferBasic offer = null;
    private DeviceScreenSize screenSize;
    /**
     * Set in onDestroy so a save callback arriving after destruction skips finish().
     */
    private boolean isFinished = false;
    /**
     * Set once a proceed tap is accepted and its save request sent.
     */
    public boolean proceedClicked = false;
    /**
     * Read from EXTRA_OFFER_TYPE with default 0; its callback is cancelled in onCreate and
     * completed in onPause.
     */
    private Integer actionType = 0;

    private void createViews() {
        mainLayout = new RelativeLayout(this);
        offerDescription = new OfferDescriptionLayout(this, screenSize);
        mainLayout.addView(offerDescription);
    }

    private void setLayoutParams() {
        MainLayoutParams params = new MainLayoutParams(this, screenSize);
        offerDescription.setLayoutParams(params);
    }

    /**
     * Only called when the activity handles the change itself; the params are rebuilt from the
     * screen size captured in onCreate, not a fresh one.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutParams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The open flag is set before super.onCreate and cleared either when a click is sent or in
        // onDestroy.
        SDKResultManager.setOfferDescriptionOpen(true);
        super.onCreate(savedInstanceState);
        MonetizationSharedDataManager.setContext(getApplicationContext());
        screenSize = DensityManager.getDeviceScreenSize(this);
        MonetizationSharedDataManager.checkTheme();

        // Window features must be requested before content is added, so these calls come ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        createViews();
        setLayoutParams();

        offer = OfferDescriptionActivity.transitOffer;
        // Clearing the slot right after taking it keeps the offer tied to this instance only.
        OfferDescriptionActivity.transitOffer = null;

        actionType = getIntent().getIntExtra(EXTRA_OFFER_TYPE, 0);
        // Any pending callback for this action type is cancelled while the description is shown.
        SDKResultManager.cancelCallback(actionType);

        setContentView(mainLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinished = true;

        // Identity comparison: the featured non-reward offer is cleared only when it is the same
        // object shown here.
        if (offer != null && offer == NonRewardManager.getFeaturedOffer()) {
            NonRewardManager.setFeaturedOffer(null);
        }
        // Cleanup failures are logged, and the theme, session and flag steps below still run.
        try {
            offerDescription.release();
            mainLayout.removeAllViews();
            ImageCacheManager.getInstance().releaseLater();
        } catch (Exception e) {
            Log.d("OfferDescriptionActivty: Unexpected exception caught in onDestroy().");
            e.printStackTrace();
        }
        ThemeManager.reset();
        SessionManager.createSession();
        SDKResultManager.setOfferDescriptionOpen(false);
    }

    @Override
    public void onLowMemory() {
        ImageCacheManager.getInstance().releaseLater();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionManager.endSession();
        // Completion for the action type is reported on every pause, not only when finishing.
        SDKResultManager.actionCompleteStandardDelay(actionType, true);
        if(isFinishing()) {
            ImageCacheManager.getInstance().releaseLater();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MonetizationSharedDataManager.setContext(getApplicationContext());

        if (!MonetizationSharedDataManager.isManagerInstantiated()) {
            AsyncTaskManager.cancelRequests();
            finish();
        }
        else {
            ServerRequestManager.getInstance().createSession();
            ImageCacheManager.getInstance().stopReleasingCache();
            // The offer and both listeners are set again on each resume, replacing the previous
            // ones.
            offerDescription.setOffer(offer);
            offerDescription.setOnProceedClicked(new View.OnClickListener() {

                public void onClick(View v)
                {
                    // Click guard: while a save is in flight, further proceed taps are ignored
                    // until the callback enables clicks again.
                    if (!OfferClickManager.isClickDisabled())
                    {
                        OfferClickManager.disableClick();
                        proceedClicked = true;
                        offerDescription.showProgressDialog();
                        OnTaskCompletedListener listener = new OnTaskCompletedListener()
                        {
                            public void onTaskCompleted(String result)
                            {
                                if (offerDescription != null)
                                {
                                    offerDescription.dismissProgressDialog();
                                }

                                // Clicks are enabled again even when the activity finished
                                // first.
                                if (!isFinished)
                                {
                                    finish();
                                }
                                OfferClickManager.enableClick();
                            }
                        };
                        // The save path is chosen by identity with the featured non-reward offer;
                        // any other offer goes through the regular save.
                        if (NonRewardManager.getFeaturedOffer() == offer)
                        {
                            ServerRequestManager.getInstance().nonRewardSaveOfferClick(OfferDescriptionActivity.this, offer, actionType, listener);
                        }
                        else
                        {
                            ServerRequestManager.getInstance().saveOfferClick(OfferDescriptionActivity.this, offer, actionType, listener);
                        }
                        // The open flag is cleared as soon as the request is sent, before its
                        // callback or onDestroy.
                        SDKResultManager.setOfferDescriptionOpen(false);
                    }
                }
            });

            offerDescription.setOnCloseListener(new View.OnClickListener(){
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}

package com.igaworks.adbrixtracersdk.cpe.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATGetPUID;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.cores.ApDisplaySetter;
import com.igaworks.adbrixtracersdk.cpe.CPECompletionHandler;
import com.igaworks.adbrixtracersdk.cpe.CPEConstant;
import com.igaworks.adbrixtracersdk.cpe.ConditionChecker;
import com.igaworks.adbrixtracersdk.cpe.activitydialog.PlaceDetailsFragment;
import com.igaworks.adbrixtracersdk.cpe.common.CustomShapeDrawable;
import com.igaworks.adbrixtracersdk.cpe.common.RepeatBGLinearLayout;
import com.igaworks.adbrixtracersdk.cpe.common.RoundedRepeatShapDrawable;
import com.igaworks.adbrixtracersdk.db.CPEPromotionImpressionDAO;
import com.igaworks.adbrixtracersdk.db.NotAvailableCampaignDAO;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adbrixtracersdk.interfaces.HttpCallbackListener;
import com.igaworks.adbrixtracersdk.model.Language;
import com.igaworks.adbrixtracersdk.model.Media;
import com.igaworks.adbrixtracersdk.model.ParticipationProgressModel;
import com.igaworks.adbrixtracersdk.model.ParticipationProgressResponseModel;
import com.igaworks.adbrixtracersdk.model.Promotion;
import com.igaworks.adbrixtracersdk.model.StepRewardModel;
import com.igaworks.adbrixtracersdk.model.Theme;
import com.igaworks.adbrixtracersdk.util.AdbrixLogger;
import com.igaworks.adbrixtracersdk.util.DialogUtil;
import com.igaworks.adbrixtracersdk.util.image.ImageCacheFactory;
import com.igaworks.adbrixtracersdk.util.image.ImageDownloadAsyncCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;

/**
 * Receives participation-progress replies through callback; the dialog is its own listener for
 * every request it sends.
 */
public class PromotionDialog extends Dialog implements HttpCallbackListener<ParticipationProgressResponseModel> {	
	
	/**
	 * Set by casting the constructor's context, so a context that is not an Activity throws inside
	 * the constructor's try block and the dialog dismisses itself.
	 */
	private Activity activity;
	private String appKey;
	/**
	 * After the constructor this is never null and always has a Language and a Theme, so the many
	 * media.getLanguage() and media.getTheme() calls need no null checks.
	 */
	private Media media;
	
	/**
	 * Used as the first campaign only if it is positive and present in campaignKeys.
	 */
	private int primaryCampaignKey;
	/**
	 * The campaigns offered; the thumbnail order is built from it, and setCurrentCampaign walks it
	 * to style every thumbnail.
	 */
	private List<Integer> campaignKeys;
	/**
	 * Maps campaign key to its Promotion, holding only schedule promotions whose key is in
	 * campaignKeys; a key with no scheduled promotion has no entry and get returns null for it.
	 */
	private SparseArray<Promotion> promotions;
	/**
	 * The campaign whose content, steps and play button are on screen; read by the click
	 * listeners, the list adapter and the progress callback.
	 */
	private int currentCampaignKey;
	private String spaceKey;
	
	/**
	 * -1 means no particular slide; passed to PlaceDetailsLayout and reset to -1 once the slide
	 * fragment's pager exists.
	 */
	private int currentSlideNo = -1;

	/**
	 * Thumbnail container per campaign key; the thumbnail click handler turns the clicked view
	 * back into its key through this map.
	 */
	private SparseArray<LinearLayout> campaignThumbnails;
	private HorizontalScrollView thumbnailListSv;
	/**
	 * Corner radius in px, shared by the thumbnail shapes and the rounded panel backgrounds.
	 */
	private int dialogRound;
	/**
	 * Border thickness of the thumbnail outline; the thumbnail image is padded by the same amount
	 * so the border stays visible.
	 */
	private int thumbBorderWidth;
	private Shape roundedThumbShape;
	private ShapeDrawable roundedActiveThumbSd;
	private ShapeDrawable roundedInactiveThumbSd;	

	private int windowPadding;
	
	private int contentsMainMargin;
	private int adImageSectionPadding;
	private int adImageSectionTitleMargin;
	private int thumbnailItemSize;
	private int thumbnailItemMargin;
	private int thumbnailListPadding;
	/**
	 * 45% of the shorter screen side, e.g. 0.45 * 1080 = 486 px on a 1080x1920 display; the
	 * landscape step panel width.
	 */
	private int stepRewardWidth;
	private int thumbnailArrowSize;
	private int dividerSize;
	private int stepListColumnMargin;
	
	/**
	 * Root view passed to setContentView; holds the portrait or landscape container.
	 */
	private FrameLayout containerLayout;
	private LinearLayout.LayoutParams containerParam;
	private LinearLayout.LayoutParams webviewParam;
	
	/**
	 * Replaced on each market-URL landing click.
	 */
	private WebView webview;
	/**
	 * Spinner shown in the step panel while a progress request is outstanding; addProgressCircle
	 * replaces it and setProgressModel removes it.
	 */
	private FrameLayout progressCircle;
	/**
	 * True from the moment a progress request is sent until callback runs; every sender checks it
	 * so only one request is outstanding at a time.
	 */
	private boolean onGetProgressModel = false;
	/**
	 * The campaign the outstanding participation progress request asks about.
	 */
	private int progressCampaignKey;
	/**
	 * Fixed in the constructor from the orientation at creation time and read by every layout
	 * method to pick sizes and arrangement.
	 */
	private boolean isPortrait;

	/**
	 * Campaigns whose impression was already stored by this dialog, so switching back to a
	 * campaign does not store it again.
	 */
	private List<Integer> impressionAddedCampaign;
	private CPEPromotionImpressionDAO dao;
	
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_WEB = "web";
	public static final String CLOSE_BTN_URL = "http://static.sdk.example/res/sdk_res/popup_close_bt.png";
	public static final String CLICK_ACTION_CLOSE = "no";
	public static final String CLICK_ACTION_URL = "url";

	/**
	 * Id given to the slide FrameLayout.
	 */
	public static final int SLIDE_AREA_ID = 6553;
	/**
	 * These two ids are set on the views inside every thumbnail, so lookups must be scoped to one
	 * thumbnail container via findViewById on that container.
	 */
	public static final int THUMBNAIL_ARROW_ID = 18841;
	public static final int THUMBNAIL_IV_ID = 22937;
	
	/**
	 * Any exception during setup is caught and the dialog dismisses itself, so a bad schedule or
	 * context yields a closed dialog instead of a crash.
	 */
	public PromotionDialog(Context context, String appKey, int primaryCampaignKey, List<Integer> campaignKeys, String spaceKey) {
		super(context);
		try{
		this.activity=(Activity)context;
		this.appKey = appKey;
		// Publishes the newest instance through the static field; a later dialog overwrites it.
		this.promotionDialog = this;
		
		this.media = ADBrixTracer.schedule.getSchedule().getMedia();
		//fall back to empty media data when the schedule has none
		if(this.media == null) {
			this.media = new Media();
		}
		if(this.media.getLanguage() == null) {
			this.media.setLanguage(new Language());
		}
		if(this.media.getTheme() == null) {
			this.media.setTheme(new Theme());
		}
		
		this.spaceKey = spaceKey;
		this.primaryCampaignKey = primaryCampaignKey;
		this.campaignKeys = campaignKeys;
		// With no campaigns nothing is built and the dialog dismisses before any view or window
		// setting is made.
		if(campaignKeys == null || campaignKeys.size() < 1) {
			dismiss();
			return;
		}
		promotions = new SparseArray<Promotion>();
		// Keeps only the scheduled promotions whose key is listed; keys are kept in a SparseArray
		// keyed by campaign key.
		for(Promotion promotion : ADBrixTracer.schedule.getSchedule().getPromotions()) {
			if(campaignKeys.contains(promotion.getCampaignKey())) promotions.put(promotion.getCampaignKey(), promotion);
		}
		
		// Must run before setContentView in initRootView; the platform rejects window features
		// once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogRound			 			= CPEConstant.calculateDpSize(context, 13);
		thumbBorderWidth				= CPEConstant.calculateDpSize(context, 2);
		// Eight radii are four corners as x/y pairs, so this rounds all four corners by
		// dialogRound.
		roundedThumbShape 				= new RoundRectShape(new float[] {dialogRound, dialogRound, dialogRound, dialogRound, dialogRound, 
				dialogRound, dialogRound, dialogRound}, null, null);
		// The active thumbnail gets a red outline, the inactive one a gray outline of the same
		// width on the same rounded shape.
		roundedActiveThumbSd 			= new CustomShapeDrawable(roundedThumbShape, Color.TRANSPARENT, Color.parseColor("#dc1f38"), thumbBorderWidth);
		roundedInactiveThumbSd 			= new CustomShapeDrawable(roundedThumbShape, Color.TRANSPARENT, Color.parseColor("#d1d1d1"), thumbBorderWidth, true);

		windowPadding	 				= CPEConstant.calculateDpSize(context, 10);
		
		contentsMainMargin				= CPEConstant.calculateDpSize(context, 10);
		adImageSectionPadding			= CPEConstant.calculateDpSize(context, 10);
		adImageSectionTitleMargin		= CPEConstant.calculateDpSize(context, 7);
		thumbnailItemSize				= CPEConstant.calculateDpSize(context, 60);
		thumbnailItemMargin				= CPEConstant.calculateDpSize(context, 6);
		thumbnailListPadding			= CPEConstant.calculateDpSize(context, 10);
		stepRewardWidth 				= (int) (Math.min(ApDisplaySetter.getDisplayXY(context).heightPixels, ApDisplaySetter.getDisplayXY(context).widthPixels) * 0.45);
		thumbnailArrowSize				= CPEConstant.calculateDpSize(context, 8);
		dividerSize						= CPEConstant.calculateDpSize(context, 1);
		

		// Makes the window fill the screen, centered, with everything behind it dimmed to 70%.
		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        
        lpWindow.flags 				= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount 			= 0.7f;
        lpWindow.width				= ViewGroup.LayoutParams.MATCH_PARENT;
        lpWindow.height				= ViewGroup.LayoutParams.MATCH_PARENT;
        lpWindow.gravity            = Gravity.CENTER;
        
        getWindow().setAttributes(lpWindow);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		// The decor view padding leaves a windowPadding margin around the dialog content;
		// getMainLeftSideWidth subtracts it twice.
		getWindow().getDecorView().setPadding(windowPadding, windowPadding, windowPadding, windowPadding);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// Hides the status bar while the dialog is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setGravity(Gravity.CENTER);
		// The layout is chosen once here and is not rebuilt on rotation.
		if( activity.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {//landscape mode
		
			isPortrait = false;
		}else{
			
			isPortrait = true;
		}
		
		// currentCampaignKey is still its default 0 at this point because it is chosen a few
		// statements later; currentSlideNo is -1.
		AdbrixLogger.Logging(activity, "IGAW_QA", String.format("Promotion Dialog Open : primary campaign key = %d, current campaign key = %d, slide no = %d", primaryCampaignKey, currentCampaignKey, currentSlideNo), Log.DEBUG);

		/* Add Impression */
		dao = CPEPromotionImpressionDAO.getInstance();
		impressionAddedCampaign = new ArrayList<Integer>();
		// A non-positive primary key, or one not in campaignKeys, gives way to the first entry of
		// campaignKeys.
		currentCampaignKey = primaryCampaignKey > 0 && campaignKeys.contains(primaryCampaignKey) ? primaryCampaignKey : campaignKeys.get(0);
	
		// The layout reads currentCampaignKey for the title, slide and step panel, so the key must
		// be chosen before this call.
		initRootView();
		// Runs after the thumbnails exist, so besides storing the impression it also styles the
		// active and inactive thumbnails.
		setCurrentCampaign(currentCampaignKey > 0 ? currentCampaignKey: campaignKeys.get(0));

		}catch(Exception e){
			this.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Stores at most one impression per campaign per dialog, stamped with a 14-digit
	 * yyyyMMddHHmmss time; the key is added to impressionAddedCampaign only after the store call
	 * returns, so a failed store is retried on the next switch to that campaign.
	 */
	private void addImpression(Context applicationContext, int campaignKey, int impressionResourceKey, String parentProfileId){
		try{
			if(!impressionAddedCampaign.contains(campaignKey)){
				Date nowDate = Calendar.getInstance().getTime();
				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
				String timeNow = String.format("%s", sdfNow.format(nowDate));
				
				dao.setImpressionData(applicationContext, campaignKey, impressionResourceKey, parentProfileId, timeNow);
				impressionAddedCampaign.add(campaignKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private LinearLayout contentsMainLl;
	private LinearLayout adImageSectionLl;
	private LinearLayout playBtnLl;
	private ImageView playBtnIv;
	private FrameLayout slideArea;
	
	private FrameLayout stepLoadingFl;
	private TextView notAvailableTv;
	private LinearLayout stepRewardContainer;
	private LinearLayout stepListLl;
	
	private TextView adTitleTv;
	private TextView missionTitleTv;
	private TextView isCompleteTitleTv;
	private ImageView rewardIv;
	
	private Bitmap img = null;
	private LinearLayout webViewParent;
	
	public static final int ON_PARTICIPATION_IN_ANOTHER_APP = 5303;
	public static final int CAN_NOT_PARTICIPATE_RESULT_CODE = 5302;


	/**
	 * Puts a centered ProgressBar into addTo; an earlier spinner is first removed from its parent
	 * so two never show at once. Exceptions, e.g. a null addTo, are swallowed and no spinner
	 * appears.
	 */
	private void addProgressCircle(Context context, ViewGroup addTo) {
		try{
			if(progressCircle != null && stepLoadingFl != null) {
			    ((ViewGroup) progressCircle.getParent()).removeViewInLayout(progressCircle);
			    progressCircle = null;
			}
			
			progressCircle = new FrameLayout(context);
		    ProgressBar circle = new ProgressBar(context);
			LinearLayout.LayoutParams paramCircle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			//circle layout setting
			
			FrameLayout.LayoutParams circleParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			
			circleParam.gravity = Gravity.CENTER;
			paramCircle.gravity = Gravity.CENTER;
			circle.setLayoutParams(circleParam);
			progressCircle.setLayoutParams(paramCircle);
			progressCircle.addView(circle);
			
			addTo.addView(progressCircle);
		}catch(Exception e){
			
		}
	}
	
	private ImageView closeBtnImgView;
	/**
	 * Installed on the play button once progress is known, or straight away for campaigns without
	 * steps. The target app scheme is used as a package name: if it is installed it is launched,
	 * otherwise the click URL is opened with tracking parameters.
	 */
	private View.OnClickListener landingBtnClickLisetner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
			
				if(ConditionChecker.checkInstalled(activity, promotions.get(currentCampaignKey).getTargetAppScheme())){
					
					activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(promotions.get(currentCampaignKey).getTargetAppScheme()));
					
					
				}else{
					
					
					ATRequestParameter atRequestParameter = ATRequestParameter.getATRequestParameter(activity);
					ATGetPUID aes_puid=  new ATGetPUID();
					List<NameValuePair> persist_demo = atRequestParameter.getPersistantDemoInfo();
					String link_url =	promotions.get(currentCampaignKey).getDisplay().getClickUrl();
					// The URL's query decides the separator: with an existing query, e.g.
					// "...?a=1", the user parameter is added as "&usn=", otherwise as "?usn=" so
					// the URL gains a query.
					String query = Uri.parse(link_url).getQuery();
					String link_url_t="";
					if(persist_demo!=null){
						String userSn = null;
						// Takes the value of the first "userId" entry of the stored demographic
						// data; with no such entry the user parameter is sent empty.
						for(NameValuePair nvp: persist_demo){
							
							if(nvp.getName().equals("userId")) {
								userSn = nvp.getValue();
								break;
							}
							
						}
						
						if(userSn == null) userSn = "";
						
							
							if(query!=null&&query.length() > 0){
								
								link_url_t=link_url+"&usn="+Uri.encode(userSn);
							}else{
								link_url_t=link_url+"?usn="+Uri.encode(userSn);
							}
						
						
					}else{
						
						
						if(query!=null&&query.length() > 0){
							
							link_url_t=link_url+"&usn=";
						}else{
							link_url_t=link_url+"?usn=";
						}
							
					}
					
					
					// The remaining parameters are always joined with "&", which is valid because
					// the usn step guarantees a query exists. Example result:
					// "...?a=1&usn=u1&agreement_key=K&src_appkey=A&r_key=R".
					link_url = link_url_t+"&agreement_key="+aes_puid.getAESPuid(activity)+"&src_appkey="+atRequestParameter.getAppkey()+"&r_key="+promotions.get(currentCampaignKey).getDisplay().getSlide().getResourceKey();
					
					AdbrixLogger.Logging(activity, "IGAW_QA", "Adbrix > promotion landing url : "+link_url, Log.DEBUG);
					// Market URLs are loaded into a newly created WebView held in the webview
					// field; any other URL goes to an ACTION_VIEW intent handled by whatever app
					// the system picks.
					if(promotions.get(currentCampaignKey).getDisplay().isIsMarketUrl()) {
						
						webview = new WebView(activity);
						webviewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						
						
						
						webview.setVerticalScrollBarEnabled(false);
						webview.setHorizontalScrollBarEnabled(false);
						webview.setBackgroundColor(Color.WHITE);
						webview.loadUrl(link_url);
						
					}else{
						
						
						
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
						activity.startActivity(it);
						
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * Shown while the campaign's participation progress is still being fetched.
	 */
	private View.OnClickListener onReadyBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Toast.makeText(activity, "\ucc38\uc5ec \uc815\ubcf4\ub97c \uac00\uc838\uc624\ub294 \uc911\uc785\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Set by callback when the progress request returned null.
	 */
	private View.OnClickListener onFailBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Toast.makeText(activity, "\ucc38\uc5ec \uc815\ubcf4\ub97c \uac00\uc838\uc624\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Builds a two-tone rule: a 1dp dark line followed by a 0.5dp lighter line. HORIZONTAL lays
	 * them side by side as a vertical rule filling the parent's height; any other value stacks
	 * them as a horizontal rule filling the width.
	 */
	private View getDividerView(int divider_type) {
        LinearLayout.LayoutParams dividerParam, divider1Param, divider2Param;

        if(divider_type == LinearLayout.HORIZONTAL){
            dividerParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            divider1Param = new LinearLayout.LayoutParams(
                    CPEConstant.calculateDpSize(activity, 1),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            divider2Param = new LinearLayout.LayoutParams(
                    CPEConstant.calculateDpSize(activity, 0.5f),
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            dividerParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            divider1Param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    CPEConstant.calculateDpSize(activity, 1));
            divider2Param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    CPEConstant.calculateDpSize(activity, 0.5f));
        }
        
        LinearLayout container = new LinearLayout(activity);
        
        container.setLayoutParams(dividerParam);
        container.setOrientation(divider_type);
        
        ImageView divider1 = new ImageView(activity);
        
        divider1.setLayoutParams(divider1Param);
        divider1.setImageDrawable(new ColorDrawable(Color.parseColor("#131924")));
        divider1.setScaleType(ScaleType.FIT_XY);
        
        ImageView divider2 = new ImageView(activity);
        
        divider2.setLayoutParams(divider2Param);
        divider2.setImageDrawable(new ColorDrawable(Color.parseColor("#344360")));
        divider2.setScaleType(ScaleType.FIT_XY);
        
        container.addView(divider1);
        container.addView(divider2);
        
        return container;
    }
	
	
	
	
	/**
	 * Redraws the current campaign after a thumbnail switch. setRewardView creates a new play
	 * button view, so progressModel is cleared and the listener set only afterwards; in the
	 * reverse order the listener would land on the discarded button.
	 */
	private void changePromotionContents() {
		try {
			adTitleTv.setText(promotions.get(currentCampaignKey).getDisplay().getTitle());
			slideArea.removeAllViews();
			slideArea.addView(new PlaceDetailsLayout(activity, promotions.get(currentCampaignKey).getCampaignKey(), currentSlideNo, false));
		
			setRewardView();
			progressModel = null;
			setPlayBtnClickListener();
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		
	}
	
	/**
	 * Blocking download and decode; returns null on any IOException or when the stream is not a
	 * decodable image. On the main thread the platform throws NetworkOnMainThreadException, which
	 * is not an IOException and is not caught here.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap=null;
		try {

			URL url = new URL(src);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.connect();
			InputStream input = con.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			
		} catch (IOException e) {}

		return bitmap;

	}
	
	
	/**
	 * Builds the landscape layout: a left column with title, slide and thumbnail strip, a right
	 * step panel stepRewardWidth wide, and a close button overlaid on the top-right corner.
	 */
	private FrameLayout getContainerOnLandscape() {
		// Radii run top-left, top-right, bottom-right, bottom-left, so only the left corners are
		// rounded; the step panel rounds the right corners to complete the outline.
		RoundRectShape shape = new RoundRectShape(new float[] { dialogRound, dialogRound, 0, 0, 0, 0, dialogRound, 
				dialogRound }, null, null);
		ShapeDrawable drawable = new CustomShapeDrawable(shape, Color.WHITE, Color.BLACK, CPEConstant.calculateDpSize(activity, 1));
		FrameLayout flMain = new FrameLayout(activity);
        FrameLayout.LayoutParams flMainParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        flMain.setLayoutParams(flMainParam);
        LinearLayout background = new LinearLayout(activity);
		FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		background.setLayoutParams(backgroundParam);
		background.setPadding(contentsMainMargin, contentsMainMargin, contentsMainMargin, contentsMainMargin);
		
		contentsMainLl = new LinearLayout(activity);
		LinearLayout.LayoutParams contentsMainLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentsMainLl.setLayoutParams(contentsMainLlParam);
		contentsMainLl.setOrientation(LinearLayout.HORIZONTAL);
		contentsMainLl.setGravity(Gravity.CENTER);
		
		LinearLayout imgLlContainer = new LinearLayout(activity);
		// Weight 1 lets this column take the space left beside the fixed-width step panel; the
		// base width is the image width plus padding on both sides.
		LinearLayout.LayoutParams imgLlContainerParam = new LinearLayout.LayoutParams(getMainLeftSideWidth()+(adImageSectionPadding*2), ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		imgLlContainer.setOrientation(LinearLayout.VERTICAL);
		imgLlContainer.setLayoutParams(imgLlContainerParam);
		imgLlContainer.setBackgroundDrawable(drawable);
		//ad image section
		adImageSectionLl = new LinearLayout(activity);
		LinearLayout.LayoutParams adImageSectionLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		adImageSectionLl.setLayoutParams(adImageSectionLlParam);
		adImageSectionLl.setOrientation(LinearLayout.VERTICAL);
		adImageSectionLl.setBackgroundColor(Color.TRANSPARENT);
		adImageSectionLl.setPadding(adImageSectionPadding, adImageSectionPadding, adImageSectionPadding, 0);
		
		//add ad title, image slide view
		setTitleAndAdSlideView();
		imgLlContainer.addView(adImageSectionLl);
		
		//thumbnail
		
		thumbnailListSv = new HorizontalScrollView(activity);
		thumbnailListSv.setHorizontalScrollBarEnabled(false);
		thumbnailListSv.setFillViewport(true);
		// Only a quarter of the padding on top keeps the strip close to the slide above it.
		thumbnailListSv.setPadding(thumbnailListPadding, thumbnailListPadding/4, thumbnailListPadding, thumbnailListPadding);
		
		LinearLayout.LayoutParams thumbnailListSvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		thumbnailListSv.setLayoutParams(thumbnailListSvParam);
		setCampaignThumbnailListView();
		imgLlContainer.addView(thumbnailListSv);
		
		// Pushes the step content down by the title's height plus its margin so it lines up with
		// the slide rather than the title; 13 matches the title's text size.
		int step_reward_top_padding = adImageSectionPadding + (adImageSectionTitleMargin/2) + CPEConstant.calculateTextSize(activity, 13);
		
		stepLoadingFl = new FrameLayout(activity);
		
		LinearLayout.LayoutParams stepLoadingFlParam = new LinearLayout.LayoutParams(stepRewardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		stepLoadingFl.setLayoutParams(stepLoadingFlParam);
		
		// The play-area background image is tiled by RoundedRepeatShapDrawable; images shorter
		// than 25dp are first scaled up keeping their aspect ratio.
		CPECompletionHandler.getImageDownloader(activity).download(media.getTheme().getPlayBtnAreaBG(), null, null, null, 
				new ImageDownloadAsyncCallback(media.getTheme().getPlayBtnAreaBG(), null, ImageCacheFactory.getInstance().get("imagecache"), null){

					@Override
					public void onResultCustom(Bitmap result) {
						
						int width = result.getWidth();
						int height = result.getHeight();
						
						int designated_height = CPEConstant.calculateDpSize(activity, 25);
						
						// scale the background up until it reaches the designated height
						while(height < designated_height) {
							
							
							// Integer math keeps the aspect ratio: a 40x20 image with a 50 px
							// target gives 40*50/20 = 100, so it becomes 100x50 and the loop ends
							// after one pass.
							int new_width = width * designated_height / height;
							
							result = Bitmap.createScaledBitmap(result, new_width, designated_height, true);
							
							height = result.getHeight();
							width = result.getWidth();
							
						}
						
						
						RoundRectShape shape = new RoundRectShape(new float[] {0, 0, dialogRound, dialogRound, dialogRound, dialogRound, 0, 0}, null, null);
						RoundedRepeatShapDrawable drawable = new RoundedRepeatShapDrawable(shape, Color.WHITE, 0, 0, result);
						stepLoadingFl.setBackgroundDrawable(drawable);
						
					}
			
		});
		
		notAvailableTv = new TextView(activity);
		FrameLayout.LayoutParams notAvailableTvParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		notAvailableTv.setLayoutParams(notAvailableTvParam);
		notAvailableTv.setTextColor(Color.WHITE);
		notAvailableTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		
		stepRewardContainer = new LinearLayout(activity);
		LinearLayout.LayoutParams stepRewardContainerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		stepRewardContainer.setOrientation(LinearLayout.VERTICAL);
		stepRewardContainer.setLayoutParams(stepRewardContainerParam);
		stepRewardContainer.setPadding(0, step_reward_top_padding, 0, 0);
		
		// Needs stepRewardContainer and notAvailableTv to exist already, so it must follow their
		// creation.
		setRewardView();
		
		stepLoadingFl.addView(notAvailableTv);
		stepLoadingFl.addView(stepRewardContainer);
		contentsMainLl.addView(imgLlContainer);
		contentsMainLl.addView(stepLoadingFl);
		
		closeBtnImgView = new ImageView(activity);
		int closeBtnSize = CPEConstant.calculateDpSize(activity, 25);
		FrameLayout.LayoutParams closeBtnImgViewParams = new FrameLayout.LayoutParams(closeBtnSize, closeBtnSize, Gravity.RIGHT);
		closeBtnImgView.setLayoutParams(closeBtnImgViewParams);

		// The close button image arrives asynchronously; until then the button is an empty 25dp
		// square that still responds to clicks.
		CPECompletionHandler.getImageDownloader(activity).download(media.getTheme().getCloseBtn(), null, null, progressCircle, new ImageDownloadAsyncCallback(media.getTheme().getCloseBtn(), null, ImageCacheFactory.getInstance().get("imagecache"), progressCircle) {
			
			@Override
			public void onResultCustom(Bitmap result) {
					
					closeBtnImgView.setImageBitmap(result);
				
			}
		 });
		
		  closeBtnImgView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				dismiss();

			}});
		
		
		background.addView(contentsMainLl);
		flMain.addView(background);
		// Added after the background so the FrameLayout draws the close button on top of the
		// content.
		flMain.addView(closeBtnImgView);
		
		return flMain;
	}
	/**
	 * Builds the portrait layout as a vertical stack: the title and slide section rounded at the
	 * top, a 120dp step panel, then the thumbnail strip rounded at the bottom, with the close
	 * button overlaid top-right.
	 */
	private FrameLayout getContainerOnPortrait() {
		
		RoundRectShape shape = new RoundRectShape(new float[] { dialogRound, dialogRound, dialogRound, dialogRound, 
				0, 0, 0, 0 }, null, null);
		ShapeDrawable drawable = new CustomShapeDrawable(shape, Color.WHITE, Color.BLACK, CPEConstant.calculateDpSize(activity, 1));
		
		// Bottom corners only; it frames the thumbnail strip at the bottom of the stack.
		RoundRectShape shapeSecond = new RoundRectShape(new float[] { 0, 0, 0, 0, 
				dialogRound, dialogRound, dialogRound, dialogRound }, null, null);
		ShapeDrawable drawableSecond = new CustomShapeDrawable(shapeSecond, Color.WHITE, Color.BLACK, CPEConstant.calculateDpSize(activity, 1));
		
		FrameLayout flMain = new FrameLayout(activity);
        FrameLayout.LayoutParams flMainParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        flMain.setLayoutParams(flMainParam);
        
        LinearLayout background = new LinearLayout(activity);
		FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		background.setLayoutParams(backgroundParam);
		background.setPadding(contentsMainMargin, contentsMainMargin, contentsMainMargin, contentsMainMargin);
		
		contentsMainLl = new LinearLayout(activity);
		LinearLayout.LayoutParams contentsMainLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentsMainLl.setLayoutParams(contentsMainLlParam);
		contentsMainLl.setOrientation(LinearLayout.VERTICAL);
		
		//ad image section
		adImageSectionLl = new LinearLayout(activity);
		LinearLayout.LayoutParams adImageSectionLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adImageSectionLl.setLayoutParams(adImageSectionLlParam);
		adImageSectionLl.setOrientation(LinearLayout.VERTICAL);
		adImageSectionLl.setBackgroundDrawable(drawable);
		adImageSectionLl.setPadding(adImageSectionPadding, adImageSectionPadding, adImageSectionPadding, adImageSectionPadding);
		
		//add ad title, image slide view
		setTitleAndAdSlideView();
		contentsMainLl.addView(adImageSectionLl);
		
		stepLoadingFl = new FrameLayout(activity);
		// Fixed 120dp height; the step list and play button share this row side by side.
		LinearLayout.LayoutParams stepLoadingFlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CPEConstant.calculateDpSize(activity, 120));
		stepLoadingFl.setLayoutParams(stepLoadingFlParam);
		
		
		CPECompletionHandler.getImageDownloader(activity).download(media.getTheme().getPlayBtnAreaBG(), null, null, null, 
				new ImageDownloadAsyncCallback(media.getTheme().getPlayBtnAreaBG(), null, ImageCacheFactory.getInstance().get("imagecache"), null){

					@Override
					public void onResultCustom(Bitmap result) {

						try{
							int width = result.getWidth();
							int height = result.getHeight();
							
							int designated_height = CPEConstant.calculateDpSize(activity, 25);
							
							// scale the background up until it reaches the designated height
							while(height < designated_height) {
								
								
								int new_width = width * designated_height / height;
								
								result = Bitmap.createScaledBitmap(result, new_width, designated_height, true);
								
								height = result.getHeight();
								width = result.getWidth();
								
							}
							
							
							// A plain rectangle since this panel sits between the rounded top
							// section and the rounded thumbnail strip.
							RoundedRepeatShapDrawable drawable = new RoundedRepeatShapDrawable(new RectShape(), Color.WHITE, 0, 0, result);
							stepLoadingFl.setBackgroundDrawable(drawable);
						}catch(Exception e){
							e.printStackTrace();
							
						}
						
					}
			
		});
		
		notAvailableTv = new TextView(activity);
		FrameLayout.LayoutParams notAvailableTvParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		notAvailableTv.setLayoutParams(notAvailableTvParam);
		notAvailableTv.setTextColor(Color.WHITE);
		notAvailableTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		
		stepRewardContainer = new LinearLayout(activity);
		LinearLayout.LayoutParams stepRewardContainerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Horizontal here, unlike landscape, so the step list sits left of the play button.
		stepRewardContainer.setOrientation(LinearLayout.HORIZONTAL);
		stepRewardContainer.setLayoutParams(stepRewardContainerParam);
		
		setRewardView();
		stepLoadingFl.addView(notAvailableTv);
		
		stepLoadingFl.addView(stepRewardContainer);
		contentsMainLl.addView(stepLoadingFl);
		
		//thumbnail
		
		thumbnailListSv = new HorizontalScrollView(activity);
		
		LinearLayout thumbnailLl = new LinearLayout(activity);
		LinearLayout.LayoutParams thumbnailLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		thumbnailLl.setLayoutParams(thumbnailLlParam);
		thumbnailLl.setOrientation(LinearLayout.HORIZONTAL);
		
		thumbnailLl.setBackgroundDrawable(drawableSecond);
		thumbnailLl.setPadding(thumbnailListPadding, thumbnailListPadding/2, thumbnailListPadding, thumbnailListPadding);
		
		
		LinearLayout.LayoutParams thumbnailListSvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		thumbnailListSv.setHorizontalScrollBarEnabled(false);
		thumbnailListSv.setLayoutParams(thumbnailListSvParam);
		
		// The scroll view is placed in the rounded wrapper first; setCampaignThumbnailListView
		// then fills thumbnailListSv itself.
		thumbnailLl.addView(thumbnailListSv);
		setCampaignThumbnailListView();
		contentsMainLl.addView(thumbnailLl);
		closeBtnImgView = new ImageView(activity);
		

		int closeBtnSize = CPEConstant.calculateDpSize(activity, 25);
		FrameLayout.LayoutParams closeBtnImgViewParams = new FrameLayout.LayoutParams(closeBtnSize, closeBtnSize, Gravity.RIGHT);
		closeBtnImgView.setLayoutParams(closeBtnImgViewParams);

		CPECompletionHandler.getImageDownloader(activity).download(media.getTheme().getCloseBtn(), null, null, progressCircle, new ImageDownloadAsyncCallback(media.getTheme().getCloseBtn(), null, ImageCacheFactory.getInstance().get("imagecache"), progressCircle) {
			
			@Override
			public void onResultCustom(Bitmap result) {
				
					try{
						
						closeBtnImgView.setImageBitmap(result);
					}catch(Exception e){
						
						e.printStackTrace();
						
					}
				}
			 });
		
		  closeBtnImgView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				dismiss();

			}});
		
		background.addView(contentsMainLl);
		flMain.addView(background);
		flMain.addView(closeBtnImgView);
		
		
		return flMain;
	}
	
	
	
	/**
	 * Both orientations use a match-parent container; only the content builder differs.
	 */
	private void initRootView(){

		containerLayout = new FrameLayout(activity);
		if(isPortrait) {
			containerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			containerLayout.addView(getContainerOnPortrait());
		}else{
			containerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			containerLayout.addView(getContainerOnLandscape());
		}
		
		setContentView(containerLayout, containerParam);
				
		 }

	
	
	/**
	 * Downloads synchronously and writes the image as PNG into a fixed folder on external storage,
	 * named by the hashed URL. Nothing is written if the download failed or a file with that name
	 * already exists; write errors are only printed.
	 */
	public static void saveImageFile(String urlAddress){
		
		
		String hash = CPECompletionHandler.computeHashedName(urlAddress);
		
	    Bitmap bitmap = getBitmapFromURL(urlAddress);
	    
	    
	    File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/adbrix/");
	    if(!cacheDir.exists()) {
	    	
	    	cacheDir.mkdirs();	
	    	
	    	
	    }
	    
	    File f = new File(cacheDir, hash);
	    
	    if(!f.exists() && bitmap != null) {
	    	try {
		        FileOutputStream out = new FileOutputStream(f);
		        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		        out.flush();
		        out.close();

		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch(IOException e) {
				e.printStackTrace();
			}
			
	    	
	    	
	    }
		
	}
	
	
	
	
	
	/**
	 * Shared across instances but set back to null at the end of every thumbnail build, so each
	 * build makes a new random order.
	 */
	private static List<Integer> shuffledCampaignKeys = null;
	/**
	 * Fills thumbnailListSv with one thumbnail per campaign: current campaign first, the rest
	 * shuffled, each with a selection arrow above its icon.
	 */
	private void setCampaignThumbnailListView() {
		LinearLayout thumbnailsLl = new LinearLayout(activity);
		LinearLayout.LayoutParams thumbnailsLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		thumbnailsLl.setOrientation(LinearLayout.HORIZONTAL);
		
		thumbnailsLl.setBackgroundColor(Color.WHITE);
		thumbnailsLl.setLayoutParams(thumbnailsLlParam);
		
		campaignThumbnails = new SparseArray<LinearLayout>();
		
		// current campaign first, the rest in random order
		if(shuffledCampaignKeys == null || shuffledCampaignKeys.size() != campaignKeys.size()){
			
			long seed = System.nanoTime();
			shuffledCampaignKeys = new ArrayList<Integer>();
			shuffledCampaignKeys.addAll(campaignKeys);
			
			// remove is given an index from indexOf, so the int overload removes by position. The
			// constructor guarantees the current key is in campaignKeys; otherwise indexOf would
			// give -1 and remove would throw.
			shuffledCampaignKeys.remove(campaignKeys.indexOf(currentCampaignKey));
			Collections.shuffle(shuffledCampaignKeys, new Random(seed));
			shuffledCampaignKeys.add(0, currentCampaignKey);
			
		}
		
		
		for(final int campaignKey : shuffledCampaignKeys) {
			
			
			LinearLayout thumbnailLl = new LinearLayout(activity);
	        // Each item is square plus room for the arrow above it, e.g. 60dp wide and 68dp tall.
	        LinearLayout.LayoutParams thumbnailLlParam = new LinearLayout.LayoutParams(thumbnailItemSize, thumbnailArrowSize + thumbnailItemSize);
	        
	        thumbnailLl.setOrientation(LinearLayout.VERTICAL);
	        thumbnailLl.setGravity(Gravity.CENTER);
	        thumbnailLl.setLayoutParams(thumbnailLlParam);
	        
	        thumbnailLl.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                // keyAt converts the index back to the campaign key.
	                int selectedIndex = campaignThumbnails.indexOfValue((LinearLayout) v);
	                // SparseArray.indexOfValue compares by identity, which works because the
	                // clicked view is the stored container itself. Clicking the campaign already
	                // shown does nothing.
	                if(campaignThumbnails.keyAt(selectedIndex) == currentCampaignKey) return;
	                
	                setCurrentCampaign(campaignThumbnails.keyAt(selectedIndex));
	                changePromotionContents();
	            }
	        });       
	        // The first item gets no left margin so the strip starts flush; the Integer from
	        // get(0) is unboxed, so the comparison is by value.
	        if(campaignKey != shuffledCampaignKeys.get(0)) thumbnailLlParam.leftMargin = CPEConstant.calculateDpSize(activity, 6);
	        
	        ImageView thumbnailArrowIv = new ImageView(activity);
	        // The arrow is 1.5 times as wide as it is tall, e.g. 12x8dp for an 8dp arrowSize.
	        LinearLayout.LayoutParams thumbnailArrowIvParam = new LinearLayout.LayoutParams((int)(thumbnailArrowSize*1.5), thumbnailArrowSize);
	        thumbnailArrowIv.setId(THUMBNAIL_ARROW_ID);
	       
			thumbnailArrowIv.setLayoutParams(thumbnailArrowIvParam);
	        thumbnailArrowIv.setScaleType(ScaleType.FIT_XY);
	        
	        
	        CPECompletionHandler.getImageDownloader(activity).download(media.getTheme().getSelectedAppArrow(), null, null, null, 
					new ImageDownloadAsyncCallback(media.getTheme().getSelectedAppArrow(), null, ImageCacheFactory.getInstance().get("imagecache"), null){

						@Override
						public void onResultCustom(Bitmap result) {
								thumbnailArrowIv.setImageBitmap(result);
							
						}
				});
	        
	        ImageView thumbnailIv = new ImageView(activity);
	        LinearLayout.LayoutParams thumbnailIvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        thumbnailIv.setId(THUMBNAIL_IV_ID);
			thumbnailIv.setLayoutParams(thumbnailIvParam);
	        thumbnailIv.setScaleType(ScaleType.FIT_XY);
	        thumbnailIv.setPadding(thumbBorderWidth, thumbBorderWidth, thumbBorderWidth, thumbBorderWidth);
	        
	        CPECompletionHandler.getImageDownloader(activity).download(promotions.get(campaignKey).getDisplay().getIcon().getResource(), null, null, null, 
					new ImageDownloadAsyncCallback(promotions.get(campaignKey).getDisplay().getIcon().getResource(), null, ImageCacheFactory.getInstance().get("imagecache"), null){

						@Override
						public void onResultCustom(Bitmap result) {
							thumbnailIv.setImageBitmap(DialogUtil.getRoundedCornerBitmap(activity, result, thumbnailItemSize, thumbnailItemSize));
							
							
						}
				});
	        
	        thumbnailLl.addView(thumbnailArrowIv);
	        thumbnailLl.addView(thumbnailIv);
	        
	        thumbnailsLl.addView(thumbnailLl);
	        // Keyed by campaign key so setCurrentCampaign and the click handler can find the
	        // container for a key.
	        campaignThumbnails.put(campaignKey, thumbnailLl);
		}
		
		thumbnailListSv.addView(thumbnailsLl);
		shuffledCampaignKeys = null;
	}
	
	/**
	 * Makes a campaign current: stores its impression and, once thumbnails exist, gives the chosen
	 * one full color, the red border and a visible arrow, and all others grayscale, the gray
	 * border and a hidden arrow.
	 */
	private void setCurrentCampaign(int campaignKey) {
		try {
			currentCampaignKey = campaignKey;
			addImpression(getContext(), campaignKey, promotions.get(campaignKey).getDisplay().getSlide().getResourceKey(), spaceKey);
			
			if(campaignThumbnails != null && campaignThumbnails.size() > 0) {
				// Walks every key in campaignKeys; each must have a thumbnail, which holds because
				// the thumbnails are built from the same keys.
				for(int currentCampaign : campaignKeys) {
					if(currentCampaign == campaignKey) {
						((ImageView)campaignThumbnails.get(currentCampaign).findViewById(THUMBNAIL_IV_ID)).setColorFilter(null);
						campaignThumbnails.get(currentCampaign).findViewById(THUMBNAIL_IV_ID).setBackgroundDrawable(roundedActiveThumbSd);
						campaignThumbnails.get(currentCampaign).findViewById(THUMBNAIL_ARROW_ID).setVisibility(View.VISIBLE);
						// The new campaign's progress is unknown until looked up again, so the
						// play button drops back to the waiting path.
						progressModel = null;
						setPlayBtnClickListener();
					}else {
						setGrayScale(((ImageView)campaignThumbnails.get(currentCampaign).findViewById(THUMBNAIL_IV_ID)));
						campaignThumbnails.get(currentCampaign).findViewById(THUMBNAIL_IV_ID).setBackgroundDrawable(roundedInactiveThumbSd);
						campaignThumbnails.get(currentCampaign).findViewById(THUMBNAIL_ARROW_ID).setVisibility(View.INVISIBLE);
					}
				}
			}
			if(contentsMainLl != null) contentsMainLl.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * A saturation of 0 removes all color, leaving gray levels.
	 */
	public void setGrayScale(Drawable d){
		
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		d.setColorFilter(new ColorMatrixColorFilter(cm));
		
	}
	
	public void setGrayScale(ImageView v){
		
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		v.setColorFilter(f);
		
	}
	
	
	
	
	
	
	/**
	 * Progress replies cached by campaign key, so switching back to a campaign reuses its reply
	 * without a new request.
	 */
	private SparseArray<ParticipationProgressResponseModel> progressModels;
	/**
	 * Reply for the campaign on screen; null means unknown, which keeps the play button on the
	 * waiting toast.
	 */
	private ParticipationProgressResponseModel progressModel;
		/**
		 * Builds the multi-step list: a header with mission, reward icon and completion columns,
		 * then a ListView with one row per step. Rows size their columns from these header views,
		 * so header and rows stay aligned once the header is laid out.
		 */
		private void setStepListView() {
		LinearLayout stepListHeaderLl = new LinearLayout(activity);
		LinearLayout.LayoutParams stepListHeaderLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		stepListHeaderLl.setOrientation(LinearLayout.HORIZONTAL);
		stepListHeaderLl.setLayoutParams(stepListHeaderLlParam);
		stepListHeaderLl.setBackgroundColor(Color.parseColor("#182030"));
		int headerPadding = CPEConstant.calculateDpSize(activity, 5);
		stepListHeaderLl.setPadding(headerPadding*2, headerPadding, headerPadding*2, headerPadding);
		
		// Also read by the adapter rows, so it must be set before the list draws.
		stepListColumnMargin = CPEConstant.calculateDpSize(activity, 7);
		
		missionTitleTv = new TextView(activity);
		LinearLayout.LayoutParams missionTitleTvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		missionTitleTvParam.rightMargin = stepListColumnMargin;
		missionTitleTv.setLayoutParams(missionTitleTvParam);
		missionTitleTv.setGravity(Gravity.CENTER);
		missionTitleTv.setText(media.getLanguage().getMission());
		missionTitleTv.setTextColor(Color.parseColor("#24e0f7"));
		missionTitleTv.setTypeface(missionTitleTv.getTypeface(), Typeface.BOLD);
		missionTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		
		int stepRewardReward = CPEConstant.calculateDpSize(activity, 15);
		rewardIv = new ImageView(activity);
		LinearLayout.LayoutParams rewardIvParam = new LinearLayout.LayoutParams(stepListColumnMargin*2 + stepRewardReward, stepRewardReward);
		rewardIvParam.rightMargin = stepListColumnMargin;
		rewardIvParam.leftMargin = stepListColumnMargin;
		rewardIv.setScaleType(ScaleType.FIT_CENTER);
		rewardIv.setLayoutParams(rewardIvParam);
		
		CPECompletionHandler.getImageDownloader(activity).download(media.getRewardIcon(), null, null, null, 
				new ImageDownloadAsyncCallback(media.getRewardIcon(), null, ImageCacheFactory.getInstance().get("imagecache"), null){

					@Override
					public void onResultCustom(Bitmap result) {
							rewardIv.setImageBitmap(result);
					}
					
					
					
			});
		
		
		isCompleteTitleTv = new TextView(activity);
		LinearLayout.LayoutParams isCompleteTvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		isCompleteTvParam.leftMargin = stepListColumnMargin;
		isCompleteTitleTv.setLayoutParams(isCompleteTvParam);
		isCompleteTitleTv.setText(media.getLanguage().getIsComplete());
		isCompleteTitleTv.setTextColor(Color.parseColor("#ffffff"));
		isCompleteTitleTv.setTypeface(isCompleteTitleTv.getTypeface(), Typeface.BOLD);
		isCompleteTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		
		
		stepListHeaderLl.addView(missionTitleTv);
		stepListHeaderLl.addView(getDividerView(LinearLayout.HORIZONTAL));
		stepListHeaderLl.addView(rewardIv);
		stepListHeaderLl.addView(getDividerView(LinearLayout.HORIZONTAL));
		stepListHeaderLl.addView(isCompleteTitleTv);
		
		ListView stepListLv = new ListView(activity);
		LinearLayout.LayoutParams stepListLvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		stepListLv.setLayoutParams(stepListLvParam);
		
		stepListLl.addView(stepListHeaderLl);
		stepListLl.addView(stepListLv);
		
		// The resource id passed here is a view id constant, not a layout resource; the adapter
		// overrides getCount and getView and never asks the base class to inflate.
		stepListLv.setAdapter(new StepRewardListAdapter(activity, StepRewardListAdapter.MISSION_TV_ID));
		stepListLv.setDividerHeight(0);
		
		
		
	}

	/**
	 * Builds the single-step panel: three rounded units stacked with arrows between them, holding
	 * the intro text, the step name and the reward amount. A theme color string that
	 * Color.parseColor cannot read throws out of this method to the caller's handler.
	 */
	private void setOneStepView(){
		StepRewardModel stepRewardModel = promotions.get(currentCampaignKey).getDisplay().getStepReward().get(0);
		
		// Corner radius 12dp in portrait and 16dp in landscape; the same value is used as the
		// stroke width so the stroke fills the unit with the one color.
		int one_step_container_round = CPEConstant.calculateDpSize(activity, isPortrait==true? 12:16);
		int one_step_stroke_width = CPEConstant.calculateDpSize(activity, 2);
		
		
		int linesPadding = CPEConstant.calculateDpSize(activity, 10);
		
		int arrow_step = CPEConstant.calculateDpSize(activity, 10);
		int reward_unit = CPEConstant.calculateDpSize(activity, 15);
		// Unit height is 24dp in portrait, raised to 30dp in landscape where the panel is taller.
		int isComplete_unit = CPEConstant.calculateDpSize(activity, 24);
		
		if(!isPortrait) {
			
			isComplete_unit = CPEConstant.calculateDpSize(activity, 30);
		}
		
	
		ScrollView stepListSv = new ScrollView(activity);
		
		LinearLayout.LayoutParams stepListSvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		stepListSv.setLayoutParams(stepListSvParam);
		stepListSv.setFillViewport(true);
		
		LinearLayout stepOneViewll = new LinearLayout(activity);
		// Same 45% of the shorter screen side as stepRewardWidth.
		LinearLayout.LayoutParams stepOneViewllParam = new LinearLayout.LayoutParams((int)(Math.min(ApDisplaySetter.getDisplayXY(activity).heightPixels, ApDisplaySetter.getDisplayXY(activity).widthPixels) * 0.45), ViewGroup.LayoutParams.WRAP_CONTENT);
		stepOneViewll.setOrientation(LinearLayout.VERTICAL);
		stepOneViewll.setLayoutParams(stepOneViewllParam);
		stepOneViewll.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		stepOneViewll.setPadding(linesPadding, linesPadding, linesPadding, linesPadding);
		
		RoundRectShape shape1 = new RoundRectShape(new float[] { one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round }, null, null);
	    CustomShapeDrawable drawable1 = new CustomShapeDrawable(shape1, Color.parseColor(media.getTheme().getFirstUnitBGColorForOneStep()), Color.parseColor(media.getTheme().getFirstUnitBGColorForOneStep()), one_step_container_round);
	    
	    RoundRectShape shape2 = new RoundRectShape(new float[] { one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round }, null, null);
	    CustomShapeDrawable drawable2 = new CustomShapeDrawable(shape2, Color.parseColor(media.getTheme().getSecondUnitBGColorForOneStep()), Color.parseColor(media.getTheme().getSecondUnitBGColorForOneStep()), one_step_container_round);
	    
	    RoundRectShape shape3 = new RoundRectShape(new float[] { one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round, one_step_container_round }, null, null);
	    CustomShapeDrawable drawable3 = new CustomShapeDrawable(shape3, Color.parseColor(media.getTheme().getRewardUnitBGColorForOneStep()), Color.parseColor(media.getTheme().getRewardUnitBGColorForOneStep()), one_step_container_round);
	    
	    TextView firstUnit = new TextView(activity);
	    LinearLayout.LayoutParams firstUnitParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isComplete_unit);
	    firstUnitParam.bottomMargin = one_step_stroke_width;
	    firstUnit.setLayoutParams(firstUnitParam);
	    firstUnit.setBackgroundDrawable(drawable1);
	    firstUnit.setText(media.getLanguage().getFirstUnitForOneStep());
	    firstUnit.setTypeface(firstUnit.getTypeface(), Typeface.BOLD);
	    firstUnit.setGravity(Gravity.CENTER);
	    firstUnit.setTextColor(Color.parseColor("#3f292d"));
	    firstUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	    
	    ImageView firstArrow = new ImageView(activity);
	    LinearLayout.LayoutParams firstArrowParam = new LinearLayout.LayoutParams(arrow_step, arrow_step);
	    firstArrowParam.bottomMargin = one_step_stroke_width;
	    firstArrow.setLayoutParams(firstArrowParam);
	    firstArrow.setScaleType(ScaleType.FIT_CENTER);
	   
	    
	    CPECompletionHandler.getImageDownloader(activity).download(media.getTheme().getStepArrow(), null, null, null, 
				new ImageDownloadAsyncCallback(media.getTheme().getStepArrow(), null, ImageCacheFactory.getInstance().get("imagecache"), null){

					@Override
					public void onResultCustom(Bitmap result) {
							firstArrow.setImageBitmap(result);
						
					}
			});
	    
	    TextView secondUnit = new TextView(activity);
	    LinearLayout.LayoutParams secondUnitParam;
	    if(isPortrait) {
	    	
	    	secondUnitParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isComplete_unit);
	    	
	    }else{
	    	
	    	secondUnitParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isComplete_unit);
	    	
	    }
	    secondUnitParam.bottomMargin = one_step_stroke_width;
	    secondUnit.setLayoutParams(secondUnitParam);
	    secondUnit.setBackgroundDrawable(drawable2);
	    secondUnit.setText(stepRewardModel.getName());
	    secondUnit.setTypeface(secondUnit.getTypeface(), Typeface.BOLD);
	    secondUnit.setGravity(Gravity.CENTER);
	    secondUnit.setTextColor(Color.parseColor("#3f292d"));
	    secondUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	    
	    ImageView secondArrow = new ImageView(activity);
	    LinearLayout.LayoutParams secondArrowParam = new LinearLayout.LayoutParams(arrow_step, arrow_step);
	    secondArrowParam.bottomMargin = one_step_stroke_width;
	    secondArrow.setLayoutParams(secondArrowParam);
	    secondArrow.setScaleType(ScaleType.FIT_CENTER);
	   
	    
	    CPECompletionHandler.getImageDownloader(activity).download(media.getTheme().getStepArrow(), null, null, null, 
				new ImageDownloadAsyncCallback(media.getTheme().getStepArrow(), null, ImageCacheFactory.getInstance().get("imagecache"), null){

					@Override
					public void onResultCustom(Bitmap result) {
							secondArrow.setImageBitmap(result);
						
					}
			});
	    
	    LinearLayout unitLl = new LinearLayout(activity);
	    unitLl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isComplete_unit));
	    unitLl.setGravity(Gravity.CENTER);
	    
	    unitLl.setBackgroundDrawable(drawable3);
	    unitLl.setOrientation(LinearLayout.HORIZONTAL);
	    
	    ImageView rewardIcon = new ImageView(activity);
	    rewardIcon.setLayoutParams(new LinearLayout.LayoutParams(reward_unit, reward_unit));
	    CPECompletionHandler.getImageDownloader(activity).download(media.getRewardIcon(), null, null, null, 
				new ImageDownloadAsyncCallback(media.getRewardIcon(), null, ImageCacheFactory.getInstance().get("imagecache"), null){

					@Override
					public void onResultCustom(Bitmap result) {
							rewardIcon.setImageBitmap(result);
					}
					
					
					
			});
	    
	    TextView rewardTv = new TextView(activity);
	    // Example: a reward unit text "pts" and reward 100 give " pts 100".
	    rewardTv.setText(" "+media.getLanguage().getRewardUnitForOneStep()+" "+stepRewardModel.getReward());
	    rewardTv.setTypeface(rewardTv.getTypeface(), Typeface.BOLD);
	    rewardTv.setTextColor(Color.parseColor("#3f292d"));
	    rewardTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	    
	    unitLl.addView(rewardIcon);
	    unitLl.addView(rewardTv);
	    
	    stepOneViewll.addView(firstUnit);
	    stepOneViewll.addView(firstArrow);
	    stepOneViewll.addView(secondUnit);
	    stepOneViewll.addView(secondArrow);
	    stepOneViewll.addView(unitLl);
	    
	    stepListSv.addView(stepOneViewll);
	    
	    stepListLl.addView(stepListSv);
	
		
		
	}
	
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;

	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;

	private int statusBarHeight;

	/**
	 * Computed once and cached; first from the top of the visible window frame, and when that is 0
	 * from a px value chosen by screen density: 19 low, 25 medium, 38 high or any other density.
	 */
	public int getStatusBarHeight() {
		if (statusBarHeight < 1) {
			Rect rectangle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			statusBarHeight = rectangle.top;
			if (statusBarHeight < 1) {
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(metrics);
				switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
					break;
				case DisplayMetrics.DENSITY_HIGH:
					statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
					break;
				default:
					statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
					break;
				}
			}
		}
		return statusBarHeight;
	}

	/**
	 * Derives the landscape image column width from the shorter screen side. Example with px sizes
	 * windowPadding 20, contentsMainMargin 20, adImageSectionPadding 20, thumbnailListPadding 20,
	 * thumbnail 120, title margin 14, 13sp = 26 and arrow 16 on a 1080 side: 1040, 1000, 980, then
	 * 980-25-120-7-26-50-16 = 736, times 1.6 gives 1177.
	 */
	public int getMainLeftSideWidth() {
		float leftViewWidth;
		
		int windowWidth = Math.min(ApDisplaySetter.getDisplayXY(activity).heightPixels, ApDisplaySetter.getDisplayXY(activity).widthPixels) - (windowPadding*2);
		int contentsWidth = windowWidth - (contentsMainMargin*2);
		int imageSectionWidth = contentsWidth - adImageSectionPadding;
		
		// adImageSectionTitleMargin/2 is integer division, so an odd margin loses half a px; the
		// fixed 50 is subtracted in raw px.
		leftViewWidth = (imageSectionWidth - (thumbnailListPadding*1.25f) - thumbnailItemSize - (adImageSectionTitleMargin/2) 
				- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, activity.getResources().getDisplayMetrics()) - 50) 
				- thumbnailArrowSize;
		
		// The 1.6 factor is divided back out by setRewardView when sizing the landscape step list.
		return (int)(leftViewWidth * 1.6f);
	}
	
	/**
	 * More than one step gets the list view; exactly one gets the single-step panel, as
	 * setRewardView only calls this with at least one step. The play button is appended after
	 * either.
	 */
	private void setMultiStepRewardView(int reward_step_total) {
			
			if(promotions.get(currentCampaignKey).getDisplay().getStepReward().size() > 1) {
				
				setStepListView();
				
			}else{
				
				setOneStepView();
			}
		
		stepRewardContainer.addView(getPlayBtnView(reward_step_total));
	}
	
	private void setNonRewardView(int reward_step_total) {
			
			stepRewardContainer.addView(getPlayBtnView(reward_step_total));
		
	}
	
	/**
	 * Creates a new play button and stores it in playBtnLl and playBtnIv, so any listener set
	 * earlier stays on the old button. Portrait uses the circle image at 80dp; landscape uses the
	 * square image filling its container.
	 */
	private View getPlayBtnView(int reward_step_total) {
		
		playBtnLl = new RepeatBGLinearLayout(activity);
		String btnImgUrl = media.getTheme().getCirclePlayBtn();
		LinearLayout.LayoutParams playBtnLlParam;
		
		int btnWidth;
		int contentHeight;
		if(isPortrait) {

			playBtnLl.setGravity(Gravity.CENTER);
			contentHeight = CPEConstant.calculateDpSize(activity, 80);
			btnWidth = contentHeight;
			if(reward_step_total > 0) {
				// With steps, the portrait button area takes 28% of the shorter screen side, e.g.
				// 302 px of 1080, leaving the rest of the row to the step list; without steps it
				// takes the whole row.
				playBtnLlParam = new LinearLayout.LayoutParams((int)(Math.min(ApDisplaySetter.getDisplayXY(activity).heightPixels, ApDisplaySetter.getDisplayXY(activity).widthPixels) * 0.28), ViewGroup.LayoutParams.MATCH_PARENT);
			}else{
				playBtnLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			
			
		}else{
			
			playBtnLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			btnImgUrl = media.getTheme().getSquarePlayBtn();
			contentHeight = ViewGroup.LayoutParams.MATCH_PARENT;
			btnWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			playBtnLl.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
		}
		playBtnLl.setLayoutParams(playBtnLlParam);
		
		
	
		// 5dp padding in portrait, 10dp in landscape.
		int playBtnPadding = CPEConstant.calculateDpSize(activity, isPortrait? 5:10);
		playBtnLl.setPadding(playBtnPadding, playBtnPadding, playBtnPadding, playBtnPadding);
		
		// This final call replaces the gravity chosen in either branch, so the button is always
		// centered.
		playBtnLl.setGravity(Gravity.CENTER);
		
		playBtnIv = new ImageView(activity);
		LinearLayout.LayoutParams playBtnIvParam = new LinearLayout.LayoutParams(btnWidth, contentHeight);
		playBtnIv.setLayoutParams(playBtnIvParam);
		playBtnIv.setScaleType(ScaleType.FIT_CENTER);
		
		CPECompletionHandler.getImageDownloader(activity).download(btnImgUrl, null, null, null, 
				new ImageDownloadAsyncCallback(btnImgUrl, null, ImageCacheFactory.getInstance().get("imagecache"), null){

					@Override
					public void onResultCustom(Bitmap result) {
							playBtnIv.setImageBitmap(result);
						
					}
			});
		
		
		playBtnLl.addView(playBtnIv);
		
		return playBtnLl;
	}
	
	/**
	 * For a campaign with steps and unknown progress, installs the waiting toast, then on a posted
	 * runnable either applies a cached reply or sends one progress request with a spinner.
	 * Campaigns without steps, and campaigns whose progress is known, get the landing listener
	 * directly.
	 */
	private void setPlayBtnClickListener() {
		try {
			if(promotions.get(currentCampaignKey).getDisplay().getStepReward().size() > 0 && this.progressModel == null) {
				
				playBtnIv.setOnClickListener(onReadyBtnClickListener);
				playBtnIv.post(new Runnable() {
					
					@Override
					public void run() {
						// Runs on the button's message queue, so currentCampaignKey is read when
						// it runs, not when it was posted.
						if(progressModels != null && progressModels.indexOfKey(currentCampaignKey) > -1) {
							progressModel = progressModels.get(currentCampaignKey);
							setProgressModel();
						}else{
							if(!onGetProgressModel) {
								// Records which campaign the request is for so callback can tell
								// whether the user has switched away before the reply arrives.
								progressCampaignKey = currentCampaignKey;
								ADBrixTracer tracer = ADBrixManager.getTracer(activity);
								ATGetPUID aes_puid=  new ATGetPUID();
								tracer.getParticipationProgressForADBrix(ATRequestParameter.getATRequestParameter(activity), activity, appKey, currentCampaignKey, aes_puid.getAESPuid(activity), PromotionDialog.this);
								addProgressCircle(activity, stepLoadingFl);
								onGetProgressModel = true;
							}
						}
						
					}
				});
			}else{
				
				playBtnIv.setOnClickListener(landingBtnClickLisetner);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	/**
	 * Applies progressModel to the step panel on the UI thread, since callback may run on another
	 * thread. It removes the spinner, then either marks completed steps and rebuilds the panel, or
	 * hides the steps and shows an error message.
	 */
	private void setProgressModel() {
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if(progressCircle != null && stepLoadingFl != null) {
						ViewParent parent= progressCircle.getParent();
					    ((ViewGroup) parent).removeViewInLayout(progressCircle);
					    progressCircle = null;
					    ((View)parent).invalidate();
					}

					if(progressModel != null && progressModel.isResult()){
						stepRewardContainer.setVisibility(View.VISIBLE);
						
						notAvailableTv.setVisibility(View.GONE);
						
						if(progressModel != null && progressModel.getData() != null){
							
							List<StepRewardModel> list = promotions.get(currentCampaignKey).getDisplay().getStepReward();
							int pComplCount = 0;

							// A step is complete when any returned entry has its conversion key.
							// Example: steps with keys [1, 2] and data [2]: step 1 is set false,
							// step 2 true, count 1, so not all steps are done.
							for(StepRewardModel stepRewardModel : list){
								
								for(ParticipationProgressModel model : progressModel.getData()){
									
									if(model.getConversionKey() == stepRewardModel.getConversionKey()){
										stepRewardModel.setComplete(true);
										pComplCount++;
										break;
										
									}else{
										
										// Each mismatch before a match writes false; when data is
										// empty the inner loop never runs and the step keeps its
										// earlier flag.
										stepRewardModel.setComplete(false);
									}
								}
								
							}
							
							// every step completed
							if(list.size() > 0 && pComplCount == list.size()) {

								stepRewardContainer.setVisibility(View.GONE);
								notAvailableTv.setVisibility(View.VISIBLE);
								
								if(notAvailableTv!=null) notAvailableTv.setText(media.getLanguage().getAlreadyParticipated());
								NotAvailableCampaignDAO.getInstance().saveNotAvailableCampaign(activity, currentCampaignKey);
								
							}
							
						}
						
						// Rebuilds the panel so rows show the new check icons, then
						// setPlayBtnClickListener sees a non-null progressModel and installs the
						// landing listener on the new button.
						setRewardView();
						setPlayBtnClickListener();
						
					}else{
						
						stepRewardContainer.setVisibility(View.GONE);
						notAvailableTv.setVisibility(View.VISIBLE);
							String mesg = media.getLanguage().getUnknownError();
							if(progressModel != null){
								
								// Unknown result codes keep the generic error text. Any non-null
								// failed reply stores the campaign as not available; a null reply
								// only shows the error.
								switch(progressModel.getResultCode()){
								
								case CAN_NOT_PARTICIPATE_RESULT_CODE : mesg = media.getLanguage().getCanNotParticipate();  break;
								case ON_PARTICIPATION_IN_ANOTHER_APP : mesg = media.getLanguage().getAnotherAppParticipate();  break;
								default:
								}
								
								
								if(notAvailableTv != null) notAvailableTv.setText(mesg);

								NotAvailableCampaignDAO.getInstance().saveNotAvailableCampaign(activity, currentCampaignKey);
							}else{
								if(notAvailableTv != null) notAvailableTv.setText(mesg);
								
							}

					}
			
				}catch(Exception e){
					// Any failure while applying progress closes the whole dialog.
					e.printStackTrace();
					dismiss();
				}
			}
		});
	}
	
	/**
	 * Rebuilds the step panel for the current campaign from scratch, including a new play button.
	 * Portrait lets the step list take the width left beside the button; landscape gives it a
	 * fixed height of getMainLeftSideWidth()/1.6.
	 */
	private void setRewardView(){
		
		List<StepRewardModel> rewardSteps = promotions.get(currentCampaignKey).getDisplay().getStepReward();
		stepRewardContainer.removeAllViews();
		
		stepListLl = new LinearLayout(activity);
		LinearLayout.LayoutParams stepListLlParam = null;
		
		if(isPortrait) {
			
			stepListLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
					
		}else{
			stepListLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(getMainLeftSideWidth() / 1.6));
			
		}
		stepListLl.setOrientation(LinearLayout.VERTICAL);
		stepListLl.setLayoutParams(stepListLlParam);
		
		// A campaign with no steps shows only the play button. Landscape still adds the empty list
		// and an invisible divider, so the button keeps the position it has when steps are
		// present.
		if(rewardSteps == null || rewardSteps.size() < 1) {

			stepRewardContainer.setVisibility(View.VISIBLE);
			notAvailableTv.setVisibility(View.GONE);
			
			
			
			if(!isPortrait) {
		
				stepRewardContainer.addView(stepListLl);
				View divider = getDividerView(isPortrait ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
				divider.setVisibility(View.INVISIBLE);
				stepRewardContainer.addView(divider);
				
			}
			setNonRewardView(0);

		}else{
			
			
		
			stepRewardContainer.addView(stepListLl);		
			// Portrait places list and button side by side, so it needs a vertical rule
			// (HORIZONTAL container); landscape stacks them, so it needs a horizontal rule.
			stepRewardContainer.addView(getDividerView(isPortrait ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL));
			
			setMultiStepRewardView(rewardSteps.size());
		
		}
		
	}
	/**
	 * Reads the current campaign's steps on every call instead of storing items, so a campaign
	 * switch needs only a new adapter, which setStepListView creates.
	 */
	private class StepRewardListAdapter extends ArrayAdapter<StepRewardModel>{
		public static final String EVEN_BG_COLOR = "#242d3e";
		public static final int MISSION_TV_ID = 14745;
		public static final String ODD_BG_COLOR = "#20293b";
		
		public StepRewardListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.context = context;
		}
		
		private Context context;
		
		@Override
		public int getCount() {
			return promotions.get(currentCampaignKey).getDisplay().getStepReward().size();
		}
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view;
			
			try{
				view = new LinearLayout(context);
			}catch(Exception e){
				e.printStackTrace();
				return convertView;
			}
			
			try{
				
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setBackgroundColor(Color.parseColor(position%2==0?EVEN_BG_COLOR:ODD_BG_COLOR));
				view.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout rowLl = new LinearLayout(activity);
				
				LinearLayout.LayoutParams rowLlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rowLl.setGravity(Gravity.CENTER);
				
				int headerPadding = CPEConstant.calculateDpSize(context, 5);
				rowLl.setPadding(headerPadding*2, headerPadding, headerPadding*2, headerPadding);
				
				rowLl.setLayoutParams(rowLlParam);
				rowLl.setOrientation(LinearLayout.HORIZONTAL);
				
				
				TextView missionTv = new TextView(activity);
				// Column widths are copied from the header views at row build time, so rows align
				// with the header only after it has been measured; before that the widths are 0.
				LinearLayout.LayoutParams missionTvParam = new LinearLayout.LayoutParams(missionTitleTv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
				missionTvParam.rightMargin = stepListColumnMargin;
				missionTv.setId(MISSION_TV_ID);
				missionTv.setLayoutParams(missionTvParam);
				
				
				
				missionTv.setGravity(Gravity.CENTER);
				missionTv.setText(promotions.get(currentCampaignKey).getDisplay().getStepReward().get(position).getName());
				missionTv.setTextColor(Color.parseColor("#ffffff"));
				missionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				
				TextView rewardTv = new TextView(activity);
				LinearLayout.LayoutParams rewardTvParam = new LinearLayout.LayoutParams(rewardIv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
				rewardTvParam.rightMargin = stepListColumnMargin;
				rewardTvParam.leftMargin = stepListColumnMargin;
				rewardTv.setLayoutParams(rewardTvParam);
				rewardTv.setGravity(Gravity.CENTER);
				rewardTv.setText(""+promotions.get(currentCampaignKey).getDisplay().getStepReward().get(position).getReward());
				rewardTv.setTextColor(Color.parseColor("#ffffff"));
				rewardTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				
				ImageView checkIv = new ImageView(activity);
				LinearLayout.LayoutParams checkIvParam = new LinearLayout.LayoutParams(isCompleteTitleTv.getWidth(), isCompleteTitleTv.getHeight());
				checkIvParam.leftMargin = stepListColumnMargin;
				checkIv.setLayoutParams(checkIvParam);
				checkIv.setScaleType(ScaleType.FIT_CENTER);
				
				String missionCheckImgUrl = media.getTheme().getMissionCheckOff();
				// The check image follows the isComplete flag that setProgressModel wrote into the
				// step.
				if(promotions.get(currentCampaignKey).getDisplay().getStepReward().get(position).isComplete()) missionCheckImgUrl = media.getTheme().getMissionCheckOn();
				CPECompletionHandler.getImageDownloader(context).download(missionCheckImgUrl, checkIv, null, null, 
						new ImageDownloadAsyncCallback(missionCheckImgUrl, checkIv, ImageCacheFactory.getInstance().get("imagecache"), null) {
							
							@Override
							public void onResultCustom(Bitmap result) {
									checkIv.setImageBitmap(result);
								
								
							}
							
						});
				
				rowLl.addView(missionTv);
				rowLl.addView(rewardTv);
				rowLl.addView(checkIv);
				
				view.addView(rowLl);
				view.addView(getDividerView(LinearLayout.VERTICAL));
			}catch(Exception e){
			
				e.printStackTrace();
			}
			return view;
		}
	}
	
	
	/**
	 * Adds the title at once, but posts the slide area because its portrait height depends on
	 * adImageSectionLl's width, known only after layout. A null display gets a fixed fallback
	 * title.
	 */
	private void setTitleAndAdSlideView() {
		adTitleTv = new TextView(activity);
		LinearLayout.LayoutParams adTitleTvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adTitleTvParam.bottomMargin = adImageSectionTitleMargin/2;
		adTitleTv.setLayoutParams(adTitleTvParam);
		adTitleTv.setIncludeFontPadding(false);
		adTitleTv.setSingleLine(true);
		adTitleTv.setText(
				promotions.get(currentCampaignKey).getDisplay() == null ? "이벤트" : promotions.get(currentCampaignKey).getDisplay().getTitle());
		adTitleTv.setTypeface(null, Typeface.BOLD);
		adTitleTv.setBackgroundColor(Color.WHITE);
		adTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		adTitleTv.setTextColor(Color.parseColor("#000000"));
		adImageSectionLl.addView(adTitleTv);
		adImageSectionLl.post(new Runnable() {
			
			@Override
			public void run() {
				
				try{

				slideArea = new FrameLayout(activity);
				LinearLayout.LayoutParams slideAreaParam;
				if(isPortrait) {
				
					// Example: a 700 px section and 10dp as 20 px give 660 px of width and 660/1.6
					// = 412 px of height after the int cast.
					int slideareaWidth = adImageSectionLl.getWidth() - (CPEConstant.calculateDpSize(activity, 10) * 2);
					int slideareaHeight = (int) (slideareaWidth / 1.6);
					
					slideAreaParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, slideareaHeight);
					
				}else{
					
					slideAreaParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
				}
				
				slideArea.setId(SLIDE_AREA_ID);
				slideArea.setLayoutParams(slideAreaParam);
				slideArea.setBackgroundColor(Color.WHITE);
				adImageSectionLl.addView(slideArea);
				slideArea.addView(new PlaceDetailsLayout(activity, promotions.get(currentCampaignKey).getCampaignKey(), currentSlideNo, false));
				
				
				// A requested slide number is used for one build; once the slide fragment's pager
				// exists it is cleared to -1 so later builds start at the default.
				if(currentSlideNo > -1) {
					
					if(PlaceDetailsFragment.pdFragment != null && PlaceDetailsFragment.pdFragment.mPager != null) {
						currentSlideNo = -1;
					}
					
					
				}
				}catch(Exception e){
					e.printStackTrace();
					// A failure while building the slide area closes the dialog.
					dismiss();
				}
			}
		});
		
		
	}
	
	
	@Override
	public void callback(ParticipationProgressResponseModel result) {
		try {

			onGetProgressModel = false;
		
			if(progressModels == null) progressModels = new SparseArray<ParticipationProgressResponseModel>();
			// SparseArray.append falls back to put for a key that is not larger than the last one,
			// so a repeated campaign's reply replaces the old one.
			if(result != null) progressModels.append(progressCampaignKey, result);
			// A reply for a campaign the user has left meanwhile is kept for that campaign only,
			// and the campaign now shown asks for its own.
			if(progressCampaignKey != currentCampaignKey) {
				progressCampaignKey = currentCampaignKey;
				ADBrixTracer tracer = ADBrixManager.getTracer(activity);
				ATGetPUID aes_puid=  new ATGetPUID();
				tracer.getParticipationProgressForADBrix(ATRequestParameter.getATRequestParameter(activity), activity, appKey, currentCampaignKey, aes_puid.getAESPuid(activity), this);
				// The spinner from the first request is left in place; the UI waits for the reply
				// for the current campaign.
				onGetProgressModel = true;
				return;
			}
			this.progressModel = result;
			
			if (result==null) {
				AdbrixLogger.Logging(activity, "IGAW_QA", "Adbrix > get participation progress failed.", Log.DEBUG);
				
				if(playBtnIv != null) {
					// The failure toast replaces the waiting toast, and setProgressModel then
					// shows the generic error since progressModel is null.
					playBtnIv.setOnClickListener(onFailBtnClickListener);
				}
				setProgressModel();
				
			}else{
				AdbrixLogger.Logging(activity, "IGAW_QA", "Adbrix > get participation progress result size = "+(result.getData()!=null?result.getData().size():0), Log.DEBUG);
					setProgressModel();
			}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		
	}

	/**
	 * Empties the image section before dismissing.
	 */
	public void finishDialog(){
		if(adImageSectionLl != null)
		{
			adImageSectionLl.removeAllViews();
		}
		this.dismiss();
	}
	/**
	 * Holds the most recently constructed dialog, set in the constructor; nothing shown here
	 * clears it on dismiss.
	 */
	static public PromotionDialog promotionDialog = null;
	
	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();
		
		if(!onGetProgressModel) {
			progressCampaignKey = currentCampaignKey;
			ADBrixTracer tracer = ADBrixManager.getTracer(activity);
			ATGetPUID aes_puid=  new ATGetPUID();
			tracer.getParticipationProgressForADBrix(ATRequestParameter.getATRequestParameter(activity), activity, appKey, currentCampaignKey, aes_puid.getAESPuid(activity), this);
			addProgressCircle(activity, stepLoadingFl);
			onGetProgressModel = true;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus) {

			try{
		
				if(this.promotions.get(currentCampaignKey).getDisplay().getStepReward().size() > 0 && !onGetProgressModel) {
					progressCampaignKey = currentCampaignKey;
					ADBrixTracer tracer = ADBrixManager.getTracer(activity);
					ATGetPUID aes_puid=  new ATGetPUID();
					tracer.getParticipationProgressForADBrix(ATRequestParameter.getATRequestParameter(activity), activity, appKey, currentCampaignKey, aes_puid.getAESPuid(activity), PromotionDialog.this);
					addProgressCircle(activity, stepLoadingFl);
					onGetProgressModel = true;
				}
			}catch(Exception e){
				
				e.printStackTrace();
			}
			
		}
		
		
	}
}

/*
 * Connects a native game layer to the AppLovin MAX SDK for banner, interstitial and rewarded ads,
 * and to LBGoogleIabUtils for in-app purchases, by overriding the WJUtils hooks. start initializes
 * the SDK. Its callback either waits for a consent decision or caches all three ad formats, then
 * copies remote config values into shared preferences. Native requests arrive as integer codes
 * through onHandleMessage and onHandleRetStringMessage, and ad events go back through
 * WJUtils.call_cpp_back. Banner state depends on three flags: bannerLoaded set by the SDK,
 * bannerVisible set by the caller, and bannerDisplayed set when the container is actually made
 * visible.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.WJLog;
import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

/**
 * Ad objects stay null until startCachingAds runs, so every public entry point checks for null
 * before touching them.
 */
public class LBMaxUtils extends WJUtils {
	/**
	 * Created by startMaxBanner and cleared by removeBanner. The container that wraps it is
	 * created lazily on the first showBanner after that.
	 */
	private MaxAdView bannerView = null;
	private RelativeLayout bannerViewContainer = null;

	private String bannerUnitId;
	private String interstitialUnitId;
	private String rewardedVideoUnitId;

	private boolean bannerLoaded = false;
	private boolean bannerDisplayed = false;		// Keeps the banner display status.

	private boolean bannerVisible = false;			// This is for user checking if the banner is visible or not, different from bannerDisplayed.
	/**
	 * As an ARGB int, -1 is opaque white. It is applied only when the container is created, so a
	 * later change takes effect only after removeBanner and a new showBanner.
	 */
	private int bannerBgColor = -1;
	public void setBannerBackgroundColor(int color) { bannerBgColor = color; }

	private MaxInterstitialAd interstitial = null;
	private MaxRewardedAd rewardedVideo = null;

	/**
	 * Stored as 0 when start runs and as 1 once readRemoteConfig finishes or gives up, so readers
	 * of the preferences can tell whether the rmtcfg_ values are current.
	 */
	private static final String RemoteConfigInitKey = "rmtcfg_inited";

	/**
	 * Position codes read from the third comma field of showBanner's parameter and mapped to
	 * RelativeLayout alignment rules.
	 */
	private static final int AD_POS_Y_BOTTOM = -2;
	private static final int AD_POS_Y_TOP = -1;

	private MaxAdViewAdListener bannerAdListener = new MaxAdViewAdListener() {
		@Override
		public void onAdExpanded(MaxAd ad) {
			maxLogDebug("Banner Expanded.");
		}

		@Override
		public void onAdCollapsed(MaxAd ad) {
			maxLogDebug("Banner Collapsed.");
		}

		@Override
		public void onAdLoaded(MaxAd ad) {
			maxLogDebug("Banner Loaded.");
			// The banner can load before or after showBanner; either order ends with the container
			// visible, because this path and showBanner both check the other flag.
			bannerLoaded = true;
			if (bannerVisible) {
				bannerViewContainer.setVisibility(View.VISIBLE);
				bannerDisplayed = true;
				bannerViewContainer.requestLayout();
			}
		}

		@Override
		public void onAdLoadFailed(String adUnitIdentifier, int errorCode) {
			maxLogDebug("Banner Load Failed. Error Code - " + errorCode + ", Msg -" + adUnitIdentifier);
			// bannerVisible is left unchanged, so a later successful load shows the banner again
			// without a new showBanner call.
			bannerLoaded = false;
			bannerDisplayed = false;
			if (bannerVisible) {
				bannerViewContainer.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			maxLogDebug("Banner Displayed.");
		}

		@Override
		public void onAdHidden(MaxAd ad) {
			maxLogDebug("Banner Hidden.");
		}

		@Override
		public void onAdClicked(MaxAd ad) {
			maxLogDebug("Banner Clicked.");
			// Clicks on all three formats report code 122; the argument names the format: "1"
			// banner, "2" interstitial, "3" rewarded.
			WJUtils.call_cpp_back(0, "1", 122);
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, int errorCode) {
			maxLogDebug("Banner Display Failed. Error Code - " + errorCode);
		}
	};

	private MaxAdListener interstitialAdListener = new MaxAdListener() {
		@Override
		public void onAdLoaded(MaxAd ad) {
			maxLogDebug("Interstitial Loaded.");
		}

		@Override
		public void onAdLoadFailed(String adUnitIdentifier, int errorCode) {
			maxLogDebug("Interstitial Load Failed. Error Code : " + errorCode + ", Msg - " + adUnitIdentifier);

			// Reload the Interstitial in 5 seconds.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The field is read when the retry fires, so it uses whatever interstitial
					// object exists at that time.
					interstitial.loadAd();
				}
			}, 5000);
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			maxLogDebug("Interstitial Displayed.");
			// Native side gets code 119 when the interstitial appears and 120 when it closes.
			WJUtils.call_cpp_back(0, "", 119);
		}

		@Override
		public void onAdHidden(MaxAd ad) {
			maxLogDebug("Interstitial Hidden.");
			WJUtils.call_cpp_back(0, "", 120);

			// Reloading right after close keeps the next interstitial cached for the following
			// showInterstitial call.
			interstitial.loadAd();
		}

		@Override
		public void onAdClicked(MaxAd ad) {
			maxLogDebug("Interstitial Clicked.");
			WJUtils.call_cpp_back(0, "2", 122);
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, int errorCode) {
			// A failed display consumes nothing, so the same unit is loaded again so a later show
			// can succeed.
			interstitial.loadAd();
		}
	};

	private MaxRewardedAdListener rewardedVideoListener = new MaxRewardedAdListener() {
		@Override
		public void onRewardedVideoStarted(MaxAd ad) {
			maxLogDebug("Rewarded Video Started.");
		}

		@Override
		public void onRewardedVideoCompleted(MaxAd ad) {
			maxLogDebug("Rewarded Video Completed.");
		}

		@Override
		public void onUserRewarded(MaxAd ad, MaxReward reward) {
			maxLogDebug("Rewarded Video Reward User : " + reward.getAmount());
			// Unlike the other callbacks, the reward passes 1 as its first argument, with code 53.
			WJUtils.call_cpp_back(1, "", 53);
		}

		@Override
		public void onAdLoaded(MaxAd ad) {
			maxLogDebug("Rewarded Video Loaded.");
		}

		@Override
		public void onAdLoadFailed(String adUnitId, int errorCode) {
			maxLogDebug("Rewarded Video Load Failed. Error Code - " + errorCode + ", Msg - " + adUnitId);

			// Reload the Rewarded Video in 5 seconds.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					rewardedVideo.loadAd();
				}
			}, 5000);
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			maxLogDebug("Rewarded Video Displayed");
			WJUtils.call_cpp_back(0, "", 54);
		}

		@Override
		public void onAdHidden(MaxAd ad) {
			maxLogDebug("Rewarded Video Hidden");
			WJUtils.call_cpp_back(0, "", 55);

			// Reloaded after close so a fresh video is ready for the next playRewardedVideo.
			rewardedVideo.loadAd();
		}

		@Override
		public void onAdClicked(MaxAd ad) {
			maxLogDebug("Rewarded Video Clicked.");
			WJUtils.call_cpp_back(0, "3", 122);
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, int errorCode) {
			maxLogDebug("Rewarded Video Display Failed. Error Code - " + errorCode);
			// Reloaded after a failed display, as with the interstitial.
			rewardedVideo.loadAd();
		}
	};

	//-----------------------------
	// Log functions
	//-----------------------------
	private static boolean logEnabled = false;
	public static void enableMaxLog() { logEnabled = true; }

	/**
	 * The flag is static, so one enableMaxLog call turns on logging for every instance.
	 */
	private void maxLogDebug(String msg) {
		if (logEnabled == true) {
			WJLog.LOGD("AppLovin Max Mediation - " + msg);
		}
	}

	//-----------------------------
	// App Life Cycle
	//-----------------------------
	@Override
	public void start(WJUtilsInterface activityObj) {
		// The init flag is written as 0 before the SDK starts, so it reads "not ready" until the
		// asynchronous callback below has read the remote config.
		maxLogDebug("AppLovin Max Utils Start.");
		super.start(activityObj);

		// Initialize Remote Config at the beginning.
		setRemoteConfigInt(RemoteConfigInitKey, 0);

		// Set the Mediation Info - Max
		AppLovinSdk.getInstance(getActivity()).setMediationProvider("max");

		// Initialize AppLovin Max SDK
        AppLovinSdk.initializeSdk(getActivity(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration config)
            {
            	// Ads are held back only when consent rules apply and no consent is stored; in
            	// every other case they are cached at once.
            	if ((config.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) &&
					!AppLovinPrivacySettings.hasUserConsent(getActivity()))
				{
					// User from EU and not Grant Consent, wait for the consent message.
					WJLog.LOGD("GDPR - Waiting for User Consent from EU User.");
					// Code 131 reaches native code ten seconds later whatever happens in between,
					// including a consent reply through code 132.
					handler.postDelayed(new Runnable() {
                		@Override
                		public void run() {
							WJUtils.call_cpp_back(0, "", 131);
                		}
            		}, 10000);
					GDPRConsentStatus = "10";		// "1" - User in EU;  "0" - User not grant Ads Consent.
				} else {
					// Non-EU User or EU User Already Agree to Grant Ads Consent, start caching Ads.
					WJLog.LOGD("GDPR - Non-EU User or Consent Already Set by EU User. Cache Ads On App Start.");
					startCachingAds();
					// Returned as is for request 138. It stays "00" until this SDK callback runs.
					GDPRConsentStatus = "11";
				}

				// Read Remote Config when started.
            	readRemoteConfig();
        	}
		});
	}

	//-----------------------------
	// GDPR Check To Show UMP
	//-----------------------------
	private static String GDPRConsentStatus = "00";

	//-----------------------------
	// Remote Config
	//-----------------------------
	private void readRemoteConfig() {
		// A set removes duplicate IDs, so an ID listed twice in the plist, or also added below, is
		// fetched once.
		HashSet<String> variablesToRead = new HashSet<String>();

        // try-with-resources closes the asset stream on both the success and the exception paths.
        try (InputStream is = getActivity().getAssets().open("store/remoteconfig.plist")) {
            PListXMLParser parser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();
            parser.setHandler(handler);
            parser.parse(is);
            // The casts expect the plist root to be an array whose entries are dicts, each holding
            // a ConfigId string.
            Array configIds = (Array) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement();
            for (PListObject obj : configIds) {
                Dict dict = (Dict)obj;
                String id = dict.getConfiguration("ConfigId").getValue();
                Log.d("ALRemoteConfig", "Read Local Config ID : " + id);
                variablesToRead.add(id);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ALRemoteConfig", "Read Local Config Error - IOException.");
			// On a read error no variable is fetched, not even confversion or experiment_group,
			// but the flag is still set to 1 so waiting code can go on.
			setRemoteConfigInt(RemoteConfigInitKey, 1);
			return;
        } catch (IllegalStateException e) {
			e.printStackTrace();
			Log.d("ALRemoteConfig", "Read Local Config Error - IllegalStateException.");
			setRemoteConfigInt(RemoteConfigInitKey, 1);
			return;
		}
        
        // These two are always fetched in addition to whatever the plist lists.
        variablesToRead.add("confversion");
        variablesToRead.add("experiment_group");

        for (String variableToRead : variablesToRead) {
            String value = AppLovinSdk.getInstance(getActivity()).getVariableService().getString(variableToRead);
            // A null or empty value writes nothing, so a value stored by an earlier run stays in
            // the preferences.
            if (value != null && value.length() != 0) {
            	// For example, an ID "speed" with value "3" is stored as the string "rmtcfg_speed"
            	// = "3".
            	setRemoteConfig("rmtcfg_" + variableToRead, value);
            	Log.d("ALRemoteConfig", "Read Success for Config Id - " + variableToRead + ", Value  - " + value);
            } else {
                Log.d("ALRemoteConfig", "Read Failed for Config Id - " + variableToRead);
            }
		}

		setRemoteConfigInt(RemoteConfigInitKey, 1);
	}

	private void setRemoteConfigInt(String id, int value) {
    	// Both writers use the same preferences file named after the package. commit is
    	// synchronous, so values are on disk before the flag is set to 1.
    	SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit();
		editor.putInt(id, value);
		editor.commit();
	}

	private void setRemoteConfig(String key, String value) {
    	SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit();
    	editor.putString(key, value);
    	editor.commit();
	}

	//-----------------------------
	// Ads
	//-----------------------------
	private void startCachingAds() {
		// Reached from the SDK callback or after a consent reply. Each call builds new ad objects
		// that replace the previous ones.
		startMaxBanner();
        startMaxInterstitial();
		startMaxRewardedVideo();
	}

	public void startMaxBanner() {
		// The unit ID comes from WJUtils.getMetaData under the key MAX_BANNER_ID; the other
		// formats use their own keys.
		bannerUnitId = WJUtils.getMetaData("MAX_BANNER_ID");
		bannerView = new MaxAdView(bannerUnitId, getActivity());
		bannerView.setListener(bannerAdListener);

		// Load the banner after a 2 second delay.
		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// bannerView is read when the runnable fires, not when it is posted. A
					// removeBanner call during the 2 second delay leaves it null, and nothing loads.
					if (bannerView != null) {
						bannerView.loadAd();
					}
				}
			}, 2000);

		maxLogDebug("Start Caching Banner. Banner ID : " + bannerUnitId);
	}

	public void startMaxInterstitial() {
		interstitialUnitId = WJUtils.getMetaData("MAX_INTERSTITIAL_ID");
		maxLogDebug("Interstitial ID : " + interstitialUnitId);

		interstitial = new MaxInterstitialAd(interstitialUnitId, getActivity());
		interstitial.setListener(interstitialAdListener);

		// Load the interstitial after a half second delay.
		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Half a second after creation; the banner waits two seconds.
					interstitial.loadAd();
				}
			}, 500);
	}

	public void startMaxRewardedVideo() {
		rewardedVideoUnitId = WJUtils.getMetaData("MAX_VIDEO_ID");
		maxLogDebug("Rewarded Video Id : " + rewardedVideoUnitId);

		rewardedVideo = MaxRewardedAd.getInstance(rewardedVideoUnitId, getActivity());
		rewardedVideo.setListener(rewardedVideoListener);

		// Load the rewarded video after a half second delay.
		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					rewardedVideo.loadAd();
				}
			}, 500);
	}

	/**
	 * Only the third comma field is used. For the default ",-2,-1,0,0,0,0,0", split gives ["",
	 * "-2", "-1", ...], so index 2 is -1, which maps to ALIGN_PARENT_TOP. Fewer than three fields,
	 * or a non-numeric third field, throws.
	 */
	protected void showBanner(String posStr) {
		if (bannerView == null) {
			return;
		}

		maxLogDebug("Show Banner.");
    	String[] paramArray = posStr.split(",");
	   	int adPos = Integer.parseInt(paramArray[2]);

		int heightDP = 50;
		// 50 dp on phones and 90 dp on tablets, converted to pixels for the fixed layout height.
		if (AppLovinSdkUtils.isTablet(getActivity())) {
			heightDP = 90;
		}
		int heightPx = AppLovinSdkUtils.dpToPx(getActivity(), heightDP);
		
		// Any value other than -1 or -2 is passed to addRule unchanged as a RelativeLayout rule.
		if (adPos == AD_POS_Y_TOP) {
			adPos = RelativeLayout.ALIGN_PARENT_TOP;
		} else if (adPos == AD_POS_Y_BOTTOM) {
			adPos = RelativeLayout.ALIGN_PARENT_BOTTOM;
		}

		// Set before the container exists so onAdLoaded can show a banner that finishes loading
		// after this call.
		bannerVisible = true;

		if (bannerViewContainer == null)
		{
			maxLogDebug("Create Banner View Container");
		
			bannerViewContainer = new RelativeLayout(getActivity());
			bannerViewContainer.setBackgroundColor(bannerBgColor);
			RelativeLayout.LayoutParams container_rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerViewContainer.addView(bannerView, container_rlp);
		}

		//Add bannerViewContent to main view if its not added yet.
		if (bannerViewContainer.getParent() == null)
		{
			// Attached only when it has no parent, because Android throws when a view that already
			// has a parent is added again.
			getAbsLayout().addView(bannerViewContainer);
		}
		
		// Full width with a fixed height. The rules are replaced on every call, so repeated calls
		// can move the banner.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,heightPx);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rlp.addRule(adPos);
		bannerViewContainer.setLayoutParams(rlp);

		if (bannerLoaded == true) {
			bannerViewContainer.setVisibility(View.VISIBLE);
			bannerDisplayed = true;
		} else {
			// Laid out but invisible until onAdLoaded sets bannerLoaded and makes it visible.
			bannerViewContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses the top position through the default parameter string.
	 */
	protected void showBanner() {
		showBanner(",-2,-1,0,0,0,0,0");
	}

	/**
	 * Keeps the view attached and loaded. Only visibility and bannerVisible change;
	 * bannerDisplayed stays true, which is why request 57 also checks the container's visibility.
	 */
	protected void hideBanner() {   
		if (bannerViewContainer == null) {
			return;
		}

		maxLogDebug("Hide Banner");
		bannerVisible = false;
		bannerViewContainer.setVisibility(View.INVISIBLE);
	}

	//-----------------------------
	// Remove banner in AppLovin, not hide it
	//-----------------------------
	protected void removeBanner() {
		// After this, showBanner returns early until startMaxBanner builds a new view, for example
		// through the consent path in code 132, which restarts caching when bannerView is null.
		maxLogDebug("Remove Banner");

		if (bannerViewContainer != null) {
			hideBanner();
			getAbsLayout().removeView(bannerViewContainer);
			if (bannerView != null) {
				bannerView.destroy();
			}
			bannerView = null;
			bannerViewContainer = null;
		}
	}

	protected boolean isInterstitialReady(String location) {
		// Before startMaxInterstitial has created the ad, nothing is ready, as in
		// isRewardVideoReady.
		if (interstitial != null && interstitial.isReady()) {
			maxLogDebug(" ++++ Interstitial Ready. ++++");
			return true;
		} else {
			maxLogDebug(" ++++ Interstitial Not Ready. ++++");
			return false;
		}
	}

	/**
	 * Nothing is shown when not ready; a reload is scheduled 2.5 seconds later, and it runs only
	 * if the ad is still not ready then.
	 */
	protected void showInterstitial() {
		if (interstitial != null && interstitial.isReady()) {
			maxLogDebug("Show Interstitial.");
			interstitial.showAd();
		} else {
			maxLogDebug("Interstitial Not Ready.");
			
			//Try to load the interstitial again if it is still not ready.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (interstitial != null && interstitial.isReady() == false) {
						interstitial.loadAd();
					}
				}
			}, 2500);
		}
	}

	protected boolean isRewardVideoReady() {
		if (rewardedVideo != null && rewardedVideo.isReady()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike showInterstitial, no reload is scheduled when the video is not ready.
	 */
	protected void playRewardedVideo(String location) {
		if (isRewardVideoReady())
		{
			maxLogDebug("Show Rewarded Video.");
			rewardedVideo.showAd();
		}
		else
		{
			maxLogDebug("Rewarded Video Not Ready.");
		}
	}

	/**
	 * True when the screen size bits are LARGE or XLARGE; used only to size the banner reported
	 * for request 102.
	 */
	private boolean  isTabletDevice() {
	   return (getActivity().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	//-----------------------------
	// Misc 
	//-----------------------------
	private static String advertisingId;

	@Override
	protected String getGAID(Context context) {
		// The context is ignored. The result is the cached ID from fetchAdvertisignId, or "" until
		// that fetch finishes or when it fails.
		return advertisingId == null ? "" : advertisingId;
	}

	//-----------------------------
	// IAP
	//-----------------------------

	private static native void iapCppCallback(int action, String arg, int cpp_callback);
	
	/**
	 * Static and created once by registerIap. Until then, every IAP request returns without doing
	 * anything.
	 */
	public static LBGoogleIabUtils iabUtils;

	public void setIabInfo(LBGoogleIabUtils.LBIabType type, String info) {
		LBGoogleIabUtils.setIabInfo(type, info);
	}

	public void setIabVadliationType(LBGoogleIabUtils.ValidationType vtype) {
		LBGoogleIabUtils.setValidationType(vtype);
	}

	public void enableIabLog() {
		LBGoogleIabUtils.enableIabLog();
	}

	public void enableConsumeEntitlementInTesting() {
		LBGoogleIabUtils.enableConsumeEntitlementInTesting(true);
	}

	@Override
	public void registerIap() {
		if (iabUtils == null)
		{
			iabUtils = new LBGoogleIabUtils();
			iabUtils.registerIab(WJUtils.activityObj, this);
		}
	}

	@Override
	public void registerNotification() {
	}

	@Override
	protected void requestIap(String item_name) {
		if (iabUtils == null) {
			return;
		}

		iabUtils.purchaseItem(item_name);
	}

	protected void finishIapTransaction(String item) {
		if (iabUtils == null) {
			return;
		}

		iabUtils.finishTransaction(item);
	}

	protected void retryIapPurchase() {
		if (iabUtils == null) {
			return;
		}

		iabUtils.retryPurchase();
	}

	protected void requestServerValidation(String item_name) {
	}

	@Override
	public void unRegisterIap() {
		if (iabUtils != null) {
			iabUtils.unRegisterIab();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WJLog.LOGD("onActivityResult("+requestCode+","+resultCode+","+data);

		// The purchase helper sees the result first. When it returns true, the result is consumed
		// and the superclass is not called.
		if (iabUtils != null && iabUtils.onActivityResult(requestCode, resultCode, data)) {
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected String getPlatformMoreGameUrl() {
		return "http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay";
	}

	public void fetchAdvertisignId() {
		// getAdvertisingIdInfo blocks, so it runs on a new thread. Readers see null until that
		// thread stores the ID.
		new Thread() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(WJUtils.activityObj);
				} catch (IOException | GooglePlayServicesRepairableException
						| GooglePlayServicesNotAvailableException e) {
					// Unrecoverable error connecting to Google Play services, the ID stays unset.
				}

				if (adInfo != null) {
					advertisingId = adInfo.getId();
				}
			}
		}.start();
	}
	
	//-----------------------------
	// Override Functions
	//-----------------------------
	@Override
	protected void onActivityCreate() {
		// The ID fetch starts when the activity is created, so it is usually done before native
		// code asks for code 105.
		fetchAdvertisignId();
	}	
	
	@Override
	protected void onActivityStart() {}

	@Override
	protected void onActivityResume() {}

	@Override
	protected void onActivityPause() {}

	@Override
	protected void onActivityStop() {}

	@Override
	protected boolean canExitGame() {
		return true;
	}

	@Override
	public String getPlatformName() {
		return "googleplay";
	}
	@Override
	public String getStoreName() {
		return "google";
	}
	@Override
	public void extractObbFile() {}

	/**
	 * Each handled code returns true. The listed no-op codes are consumed here, and unknown codes
	 * go to the superclass.
	 */
	@Override
	protected boolean onHandleMessage(Message msg) {
		int what = msg.what;
		String msgStr = msg.getData().getString("param");

		switch(what)
		{
			case 13:
				hideBanner();
				break;
			case 12:
				showBanner(msgStr);
				break;
			case 19:
			case 20:
			case 21:
			case 25:
			case 41:
			case 42:
				break;
			case 31:
				showInterstitial();
				break;
			case 132:
				// Code 132 must carry a "param" string, since a null one throws here. "1" stores
				// consent, and any other value stores refusal.
				if (msgStr.equals("1")) {
					WJLog.LOGD("GDPR - User Grant Ads Consent : YES.");
					AppLovinPrivacySettings.setHasUserConsent(true, getActivity());
				} else {
					WJLog.LOGD("GDPR - User Grant Ads Consent : NO.");
					AppLovinPrivacySettings.setHasUserConsent(false, getActivity());
				}

				// Either missing ad object means caching never ran, which is the case when start
				// was waiting for consent.
				if (bannerView == null || interstitial == null) {
					// Ads not cached yet, start caching them now.
					WJLog.LOGD("GDPR - Start Caching Ads After User Consent Setting.");
					startCachingAds();
				}
				break;
			case 35:
				removeBanner();
				break;
			case 51:
				playRewardedVideo(msgStr);
				break;
			case 128:
				if (iabUtils != null)
					iabUtils.checkSubscriptionExpiryTime();
				break;
			default:
				return super.onHandleMessage(msg);
		}

		return true;
	}

	@Override
	protected String onHandleRetStringMessage(int what, String msgStr) {
		String valStr = "";

        switch (what) {
			case 52:
				valStr = isRewardVideoReady() ? "1" : "0";
				break;
			case 36:
				// Request 36 reports what the caller asked for, even if the banner has not loaded
				// yet.
				valStr = (bannerViewContainer != null && bannerVisible) ? "Y" : "N";
				break;
			case 57:
				// Request 57 reports whether the banner is really on screen: loaded and shown at
				// least once, and visible right now.
				valStr = (bannerDisplayed == true && bannerViewContainer != null && bannerViewContainer.getVisibility() == View.VISIBLE) ? "Y" : "N";
				break;
			case 118:
				valStr = isInterstitialReady(msgStr) ? "1" : "0";
				break;
			case 105:
				valStr = advertisingId == null ? "" : advertisingId;
				break;
			case 112:
				String openUDID = OpenUDID_manager.getOpenUDID();
				valStr = openUDID == null ? "" : openUDID;
				break;
			case 79:
				valStr = "0";
				break;
			case 78:
			case 126:
				valStr = getAppFenvabexChannel();
				break;
			case 102:
				// Returns "{width,height}", using the screen width and a banner height of 90 on
				// tablets or 50 on phones, each passed through dip2px.
				valStr = "{" + dip2px(activityInterface.getActivity(), this.getScreenSize().x) + "," + dip2px(activityInterface.getActivity(), this.isTabletDevice() ? 90.0f : 50.0f) + "}";
				break;
			case 138:
				valStr = GDPRConsentStatus;
				break;
            default:
		        return super.onHandleRetStringMessage(what, msgStr);
        }

        return valStr;
	}
}

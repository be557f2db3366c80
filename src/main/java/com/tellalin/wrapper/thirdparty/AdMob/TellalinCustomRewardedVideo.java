/*
 * Adapts the Tellalin SDK to AdMob's rewarded-video mediation adapter. initialize reads JSON
 * settings from the mediation extras, configures the SDK, its skip time and GDPR consent, starts
 * caching a rewarded video and then reports success. loadAd caches again, and showVideo plays the
 * cached video. The SDK reports back through the video delegate, and each forwarding callback
 * passes its event to the stored AdMob listener on the main looper, turning a grant into an AdMob
 * reward item. loadAd and showVideo use the context stored by a successful initialize.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;

import org.json.JSONObject;

/**
 * Tellalin Custom wrapper for AdMob Rewarded Video
 */

public class TellalinCustomRewardedVideo implements MediationRewardedVideoAdAdapter, TellalinAds.VideoAd.VideoAdDelegate {

    private final String TAG = "TellalinAdMobWrapperVideo";
    /**
     * Set only when initialize passes the appId and secKey check. Until then, every forwarding
     * callback finds it null and sends nothing.
     */
    private MediationRewardedVideoAdListener videoAdListener;
    private Context context;
    /**
     * False until an initialize passes validation, and set back to false by an initialize that
     * fails.
     */
    private boolean isInitialized;

    /**
     * Defaults used when a key is missing. They persist across calls, so a parse failure keeps
     * what was assigned before the failure or by an earlier initialize.
     */
    private String screenName = "Default";
    private String appId = "";
    private String secKey = "";
    private String thirdPartyUserid = "12345";
    private String rewardCurrency = "";
    private boolean isDebug = true;
    private int skipTime = 10;

    public TellalinCustomRewardedVideo() {
    }

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String serverParameters, MediationRewardedVideoAdListener listener, Bundle mediationExtras, Bundle adMobExtras) {
        // The settings come from the "parameter" string in mediationExtras; serverParameters is
        // used only in the failure log. With null extras or no such string, the fields keep their
        // current values and the check below decides.
        if (null != mediationExtras) {
            try {
                String serverParam = mediationExtras.getString("parameter");
                if (!TextUtils.isEmpty(serverParam)) {
                    JSONObject jsonObj = new JSONObject(serverParam);
                    // Each value is trimmed, so a key holding only spaces counts as empty in the
                    // appId and secKey check.
                    screenName = jsonObj.optString("TELLALIN_SCREEN_NAME", "Default").trim();
                    appId = jsonObj.optString("TELLALIN_APP_ID", "").trim();
                    secKey = jsonObj.optString("TELLALIN_SEC_KEY", "").trim();
                    thirdPartyUserid = jsonObj.optString("TELLALIN_THIRD_PARTY_USERID", "12345").trim();
                    rewardCurrency = jsonObj.optString("TELLALIN_REWARD_NAME", "").trim();
                    isDebug = jsonObj.optBoolean("TELLALIN_DEBUG", true);
                    // A missing TELLALIN_SKIP_TIME gives 10. The value goes unchanged to
                    // setDefaultSkipTime.
                    skipTime = jsonObj.optInt("TELLALIN_SKIP_TIME", 10);
                }
            } catch (Throwable e) {
                if (isDebug)
                    Log.e(TAG, "Failed to parse server parameters: " + serverParameters);
            }
        }

        // An empty appId or secKey leaves the adapter uninitialized, stores no listener, starts
        // no caching and reports the failed initialization.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secKey)) {
            if (isDebug)
                Log.e(TAG, "Invalid details. Abort request");
            isInitialized = false;
            listener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        if (isDebug)
            Log.d(TAG, "Initialize wrapper");

        // Stored before caching starts so that the caching callbacks can reach it.
        videoAdListener = listener;

        // The cast requires the context to be an Activity.
        TellalinAds.setTellalinConfig(appId, secKey, (Activity) context);
        TellalinAds.setThirdPartyUserId(thirdPartyUserid);
        TellalinAds.Debugging.shouldDebug(context, isDebug);
        // The skip time reaches the SDK through a new view config that is set before any ad is
        // cached.
        TellalinAdViewConfig tellalinAdViewConfig = new TellalinAdViewConfig();
        tellalinAdViewConfig.setDefaultSkipTime(skipTime);
        TellalinAds.setAdPlayerViewConfig(tellalinAdViewConfig);
        this.context = context;

        // Set before caching, so isInitialized already returns true when onInitializationSucceeded
        // is called at the end.
        isInitialized = true;
        // Non-personalized consent means GDPR applies without consent, and personalized means GDPR
        // applies with consent. Any other status leaves the SDK's consent setting unchanged.
        final ConsentStatus consentStatus = ConsentInformation.getInstance(context)
                .getConsentStatus();

        if (ConsentStatus.NON_PERSONALIZED == consentStatus) {
            TellalinAds.ConsentInfo dataAccessConsent = new TellalinAds.ConsentInfo();
            dataAccessConsent.setGDPRApplicable(true);
            dataAccessConsent.setGDPRConsentAvailable(false);
            TellalinAds.setDataAccessConsent(dataAccessConsent);
        } else if (ConsentStatus.PERSONALIZED == consentStatus) {
            TellalinAds.ConsentInfo dataAccessConsent = new TellalinAds.ConsentInfo();
            dataAccessConsent.setGDPRApplicable(true);
            dataAccessConsent.setGDPRConsentAvailable(true);
            TellalinAds.setDataAccessConsent(dataAccessConsent);
        }

        // Caching starts before success is reported. Any resulting onAdLoaded is posted to the
        // main looper rather than called directly.
        TellalinAds.VideoAd.cacheRewardedWithDelegate(screenName, this);
        listener.onInitializationSucceeded(this);
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle mediationExtras, Bundle serverParameters) {
        if (isDebug)
            Log.i(TAG, "Load ad from wrapper");
        // Consent is read again on each load and show, so a status change reaches the SDK before
        // the request.
        final ConsentStatus consentStatus = ConsentInformation.getInstance(context)
                .getConsentStatus();

        if (ConsentStatus.NON_PERSONALIZED == consentStatus) {
            TellalinAds.ConsentInfo dataAccessConsent = new TellalinAds.ConsentInfo();
            dataAccessConsent.setGDPRApplicable(true);
            dataAccessConsent.setGDPRConsentAvailable(false);
            TellalinAds.setDataAccessConsent(dataAccessConsent);
        } else if (ConsentStatus.PERSONALIZED == consentStatus) {
            TellalinAds.ConsentInfo dataAccessConsent = new TellalinAds.ConsentInfo();
            dataAccessConsent.setGDPRApplicable(true);
            dataAccessConsent.setGDPRConsentAvailable(true);
            TellalinAds.setDataAccessConsent(dataAccessConsent);
        }

        // Each load asks the SDK to cache again under the same screen name. A failure is reported
        // as no fill, with no fallback to another format.
        TellalinAds.VideoAd.cacheRewardedWithDelegate(screenName, this);
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void showVideo() {
        if (isDebug)
            Log.i(TAG, "Show video from wrapper");
        final ConsentStatus consentStatus = ConsentInformation.getInstance(context)
                .getConsentStatus();

        if (ConsentStatus.NON_PERSONALIZED == consentStatus) {
            TellalinAds.ConsentInfo dataAccessConsent = new TellalinAds.ConsentInfo();
            dataAccessConsent.setGDPRApplicable(true);
            dataAccessConsent.setGDPRConsentAvailable(false);
            TellalinAds.setDataAccessConsent(dataAccessConsent);
        } else if (ConsentStatus.PERSONALIZED == consentStatus) {
            TellalinAds.ConsentInfo dataAccessConsent = new TellalinAds.ConsentInfo();
            dataAccessConsent.setGDPRApplicable(true);
            dataAccessConsent.setGDPRConsentAvailable(true);
            TellalinAds.setDataAccessConsent(dataAccessConsent);
        }

        // Shows the rewarded video for the screen name set at initialize. The outcome returns
        // through the delegate callbacks below.
        TellalinAds.VideoAd.showRewardedWithDelegate(screenName, this);
    }

    @Override
    public void onDestroy() {
        // NA
    }

    @Override
    public void onPause() {
        // NA
    }

    @Override
    public void onResume() {
        // NA
    }

    @Override
    public void videoAdCachingCompleted(String screenName, boolean b, double value) {
        if (isDebug)
            Log.i(TAG, " video caching completed");

        if (null != videoAdListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.onAdLoaded(TellalinCustomRewardedVideo.this);
                }
            });

    }

    @Override
    public void videoAdCachingFailed(String screenName, boolean b, String reason) {
        if (isDebug)
            Log.i(TAG, " video caching failed " + reason);

        if (null != videoAdListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Every caching failure is reported as no fill. The SDK's reason is only
                    // logged.
                    videoAdListener.onAdFailedToLoad(TellalinCustomRewardedVideo.this, AdRequest.ERROR_CODE_NO_FILL);
                }
            });
    }

    @Override
    public void videoAdDisplayed(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, " video displayed");
        if (null != videoAdListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Both calls run in one posted task, so onAdOpened always reaches the listener
                    // just before onVideoStarted.
                    videoAdListener.onAdOpened(TellalinCustomRewardedVideo.this);
                    videoAdListener.onVideoStarted(TellalinCustomRewardedVideo.this);
                }
            });
    }

    @Override
    public void videoAdFailedToShow(String screenName, boolean b, String reason) {
        if (isDebug)
            Log.i(TAG, " video failed to show " + reason);
        // A failed show is reported as onAdClosed; no failure callback is sent.
        if (null != videoAdListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.onAdClosed(TellalinCustomRewardedVideo.this);
                }
            });
    }

    @Override
    public void videoAdClosed(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, " video closed");
        if (null != videoAdListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.onAdClosed(TellalinCustomRewardedVideo.this);
                }
            });
    }

    @Override
    public void videoAdSkipped(String screenName, boolean b) {
        // Skip and completion only log; neither makes a listener call.
        if (isDebug)
            Log.i(TAG, " video skipped");
    }

    @Override
    public void videoAdCompleted(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, " video completed");
    }

    @Override
    public void videoAdGratified(String screenName, boolean b, final double value) {
        if (isDebug)
            Log.i(TAG, " video gratified");
        // The reward is built inside the posted task. value is final so that the anonymous classes
        // can capture it.
        if (null != videoAdListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The reward type is rewardCurrency, which is empty when TELLALIN_REWARD_NAME is
                    // missing. The amount truncates the SDK value toward zero, so 2.9 becomes 2.
                    videoAdListener.onRewarded(TellalinCustomRewardedVideo.this, new RewardItem() {
                        @Override
                        public String getType() {
                            return rewardCurrency;
                        }

                        @Override
                        public int getAmount() {
                            return (int) value;
                        }
                    });
                }
            });
        }
    }

    @Override
    public void videoAdClicked(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, " video clicked");
        if (null != videoAdListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.onAdClicked(TellalinCustomRewardedVideo.this);
                }
            });
    }
}

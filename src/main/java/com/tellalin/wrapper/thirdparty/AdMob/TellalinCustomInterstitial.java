/*
 * Adapts the Tellalin SDK to AdMob's custom-event interstitial so that AdMob mediation can load
 * and show Tellalin ads. requestInterstitialAd reads the JSON server parameters into fields,
 * configures the SDK and its GDPR consent, and asks for a non-rewarded video first. If video
 * caching fails, the interstitial format is cached instead. The SDK then calls back through both
 * delegate interfaces, and each forwarding callback hands its event to the stored AdMob listener
 * on the main looper. cachedAd records which format is ready, so showInterstitial picks the
 * matching show call; showInterstitial relies on the context stored by a successful request.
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
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.tellalin.TellalinAds;

import org.json.JSONObject;

/**
 * Tellalin Custom wrapper for AdMob Interstitial
 */

public class TellalinCustomInterstitial implements CustomEventInterstitial, TellalinAds.Interstitial.InterstitialDelegate, TellalinAds.VideoAd.VideoAdDelegate {

    private final String TAG = "TellalinAdMobWrapperInter";
    private Context context;
    /**
     * Set only by a request that passes the appId and secKey check, so a failed request does not
     * replace an earlier listener. Every forwarding callback checks it for null, so events that
     * arrive before such a request reach no listener.
     */
    private CustomEventInterstitialListener interstitialListener = null;
    /**
     * Which format is ready: 0 none, 1 a non-rewarded video, 2 an interstitial. The caching
     * callbacks set it, and the close, skip and show-failure callbacks of both formats reset it to
     * 0. showInterstitial tests only for 1, so 0 and 2 both lead to the interstitial show call.
     */
    private int cachedAd = 0;

    /**
     * Defaults used when a key is missing. These fields keep their values across requests on one
     * instance, so empty parameters reuse what an earlier request set, and a parse failure keeps
     * whatever was assigned before the failure.
     */
    private String screenName = "Default";
    private String appId = "";
    private String secKey = "";
    private String thirdPartyUserid = "12345";
    /**
     * Gates every log call. TELLALIN_DEBUG is read last, so a parse failure is logged according to
     * the previous request's value or the default true.
     */
    private boolean isDebug = true;

    public TellalinCustomInterstitial() {
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameters, MediationAdRequest mediationAdRequest, Bundle mediationExtras) {
        try {
            if (!TextUtils.isEmpty(serverParameters)) {
                JSONObject jsonObj = new JSONObject(serverParameters);

                // optString falls back to the given default when a key is absent, and each value
                // is trimmed, so a key holding only spaces counts as empty in the check below.
                screenName = jsonObj.optString("TELLALIN_SCREEN_NAME", "Default").trim();
                appId = jsonObj.optString("TELLALIN_APP_ID", "").trim();
                secKey = jsonObj.optString("TELLALIN_SEC_KEY", "").trim();
                thirdPartyUserid = jsonObj.optString("TELLALIN_THIRD_PARTY_USERID", "12345").trim();
                isDebug = jsonObj.optBoolean("TELLALIN_DEBUG", true);
            }
        } catch (Throwable e) {
            // server parameters carry the security key, so they are not logged
            if (isDebug)
                Log.e(TAG, " Failed to parse server parameters");
        }

        // Returns before the listener is stored, after telling this call's listener that the load
        // failed.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secKey)) {
            if (isDebug)
                Log.e(TAG, "Invalid details. Abort request");
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        if (isDebug)
            Log.i(TAG, " Request Interstitial from wrapper");

        interstitialListener = listener;
        // The cast requires the context to be an Activity. The SDK is configured here, before any
        // cache call is made.
        TellalinAds.setTellalinConfig(appId, secKey, (Activity) context);
        TellalinAds.setThirdPartyUserId(thirdPartyUserid);
        TellalinAds.Debugging.shouldDebug(context, isDebug);
        this.context = context;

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

        // Video is tried first. A video caching failure arrives in videoAdCachingFailed, which
        // retries with the interstitial format.
        TellalinAds.VideoAd.cacheNonRewardedWithDelegate(screenName, this);
    }

    @Override
    @SuppressWarnings("all")
    public void showInterstitial() {
        if (isDebug)
            Log.i(TAG, "Show Interstitial from wrapper");

        // Consent is read again at show time, so a status change made since the request reaches
        // the SDK before the ad is shown.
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

        // Only a cached video (1) takes the video path; the ready state (2) and the empty state
        // (0) both call the interstitial show.
        if (cachedAd == 1) {
            TellalinAds.VideoAd.showNonRewardedWithDelegate(screenName, this);
        } else {
            TellalinAds.Interstitial.showNonRewardedWithDelegate(screenName, this);
        }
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
    public void interstitialCachingCompleted(String screenName, boolean b, double value) {
        if (isDebug)
            Log.i(TAG, "Interstitial cached");
        // Listener calls are posted to the main looper rather than made directly, so they run on
        // the main thread whatever thread the SDK calls back on.
        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdLoaded();
                }
            });
        // Marks the interstitial as ready. showInterstitial tests only for 1, so this behaves the
        // same there as 0.
        cachedAd = 2;
    }

    @Override
    public void interstitialCachingFailed(String screenName, boolean b, String reason) {
        if (isDebug)
            Log.i(TAG, "Interstitial caching failed " + reason);
        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Every caching failure is reported as no fill. The SDK's reason is only
                    // logged.
                    interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        cachedAd = 0;
    }

    @Override
    public void interstitialDisplayed(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, "Interstitial displayed");
        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdOpened();
                }
            });
    }

    @Override
    public void interstitialFailedToShow(String screenName, boolean b, String reason) {
        if (isDebug)
            Log.i(TAG, "Interstitial failed to show " + reason);
        // A failed show is reported to AdMob as onAdClosed; no failure callback is sent.
        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClosed();
                }
            });
        cachedAd = 0;
    }

    @Override
    public void interstitialGratified(String screenName, boolean b, double value) {
    }

    @Override
    public void interstitialClosed(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, "Interstitial closed");

        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClosed();
                }
            });
        cachedAd = 0;
    }

    @Override
    public void interstitialSkipped(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, "Interstitial skipped");
        // A skip only resets cachedAd and sends nothing to the listener.
        cachedAd = 0;
    }

    @Override
    public void interstitialCompleted(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, "Interstitial completed");
    }

    @Override
    public void interstitialClicked(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, "Interstitial clicked");
        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClicked();
                }
            });
    }

    @Override
    public void videoAdCachingCompleted(String screenName, boolean b, double value) {
        if (isDebug)
            Log.i(TAG, "Video caching completed");
        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdLoaded();
                }
            });

        // Marks the video as ready so that showInterstitial calls the video show. The listener
        // receives the same onAdLoaded for either format.
        cachedAd = 1;
    }

    @Override
    public void videoAdCachingFailed(final String screenName, boolean b, String reason) {
        if (isDebug)
            Log.i(TAG, "Video caching failed " + reason);
        // Falls back to the interstitial format under the callback's screenName parameter, which
        // shadows the field. The listener hears nothing about the video failure; only
        // interstitialCachingFailed reports no fill, so a load fails only after both formats fail.
        TellalinAds.Interstitial.cacheNonRewardedWithDelegate(screenName, this);
    }

    @Override
    public void videoAdDisplayed(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, "Video displayed");
        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdOpened();
                }
            });
    }

    @Override
    public void videoAdGratified(String screenName, boolean b, double value) {

    }

    @Override
    public void videoAdFailedToShow(String screenName, boolean b, String reason) {
        if (isDebug)
            Log.i(TAG, "Video failed to show " + reason);

        // As with the interstitial, a failed video show is reported as onAdClosed and the ready
        // state is reset.
        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClosed();
                }
            });

        cachedAd = 0;
    }

    @Override
    public void videoAdClosed(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, "Video closed");
        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClosed();
                }
            });
        cachedAd = 0;
    }

    @Override
    public void videoAdSkipped(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, "Video skipped");
        cachedAd = 0;
    }

    @Override
    public void videoAdCompleted(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, "Video completed");
    }

    @Override
    public void videoAdClicked(String screenName, boolean b) {
        if (isDebug)
            Log.i(TAG, "Video clicked");
        if (null != interstitialListener)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClicked();
                }
            });
    }
}

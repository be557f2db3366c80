/*
 * Stand-in for the Tellalin ad SDK, the ad network itself, which no package registry serves. It
 * reaches no network and shows nothing: it holds ads in memory so that the adapters run. Caching
 * fails until the config has an app id and a security key; else it holds one ad of that kind for
 * that screen. Showing a held ad uses it up; showing with none held fails.
 */
package com.tellalin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tellalin.sdk.models.TellalinAdViewConfig;

import java.util.HashSet;
import java.util.Set;

public final class TellalinAds {
    private static final String TAG = "TellalinAds";
    /** What each rewarded ad here is worth. */
    private static final double REWARD_VALUE = 1;
    private static final String NOT_CONFIGURED = "No app id or security key configured";
    private static final String NONE_CACHED = "No ad cached for this screen";

    private static String appId;
    private static String secKey;
    private static String thirdPartyUserId;
    private static boolean debug;
    private static ConsentInfo dataAccessConsent;
    private static TellalinAdViewConfig adPlayerViewConfig;
    /** Held ads, as kind + ":" + screen name. */
    private static final Set<String> held = new HashSet<>();

    private TellalinAds() {
    }

    public static void setTellalinConfig(String appId, String secKey, Activity activity) {
        TellalinAds.appId = appId;
        TellalinAds.secKey = secKey;
    }

    public static void setThirdPartyUserId(String thirdPartyUserId) {
        TellalinAds.thirdPartyUserId = thirdPartyUserId;
    }

    public static void setDataAccessConsent(ConsentInfo consentInfo) {
        dataAccessConsent = consentInfo;
    }

    public static ConsentInfo getDataAccessConsent() {
        return dataAccessConsent;
    }

    public static void setAdPlayerViewConfig(TellalinAdViewConfig config) {
        adPlayerViewConfig = config;
    }

    public static TellalinAdViewConfig getAdPlayerViewConfig() {
        return adPlayerViewConfig;
    }

    /** Holds an ad of this kind for the screen; returns why it could not, or null. */
    private static synchronized String cache(String kind, String screenName) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secKey))
            return NOT_CONFIGURED;
        held.add(kind + ":" + screenName);
        if (debug)
            Log.d(TAG, "Cached " + kind + " for " + screenName + ", user " + thirdPartyUserId);
        return null;
    }

    /** Uses up the held ad of this kind for the screen; false when none is held. */
    private static synchronized boolean take(String kind, String screenName) {
        return held.remove(kind + ":" + screenName);
    }

    public static final class Debugging {
        private Debugging() {
        }

        public static void shouldDebug(Context context, boolean shouldDebug) {
            debug = shouldDebug;
        }
    }

    public static class ConsentInfo {
        private boolean gdprApplicable;
        private boolean gdprConsentAvailable;

        public void setGDPRApplicable(boolean gdprApplicable) {
            this.gdprApplicable = gdprApplicable;
        }

        public boolean isGDPRApplicable() {
            return gdprApplicable;
        }

        public void setGDPRConsentAvailable(boolean gdprConsentAvailable) {
            this.gdprConsentAvailable = gdprConsentAvailable;
        }

        public boolean isGDPRConsentAvailable() {
            return gdprConsentAvailable;
        }
    }

    public static final class VideoAd {
        private VideoAd() {
        }

        public interface VideoAdDelegate {
            void videoAdCachingCompleted(String screenName, boolean rewarded, double value);

            void videoAdCachingFailed(String screenName, boolean rewarded, String reason);

            void videoAdDisplayed(String screenName, boolean rewarded);

            void videoAdGratified(String screenName, boolean rewarded, double value);

            void videoAdFailedToShow(String screenName, boolean rewarded, String reason);

            void videoAdClosed(String screenName, boolean rewarded);

            void videoAdSkipped(String screenName, boolean rewarded);

            void videoAdCompleted(String screenName, boolean rewarded);

            void videoAdClicked(String screenName, boolean rewarded);
        }

        public static void cacheRewardedWithDelegate(String screenName, VideoAdDelegate delegate) {
            cacheWithDelegate(screenName, true, delegate);
        }

        public static void cacheNonRewardedWithDelegate(String screenName, VideoAdDelegate delegate) {
            cacheWithDelegate(screenName, false, delegate);
        }

        public static void showRewardedWithDelegate(String screenName, VideoAdDelegate delegate) {
            showWithDelegate(screenName, true, delegate);
        }

        public static void showNonRewardedWithDelegate(String screenName, VideoAdDelegate delegate) {
            showWithDelegate(screenName, false, delegate);
        }

        private static String kind(boolean rewarded) {
            return rewarded ? "rewarded video" : "video";
        }

        private static void cacheWithDelegate(String screenName, boolean rewarded, VideoAdDelegate delegate) {
            String failure = cache(kind(rewarded), screenName);
            if (failure == null)
                delegate.videoAdCachingCompleted(screenName, rewarded, rewarded ? REWARD_VALUE : 0);
            else
                delegate.videoAdCachingFailed(screenName, rewarded, failure);
        }

        private static void showWithDelegate(String screenName, boolean rewarded, VideoAdDelegate delegate) {
            if (!take(kind(rewarded), screenName)) {
                delegate.videoAdFailedToShow(screenName, rewarded, NONE_CACHED);
                return;
            }
            delegate.videoAdDisplayed(screenName, rewarded);
            delegate.videoAdCompleted(screenName, rewarded);
            if (rewarded)
                delegate.videoAdGratified(screenName, true, REWARD_VALUE);
            delegate.videoAdClosed(screenName, rewarded);
        }
    }

    public static final class Interstitial {
        private static final String KIND = "interstitial";

        private Interstitial() {
        }

        public interface InterstitialDelegate {
            void interstitialCachingCompleted(String screenName, boolean rewarded, double value);

            void interstitialCachingFailed(String screenName, boolean rewarded, String reason);

            void interstitialDisplayed(String screenName, boolean rewarded);

            void interstitialFailedToShow(String screenName, boolean rewarded, String reason);

            void interstitialGratified(String screenName, boolean rewarded, double value);

            void interstitialClosed(String screenName, boolean rewarded);

            void interstitialSkipped(String screenName, boolean rewarded);

            void interstitialCompleted(String screenName, boolean rewarded);

            void interstitialClicked(String screenName, boolean rewarded);
        }

        public static void cacheNonRewardedWithDelegate(String screenName, InterstitialDelegate delegate) {
            String failure = cache(KIND, screenName);
            if (failure == null)
                delegate.interstitialCachingCompleted(screenName, false, 0);
            else
                delegate.interstitialCachingFailed(screenName, false, failure);
        }

        public static void showNonRewardedWithDelegate(String screenName, InterstitialDelegate delegate) {
            if (!take(KIND, screenName)) {
                delegate.interstitialFailedToShow(screenName, false, NONE_CACHED);
                return;
            }
            delegate.interstitialDisplayed(screenName, false);
            delegate.interstitialCompleted(screenName, false);
            delegate.interstitialClosed(screenName, false);
        }
    }
}

/*
 * Drives TellalinCustomInterstitial against the in-memory TellalinAds and checks the listener
 * lines that each step produces. SDK events such as failed caching, clicks and failed shows are
 * simulated by calling the adapter's delegate methods directly. Each test uses its own screen
 * name, because TellalinAds keeps held ads in a static set keyed by kind and screen.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TellalinCustomInterstitialTest {
    /**
     * The slots are screen name, app id and key, in that order; values are inserted unescaped, so
     * they must not contain quotes.
     */
    private static final String PARAMETER = "{\"TELLALIN_SCREEN_NAME\":\"%s\",\"TELLALIN_APP_ID\":\"%s\",\"TELLALIN_SEC_KEY\":\"%s\"}";

    private final RecordingListener listener = new RecordingListener();
    private final TellalinCustomInterstitial adapter = new TellalinCustomInterstitial();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Requests for a screen of its own, so that no other test's held ad is shown. */
    private List<String> request(String screenName, String appId, String secKey) {
        adapter.requestInterstitialAd(activity, listener, String.format(PARAMETER, screenName, appId, secKey), null, null);
        return listener.takeCalls();
    }

    private List<String> show() {
        adapter.showInterstitial();
        return listener.takeCalls();
    }

    @Test
    public void requestCachesVideoAndReportsLoaded() {
        assertEquals(List.of("onAdLoaded"), request("request", "app", "key"));
    }

    @Test
    public void failedVideoFallsBackToInterstitial() {
        request("fallback", "app", "key");

        // The request left a video held; a reported video failure is expected to make the adapter
        // cache an interstitial instead, whose success gives onAdLoaded.
        adapter.videoAdCachingFailed("fallback", false, "no video");
        assertEquals(List.of("onAdLoaded"), listener.takeCalls());

        adapter.interstitialCachingFailed("fallback", false, "no interstitial");
        // Only when both the video and the interstitial fail does AdMob see a failure, mapped to
        // ERROR_CODE_NO_FILL.
        assertEquals(List.of("onAdFailedToLoad " + AdRequest.ERROR_CODE_NO_FILL), listener.takeCalls());
    }

    @Test
    public void showReportsOpenedClickedAndClosed() {
        request("show", "app", "key");

        // TellalinAds reports displayed, completed and closed for the held video, and the test
        // expects just opened and closed from these.
        assertEquals(List.of("onAdOpened", "onAdClosed"), show());
        adapter.videoAdClicked("show", false);
        adapter.interstitialClicked("show", false);
        assertEquals(List.of("onAdClicked", "onAdClicked"), listener.takeCalls());
    }

    @Test
    public void emptyAppIdOrKeyFailsTheRequest() {
        List<String> failed = List.of("onAdFailedToLoad " + AdRequest.ERROR_CODE_INVALID_REQUEST);
        // The same ERROR_CODE_INVALID_REQUEST is expected whether the app id or the key is the
        // empty one.
        assertEquals(failed, request("empty", "", "key"));
        assertEquals(failed, request("empty", "app", ""));
    }

    @Test
    public void showUsesTheInterstitialWhenNoVideoIsCached() {
        request("routing", "app", "key");
        show();

        // the video is used up; the next load falls back to an interstitial
        adapter.videoAdCachingFailed("routing", false, "no video");
        listener.takeCalls();
        // The first show used up the video, and the fallback left an interstitial held for this
        // screen, so this show must reach the interstitial.
        assertEquals(List.of("onAdOpened", "onAdClosed"), show());
    }

    @Test
    public void failureToShowIsReportedAsClosed() {
        request("failed show", "app", "key");
        show();

        // The first show used up the only held ad, so this show finds none; the failure is
        // expected as onAdClosed, not as a load error.
        assertEquals(List.of("onAdClosed"), show());
        adapter.videoAdFailedToShow("failed show", false, "player error");
        assertEquals(List.of("onAdClosed"), listener.takeCalls());
    }
}

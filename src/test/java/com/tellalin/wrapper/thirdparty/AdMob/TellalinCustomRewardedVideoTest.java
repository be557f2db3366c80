/*
 * Drives TellalinCustomRewardedVideo through initialize, loadAd, showVideo and direct delegate
 * calls, and checks the listener lines and isInitialized. The server parameter is passed in the
 * extras under the key parameter. A successful initialize is expected to load a video as well, so
 * onInitializationSucceeded is followed by onAdLoaded. Each test uses its own screen name, because
 * TellalinAds holds ads in a static set keyed by kind and screen.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.tellalin.TellalinAds;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TellalinCustomRewardedVideoTest {
    private final RecordingListener listener = new RecordingListener();
    private final TellalinCustomRewardedVideo adapter = new TellalinCustomRewardedVideo();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Initializes for a screen of its own, so that no other test's held ad is shown. */
    private List<String> initialize(String parameter) {
        Bundle mediationExtras = new Bundle();
        mediationExtras.putString("parameter", parameter);
        adapter.initialize(activity, null, "", listener, mediationExtras, null);
        return listener.takeCalls();
    }

    /**
     * Fills in app id, key and reward name coins. extra is spliced before the closing brace, so it
     * must start with a comma, as in ,"TELLALIN_SKIP_TIME":5.
     */
    private List<String> initialize(String screenName, String extra) {
        return initialize("{\"TELLALIN_SCREEN_NAME\":\"" + screenName
                + "\",\"TELLALIN_APP_ID\":\"app\",\"TELLALIN_SEC_KEY\":\"key\",\"TELLALIN_REWARD_NAME\":\"coins\"" + extra + "}");
    }

    @Test
    public void initializeCachesAndReportsLoaded() {
        assertEquals(List.of("onInitializationSucceeded", "onAdLoaded"), initialize("initialize", ""));
        assertTrue(adapter.isInitialized());

        // After a successful initialize, a caching failure is expected to reach AdMob as a load
        // failure with ERROR_CODE_NO_FILL.
        adapter.videoAdCachingFailed("initialize", true, "no video");
        assertEquals(List.of("onAdFailedToLoad " + AdRequest.ERROR_CODE_NO_FILL), listener.takeCalls());
    }

    @Test
    public void loadAdCachesAnotherVideo() {
        initialize("load", "");

        // The bundle has no parameter, yet onAdLoaded is expected, so this load depends on the
        // state that initialize left.
        adapter.loadAd(null, new Bundle(), null);
        assertEquals(List.of("onAdLoaded"), listener.takeCalls());
    }

    @Test
    public void showVideoReportsOpenedStartedRewardedAndClosed() {
        initialize("show", "");

        adapter.showVideo();
        // TellalinAds reports displayed, completed, gratified with value 1, then closed; these are
        // expected as opened, started, a reward typed by TELLALIN_REWARD_NAME with amount 1, and
        // closed.
        assertEquals(List.of("onAdOpened", "onVideoStarted", "onRewarded type=coins amount=1", "onAdClosed"),
                listener.takeCalls());
        adapter.videoAdClicked("show", true);
        assertEquals(List.of("onAdClicked"), listener.takeCalls());
    }

    @Test
    public void emptyAppIdOrKeyLeavesItUninitialized() {
        List<String> failed = List.of("onInitializationFailed " + AdRequest.ERROR_CODE_INVALID_REQUEST);
        // These parameters have no screen name; only the empty key or the empty app id decides the
        // failure.
        assertEquals(failed, initialize("{\"TELLALIN_APP_ID\":\"app\",\"TELLALIN_SEC_KEY\":\"\"}"));
        assertFalse(adapter.isInitialized());
        assertEquals(failed, initialize("{\"TELLALIN_APP_ID\":\"\",\"TELLALIN_SEC_KEY\":\"key\"}"));
        assertFalse(adapter.isInitialized());
    }

    @Test
    public void failureToShowIsReportedAsClosed() {
        initialize("failed show", "");
        adapter.showVideo();
        listener.takeCalls();

        adapter.showVideo();
        assertEquals(List.of("onAdClosed"), listener.takeCalls());
    }

    @Test
    public void rewardAmountIsCutToAnInt() {
        initialize("reward", "");

        // A value of 2.9 must arrive as amount 2, so the amount is truncated rather than rounded
        // to 3.
        adapter.videoAdGratified("reward", true, 2.9);
        assertEquals(List.of("onRewarded type=coins amount=2"), listener.takeCalls());
    }

    @Test
    public void skipTimeReachesThePlayerConfig() {
        initialize("skip", ",\"TELLALIN_SKIP_TIME\":5");
        assertEquals(5, TellalinAds.getAdPlayerViewConfig().getDefaultSkipTime());

        initialize("skip", "");
        // With TELLALIN_SKIP_TIME absent, the skip time must return to 10 rather than keep the 5
        // from the previous initialize.
        assertEquals(10, TellalinAds.getAdPlayerViewConfig().getDefaultSkipTime());
    }
}

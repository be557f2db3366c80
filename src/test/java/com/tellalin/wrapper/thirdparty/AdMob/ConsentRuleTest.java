/*
 * Checks how the adapters pass the app's stored ConsentStatus on to TellalinAds. Each check stores
 * a status, clears the SDK's ConsentInfo, runs one adapter call and reads back what was set.
 * NON_PERSONALIZED and PERSONALIZED must both produce a ConsentInfo with GDPR applicable, and
 * consent must be available only for PERSONALIZED. UNKNOWN must leave an earlier ConsentInfo in
 * place. Both statuses run in turn on the same adapter, so every call is expected to set consent
 * afresh rather than only the first.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.tellalin.TellalinAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every call that hands consent on maps the app's ConsentStatus onto the SDK's ConsentInfo. */
@RunWith(RobolectricTestRunner.class)
public class ConsentRuleTest {
    /**
     * The app id and key are non-empty, which TellalinAds.cache requires before it holds an ad, so
     * the calls under test get past caching.
     */
    private static final String PARAMETER = "{\"TELLALIN_SCREEN_NAME\":\"consent\",\"TELLALIN_APP_ID\":\"app\",\"TELLALIN_SEC_KEY\":\"key\"}";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Sets the app's status, runs the call, and checks what reached the SDK. */
    private void assertHandedOn(ConsentStatus status, Runnable call) {
        ConsentInformation.getInstance(activity).setConsentStatus(status);
        // Clearing first means a null afterwards can only come from the call setting nothing, not
        // from an earlier call's value.
        TellalinAds.setDataAccessConsent(null);
        call.run();
        TellalinAds.ConsentInfo consent = TellalinAds.getDataAccessConsent();
        assertNotNull(status + " reached the SDK", consent);
        assertTrue(consent.isGDPRApplicable());
        // For example, NON_PERSONALIZED must give false here and PERSONALIZED true.
        assertEquals(status == ConsentStatus.PERSONALIZED, consent.isGDPRConsentAvailable());
    }

    @Test
    public void unknownStatusLeavesTheSdkSetting() {
        TellalinAds.ConsentInfo earlier = new TellalinAds.ConsentInfo();
        TellalinAds.setDataAccessConsent(earlier);

        new TellalinCustomInterstitial().requestInterstitialAd(activity, new RecordingListener(), PARAMETER, null, null);
        // assertSame rather than field equality: replacing the object with another default
        // ConsentInfo must also fail.
        assertSame(earlier, TellalinAds.getDataAccessConsent());
    }

    @Test
    public void interstitialHandsConsentOnAtRequestAndAgainAtShow() {
        TellalinCustomInterstitial adapter = new TellalinCustomInterstitial();
        for (ConsentStatus status : new ConsentStatus[]{ConsentStatus.NON_PERSONALIZED, ConsentStatus.PERSONALIZED}) {
            assertHandedOn(status, () -> adapter.requestInterstitialAd(activity, new RecordingListener(), PARAMETER, null, null));
            assertHandedOn(status, adapter::showInterstitial);
        }
    }

    @Test
    public void rewardedHandsConsentOnAtInitializeLoadAndShow() {
        TellalinCustomRewardedVideo adapter = new TellalinCustomRewardedVideo();
        Bundle mediationExtras = new Bundle();
        mediationExtras.putString("parameter", PARAMETER);
        for (ConsentStatus status : new ConsentStatus[]{ConsentStatus.NON_PERSONALIZED, ConsentStatus.PERSONALIZED}) {
            assertHandedOn(status, () -> adapter.initialize(activity, null, "", new RecordingListener(), mediationExtras, null));
            assertHandedOn(status, () -> adapter.loadAd(null, mediationExtras, null));
            assertHandedOn(status, adapter::showVideo);
        }
    }
}

/*
 * Runs both AdMob adapters under Robolectric the way mediation would and prints the listener calls
 * after each step. Each adapter is loaded by name through reflection. The interstitial is shown
 * only if its request produced onAdLoaded. The rewarded adapter is loaded and shown only if
 * initialize left it initialized. The system properties parameter and consent drive the run, and
 * an empty consent leaves the stored status as it was.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does AdMob's part and the app's for both adapters, as mediation would with the server
 * parameter given in -Dparameter, and prints each call that reaches AdMob's listeners. Outside the
 * default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobMediationExample {
    /**
     * Class.forName resolves the adapters at run time, so a renamed adapter fails here with
     * ClassNotFoundException rather than at compile time.
     */
    private static final String PACKAGE = "com.tellalin.wrapper.thirdparty.AdMob.";
    private static final String INTERSTITIAL = "TellalinCustomInterstitial";
    private static final String REWARDED = "TellalinCustomRewardedVideo";

    @Test
    public void run() throws Exception {
        String parameter = System.getProperty("parameter", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the app's consent form would.
        String consent = System.getProperty("consent", "");
        if (!consent.isEmpty())
            ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.valueOf(consent));

        RecordingListener interstitialListener = new RecordingListener();
        CustomEventInterstitial interstitial = (CustomEventInterstitial) Class.forName(PACKAGE + INTERSTITIAL)
                .getDeclaredConstructor().newInstance();
        // The two nulls are the mediation ad request and the custom event extras, which this run
        // does not supply.
        interstitial.requestInterstitialAd(activity, interstitialListener, parameter, null, null);
        // printCalls drains the listener, so the second printCalls lists only what
        // showInterstitial caused.
        if (printCalls(INTERSTITIAL, interstitialListener).contains("onAdLoaded")) {
            interstitial.showInterstitial();
            printCalls(INTERSTITIAL, interstitialListener);
        } else {
            System.out.println(INTERSTITIAL + " no load");
        }

        RecordingListener rewardedListener = new RecordingListener();
        MediationRewardedVideoAdAdapter rewarded = (MediationRewardedVideoAdAdapter) Class.forName(PACKAGE + REWARDED)
                .getDeclaredConstructor().newInstance();
        Bundle bundle = new Bundle();
        // The rewarded adapter gets its server parameter inside this bundle under the library's
        // key, not as a string argument.
        bundle.putString(MediationRewardedVideoAdAdapter.CUSTOM_EVENT_SERVER_PARAMETER_FIELD, parameter);
        rewarded.initialize(activity, null, null, rewardedListener, bundle, null);
        System.out.println(REWARDED + " isInitialized " + rewarded.isInitialized());
        printCalls(REWARDED, rewardedListener);
        if (rewarded.isInitialized()) {
            rewarded.loadAd(null, bundle, null);
            printCalls(REWARDED, rewardedListener);
            rewarded.showVideo();
            printCalls(REWARDED, rewardedListener);
        }
    }

    /** Prints, one line each, the calls that reached the adapter's listener, and returns them. */
    private static List<String> printCalls(String adapterName, RecordingListener listener) {
        List<String> calls = listener.takeCalls();
        for (String call : calls)
            System.out.println(adapterName + " " + call);
        return calls;
    }
}

/*
 * Acts as AdMob's listener for both the interstitial and the rewarded adapter, turning each
 * callback into one text line in a shared list. The six rewarded callbacks that have interstitial
 * counterparts call the one-argument methods, so both adapters produce identical strings such as
 * onAdLoaded or onAdFailedToLoad 3. Video start, video completion, reward and initialization
 * results get lines of their own. Tests read the lines through takeCalls, which first runs pending
 * main-looper work so that callbacks posted to the main thread are included.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * AdMob's side of both adapters: records each call that reaches the listener, with the error code of
 * a failed load and the type and amount of a reward.
 */
public class RecordingListener implements CustomEventInterstitialListener, MediationRewardedVideoAdListener {
    /**
     * Both listener roles write here, and each takeCalls empties it, so a read holds only the
     * calls since the previous one.
     */
    private final List<String> calls = new ArrayList<>();

    private void record(String call) {
        calls.add(call);
    }

    /** Lets the main looper run, then returns the calls that reached the listener since last time. */
    List<String> takeCalls() {
        // Without idling, work posted to the main looper would still be queued, and its callbacks
        // would be missing from the result.
        shadowOf(Looper.getMainLooper()).idle();
        // The copy is taken before clearing, so the returned list does not change when later calls
        // are recorded.
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }

    @Override
    public void onAdLoaded() {
        record("onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        record("onAdFailedToLoad " + errorCode);
    }

    @Override
    public void onAdOpened() {
        record("onAdOpened");
    }

    @Override
    public void onAdClicked() {
        record("onAdClicked");
    }

    @Override
    public void onAdClosed() {
        record("onAdClosed");
    }

    @Override
    public void onAdLeftApplication() {
        record("onAdLeftApplication");
    }

    @Override
    public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) {
        record("onInitializationSucceeded");
    }

    @Override
    public void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int errorCode) {
        record("onInitializationFailed " + errorCode);
    }

    @Override
    public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
        onAdLoaded();
    }

    @Override
    public void onAdOpened(MediationRewardedVideoAdAdapter adapter) {
        onAdOpened();
    }

    @Override
    public void onVideoStarted(MediationRewardedVideoAdAdapter adapter) {
        record("onVideoStarted");
    }

    @Override
    public void onAdClosed(MediationRewardedVideoAdAdapter adapter) {
        onAdClosed();
    }

    @Override
    public void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward) {
        // The type and amount come straight from the RewardItem, giving lines such as onRewarded
        // type=coins amount=1.
        record("onRewarded type=" + reward.getType() + " amount=" + reward.getAmount());
    }

    @Override
    public void onAdClicked(MediationRewardedVideoAdAdapter adapter) {
        onAdClicked();
    }

    @Override
    public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode) {
        onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter) {
        onAdLeftApplication();
    }

    @Override
    public void onVideoCompleted(MediationRewardedVideoAdAdapter adapter) {
        record("onVideoCompleted");
    }

    @Override
    public void zzb(Bundle bundle) {
    }
}

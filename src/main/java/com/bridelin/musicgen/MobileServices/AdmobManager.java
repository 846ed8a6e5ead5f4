/*
 * Implements MobileService's ad and analytics hooks with the Google Mobile Ads SDK and Firebase
 * Analytics. Each ad kind needs its own call order. loadBanner stores the context, then builds,
 * sizes, attaches and loads a banner. loadInterstitialAd must create the interstitial before
 * loadInterstitial requests it or showInterstitial uses it, and loadRewardAd must create and start
 * loading the rewarded ad before isRewardedLoaded or showRewardedVideo run. Unit IDs come from the
 * base-class fields, and results go back through the two inherited listener fields.
 */
package com.bridelin.musicgen.MobileServices;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bridelin.musicgen.MobileServices.interfaces.MobServVideoListerner;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AdmobManager extends MobileService {
    /**
     * Assigned only in loadBanner, yet getAdaptiveBannerSize and initAnalytics read it, so
     * loadBanner has to run first.
     */
    public Context context;

    public FirebaseAnalytics analytics;
//  Implementing Ads
//  Banner
    public AdView bannerView;
//  interstitial
    public InterstitialAd interstitialAd;
//  reward video
    public RewardedAd rewardedAd;

    /**
     * Converts the screen width from pixels to density-independent units with truncation: 1080 px
     * at density 2.75 gives 392. The SDK then returns an anchored adaptive size for that width in
     * the current orientation.
     */
    public final AdSize getAdaptiveBannerSize(){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    @Override
    public void loadRewardAd(Context context){
        // Replaces any previous rewarded ad; the new one is not requested until
        // setRewardedVideoListerner runs.
        rewardedAd = new RewardedAd(context,
                videoId);
        setRewardedVideoListerner();
    }

    @Override
    public void initAds(Context context) {
        MobileAds.initialize(context);
    }

    @Override
    public void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public boolean isRewardedLoaded(Context context) {
        // Throws NullPointerException if loadRewardAd has not yet created rewardedAd.
        if (rewardedAd.isLoaded()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void loadBanner(Context context, View view) {
        this.context = context;
        // Test device IDs are applied globally through MobileAds before the banner request is
        // built.
        List<String> testDeviceIds =new ArrayList<String>();
        testDeviceIds.add("YOUR_TEST_DEVICE_ID_1");
        testDeviceIds.add("YOUR_TEST_DEVICE_ID_2");
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        bannerView = new AdView(this.context);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize =getAdaptiveBannerSize();
        // Size and unit ID are set before loadAd, as AdView requires.
        bannerView.setAdSize(adSize);
        bannerView.setAdUnitId(bannerId);

        ((RelativeLayout) view).addView(bannerView);
        // The view argument must be a RelativeLayout for the cast above, and the banner is
        // attached before its load starts.
        bannerView.loadAd(adRequest);
    }

    @Override
    public void loadInterstitialAd(Context context){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstId);
    }

    @Override
    public void loadInterstitial(){
        // Every non-empty callback below calls mobServIntListener without a null check, so it must
        // be set before this load completes.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener( new AdListener() {
            @Override
            public void onAdClicked() {
                mobServIntListener.onAdClicked();
                // to continue generate interstitials cycle this line is necesary
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClosed() {
                // to continue generate interstitials cycle this line is necesary
                interstitialAd.loadAd(new AdRequest.Builder().build());
                mobServIntListener.onIntAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Only the SDK error code is passed on, and no reload is requested here.
                mobServIntListener.onIntAdFailed(loadAdError.getCode());
            }

            @Override
            public void onAdLeftApplication() {}
            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLoaded() {
                mobServIntListener.onIntAdLoaded();
            }
        });
    }

    @Override
    public boolean showInterstitial() {
        // Returns true only when an ad was ready and show was called; false means nothing was
        // displayed.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showRewardedVideo(Context context) {
        // When no rewarded ad is loaded, the call does nothing and no listener is told.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                }
                @Override
                public void onRewardedAdClosed() {
                }
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    mobServVideoListener.onVideoAdRewarded();
                }
                // Show failures report the fixed value -10, while load failures pass the SDK's own
                // error code.
                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display.
                    mobServVideoListener.onVideoAdFailed(-10);
                }
            };
            // context must be an Activity for this cast to succeed.
            rewardedAd.show((Activity) context, adCallback);
        }
    }

    @Override
    public void pause(Context context) {
    }

    @Override
    public void resume(Context context) {
    }

    /**
     * Only the banner is released here; pause and resume do nothing.
     */
    @Override
    public void destroy(Context context) {
        if (bannerView != null) bannerView.destroy();
    }

    @Override
    public void postCreateInstantSong(int numInstSongs) {
        // EVENT serves as both the event name and the parameter key, so numInstSongs 3 logs that
        // event with value 3L. analytics must already be set by initAnalytics.
        Bundle eventParameters = new Bundle();
        eventParameters.putLong(EVENT, numInstSongs);
        analytics.logEvent(EVENT, eventParameters);
    }

    /**
     * Attaches load callbacks and starts the rewarded request. Each callback reads the listener
     * field once into a local and skips notification when none is set.
     */
    public void setRewardedVideoListerner(){
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                MobServVideoListerner listener = mobServVideoListener;
                if (listener != null)
                    listener.onVideoAdLoaded();
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
                MobServVideoListerner listener = mobServVideoListener;
                if (listener != null)
                    listener.onVideoAdFailed(adError.getCode());
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }
}

/*
 * Abstract base for an ad and analytics provider. It holds the banner, interstitial and
 * rewarded-video unit IDs and the two result listeners that subclasses read, and declares the
 * lifecycle each provider implements. Static helpers, usable without an instance, check the device
 * manufacturer and service availability.
 */
package com.bridelin.musicgen.MobileServices;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.bridelin.musicgen.MobileServices.interfaces.MobServIntersListerner;
import com.bridelin.musicgen.MobileServices.interfaces.MobServVideoListerner;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public abstract class MobileService {
    private static final String HUAWEI_DEVICE = "huawei";

    public static boolean isDeviceHuaweiManufacturer(){
        // Case-insensitive substring match of Build.MANUFACTURER against the lowercase constant.
        if(Build.MANUFACTURER.toLowerCase().contains(HUAWEI_DEVICE)){
            return true;
        }
        return false;
    }

    public static boolean isHuaweiMobileServicesAvailable(Context context)  {
        // Reports false for every context.
        return false;

    }

    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Any status other than SUCCESS returns false. When the user can resolve the error, a
        // dialog is shown first with request code 2404, which the activity receives in its result
        // callback.
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    public void SetMobServIntersListener(MobServIntersListerner mobServIntListener) {
        this.mobServIntListener = mobServIntListener;
    }

    public void SetMobServVideoListener(MobServVideoListerner mobServVideoListener) {
        this.mobServVideoListener = mobServVideoListener;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getInterstId() {
        return interstId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setInterstId(String interstId) {
        this.interstId = interstId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Ad unit IDs that subclasses read when creating ads; set them before any load call.
     */
    public String bannerId;
    public String interstId;
    public String videoId;

    //  Constant for reporting events
    public static String EVENT = "CREATEINSTANTSONGEVT";
    public abstract void initAds(Context context);
    public abstract void initAnalytics();
    public abstract void loadRewardAd(Context context);
    public abstract void loadBanner(Context context, View view);
    public abstract void loadInterstitialAd(Context context);
    public abstract void loadInterstitial();
    public abstract boolean showInterstitial();
    public abstract boolean isRewardedLoaded(Context context);
    public abstract void showRewardedVideo(Context context);
    public abstract void pause(Context context);
    public abstract void resume(Context context);
    public abstract void destroy(Context context);
    public abstract void postCreateInstantSong(int value);

    //  Listeners
    public MobServIntersListerner mobServIntListener;
    /**
     * Both listeners start null and are set through SetMobServIntersListener and
     * SetMobServVideoListener; subclasses invoke them when ad results arrive.
     */
    public MobServVideoListerner mobServVideoListener;
}

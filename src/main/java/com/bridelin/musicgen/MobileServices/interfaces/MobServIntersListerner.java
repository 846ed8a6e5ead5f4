package com.bridelin.musicgen.MobileServices.interfaces;

/**
 * Callbacks for one interstitial ad's lifecycle; an implementer receives load, failure,
 * impression, click and close events.
 */
public interface MobServIntersListerner {
    void onIntAdLoaded (); //This method call when int ad is loaded
    void onIntAdFailed (int errorCode); //This method call when int ad fails to load
    void onAdImpression (); //This method calls on ad impression, when ad impression is registerd
    void onAdClicked (); //This method calls when user clicks on ad
    void onIntAdClosed (); //This method calls when ad is closed
}

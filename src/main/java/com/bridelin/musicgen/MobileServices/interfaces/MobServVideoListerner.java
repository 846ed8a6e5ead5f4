package com.bridelin.musicgen.MobileServices.interfaces;

/**
 * Callbacks for one rewarded video ad; onVideoAdRewarded is the only signal that the reward should
 * be granted.
 */
public interface MobServVideoListerner {

    void onVideoAdLoaded (); //This method calls when rewarded video ad is loaded
    void onVideoAdFailed (int errorCode); //This method calls when rewarded video ad fails to load
    void onVideoAdStarted (); //This method calls when rewarded video ad starts;
    void onVideoAdClosed (); //This method calls when rewarded video ad closed
    void onVideoAdRewarded (); //This method calls when rewarded video ad is completed
}

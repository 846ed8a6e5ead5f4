package com.bridelin.musicgen.Interfaces;

/**
 * Callback for when the user chooses to watch a video
 */
public interface NoVipEditListener {
    /**
     * Called from the watch button, before the dialog is dismissed.
     */
    void onWatchVideo();
}

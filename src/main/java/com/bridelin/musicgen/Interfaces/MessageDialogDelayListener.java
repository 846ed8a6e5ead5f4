/*
 * Callbacks for when a dialog's timer finishes or is cancelled.
 */
package com.bridelin.musicgen.Interfaces;

public interface MessageDialogDelayListener {
    void onTimerFinished();
    void onCancel();

}

/*
 * Single callback, onGotitPressed, for a message dialog's button press.
 */
package com.bridelin.musicgen.Interfaces;

public interface MessageDialogIn {
    void onGotitPressed();
}

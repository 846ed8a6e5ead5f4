/*
 * Per-row button callbacks for a melody list, keyed by position; only the record handler returns a
 * boolean to its caller.
 */
package com.bridelin.musicgen.Interfaces;

public interface UpdateMelContentListInt {
    void onPlayButtonPressed(int pos);
    boolean onRecordButtonPressed(int pos);
    void onEditButtonPressed(int pos);
    void onDownMp3ButtonPressed(int pos);
    void onDownMidButtonPressed(int pos);
    void onDownWavButtonPressed(int pos);
    void onDeleteButtonPressed(int pos);
}

/*
 * Save dialog outcome: a confirmed melody name or a cancellation.
 */
package com.bridelin.musicgen.Interfaces;

public interface SaveDialogListener {
    void onSavePressed(String melodyname);
    void onCancelPressed();
}

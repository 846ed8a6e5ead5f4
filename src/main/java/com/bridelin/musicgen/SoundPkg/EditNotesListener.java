package com.bridelin.musicgen.SoundPkg;

/**
 * Receives progress while notes are written and the row currently sounding.
 */
public interface EditNotesListener {
    //callbacks for writing progress and the note being played
    void onBytesWritten(float s);
    void onNoteBeingPlayed(int noteRow);
}

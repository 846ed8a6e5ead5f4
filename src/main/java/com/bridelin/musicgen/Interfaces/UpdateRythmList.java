package com.bridelin.musicgen.Interfaces;

/**
 * Per-row download progress callbacks for the rhythm list, keyed by adapter position.
 */
public interface UpdateRythmList {
    void reloadRhythms(int position);
    void endofDownloadProcess(int position);
    void progressBarUpdate(int position, int progress);
    void onRhythmDownloadFailure(int position);
}

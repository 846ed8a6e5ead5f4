package com.bridelin.musicgen.Interfaces;

/**
 * Per-row download progress callbacks for the instrument list, keyed by adapter position.
 */
public interface UpdateInstrumentList {
    void reloadInstruments(int position);
    void endofDownloadProcess(int position);
    void progressBarUpdate(int position, int progress);
    void onInstrumentDownloadFailure(int position);
}

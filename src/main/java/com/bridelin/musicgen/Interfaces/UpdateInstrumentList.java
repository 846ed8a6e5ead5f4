/*
 * Instrument list callbacks: reload with a result code, plus per-row download progress, completion
 * and failure.
 */
package com.bridelin.musicgen.Interfaces;

public interface UpdateInstrumentList {
    void reloadInstruments(int result);
    void endofDownloadProcess(int position);
    void progressBarUpdate(int progress, int position);
    void onInstrumentDownloadFailure(int position);
}

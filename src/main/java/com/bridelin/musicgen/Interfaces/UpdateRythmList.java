/*
 * Rhythm list callbacks: reload with a result code, plus per-row progress, completion and failure.
 */
package com.bridelin.musicgen.Interfaces;

public interface UpdateRythmList {
    void reloadRhythms(int result);
    void endofDownloadProcess(int position);
    void progressBarUpdate(int progress, int position);
    void onRhythmDownloadFailure(int position);
}

/*
 * Callback that receives download progress from SaveFile.saveZip.
 */
package com.bridelin.musicgen.DB;

public interface SaveFileListener {
    void updateProgress(long complete);
}

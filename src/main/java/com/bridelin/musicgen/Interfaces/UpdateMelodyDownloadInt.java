package com.bridelin.musicgen.Interfaces;

import android.net.Uri;

/**
 * Melody download callbacks; on success the file location and melody name are passed back with the
 * row position.
 */
public interface UpdateMelodyDownloadInt {
    void onEndofDownload(int position, Uri filepath, String melodyName);
    void onProgressUpdate(int position, int progress);
    void onDownloadFailure(int position);
}

package com.bridelin.musicgen.Interfaces;

import android.net.Uri;

/**
 * Melody download callbacks; on success the file location and extension are passed back with the
 * row position.
 */
public interface UpdateMelodyDownloadInt {
    void onEndofDownload(int position, Uri filepath, String extension);
    void onProgressUpdate(int progress, int position);
    void onDownloadFailure(int position);
}

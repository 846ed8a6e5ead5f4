/*
 * Row actions for a recording list, each passing the clicked view and its position.
 */
package com.bridelin.musicgen.Interfaces;

import android.view.View;

public interface RecordingButtonClicked {
    void onPlayPressed(View view, int position);
    void onDeletePressed(View view, int position);
    void onDownloadPressed(View view, int position);
}

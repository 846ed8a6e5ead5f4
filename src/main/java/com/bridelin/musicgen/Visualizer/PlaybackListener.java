package com.bridelin.musicgen.Visualizer;

/**
 * Receives the audio being played, for a view that follows it, and the end of the playback.
 */
public interface PlaybackListener {
    void onBufferDataReady(short[] recentBuffer, int noteIndex);
    void onCompletion();
}

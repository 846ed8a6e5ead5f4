package com.bridelin.musicgen.SoundPkg;

/**
 * Receives the state of a PlaySoundThread: ready, started, finished, cancelled and each repetition.
 */
public interface PlaySoundListener {
    void onAudioReadyToPlay();
    void onPlayStart();
    void onPlayFinish();
    void onPlayCancelled();
    void onRepetitionFinish(int repetition);
}

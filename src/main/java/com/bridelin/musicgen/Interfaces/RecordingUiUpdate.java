/*
 * Callback that hands back the loaded recordings once loading finishes.
 */
package com.bridelin.musicgen.Interfaces;

import com.bridelin.musicgen.EditedMelody.MelodyRecording;

import java.util.List;

public interface RecordingUiUpdate {
    void onRecordingLoadFinished(List<MelodyRecording> recordings);
}

/*
 * UI refresh hooks for rhythms: replace the list or update one rhythm.
 */
package com.bridelin.musicgen.Interfaces;

import com.bridelin.musicgen.SoundPkg.Rythm;

import java.util.List;

public interface UpdateUiInterfaceR {
    void updateAdapter(List<Rythm> mActiveRythmList);

    void updateRythUInterface(Rythm mRyths);
}

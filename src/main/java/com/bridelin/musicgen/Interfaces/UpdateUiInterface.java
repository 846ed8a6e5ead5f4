/*
 * UI refresh hooks that replace the adapter's instrument list or update one main instrument.
 */
package com.bridelin.musicgen.Interfaces;

import com.bridelin.musicgen.SoundPkg.Instrument;

import java.util.List;

public interface UpdateUiInterface {
    void updateAdapter(List<Instrument> mActiveInstrList);
    void updateInstrUInterface(Instrument maininstr);
}

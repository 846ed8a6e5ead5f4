/*
 * UI refresh hook that hands a new melody list to an adapter.
 */
package com.bridelin.musicgen.Interfaces;

import com.bridelin.musicgen.MusicGenPkg.Melody;

import java.util.List;

public interface UpdateUiInterfaceMel {
    void updateAdapter(List<Melody> mmels);
}

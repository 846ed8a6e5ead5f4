// Stand-in for the mididroid MIDI library's MidiFile, written for this project.
package com.pdrogfer.mididroid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A format 1 Standard MIDI File of the given tracks, resolution in ticks per quarter note.
 */
public class MidiFile {
    private final int resolution;
    private final ArrayList<MidiTrack> tracks;

    public MidiFile(int resolution, ArrayList<MidiTrack> tracks) {
        this.resolution = resolution;
        this.tracks = tracks;
    }

    public void writeToFile(File file) throws IOException {
        writeToFile(new FileOutputStream(file));
    }

    /** Writes the whole file and closes the stream. */
    public void writeToFile(OutputStream out) throws IOException {
        try {
            out.write(new byte[]{'M', 'T', 'h', 'd'});
            writeInt(out, 6, 4);
            // Always format 1 here; mididroid writes format 0 for a single track.
            writeInt(out, 1, 2);
            writeInt(out, tracks.size(), 2);
            writeInt(out, resolution, 2);
            for (MidiTrack track : tracks) {
                track.writeTo(out);
            }
        } finally {
            out.close();
        }
    }

    static void writeInt(OutputStream out, int value, int bytes) throws IOException {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write(value >> (i * 8));
        }
    }
}

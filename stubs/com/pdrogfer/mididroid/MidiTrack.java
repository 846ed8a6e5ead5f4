// Stand-in for the mididroid MIDI library's MidiTrack, written for this project.
package com.pdrogfer.mididroid;

import com.pdrogfer.mididroid.event.ChannelEvent;
import com.pdrogfer.mididroid.event.MidiEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MidiTrack {
    private final ArrayList<MidiEvent> events = new ArrayList<MidiEvent>();

    public void insertEvent(MidiEvent event) {
        events.add(event);
    }

    public void insertNote(int channel, int pitch, int velocity, long tick, long duration) {
        insertEvent(new ChannelEvent(tick, 0x9, channel, pitch, velocity));
        insertEvent(new ChannelEvent(tick + duration, 0x8, channel, pitch, 0));
    }

    /** Writes the MTrk chunk; events at the same tick keep their insertion order. */
    void writeTo(OutputStream out) throws IOException {
        ArrayList<MidiEvent> sorted = new ArrayList<MidiEvent>(events);
        Collections.sort(sorted, new Comparator<MidiEvent>() {
            @Override
            public int compare(MidiEvent a, MidiEvent b) {
                return Long.compare(a.getTick(), b.getTick());
            }
        });
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        long lastTick = 0;
        for (MidiEvent event : sorted) {
            writeVarLength(data, event.getTick() - lastTick);
            data.write(event.getEventData());
            lastTick = event.getTick();
        }
        data.write(new byte[]{0, (byte) 0xFF, 0x2F, 0}); // end of track
        out.write(new byte[]{'M', 'T', 'r', 'k'});
        MidiFile.writeInt(out, data.size(), 4);
        data.writeTo(out);
    }

    private static void writeVarLength(OutputStream out, long value) throws IOException {
        int shift = 0;
        while (shift < 28 && (value >> (shift + 7)) > 0) {
            shift += 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write((int) ((value >> shift) & 0x7F) | 0x80);
        }
        out.write((int) (value & 0x7F));
    }
}

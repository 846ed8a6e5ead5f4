// Stand-in for the mididroid MIDI library's Tempo meta event, written for this project.
package com.pdrogfer.mididroid.event.meta;

import com.pdrogfer.mididroid.event.MidiEvent;

public class Tempo extends MidiEvent {
    private int mpqn = 500000; // microseconds per quarter note, 120 bpm

    public Tempo() {
        super(0);
    }

    public void setBpm(float bpm) {
        mpqn = Math.round(60000000 / bpm);
    }

    @Override
    public byte[] getEventData() {
        return new byte[]{(byte) 0xFF, 0x51, 3, (byte) (mpqn >> 16), (byte) (mpqn >> 8), (byte) mpqn};
    }
}

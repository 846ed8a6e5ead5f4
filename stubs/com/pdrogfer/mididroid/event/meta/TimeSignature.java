// Stand-in for the mididroid MIDI library's TimeSignature meta event, written for this project.
package com.pdrogfer.mididroid.event.meta;

import com.pdrogfer.mididroid.event.MidiEvent;

public class TimeSignature extends MidiEvent {
    /** MIDI clocks per metronome click. */
    public static final int DEFAULT_METER = 24;
    /** Notated 32nd notes per quarter note. */
    public static final int DEFAULT_DIVISION = 8;

    private int numerator = 4;
    private int denominator = 4;
    private int meter = DEFAULT_METER;
    private int division = DEFAULT_DIVISION;

    public TimeSignature() {
        super(0);
    }

    public void setTimeSignature(int num, int den, int meter, int div) {
        numerator = num;
        denominator = den;
        this.meter = meter;
        division = div;
    }

    @Override
    public byte[] getEventData() {
        // The denominator is stored as a power of two.
        int log2 = Integer.numberOfTrailingZeros(denominator);
        return new byte[]{(byte) 0xFF, 0x58, 4, (byte) numerator, (byte) log2, (byte) meter, (byte) division};
    }
}

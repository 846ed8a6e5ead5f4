// Stand-in for the mididroid MIDI library's MidiEvent, written for this project.
package com.pdrogfer.mididroid.event;

/**
 * An event at an absolute tick; subclasses give the bytes that follow its delta time.
 */
public abstract class MidiEvent {
    protected final long tick;

    protected MidiEvent(long tick) {
        this.tick = tick;
    }

    public long getTick() {
        return tick;
    }

    public abstract byte[] getEventData();
}

// Stand-in for the mididroid MIDI library's ProgramChange, written for this project.
package com.pdrogfer.mididroid.event;

public class ProgramChange extends ChannelEvent {

    public ProgramChange(long tick, int channel, int program) {
        super(tick, 0xC, channel, program);
    }

    /** General MIDI programs, numbered from zero as on the wire. */
    public enum MidiProgram {
        /**
         * Only a few of the 128 General MIDI programs are listed here.
         */
        ACOUSTIC_GRAND_PIANO(0),
        BRIGHT_ACOUSTIC_PIANO(1),
        MARIMBA(12),
        CHURCH_ORGAN(19),
        ACOUSTIC_GUITAR_NYLON(24),
        ALTO_SAX(65),
        STEEL_DRUMS(114);

        private final int number;

        MidiProgram(int number) {
            this.number = number;
        }

        public int programNumber() {
            return number;
        }
    }
}

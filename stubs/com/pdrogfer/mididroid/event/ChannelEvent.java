// Stand-in for the mididroid MIDI library's channel events, written for this project.
package com.pdrogfer.mididroid.event;

/**
 * A channel message: status nibble type (0x8 note off, 0x9 note on, 0xC program change...),
 * channel 0-15 and its data bytes.
 */
public class ChannelEvent extends MidiEvent {
    private final byte[] data;

    public ChannelEvent(long tick, int type, int channel, int... params) {
        super(tick);
        data = new byte[params.length + 1];
        data[0] = (byte) ((type << 4) | (channel & 0x0F));
        for (int i = 0; i < params.length; i++) {
            data[i + 1] = (byte) (params[i] & 0x7F);
        }
    }

    @Override
    public byte[] getEventData() {
        return data;
    }
}

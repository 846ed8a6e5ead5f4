// Stand-in for the AndroidLame MP3 encoder library, written for this project; the encoding is
// done by jump3r, a Java port of LAME.
package com.naman14.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * Encodes interleaved 16-bit stereo PCM to MP3 frames.
 */
public class AndroidLame {
    private final LameEncoder encoder;
    private byte[] pcmBytes = new byte[0];

    AndroidLame(LameBuilder builder) {
        encoder = new LameEncoder(new AudioFormat(builder.inSampleRate, 16, 2, true, false),
                builder.outBitrate, LameEncoder.CHANNEL_MODE_STEREO, LameEncoder.QUALITY_MIDDLE, false);
        encoder.setTargetFormat(new AudioFormat(builder.outSampleRate, 16, 2, true, false));
    }

    /** Takes samplesPerChannel frames of left/right pairs; returns the MP3 bytes put in mp3buf. */
    public int encodeBufferInterLeaved(short[] pcm, int samplesPerChannel, byte[] mp3buf) {
        int length = samplesPerChannel * 4;
        if (pcmBytes.length < length) {
            pcmBytes = new byte[length];
        }
        for (int i = 0; i < samplesPerChannel * 2; i++) {
            pcmBytes[2 * i] = (byte) pcm[i];
            pcmBytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return encoder.encodeBuffer(pcmBytes, 0, length, mp3buf);
    }

    /** Writes the remaining frames into mp3buf and returns their length. */
    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }
}

package com.bridelin.musicgen.SoundPkg;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes an MP3 file on its own thread into 16-bit little-endian stereo PCM at 48000 Hz, the
 * format Util.convertPcmFileToWav labels it with. Mono is copied to both channels and other
 * rates are resampled linearly.
 */
public class PCMAACEncoderDecoder extends Thread {
    public static final String TAG = "PCMAACEncoderDecoder";
    public static final int OUT_SAMPLE_RATE = 48000;

    private OutputStream out;
    private String mp3Path;
    private volatile boolean finished = false;
    private volatile boolean stopped = false;

    /** Records the job; start() runs it. The length and last argument are not needed here. */
    public void decode(OutputStream out, String mp3Path, long length, int unused) {
        this.out = out;
        this.mp3Path = mp3Path;
    }

    @Override
    public void run() {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(mp3Path));
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            // Position of the next output frame in input frames, counted from the start of the
            // current buffer; -1 is the last frame of the previous buffer, kept in prev.
            double pos = 0;
            short[] prev = new short[2];
            Header header;
            while (!stopped && (header = bitstream.readFrame()) != null) {
                SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                short[] samples = buffer.getBuffer();
                int channels = buffer.getChannelCount();
                int frames = buffer.getBufferLength() / channels;
                // Input frames per output frame, e.g. 44100 / 48000 = 0.91875. At 48000 Hz it is 1
                // and samples pass through unchanged.
                double step = (double) buffer.getSampleFrequency() / OUT_SAMPLE_RATE;
                // Room for every output frame this buffer can yield, 4 bytes each (two 16-bit
                // channels). At 44100 Hz with 1152 frames and pos 0: 1152 / 0.91875 = 1253.9, so
                // 1254 frames and 5016 bytes.
                byte[] bytes = new byte[4 * ((int) ((frames - pos) / step) + 1)];
                int n = 0;
                // Stops before the last frame because b reads frame i + 1. The rest is produced
                // after the next buffer arrives.
                for (; pos < frames - 1; pos += step) {
                    int i = (int) Math.floor(pos);
                    double f = pos - i;
                    for (int ch = 0; ch < 2; ch++) {
                        // Mono input has only channel 0, which feeds both output channels.
                        int c = ch < channels ? ch : 0;
                        // i is -1 only right after a buffer change. It then interpolates from the
                        // previous buffer's last frame.
                        int a = i < 0 ? prev[ch] : samples[i * channels + c];
                        int b = samples[(i + 1) * channels + c];
                        // Linear interpolation between two shorts, so v stays within the 16-bit
                        // range.
                        int v = (int) Math.round(a + f * (b - a));
                        // Low byte first, for little-endian PCM.
                        bytes[n++] = (byte) v;
                        bytes[n++] = (byte) (v >> 8);
                    }
                }
                out.write(bytes, 0, n);
                for (int ch = 0; ch < 2; ch++) {
                    prev[ch] = samples[(frames - 1) * channels + (ch < channels ? ch : 0)];
                }
                // Rebases pos onto the next buffer. pos ended at least frames - 1, so it becomes
                // at least -1.
                pos -= frames;
                bitstream.closeFrame();
            }
            bitstream.close();
        } catch (Exception e) {
            Log.e(TAG, "Error decoding " + mp3Path + ": " + e.getMessage());
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                Log.e(TAG, "Error closing " + mp3Path);
            }
            // Set on error and after a stop too, so it signals only that run() has ended.
            finished = true;
        }
    }

    public boolean isFinishedCoding() {
        return finished;
    }

    /** Stops a decoding still running; the output stream is left to the caller. */
    public void stopCodec() {
        stopped = true;
    }
}

/*
 * Static helpers for copying files, reading and writing WAV and PCM bytes, decoding MP3, building
 * Paint objects, converting dp to pixels and handling file names. The WAV readers skip 40 bytes,
 * read a little-endian data size, and then read the samples that follow. buildWAVHeadersForPCM
 * produces a matching 44-byte header for 16-bit PCM, and convertPcmFileToWav writes that header in
 * front of a raw file. decodeMp3FileIntoPCM drives PCMAACEncoderDecoder and polls it with
 * delayMiliseconds until it reports completion or four minutes pass.
 */
package com.bridelin.musicgen;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.util.Log;

import com.bridelin.musicgen.SoundPkg.PCMAACEncoderDecoder;
import com.google.android.gms.common.util.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class Util {
    public static final String TAG = "Util";

    /**
     * Streams the whole file in 1 KB chunks; the nested finally blocks close both streams even if
     * opening the output or writing fails.
     */
    public static void copy(final File src, File dst) throws IOException {
        final InputStream in = new FileInputStream(src);
        try {
            final OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                final byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies at most maxlenght bytes, starting from the beginning of src.
     */
    public static void copy(final File src, File dst, int maxlenght) throws IOException {
        copy(src, dst, 0, maxlenght);
    }

    /**
     * After skipping startPositon bytes, each write is clipped to the bytes still allowed; e.g.
     * maxlenght 2500 writes 1024, 1024 and then 452 bytes and stops. A maxlenght of 0 leaves dst
     * empty.
     */
    public static void copy(final File src, File dst, int startPositon, int maxlenght) throws IOException {
        final InputStream in = new FileInputStream(src);
        try {
            final OutputStream out = new FileOutputStream(dst);
            try {
                if (startPositon > 0)
                    in.skip(startPositon);
                int bytesCopied = 0;
                // Transfer bytes from in to out
                final byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    int minimumvalue = Math.min(len, (maxlenght - bytesCopied));
                    out.write(buf, 0, minimumvalue);
                    bytesCopied += minimumvalue;
                    if (bytesCopied >= maxlenght)
                        break;
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Reads the 4 bytes at offset 40 as a little-endian data length and returns that many
     * following bytes, or fewer if the stream ends first. If the size field cannot be read at all,
     * the rest of the stream is returned; a negative size throws IOException.
     */
    public static byte[] getBytesFromWavFile(InputStream is) throws IOException {
        int len;
        ByteArrayOutputStream byteBuffWriter = new ByteArrayOutputStream();
        byte[] buf = new byte[65535];
        byte[] bSubChunkSize = {0, 0, 0, 0};

        //Skip header until subchunksize
        is.skip(40);

        //This is equivalent to the AudioSize byte in the Standard WAV file
        long byteCount = is.read(bSubChunkSize);
        if (byteCount == -1) {
            // No size field could be read, just write the rest of the stream
            while ((len = is.read(buf)) != -1) {
                byteBuffWriter.write(buf, 0, len);
            }
        } else {
            int subchunksize = java.nio.ByteBuffer.wrap(bSubChunkSize).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (subchunksize < 0) {
                throw new IOException("Invalid WAV data size: " + subchunksize);
            }

            int remaining = subchunksize;
            // Each read asks for no more than the bytes still owed, so nothing past the data chunk
            // is copied; e.g. a size of 100000 reads 65535 bytes and then 34465.
            while (remaining > 0 && (len = is.read(buf, 0, Math.min(buf.length, remaining))) != -1) {
                byteBuffWriter.write(buf, 0, len);
                remaining -= len;
            }
        }

        byte[] byteArray = byteBuffWriter.toByteArray();
        byteBuffWriter.close();
        return byteArray;
    }

    /**
     * @param is       InputStream of wav file
     * @param maxBytes maxBytes to return
     * @return return the bytes of the wav file with a maximum length
     * @throws IOException IOException
     */
    public static byte[] getBytesFromWavFile(InputStream is, int maxBytes) throws IOException {
        int len;
        ByteArrayOutputStream byteBuffWriter = new ByteArrayOutputStream();
        byte[] buf = new byte[65535];
        byte[] bSubChunkSize = {0, 0, 0, 0};

        //Skip header until subchunksize
        is.skip(40);

        //This is equivalent to the AudioSize byte in the Standard WAV file
        long byteCount = is.read(bSubChunkSize);
        if (byteCount == -1) {
            // No size field could be read, just write the rest of the stream
            while ((len = is.read(buf)) != -1) {
                byteBuffWriter.write(buf, 0, len);
            }
        } else {
            int subchunksize = java.nio.ByteBuffer.wrap(bSubChunkSize).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (subchunksize < 0) {
                throw new IOException("Invalid WAV data size: " + subchunksize);
            }
            // Remember the start of the samples so they can be read again
            is.mark(subchunksize + 1);

            // Test maxBytes and subchunksize to see what should be written in the file
            if (subchunksize > maxBytes) {
                // Needs to reduce the file
                byte[] samples = new byte[maxBytes];
                // Data longer than maxBytes is cut to a single read of up to maxBytes; e.g. a size
                // of 10000 with maxBytes 4000 gives the first 4000 bytes, or fewer if that one
                // read returns less.
                byteCount = is.read(samples);
                if (byteCount != -1) {
                    byteBuffWriter.write(samples, 0, (int) byteCount);
                }
            } else if (subchunksize > 0) {
                // The file needs to be feed
                int timesToRepeat = maxBytes / subchunksize;
                // Data shorter than maxBytes is looped to fill it; e.g. a size of 3000 with
                // maxBytes 10000 gives 3 full copies plus 1000 bytes read again from the start,
                // for 10000 in all. reset rewinds to the mark set just after the size field, which
                // needs a stream that supports mark and reset.
                int remainingBytes = maxBytes % subchunksize;
                byte[] samples = new byte[subchunksize];
                byteCount = is.read(samples);
                if (byteCount != -1) {
                    for (int i = 0; i < timesToRepeat; i++)
                        byteBuffWriter.write(samples, 0, (int) byteCount);
                    is.reset();
                    samples = new byte[remainingBytes];
                    byteCount = is.read(samples);
                    if (byteCount != -1) {
                        byteBuffWriter.write(samples, 0, (int) byteCount);
                    }
                }
            }
        }
        // A data size of 0 leaves the buffer empty, so an empty array is returned.
        byte[] byteArray = byteBuffWriter.toByteArray();
        byteBuffWriter.close();
        return byteArray;
    }

    /**
     * Builds a 44-byte RIFF/WAVE header for 16-bit integer PCM. The chunk size is lenght + 36
     * because it counts everything after the first 8 bytes, and every multi-byte field is
     * little-endian.
     */
    public static byte[] buildWAVHeadersForPCM(int lenght, int numchannels, int frequency) {

        byte[] chunkid = "RIFF".getBytes();
        byte[] chunksize = java.nio.ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(lenght + 36).array();
        byte[] format = "WAVE".getBytes();
        byte[] subchunk1id = "fmt ".getBytes();
        byte[] subchunk1size = java.nio.ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(16).array();
        byte[] audioformat = new byte[]{1, 0};
        // The channel count is written as one low byte followed by a zero byte, so it must fit in
        // 0 to 255.
        byte[] numberchannels = new byte[]{(byte) numchannels, 0};
        byte[] samplerate = java.nio.ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(frequency).array();
        // e.g. 48000 Hz stereo gives 48000 * 2 * 16 / 8 = 192000 bytes per second and a block
        // align of 2 * 16 / 8 = 4.
        int byteRate = (frequency * numchannels * 16) / 8;
        byte[] byterate = java.nio.ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(byteRate).array();
        int blockAlign = (numchannels * 16) / 8;
        byte[] blockalign = java.nio.ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) blockAlign).array();
        byte[] bitsPerSample = java.nio.ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 16).array();
        byte[] subchunk2id = "data".getBytes();
        byte[] subchunk2size = java.nio.ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(lenght).array();

        return ArrayUtils.concatByteArrays(
                chunkid
                , chunksize
                , format
                , subchunk1id
                , subchunk1size
                , audioformat
                , numberchannels
                , samplerate
                , byterate
                , blockalign
                , bitsPerSample
                , subchunk2id
                , subchunk2size
        );
    }

    /**
     * The header always says stereo at 48 kHz, so the raw input must already be in that layout. An
     * empty input produces an empty output file with no header.
     */
    public static void convertPcmFileToWav(File inputpcmfilename, File outputfilename, boolean deleteInput) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(inputpcmfilename);
            out = new FileOutputStream(outputfilename);
            long inputfilelength = inputpcmfilename.length();

            if (inputfilelength > 0) {
                out.write(buildWAVHeadersForPCM((int) inputfilelength, 2, 48000));

                byte[] buf = new byte[65535];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            in.close();
            out.close();
            // The input is deleted only after both streams have closed without error.
            if (deleteInput)
                inputpcmfilename.delete();
        } catch (Exception ex) {
            Log.e(TAG, "Error converting file to wav. " + ex.getMessage());
            ex.printStackTrace();
            // Any failure is rethrown as an IOException that keeps the cause, after the message is
            // logged.
            throw new IOException("Error converting file to wav", ex);
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    /**
     * The decoder writes into out on its own while this thread waits in 1 ms steps for
     * isFinishedCoding. If more than 240000 ms (four minutes) pass, it throws, and the catch below
     * rethrows that as an IOException.
     */
    public static void decodeMp3FileIntoPCM(File inputmp3filename, File outputfilename, boolean deleteInput) throws IOException {
        OutputStream out = null;
        PCMAACEncoderDecoder converter = null;
        try {
            out = new FileOutputStream(outputfilename);
            long inputfilelength = inputmp3filename.length();
            converter = new PCMAACEncoderDecoder();
            converter.decode(out, inputmp3filename.getAbsolutePath(), inputfilelength, 100);
            converter.start();
            long initialTime = System.currentTimeMillis();
            while (!converter.isFinishedCoding()) {
                Util.delayMiliseconds(1);
                if (System.currentTimeMillis() - initialTime > 240000) //4 minutes timeout
                {
                    throw new Exception("Error wainting decoder to finish - timeout");
                }
            }
            converter.stopCodec();
            out.close();
            if (deleteInput)
                inputmp3filename.delete();
        } catch (Exception ex) {
            Log.e(TAG, "Error decoding mp3. " + ex.getMessage());
            ex.printStackTrace();
            throw new IOException("Error decoding mp3", ex);
        } finally {
            if (converter != null) converter.stopCodec();
            if (out != null) out.close();
        }
    }


    /**
     * Spins on the wall clock without sleeping, so the calling thread stays busy for the whole
     * delay.
     */
    public static void delayMiliseconds(long miliseconds) {
        long initialTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - initialTime < miliseconds) {
        }
    }

    public static Paint getPaintStandarObject(Context ctx, int color, float strokewidth, float textsize) {
        return getPaintStandarObject(ctx, color, strokewidth, textsize,
                Paint.Style.FILL);
    }

    /**
     * Stroke width and text size are given in dp and converted to pixels here.
     */
    public static Paint getPaintStandarObject(Context ctx, int color, float strokewidth, float textsize, Paint.Style style) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(DpstoPixels(ctx, strokewidth));
        paint.setAntiAlias(true);
        paint.setStyle(style);
        paint.setTextSize(DpstoPixels(ctx, textsize));
        return paint;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; e.g. 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28 px.
     */
    public static int DpstoPixels(Context ctx, int dps) {

        return (int) (dps * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Adds the same 0.5 but does not truncate, so the result is half a pixel above the exact
     * product.
     */
    public static float DpstoPixels(Context ctx, float dps) {

        return dps * ctx.getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * getDir returns the app-private directory of that name and creates it if it is missing.
     * Spaces are stripped and, when saltfilename is set, a random UUID string is prefixed so that
     * repeated names do not collide; e.g. "my song.wav" becomes "mysong.wav", or a UUID followed
     * by "mysong.wav".
     */
    public static File getFileInPrivateFolder(Context ctx, String directoryname, String filename, boolean saltfilename) {
        ContextWrapper contextWrapper = new ContextWrapper(ctx);
        File directory = contextWrapper.getDir(directoryname, Context.MODE_PRIVATE);

        filename = filename.replaceAll(" ", "");

        if (saltfilename)
            filename = UUID.randomUUID() + filename;
        return new File(directory, filename);
    }

    /**
     * Returns the text after the last dot; e.g. "a.b.wav" gives "wav", and a name with no dot,
     * such as "song", is returned whole.
     */
    public static String getFileExtension(String file) {
        String[] splitname = file.split("\\.");
        if (splitname != null && splitname.length > 0)
            return splitname[splitname.length - 1];
        else
            return "";
    }

    /**
     * Joins every dot-separated part except the last, with dots between them; e.g. "a.b.wav" gives
     * "a.b", and a name with no dot gives an empty string.
     */
    public static String removeExtensionFromPath(String file) {
        String[] splitname = file.split("\\.");
        String response = "";
        if (splitname != null && splitname.length > 0) {
            for (int i = 0; i < splitname.length - 1; i++) {
                response += splitname[i];
                if ((i + 1) < splitname.length - 1)
                    response += ".";
            }
        }
        return response;
    }
}

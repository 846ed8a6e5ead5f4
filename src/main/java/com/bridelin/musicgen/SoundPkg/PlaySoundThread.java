/*
 * Renders a melody, an optional rhythm pattern and an optional recorded voice into 16-bit stereo
 * PCM at 48000 Hz, then streams it to an AudioTrack or writes it out as WAV or MP3; MIDI export is
 * handed to MidiConverter instead. Each constructor copies rhythm id, instrument, repeat and bpm,
 * then initialize sets gains and timing. parseMelody, reached from prepareToPlay or
 * writeMelodyStream, loads samples and resets the counters and schedules that mixBuffer advances
 * on every call. Both playback paths and both writeMelodyStream overloads pull their audio from
 * mixBuffer. run chooses a playback path by whether a progress bar is set, so prepareToPlay must
 * run first.
 */
package com.bridelin.musicgen.SoundPkg;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.bridelin.musicgen.Async.DownloadMelody;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.MusicGenPkg.Note;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.Util;
import com.bridelin.musicgen.Visualizer.PlaybackListener;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

public class PlaySoundThread implements Runnable {
    // AudioTrack parameters
    public static final int NUM_CHANNELS = 2;
    /**
     * One rate shared by the AudioTrack, the WAV header fields and the LAME encoder, so saved
     * files match live playback.
     */
    public static final int SAMPLE_RATE = 48000;
    /**
     * NUM_CHANNELS is 2, so this resolves to stereo and every buffer below holds interleaved
     * left/right shorts.
     */
    public static final int CHANNEL_CONFIG = (NUM_CHANNELS == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
    /**
     * Block length in short samples, not bytes: mixBuffer mixes dest in slices of this many
     * shorts, and mixAccumulator is sized to match.
     */
    public static final int LEN_WRITE_SIMULTANEUS_BYTES = 128;
    /**
     * Length of playBuffer on the live path, where mixBuffer fills it again on each loop pass
     * instead of pre-rendering the whole melody.
     */
    public static final int WRITE_AT_BUFFER_SIZE = 1024;
    /**
     * Level above which mixBuffer scales a mixed sample down and lowers mixGain; being under
     * Short.MAX_VALUE, the reduction starts before toShort has to clip.
     */
    public static final double MAX_SHORT = 29490.3;
    /**
     * Per-source multipliers applied in mixBuffer on top of mixGain; SONG_GAIN also scales melody
     * and rhythm while a voice track is playing, and is the starting mixGain.
     */
    public static final double VOICE_GAIN = 1.8;
    public static final double MELODY_GAIN = 0.5;
    public static final double RYTHM_GAIN = 1;
    public static final double SONG_GAIN = 0.7;
    /**
     * Replaces the default instrumentGain of 1.0 when initialize sees the guitar instrument.
     */
    public static final double GAIN_INSTRUMENT_GUITAR = 1.7;
    /**
     * Extra beats mixed after the last scheduled note, during which notes already started keep
     * sounding; used by the live loop limit and by the WAV length.
     */
    public static final int END_SILENCE_LENGTH = 4; //beats
    public static final String TAG = PlaySoundThread.class.getSimpleName();
    public Context context;
    /**
     * Filesystem path of the last file opened by getAlbumOutputStream; saveMP3 reads it back to
     * copy and re-tag the encoded file.
     */
    public String outputPath;
    public int minBufferSize;
    public PlaybackListener playbackListener;
    public EditNotesListener editNotesListener;
    public PlaySoundListener playSoundListener;
    /**
     * Set by getAlbumOutputStream and returned by saveWav, saveMP3 and saveMid.
     */
    public Uri outputUri = null;

    // Thread synchronization
    public volatile boolean cancelled;
    /**
     * True only between the start and end of run; read by other threads through isRunning.
     */
    public volatile boolean isRunning;
    /**
     * Zero means no tempo change is waiting; a non-zero value is applied at the end of the next
     * mixBuffer call.
     */
    public volatile int pendingBpm;

    // StereoAudioTrack
    public AudioTrack audioTrack;

    // Notes parameters
    public SparseArray<short[]> noteSamples;
    public Melody melody;
    public Rythm rythm;
    /**
     * Set to null by mixBuffer once the last voice sample is consumed, which also ends the
     * SONG_GAIN scaling.
     */
    public short[] voiceSamples;
    public int voiceIndex;
    /**
     * One entry per melody slot: the samplePosition at which that slot's note started, or -1 when
     * it is not sounding.
     */
    public int[] noteSchedule;
    /**
     * Indexed by rhythm instrument; rythmSchedule[i][j] holds the start position of step j for
     * instrument i, or -1.
     */
    public short[][] rythmSamples;
    public float[][] rythmVolumes;
    public int[][] rythmSchedule;

    // Audio parameters
    public String rythmId;
    public String instrument;
    public int bpm;
    public int repeat;
    public double instrumentGain;
    /**
     * Volatile because mixBuffer lowers it from the playback thread when the mix gets too loud;
     * parseMelody resets it.
     */
    public volatile double mixGain;
    /**
     * Scratch block reused on every pass of mixBuffer to sum all sources before conversion to
     * short.
     */
    public double[] mixAccumulator = new double[LEN_WRITE_SIMULTANEUS_BYTES];
    public File voiceFile;
    /**
     * playBuffer is what mixBuffer fills for playback; outputBuffer collects one beat of played
     * audio for the playback listener.
     */
    public short[] playBuffer;
    public short[] outputBuffer;
    public ProgressBar progressBar;
    public Uri[] instrumentUris;
    public int[] noteIds;

    /**
     * Running position in short samples written, so with two channels it grows by two per stereo
     * frame; beat and subdivision lengths use the same unit.
     */
    public int samplePosition;
    /**
     * noteIndex counts beats already registered by mixBuffer and rythmIndex counts rhythm
     * subdivisions; both reset in parseMelody.
     */
    public int noteIndex;
    public int rythmIndex;

    /**
     * All three are set by updateTiming, in the same short-sample unit as samplePosition.
     */
    public int beatLength;
    public int melodyLength;
    public int subdivisionLength;

    /**
     * Takes rhythm, instrument and tempo from the melody itself; these fields must be set before
     * initialize, which reads instrument and rythmId and passes bpm to updateTiming.
     */
    public PlaySoundThread(Context context, Melody melody, int repeat) {
        this.rythmId = melody.getRealRythmId(context);
        this.instrument = melody.getRealInstrument(context);
        this.repeat = repeat;
        this.bpm = melody.getBPM();
        voiceFile = null;
        initialize(context, melody);
    }

    /**
     * Same as the melody constructor but with rhythm, instrument, repeat count and tempo taken
     * from Settings, and no voice track.
     */
    public PlaySoundThread(Context context, Melody melody, Settings settings) {
        this.rythmId = settings.getRealRythmId(context);
        this.instrument = settings.getRealInstrument(context);
        this.repeat = settings.repeat;
        this.bpm = settings.bpm;
        voiceFile = null;
        initialize(context, melody);
    }

    /**
     * Adds a recorded voice file, which parseMelody decodes into voiceSamples and mixBuffer plays
     * under the melody.
     */
    public PlaySoundThread(Context context, Melody melody, Settings settings, File voiceFile) {
        this.rythmId = settings.getRealRythmId(context);
        this.instrument = settings.getRealInstrument(context);
        this.repeat = settings.repeat;
        this.bpm = settings.bpm;
        this.voiceFile = voiceFile;
        initialize(context, melody);
    }

    /**
     * Fills dest in 128-short blocks by summing voice, rhythm hits and melody notes, registering a
     * new note on each beat boundary and a rhythm step on each subdivision boundary; returns true
     * when at least one beat was registered. Gains are computed once per call, so a mixGain
     * lowered by the limiter takes effect on the next call.
     */
    public final synchronized boolean mixBuffer(short[] dest, boolean updateNoteVisuals) {
        double rythmGain = mixGain * RYTHM_GAIN;
        double voiceGain = mixGain * VOICE_GAIN;
        double melodyGain = instrumentGain * MELODY_GAIN * mixGain;

        // With a voice track, melody and rhythm are pulled back further: at mixGain 0.9 the melody
        // gain 1.0*0.5*0.9 = 0.45 becomes 0.315.
        if (voiceSamples != null) {
            melodyGain *= SONG_GAIN;
            rythmGain *= SONG_GAIN;
        }

        boolean newNoteAdded = false;
        int destOffset = 0;
        while (destOffset < dest.length) {
            for (int i = 0; i < mixAccumulator.length; ++i) {
                mixAccumulator[i] = 0.0; //clear for fresh accumulation
            }
            // A cancelled call leaves the rest of dest as it was and does not advance
            // samplePosition for those blocks.
            if (isCancelled()) {
                break;
            }
            // Integer division finds the beat this block falls in; with beatLength 12000,
            // samplePosition 24000 gives 2, so when noteIndex is 2 slot 2 starts here. The check
            // runs per 128-short block, so a note starts at the first block at or past its
            // boundary.
            if (samplePosition / beatLength == noteIndex) {
                //register new note
                int startNoteIndex = noteIndex % noteIds.length;
                // Rests (-1) are skipped, and past repeat full passes no note starts; noteIndex
                // still advances through the trailing silent beats.
                if (noteIds[startNoteIndex] > -1 && noteIndex < noteIds.length * repeat) {
                    noteSchedule[startNoteIndex] = samplePosition;
                }
                noteIndex++;
                newNoteAdded = true;
            }


            // Voice samples
            if (voiceSamples != null) {
                // Each voice sample is consumed once; when the array runs out, voice is switched
                // off for the rest of playback.
                for (int sample = 0; sample < mixAccumulator.length; ++sample) {
                    mixAccumulator[sample] += (double) voiceSamples[voiceIndex] * voiceGain;
                    voiceIndex++;
                    if (voiceIndex >= voiceSamples.length) {
                        voiceSamples = null;
                        break;
                    }
                    int destIndex = destOffset + sample;
                    if (destIndex >= dest.length) {
                        break;
                    }
                    // Voice alone is written straight to dest here; the melody or silence stage
                    // below rewrites the same slots from the accumulator, which also holds the
                    // voice.
                    dest[destIndex] = toShort(mixAccumulator[sample]);
                }
            }



            // Rhythm samples
            if (rythm != null) {
                // Same boundary test as for notes, at subdivision resolution; each instrument's
                // pattern wraps by its own length via the modulo.
                if (samplePosition / subdivisionLength == rythmIndex) {
                    if (noteIndex < noteIds.length * repeat) {
                        for (int i = 0; i < rythmVolumes.length; i++) {
                            // Only steps with a positive volume start a hit; zero-volume steps
                            // stay unscheduled.
                            if (rythmVolumes[i][rythmIndex % rythmVolumes[i].length] > 0.0f) {
                                rythmSchedule[i][rythmIndex % rythmVolumes[i].length] = samplePosition;
                            }
                        }
                    }
                    rythmIndex++;
                }
                for (int i = 0; i < rythmSchedule.length; i++) {
                    short[] rythmSampleBase = rythmSamples[i];
                    for (int j = 0; j < rythmSchedule[i].length; j++) {
                        if (rythmSchedule[i][j] > -1) {
                            // realStart is how far into the hit's sample this block begins.
                            int realStart = samplePosition - rythmSchedule[i][j];
                            // A hit is mixed only while a whole 128-short block still fits in its
                            // sample; otherwise, or when its sample failed to load, it is
                            // unscheduled, so a tail shorter than one block is dropped.
                            if (rythmSampleBase != null && ((realStart + mixAccumulator.length) - 1) < rythmSampleBase.length) {
                                double rythmEntryVolume = rythmVolumes[i][j] * rythmGain;
                                for (int k = 0; k < mixAccumulator.length; k++) {
                                    mixAccumulator[k] += ((double) rythmSampleBase[realStart + k]) * rythmEntryVolume;
                                }
                            } else {
                                rythmSchedule[i][j] = -1;
                            }
                         }
                    }
                }
            }


            // Melody samples
            boolean didntplay = true;
            // Every slot still marked in noteSchedule is mixed, so overlapping notes from earlier
            // beats sound together until their samples end.
            for (int i = 0; i < noteSchedule.length; i++) {
                if (noteSchedule[i] > -1) {
                    // Keyed by noteIds, so a slot whose sample failed to load finds null and is
                    // unscheduled at once.
                    short[] sampleBase = noteSamples.get(noteIds[i]);
                    boolean noteHasEnded = true;
                    if (sampleBase != null && ((samplePosition - noteSchedule[i] + mixAccumulator.length) - 1) < sampleBase.length) {
                        noteHasEnded = false;
                    }
                    if (!noteHasEnded) {
                        didntplay = false;
                        for (int sample = 0; sample < mixAccumulator.length; ++sample) {
                            int noteSampleIndex = samplePosition
                                    - noteSchedule[i] + sample;
                            mixAccumulator[sample] += sampleBase[noteSampleIndex] * melodyGain;
                            // Soft limiter: at mixGain 0.9 a sum of 40000 gives 29490.3/40010 ≈
                            // 0.737, distance 0.163, so the sample becomes about 33480 and toShort
                            // clips it, while mixGain drops to 0.737 for the following calls.
                            if (mixAccumulator[sample] > MAX_SHORT) {
                                double mixMinusDistance = (MAX_SHORT / (mixAccumulator[sample] + 10));
                                double mixDistance = Math.abs(mixMinusDistance - mixGain);
                                mixAccumulator[sample] = mixAccumulator[sample] * (1 - mixDistance);
                                if (mixMinusDistance < mixGain) {
                                    mixGain = mixMinusDistance;
                                }
                            }
                            // Each active note rewrites dest with the running sum, so after the
                            // last active note every source is included.
                            int destIndex = destOffset + sample;
                            if (destIndex >= dest.length) {
                                // destination buffer is full
                                break;
                            }
                            dest[destIndex] = toShort(mixAccumulator[sample]);
                        }
                    } else {
                        noteSchedule[i] = -1;
                    }
                }
            }

            //write rhythm and voice, or silence, here
            if (didntplay) {
                for (int sample = 0; sample < mixAccumulator.length; ++sample) {
                    if (mixAccumulator[sample] > MAX_SHORT) {
                        double mixMinusDistance = (MAX_SHORT / (mixAccumulator[sample] + 10));
                        double mixDistance = Math.abs(mixMinusDistance - mixGain);
                        mixAccumulator[sample] = mixAccumulator[sample] * (1 - mixDistance);
                        if (mixMinusDistance < mixGain) {
                            mixGain = mixMinusDistance;
                        }
                    }
                    int destIndex = destOffset + sample;
                    if (destIndex >= dest.length) {
                        // destination buffer is full
                        break;
                    }
                    dest[destIndex] = toShort(mixAccumulator[sample]);
                }
            }
            // Advance to the next block
            samplePosition += Math.min(LEN_WRITE_SIMULTANEUS_BYTES, dest.length - destOffset);
            destOffset += LEN_WRITE_SIMULTANEUS_BYTES;
        }
        // Tempo changes apply between calls, and both indexes are recomputed for the new lengths:
        // at samplePosition 60000, switching to 100 bpm gives beatLength 14400, so noteIndex
        // becomes 4.
        if (pendingBpm != 0) {
            updateTiming(pendingBpm);
            pendingBpm = 0;
            noteIndex = samplePosition / beatLength;
            rythmIndex = samplePosition / subdivisionLength;
        }
        return newNoteAdded;
    }

    /**
     * Only sets the flag that mixBuffer, the playback loops and writeMelodyStream poll; none of
     * them stop until they next check it.
     */
    public void cancel() {
        cancelled = true;
    }

    /** A mixed sample clipped to the short range, so a loud sum does not wrap to the other sign. */
    private static short toShort(double sample) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
    }

    /**
     * Decodes each distinct note sample once, since repeated ids are skipped after the first load.
     * On an IOException the map built so far is returned, and notes missing from it stay silent in
     * mixBuffer.
     */
    public final SparseArray<short[]> loadNoteSamples(int[] notes) {
        SparseArray<short[]> samples = new SparseArray<>();
        try {

            for (int i = 0; i < notes.length; i++) {
                if (notes[i] != -1) {
                    if (samples.get(notes[i]) == null) {
                        File destFile = null;
                        InputStream inputStream;
                        if (instrument.equals("piano")) {
                            inputStream = context.getResources().openRawResource(notes[i]);
                        } else {
                            // For non-piano instruments noteIds[i] equals i, so the slot index
                            // also selects the file URI that parseMelody stored for that slot.
                            destFile = new File(instrumentUris[i].toString());
                            inputStream = new FileInputStream(destFile);
                        }
                        byte[] bytes = Util.getBytesFromWavFile(inputStream);
                        // Two bytes per 16-bit little-endian sample; an odd trailing byte is
                        // dropped.
                        short[] shorts = new short[bytes.length / 2];
                        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
                        samples.put(notes[i], shorts);
                        inputStream.close();
                    }
                }
            }
            return samples;

        } catch (IOException e) {
            Log.d("Error on getNotesMap", e.toString());
            return samples;
        }
    }

    /**
     * Decodes one sample per rhythm instrument, keeping the order of rythmSoundIds so the indexes
     * line up with rythmVolumes and rythmSchedule. If a read fails, the remaining entries stay
     * null and mixBuffer treats their hits as ended.
     */
    public final short[][] loadRythmSamples(RythmInstrument[] rythmSoundIds) {
        short[][] samples = new short[rythmSoundIds.length][];
        try {
            int j = 0;
            for (RythmInstrument r : rythmSoundIds) {

                InputStream inputStream;
                if (r.isLocal()) {
                    inputStream = context.getResources().openRawResource(r.getResourceidFile(context));
                } else {
                    File destFile = new File(r.getUriname().toString());
                    inputStream = new FileInputStream(destFile);

                }

                byte[] bytes = Util.getBytesFromWavFile(inputStream);
                short[] shorts = new short[bytes.length / 2];
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
                samples[j] = shorts;
                inputStream.close();
                j++;

            }

            return samples;

        } catch (IOException e) {
            Log.d("Error on getNotesMap", e.toString());
            return samples;
        }
    }

    /**
     * Reads the whole voice file, drops a leading part, and widens the rest so that each decoded
     * sample appears twice in a row. Any exception, including a start offset past the end of the
     * file, yields null, and playback continues without voice.
     */
    public final short[] loadVoiceSamples() {
        try {
            InputStream inputStream = new FileInputStream(voiceFile);
            Log.d(TAG, "File name:" + voiceFile.getAbsolutePath());
            Log.d(TAG, "File size:" + voiceFile.length());
            int size = (int) voiceFile.length();
            byte[] bytes = new byte[size];

            inputStream.read(bytes);
            inputStream.close();
            int i = 6;
            boolean markerFound = false;
            // Only the first quarter of the file is searched for the fixed eight-byte pattern that
            // ends at index i; the data starts just after it.
            while (i < (size / 4)) {
                if (bytes[i] == 127 && bytes[i - 1] == 127 && bytes[i - 2] == 127
                        && bytes[i - 3] == 0 && bytes[i - 4] == 0 && bytes[i - 5] == 127 &&
                        bytes[i - 6] == 127 && bytes[i - 7] == 127) {
                    //cut bytes before this point
                    i++;
                    Log.d(TAG, "break:" + i);
                    markerFound = true;
                    break;
                }
                i++;
            }
            // no marker found: start from the beginning
            if (!markerFound) {
                i = 0;
            }
            // skip a further 10000 bytes
            i += 10000;
            Log.d(TAG, "cut bytes:" + i);
            byte[] cutbytes = Arrays.copyOfRange(bytes, i, size);
            Log.d(TAG, "File size:" + cutbytes.length);
            // Sized in shorts equal to the byte count, twice what the bytes decode to, so only the
            // first half is filled and the loop below spreads it out.
            short[] shorts = new short[cutbytes.length];
            ByteBuffer.wrap(cutbytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    .get(shorts, 0, cutbytes.length / 2);

            // stretch the first half over the whole array, duplicating each sample

            for (int j = 0; j < shorts.length / 2; j++) {
                // Working from the end backwards keeps every source sample intact until it is
                // copied: decoded s0..s3 in an array of 8 become s0,s0,s1,s1,s2,s2,s3,s3.
                shorts[shorts.length - 1 - (j * 2)] = shorts[(shorts.length / 2) - 1 - j];
                if ((shorts.length / 2) - 1 - j > 0) {
                    shorts[shorts.length - 2 - (j * 2)] = shorts[(shorts.length / 2) - 1 - j];
                }
            }
            return shorts;

        } catch (Exception e) {
            Log.d(TAG, "Error - Could not get voice data");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a streaming 16-bit track at the shared rate and channel mask, using the smallest
     * buffer the device reports; API 21 and later use the attributes builder, older versions the
     * stream-type constructor. Volume is set to 0.9 either way.
     */
    public final void createAudioTrack() {
        int sampleRate = SAMPLE_RATE;
        int minBuffSize = AudioTrack.getMinBufferSize(sampleRate, CHANNEL_CONFIG,
                AudioFormat.ENCODING_PCM_16BIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFormat sTrackFormat = new AudioFormat.Builder()
                    .setChannelMask(CHANNEL_CONFIG)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(SAMPLE_RATE)
                    .build();
            audioTrack = new AudioTrack(audioAttributes, sTrackFormat, minBuffSize,
                    AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
            audioTrack.setVolume(0.9f);
        } else {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    CHANNEL_CONFIG, AudioFormat.ENCODING_PCM_16BIT,
                    minBuffSize, AudioTrack.MODE_STREAM);
            audioTrack.setStereoVolume(0.9f, 0.9f);
        }
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity and returns null if there
     * is none; callers use the result for runOnUiThread without a null check.
     */
    public Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }

    /**
     * Opens a stream for a new audio file in the shared Music location and records outputUri and
     * outputPath. On Android Q and later it uses MediaStore, first deleting any existing entry
     * with the same display name; earlier versions write to a subfolder of the public Music
     * directory. Returns null if the file cannot be opened.
     */
    public OutputStream getAlbumOutputStream(String fileName) {
        OutputStream outputStream = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                // The MIME type follows the extension: .mp3 gives audio/mpeg, .mid gives
                // audio/midi, anything else audio/wav.
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, fileName.endsWith(".mp3") ? "audio/mpeg" : fileName.endsWith(".mid") ? "audio/midi" : "audio/wav");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC);
                String[] mSelectionArgs = {fileName};
                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Audio.Media.DISPLAY_NAME + " = ?",
                        mSelectionArgs, MediaStore.Audio.Media.DISPLAY_NAME +" ASC");
                if(cursor != null) {
                    if (cursor.moveToFirst()) {
                        // An existing entry with this name is deleted before a new one is
                        // inserted, so saving under the same name replaces the old file.
                        if (cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)) != null) {
                            //file exists - delete to substitute
                            contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Audio.Media.DISPLAY_NAME + " = ?",
                                    mSelectionArgs);
                            //recreate
                            outputUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                    } else {
                        outputUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    cursor.close();
                }else{
                    outputUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                }

                // requireNonNull throws NullPointerException when no URI was obtained; only
                // FileNotFoundException is caught here.
                outputStream = contentResolver.openOutputStream(Objects.requireNonNull(outputUri));
                // The DATA column gives a filesystem path for the MediaStore entry, which saveMP3
                // needs in order to reopen and re-tag the file.
                String[] proj = {MediaStore.Audio.Media.DATA};
                cursor = context.getContentResolver().query(outputUri, proj, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(proj[0]);
                    outputPath = cursor.getString(column_index);
                    cursor.close();
                }
            } else {
                File folder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC), "/MelodyCreator/");
                folder.mkdirs();
                File wavFile = new File(folder, fileName);
                outputPath = wavFile.getAbsolutePath();
                // The authority must match a FileProvider declared for the package with the
                // ".provider" suffix, and the folder must be covered by its paths, or
                // getUriForFile throws.
                outputUri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+ ".provider", wavFile);
                outputStream = new FileOutputStream(wavFile);
            }
        } catch (FileNotFoundException e) {
            Log.e("Error",e.getMessage());
            e.printStackTrace();
        }
        return outputStream;
    }

    /**
     * Shared by all constructors: clears the listeners and flags, sets default gains, and then
     * computes timing. updateTiming reads rythmId, context and melody, so the fields must be
     * assigned before it runs.
     */
    public final void initialize(Context context, Melody melody) {
        this.context = context;
        this.melody = melody;
        minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG,
                AudioFormat.ENCODING_PCM_16BIT);
        playbackListener = null;
        editNotesListener = null;
        playSoundListener = null;
        pendingBpm = 0;
        mixGain = SONG_GAIN;
        cancelled = false;
        instrumentGain = 1.0;
        isRunning = false;
        if (instrument.equals("guitar")) {
            instrumentGain = GAIN_INSTRUMENT_GUITAR;
        }
        updateTiming(bpm);
    }

    /**
     * Turns the comma-separated note string into one noteIds entry per slot, with -1 for empty or
     * unknown names. It also resets the play position, loads note, rhythm and voice samples, and
     * picks the base mixGain: 0.6 with a rhythm and 0.9 without. Callers store the returned rhythm
     * in the field, and mixBuffer mixes rhythm only when that field is non-null.
     */
    public final Rythm parseMelody(String melodyString) {
        String[] mainMelodyNames = melodyString.split(",");
        samplePosition = 0;
        noteIndex = 0;
        rythmIndex = 0;

        noteIds = new int[mainMelodyNames.length];
        instrumentUris = new Uri[mainMelodyNames.length];
        for (int i = 0; i < mainMelodyNames.length; i++) {
            String currentNoteName = mainMelodyNames[i];
            noteIds[i] = -1;
            if (!currentNoteName.equals("")) {
                // A name that looks up to no note leaves the slot as a rest; for example, three
                // names with an empty middle one yield ids for slots 0 and 2 and -1 for slot 1.
                Note note = Note.getNoteByName(currentNoteName, instrument);
                if (note != null) {
                    if (instrument.equals("piano")) {
                        noteIds[i] = note.getResourceidFile(context);
                    } else {
                        instrumentUris[i] = note.getUriIdFile(context, instrument);
                        noteIds[i] = i;
                    }
                }
            }
        }
        voiceIndex = 0;
        //load the note samples into memory
        noteSamples = loadNoteSamples(noteIds);

        //Create noteSchedule list
        noteSchedule = new int[noteIds.length];
        for (int i = 0; i < noteSchedule.length; i++) {
            noteSchedule[i] = -1; //not registered
        }
        rythmVolumes = null;
        rythmSchedule = null;
        Rythm rythm = null;
        if (!rythmId.equals("none")) {
            mixGain = 0.6;
            rythm = Rythm.getRythmById(rythmId, context);
            if (rythm != null) {
                rythmSamples = loadRythmSamples(rythm.getRythmInstruments(context));
                rythmVolumes = rythm.getRythmVolumes();
                int numOfInstruments = rythm.getNumOfInstruments();
                int rythmLength = rythm.getRythmLenght();
                rythmSchedule = new int[numOfInstruments][rythmLength];
                for (int i = 0; i < numOfInstruments; i++) {
                    for (int j = 0; j < rythmLength; j++) {
                        rythmSchedule[i][j] = -1; //not registered
                    }
                }
            } else {
                // An unknown rhythm id is turned into "none", so later calls to updateTiming and
                // saveMid skip the lookup.
                rythmId = "none";
                mixGain = 0.9;
            }
        } else {
            mixGain = 0.9;
        }
        if (voiceFile != null) {
            voiceSamples = loadVoiceSamples();
        }
        return rythm;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Shows the progress bar and blocks touches while the whole melody is mixed once into
     * playBuffer, then restores the UI. The window flags come from context cast to Activity, so
     * this path expects the context itself to be an Activity.
     */
    public final void playLeadIn() {
        if (progressBar != null) {
            getActivity(context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            });
        }
        // render the whole melody into the play buffer
        mixBuffer(playBuffer, false);
        // hide the progress bar
        if (progressBar != null) {
            getActivity(context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    ((Activity) context).getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            });
        }
    }

    /**
     * Derives the beat length from the tempo: bpm 120 gives 11520000/480 = 24000 and a beatLength
     * of 12000 shorts. A rhythm with subdivision 8 then gives subdivisionLength 48000/8 = 6000.
     * bpm must not be 0, which would throw ArithmeticException.
     */
    public final void updateTiming(int bpm) {

        int fourQuarter = 11520000 / (bpm * 4);
        beatLength = fourQuarter / 2;
        subdivisionLength = beatLength;

        if (!rythmId.equals("none")) {
            Rythm rhythm = Rythm.getRythmById(rythmId, context);
            if (rhythm != null) {
                subdivisionLength = ((beatLength * 4)/ rhythm.getSubdivision());
            }
        }
        melodyLength = melody.getMelodySize() * beatLength;
        // outputBuffer is replaced with one beat's length; the live loop notices the length change
        // and restarts its copy offset.
        outputBuffer = new short[beatLength];
        pendingBpm = 0;

    }

    /**
     * Live playback: primes the track, then keeps mixing playBuffer, writing it in chunks and
     * copying it into the one-beat outputBuffer until every repetition plus the trailing silent
     * beats has been registered or playback is cancelled. Listeners hear about each new note, each
     * finished repetition and the progress within a pass.
     */
    public void playByAudioTrackContinuosly(String mainMelody) {
        // Chunks are at most half the device's minimum buffer and never larger than playBuffer.
        int stepSize = Math.min(minBufferSize / 2, playBuffer.length);
        int loops = 0;
        int outputBufferOffset = 0;
        int oldOutputBufferSize = outputBuffer.length;
        Log.d(TAG,"Currenttime before play:"+System.nanoTime());
        audioTrack.play();
        // playBuffer has not been mixed yet at this point, so these two writes queue its current
        // contents, the fresh buffer from prepareToPlay, ahead of the first mixed block.
        audioTrack.write(playBuffer, 0, playBuffer.length);
        audioTrack.write(playBuffer, 0, playBuffer.length);
        // With 8 slots and repeat 2 the loop runs until noteIndex reaches 8*2+4 = 20.
        while (noteIndex < noteIds.length * repeat + END_SILENCE_LENGTH && !isCancelled()) {
            boolean newNoteAdded = mixBuffer(playBuffer, true);

            if (oldOutputBufferSize != outputBuffer.length) {
                oldOutputBufferSize = outputBuffer.length;
                outputBufferOffset = 0;
            }
            // (noteIndex - 1) is the beat just registered. Repetition n is reported when slot
            // length*n-1 starts; with 8 slots, noteIndex 16 reports repetition 2.
            if (newNoteAdded && noteIndex > 0 && noteIndex <= noteIds.length * repeat) {
                if (playbackListener != null) {
                    playbackListener.onBufferDataReady(outputBuffer, (noteIndex - 1) % noteIds.length);
                }
                if (editNotesListener != null) {
                    editNotesListener.onNoteBeingPlayed((noteIndex - 1) % noteIds.length);
                }
                if (playSoundListener != null) {
                    if (noteIndex % noteIds.length == 0) {
                        playSoundListener.onRepetitionFinish(noteIndex / noteIds.length);
                    }
                }
            }

            // Fires only on the first pass and is posted to the UI thread.
            if (loops == 0 && playSoundListener != null) {
                getActivity(context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playSoundListener.onAudioReadyToPlay();
                    }
                });
            }

            for (int i = 0; i < playBuffer.length; ) {
                int len = stepSize;
                if (i + len > playBuffer.length) {
                    len = playBuffer.length - i;
                }
                // write this chunk
                audioTrack.write(playBuffer, i, len);
                //Grab the data of each separate note
                if ((outputBufferOffset + len) < outputBuffer.length) {
                    //in case the outputBuffer does not end within the playBuffer
                    System.arraycopy(playBuffer, i, outputBuffer, outputBufferOffset, len);
                    outputBufferOffset += len;
                } else {
                    //in case the outputBuffer ends within the playBuffer
                    int distanceToEndOfOutputBuffer = (outputBuffer.length - outputBufferOffset);
                    System.arraycopy(playBuffer, i, outputBuffer, outputBufferOffset, distanceToEndOfOutputBuffer);
                    //restart output buffer offset in the next iteration:
                    System.arraycopy(playBuffer, i + distanceToEndOfOutputBuffer, outputBuffer, 0, len - distanceToEndOfOutputBuffer);
                    outputBufferOffset = len - distanceToEndOfOutputBuffer;
                }
                i += len;
            }

            if (editNotesListener != null) {
                if (noteIndex <= noteIds.length * repeat) {
                    // Progress within the current pass: the play position modulo one melody
                    // length, as a fraction from 0 to 1.
                    editNotesListener.onBytesWritten((float) (samplePosition % melodyLength) / melodyLength);
                }
            }
            loops++;

        }
        // signal that no note is playing any more
        if (editNotesListener != null) {
            // -1 tells the note editor that no slot is playing.
            editNotesListener.onNoteBeingPlayed(-1);
        }
        audioTrack.stop();
        audioTrack.release();
        // The track is released and cleared, so replaying needs prepareToPlay, which creates a new
        // one.
        audioTrack = null;
        if (playbackListener != null) {
            playbackListener.onCompletion();  // the playback is complete
        }

    }

    /**
     * Pre-rendered playback: plays the playBuffer filled by playLeadIn repeat times without
     * calling mixBuffer, so a tempo set through setBPM does not take effect here. The one-beat
     * outputBuffer is written ahead of the melody, and each time it fills the listeners are told
     * which slot is playing.
     */
    public void playMelodyStream(String mainMelody) {
        if (playSoundListener != null) {
            getActivity(context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSoundListener.onAudioReadyToPlay();
                }
            });
        }
        audioTrack.play();
        audioTrack.write(outputBuffer, 0, outputBuffer.length);

        // write in steps of at most the AudioTrack min buffer size
        int step = Math.min(minBufferSize, outputBuffer.length);

        // Local counter of completed beat-sized fills across all passes; it hides the noteIndex
        // field, which this path leaves untouched.
        int noteIndex = 0;
        int outputBufferOffset = 0;
        for (int n = 0; n < repeat; n++) {
            if (isCancelled()) {
                break;
            }
            for (int i = 0; i < playBuffer.length; ) {
                if (isCancelled()) {
                    break;
                }
                int len = step;
                if (i + len > playBuffer.length) {
                    len = playBuffer.length - i;
                }
                // write this chunk
                audioTrack.write(playBuffer, i, len);

                if (editNotesListener != null) {
                    if (noteIndex < noteIds.length * repeat) {
                        // Progress uses the position inside playBuffer, which holds exactly one
                        // melody length here.
                        editNotesListener.onBytesWritten((float) ((i + len) % melodyLength) / melodyLength);
                    }
                }

                //Grab the data of each separate note
                if ((outputBufferOffset + len) < outputBuffer.length) {
                    //in case the outputBuffer does not end within the playBuffer
                    System.arraycopy(playBuffer, i, outputBuffer, outputBufferOffset, len);
                    outputBufferOffset += len;
                } else {
                    //in case the outputBuffer ends within the playBuffer

                    if (noteIndex < noteIds.length * repeat) {
                        int distanceToEndOfOutputBuffer = (outputBuffer.length - outputBufferOffset);
                        System.arraycopy(playBuffer, i, outputBuffer, outputBufferOffset, distanceToEndOfOutputBuffer);
                        if (playbackListener != null) {
                            int noteIndexTemp = noteIndex % noteIds.length;
                            playbackListener.onBufferDataReady(outputBuffer, noteIndexTemp);
                        }
                        if (editNotesListener != null) {
                            int noteIndexTemp = noteIndex % noteIds.length;
                            editNotesListener.onNoteBeingPlayed(noteIndexTemp);
                        }
                        //restart output buffer offset in the next iteration:
                        System.arraycopy(playBuffer, i + distanceToEndOfOutputBuffer, outputBuffer, 0, len - distanceToEndOfOutputBuffer);
                        outputBufferOffset = len - distanceToEndOfOutputBuffer;
                    }
                    noteIndex++;

                }

                i += len;
            }
            // Unlike onAudioReadyToPlay, this callback runs on the playback thread, not the UI
            // thread.
            if (playSoundListener != null) {
                playSoundListener.onRepetitionFinish(n + 1);
            }
        }
        // signal that no note is playing any more
        if (editNotesListener != null) {
            editNotesListener.onNoteBeingPlayed(-1);
        }
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
        if (playbackListener != null) {
            playbackListener.onCompletion();  // the playback is complete
        }

    }

    /**
     * Must run before the thread starts. It parses the melody, sizes playBuffer for the chosen
     * path and creates the AudioTrack. With a progress bar, the whole melody is pre-rendered once,
     * for example 8 slots at 12000 shorts per beat into 96000 shorts; otherwise a 1024-short
     * buffer is mixed on the fly.
     */
    public void prepareToPlay() {

        //initialize rythmsamples and schedule, notesamples and schedule
        rythm = parseMelody(melody.getMelody());

        if (progressBar != null) {
            playBuffer = new short[beatLength * noteIds.length ];
            outputBuffer = new short[beatLength];
            playLeadIn();
        } else {
            playBuffer = new short[WRITE_AT_BUFFER_SIZE];
        }
        createAudioTrack();
    }

    /**
     * Raises the thread to audio priority, reports start on the UI thread, plays through one of
     * the two paths, and then reports either cancellation or completion. isRunning is cleared on
     * both exits.
     */
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        isRunning = true;
        if (playSoundListener != null) {
            getActivity(context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSoundListener.onPlayStart();
                }
            });
        }
        String currentMelody = melody.getMelody();

        //play sound if progressBar is set:
        if (progressBar != null) {
            playMelodyStream(currentMelody);
        } else {
            playByAudioTrackContinuosly(currentMelody);
        }

        // When cancelled with no listener set, this falls through to the shared isRunning reset
        // below.
        if (this.isCancelled()) {
           if (playSoundListener != null) {
               getActivity(context).runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       playSoundListener.onPlayCancelled();
                   }
               });
               isRunning = false;
               return;
           }
        } else {

            if (playSoundListener != null) {
                getActivity(context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playSoundListener.onPlayFinish();
                    }
                });
            }
        }
        isRunning = false;
    }

    /**
     * Only stores the tempo; mixBuffer applies it at the end of its next call, so it affects live
     * playback and file writing but not the pre-rendered path.
     */
    public void setBPM(int newbpm) {
        pendingBpm = newbpm;
    }

    //save a Mp3 file from the current melody
    public Uri saveMP3(String fileName,final DownloadMelody downloadTask) throws InvalidDataException, NotSupportedException,
            UnsupportedTagException, IOException {
        // The MP3 is encoded straight into the MediaStore or public file; outputPath must then
        // point at a real file for the tagging steps below.
        OutputStream outputStream = getAlbumOutputStream(fileName+".mp3");
        Date dt = new Date();
        Calendar c = new GregorianCalendar();
        c.setTime(dt);

        // LAME encodes stereo at the shared sample rate, both in and out, at 96 kbps.
        AndroidLame androidLame = new LameBuilder()
                .setInSampleRate(SAMPLE_RATE)
                .setOutBitrate(96)
                .setMode(LameBuilder.Mode.STEREO)
                .setOutSampleRate(SAMPLE_RATE)
                .build();
        // Repetitions are capped at 64 for the export.
        int repeatTag = Math.min(repeat,64);
        writeMelodyStream(outputStream, melody.getMelody(), repeatTag,downloadTask,androidLame);
        outputStream.close();
        androidLame.close();
        // The encoded file is moved to a cache copy so Mp3File can read from it while save writes
        // the tagged result back to outputPath.
        File tempFile = new File(outputPath);
        File tempFile2 = File.createTempFile("prefix","",context.getCacheDir());
        Util.copy(tempFile,tempFile2);
        tempFile.delete();

        //put tags MP3
        Mp3File mp3File = new Mp3File(tempFile2.getPath());
        // All existing tags are stripped, so the new ID3v2.4 tag written below is the only one.
        if (mp3File.hasId3v1Tag()) {
            mp3File.removeId3v1Tag();
        }
        if (mp3File.hasId3v2Tag()) {
            mp3File.removeId3v2Tag();
        }

        if (mp3File.hasCustomTag()) {
            mp3File.removeCustomTag();
        }
        ID3v2 id3v2Tag;
        if (mp3File.hasId3v2Tag()) {
            id3v2Tag = mp3File.getId3v2Tag();
        } else {
            // mp3 does not have an ID3v2 tag, let's create one..
            id3v2Tag = new ID3v24Tag();
            mp3File.setId3v2Tag(id3v2Tag);
        }
        id3v2Tag.setUnsynchronisation(true);
        id3v2Tag.setPadding(true);
        id3v2Tag.setTrack("1");
        id3v2Tag.setArtist("Melody Creator App");
        id3v2Tag.setTitle(fileName);
        // The year comes from the calendar set to the current time above.
        id3v2Tag.setYear("" + c.get(Calendar.YEAR));
        id3v2Tag.setComment("Software: Melody Creator App");
        id3v2Tag.setUrl("https://store.example/apps/details?id=app.example");
        mp3File.save(outputPath);
        tempFile2.delete();
        return outputUri;
    }

    /**
     * Writes a 44-byte PCM WAV header followed by the mixed melody, with repetitions clamped to
     * between 1 and 64. The data size is computed in advance from whole beats: 8 slots, 2 repeats
     * and 4 silent beats at beatLength 12000 make 20*12000*2 = 480000 bytes.
     */
    public Uri saveWav(String fileName,DownloadMelody downloadTask) throws IOException {

        //OUTPUT TO WAV FILE
        int repeatTag = Math.max(Math.min(repeat,64),1);
        int soundLength = melody.getMelodySize() * repeatTag + END_SILENCE_LENGTH;
        // Following the WAV standard, the RIFF size counts everything after its own 8-byte header:
        // 36 bytes of header plus the data.
        int headerlength = 36;
        int bitDepth = 16;
        // 48000 samples * 2 channels * 16 bits / 8 gives 192000 bytes per second; a block of one
        // stereo frame is 4 bytes.
        int bytesPerSec = ((SAMPLE_RATE * NUM_CHANNELS * bitDepth) / 8);
        int blockAlign = (NUM_CHANNELS * bitDepth / 8);
        int totalChunkSize = soundLength * beatLength * (bitDepth / 8);
        byte[] byteChunksize = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(headerlength + totalChunkSize).array();
        byte[] bytEsamplerate = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(SAMPLE_RATE).array();
        byte[] bytebytesPerSec = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bytesPerSec).array();
        byte[] byteblockAlign = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) blockAlign).array();
        byte[] bytebitDepth = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) bitDepth).array();
        byte[] bytetotalChunkSize = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(totalChunkSize).array();


        OutputStream outputStream = getAlbumOutputStream(fileName + ".wav");

        //write the header
        outputStream.write("RIFF".getBytes()); //RIFF
        outputStream.write(byteChunksize); //fileSize
        outputStream.write("WAVE".getBytes()); //WAVEfmt
        outputStream.write("fmt ".getBytes()); //Subchunk1ID
        // A 16-byte fmt chunk with audio format 1, uncompressed PCM, as the WAV standard defines.
        outputStream.write(new byte[]{16, 0, 0, 0}); //subChunk1Size
        outputStream.write(new byte[]{1, 0}); //audioFormat
        outputStream.write(new byte[]{NUM_CHANNELS, 0}); //numChannels
        outputStream.write(bytEsamplerate); //samplerate
        outputStream.write(bytebytesPerSec); //bytesPerSec
        outputStream.write(byteblockAlign); //blockAlign
        outputStream.write(bytebitDepth); //bitDepth
        outputStream.write("data".getBytes()); //subChunk2ID
        outputStream.write(bytetotalChunkSize); //byteChunksize

        writeMelodyStream(outputStream, melody.getMelody(), repeatTag,downloadTask);


        outputStream.close();
        return outputUri;
    }

    public void setPlaySoundListener(PlaySoundListener listener) {
        playSoundListener = listener;
    }

    public void setEditNotesListener(EditNotesListener listener) {
        editNotesListener = listener;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * Re-parses the melody, which restarts the play position, then mixes blocks of four beats and
     * writes them as little-endian bytes until exactly total_bytes have been written, reporting
     * percent progress after each block. Notes are still limited by the repeat field inside
     * mixBuffer; repetitions only sets how many bytes are written.
     */
    public void writeMelodyStream(OutputStream outputStream, String melody, int repetitions,DownloadMelody downloadTask) throws IOException {
        rythm = parseMelody(melody);
        int actualstep = beatLength * 4;
        short[] outputBuffernew = new short[actualstep];
        byte[] bytesarray = new byte[actualstep * 2];
        // Includes the trailing silent beats, so the total matches the data size that saveWav
        // wrote in the header.
        int total_bytes = (noteIds.length * repetitions + END_SILENCE_LENGTH) * beatLength * 2;
        int bytesoutputted = 0;
        //writing notes buffer
        try {
            int i = 0;
            while (bytesoutputted < total_bytes) {
                if (isCancelled()) {
                    break;
                }
                mixBuffer(outputBuffernew, false);
                //put shorts into bytes array
                ByteBuffer.wrap(bytesarray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(outputBuffernew);
                int bytesoutputtedloop = (i + 1) * bytesarray.length;
                // The last block is cut to what remains: with 96000-byte blocks and a total of
                // 500000, the sixth write carries 500000 - 480000 = 20000 bytes.
                if (bytesoutputtedloop > total_bytes) {
                    bytesoutputtedloop = total_bytes - i * bytesarray.length;
                } else {
                    bytesoutputtedloop = bytesarray.length;
                }
                outputStream.write(bytesarray, 0, bytesoutputtedloop);
                bytesoutputted += bytesoutputtedloop;
                // The product is taken in long so that large totals do not overflow int before the
                // division.
                downloadTask.doProgress((int) ((bytesoutputted * 100L) / total_bytes));
                i++;
            }
        } catch (IOException e) {
            Log.e("Error", "Exception in writeFileStream function " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * MP3 variant: mixes 32768 shorts at a time and feeds them to LAME, writing whatever encoded
     * bytes it returns, then flushes the encoder's remaining frames. Unlike the WAV overload, the
     * total leaves out the trailing silent beats.
     */
    public void writeMelodyStream(OutputStream outputStream, String melody, int repetitions,DownloadMelody downloadTask, AndroidLame androidLame) throws IOException {
        rythm = parseMelody(melody);
        //writing notes buffer
        short[] outputBuffernew = new short[32768];
        byte[] bytesarray = new byte[39968];
        int total_bytes = repetitions * noteIds.length * beatLength * 2;
        int bytesoutputted = 0;
        try {
            int i = 0;
            while (bytesoutputted < total_bytes) {

                if (isCancelled()) {
                    break;
                }
                mixBuffer(outputBuffernew, false);
                // 65536 bytes is the same 32768 shorts that were just mixed, so the byte count
                // stays in step with the mix position.
                int mp3buffer = 8192*8;
                int bytesoutputtedloop = (i + 1) * mp3buffer;
                if (bytesoutputtedloop > total_bytes) {
                    bytesoutputtedloop = total_bytes - i * mp3buffer;
                } else {
                    bytesoutputtedloop = mp3buffer;
                }
                // The interleaved encoder takes frames per channel: 65536 bytes / 4 bytes per
                // stereo frame = 16384 frames, the whole buffer.
                int outbytes = androidLame.encodeBufferInterLeaved(outputBuffernew, bytesoutputtedloop/4, bytesarray);
                if(outbytes>0) {
                    outputStream.write(bytesarray, 0, outbytes);
                }
                bytesoutputted += bytesoutputtedloop;
                downloadTask.doProgress((int) ((bytesoutputted * 100L) / total_bytes));
                i++;
            }
            // Flushing writes out audio the encoder still holds, which would otherwise be missing
            // from the end of the file.
            int outbytes = androidLame.flush(bytesarray);
            if(outbytes>0){
                outputStream.write(bytesarray, 0, outbytes);
            }
            downloadTask.doProgress(100);

        } catch (IOException e) {
            Log.e("Error", "Exception in writeFileStream function " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds the MIDI file from the note string, instrument, repeat count and tempo, adding the
     * rhythm's instruments when the rhythm id resolves. It does not use mixBuffer or the loaded
     * samples; the result goes to the same shared Music location as the other exports.
     */
    public Uri saveMid(String fileName, DownloadMelody downloadMelody) throws IOException {

        Rythm r = null;
        Log.d(TAG,""+rythmId);
        if (!rythmId.equals("none")) {
            r = Rythm.getRythmById(rythmId, context);
        }
         Log.d(TAG,""+bpm);
        MidiConverter mc = new MidiConverter(melody.getMelody(), instrument, repeat,bpm);
        if (r != null) {
            mc.setRhythmInstrumentsVars(r.getRythmInstruments(context),r);
        }
        OutputStream os = getAlbumOutputStream(fileName + ".mid");
        mc.saveMidiFile(os,downloadMelody);
        return outputUri;
    }
}

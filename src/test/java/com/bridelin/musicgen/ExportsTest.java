/*
 * Drives the list tab's export buttons and a recording's export, then reads back what each one
 * wrote. MusicStore stands in for the device's media store under the "media" authority: each
 * insert records a row and routes output streams for its URI to a file in a private Music folder.
 * A byte budget on those streams lets a test make writes fail. The checks parse the files
 * directly: the WAV header and length, a single-frequency amplitude measure on the samples, MP3
 * frames and ID3 tags, and MIDI note, drum and tempo events. AsyncTasks run inline unless a test
 * swaps the executor, and the share dialog is answered to reach the chooser intent.
 */
package com.bridelin.musicgen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bridelin.musicgen.DB.DBHelper;
import com.bridelin.musicgen.DB.DataBaseManager;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.EditedMelody.BuyedMelodyActivity;
import com.bridelin.musicgen.EditedMelody.MelodyRecording;
import com.bridelin.musicgen.MusicGenPkg.Note;
import com.bridelin.musicgen.SoundPkg.Rythm;
import com.mpatric.mp3agic.Mp3File;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/** The exports: WAV, MP3 and MIDI from the list tab's row buttons, and a recording's WAV. */
@RunWith(RobolectricTestRunner.class)
public class ExportsTest {
    private Application app;

    /** The device's Music collection: each inserted row is a file named by its DISPLAY_NAME. */
    public static class MusicStore extends ContentProvider {
        /**
         * Rows in insertion order; a row's 1-based position is the id in the URI insert returns.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        static File dir;
        /** Bytes the storage takes before it is full. */
        static long room;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the values, so later changes by the caller do not alter the recorded row.
            rows.add(new ContentValues(values));
            File file = file(rows.size() - 1);
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            // what openFile would hand out; a ParcelFileDescriptor cannot be closed in this host
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(file) {
                        long written;

                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            // The running total counts every array write; once it passes room, the
                            // write throws before any byte of that write reaches the file.
                            if ((written += len) > room) throw new IOException("No space left on device");
                            super.write(b, off, len);
                        }
                    };
                } catch (IOException e) {
                    // The supplier cannot throw a checked exception, so a failure to open the file
                    // is rethrown unchecked.
                    throw new UncheckedIOException(e);
                }
            });
            return row;
        }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
            for (int i = 0; i < rows.size(); i++) {
                String name = rows.get(i).getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
                // A URI whose last segment equals a row's 1-based id selects that row, as for the
                // URI insert returned.
                boolean byId = uri.getLastPathSegment().equals(String.valueOf(i + 1));
                // A query by selection matches the first argument against DISPLAY_NAME, so a name
                // lookup finds every row with that name.
                if (byId || (args != null && name.equals(args[0]))) {
                    // DATA holds the real file path, so code that reads the column gets a file it
                    // can open.
                    cursor.addRow(new Object[]{name, file(i).getPath()});
                }
            }
            return cursor;
        }

        static File file(int row) {
            return new File(dir, rows.get(row).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
    }

    @Before
    public void setUp() {
        DBHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
        // Static state outlives a test, so the rows are cleared and the budget reset to unlimited
        // each time.
        MusicStore.rows.clear();
        MusicStore.dir = new File(app.getFilesDir(), "Music");
        MusicStore.dir.mkdirs();
        MusicStore.room = Long.MAX_VALUE;
        // "media" is the MediaStore authority, so the app's inserts and queries on media URIs
        // reach this provider.
        Robolectric.buildContentProvider(MusicStore.class).create("media");
        // AsyncTasks then run at once on the calling thread, so an export has finished when the
        // click returns; tearDown puts back the default executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private MelodyGenActivity startMain() {
        return Start.launch().get();
    }

    /**
     * Saves a melody named "Tune" whose buyed flag, rhythm and tempo the test picks; the list
     * tab's first row then shows it.
     */
    private Melody savedMelody(String notes, String rhythm, String buyed, int bpm) {
        Melody melody = new Melody(new Settings(app));
        melody.setMelody(notes);
        melody.setName("Tune");
        melody.setRythmId(rhythm);
        melody.setBPM(bpm);
        melody.setBuyed(buyed);
        melody.saveMelody(app);
        return melody;
    }

    /** Taps a button of the list tab's first row and hands back the Music collection's row it made. */
    private ContentValues tap(MelodyGenActivity main, int button) {
        Start.listRow(main, 0).findViewById(button).performClick();
        // Runs what the click posted to the main thread before the newest row is read.
        ShadowLooper.idleMainLooper();
        // The newest row is the one this tap made, even when an earlier tap already added one.
        return MusicStore.rows.get(MusicStore.rows.size() - 1);
    }

    /** Answers the share dialog and hands back the intent inside the chooser. */
    private Intent share(android.app.Activity screen) {
        answerYes();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void answerYes() {
        // Presses the positive button of the latest dialog and lets the resulting work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wavIsRiffWaveAsLongAsTheMelodyTimesTheClampedRepeat() throws Exception {
        savedMelody("C,E", "none", "F", 240);
        MelodyGenActivity main = startMain();
        // 128 repeats is more than the export allows, and the expected length below uses 64.
        main.settings.setRepeat(128);
        ContentValues stored = tap(main, R.id.btndownload);
        assertEquals("Tune.wav", stored.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        byte[] wav = Files.readAllBytes(MusicStore.file(0).toPath());
        // The expected 44-byte header: RIFF size is the file length less 8, a 16-byte fmt chunk of
        // PCM (format 1), 2 channels, 48000 Hz, 192000 bytes a second, 4-byte frames, 16 bits, and
        // a data size of the length less 44.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes())
                .putInt(wav.length - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(48000).putInt(48000 * 4).putShort((short) 4).putShort((short) 16).put("data".getBytes())
                .putInt(wav.length - 44);
        assertArrayEquals(header.array(), Arrays.copyOf(wav, 44));
        // 2 notes x 64 repeats (128 is clamped) + 4 silent beats, 3000 frames a beat at 240 bpm
        assertEquals((2 * 64 + 4) * 3000 * 4, wav.length - 44);
        // 261.6 Hz is middle C, the first note, so it must be clearly present at the start of the
        // data.
        assertTrue(amplitude(wav, 0, 261.6) > 500);

        Intent send = share(main);
        assertEquals("audio/*", send.getType());
        // The shared stream is the media store row's URI, not a file path.
        assertEquals(Uri.parse("content://media/external/audio/media/1"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The left channel's amplitude at freq over the half second from frame 'from' of a WAV's data. */
    private static double amplitude(byte[] wav, int from, double freq) {
        // c and s correlate the signal with a cosine and a sine at freq; together they give one
        // DFT bin.
        double c = 0, s = 0;
        // 24000 frames is half a second at 48000 Hz.
        int n = 24000;
        for (int k = 0; k < n; k++) {
            // Each frame is 4 bytes after the 44-byte header; its first two bytes are the left
            // channel's little-endian sample.
            double x = ByteBuffer.wrap(wav, 44 + (from + k) * 4, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
            c += x * Math.cos(2 * Math.PI * freq * k / 48000);
            s += x * Math.sin(2 * Math.PI * freq * k / 48000);
        }
        // A sine of amplitude A at freq makes hypot(c, s) close to A * n / 2, so the result is
        // close to A; a silent or off-frequency signal gives a value near zero.
        return 2 * Math.hypot(c, s) / n;
    }

    @Test
    public void mp3DecodesBackToSoundWithItsTags() throws Exception {
        savedMelody("C,D,E,G,X,A,C,E,D,C,X,G,E,D,C,C", "funk", "F", 120);
        MelodyGenActivity main = startMain();
        main.settings.setRepeat(2);
        ContentValues stored = tap(main, R.id.btnmp3);
        assertEquals("Tune.mp3", stored.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("audio/mpeg", stored.getAsString(MediaStore.MediaColumns.MIME_TYPE));

        Mp3File mp3 = new Mp3File(MusicStore.file(0).getPath());
        assertEquals("Tune", mp3.getId3v2Tag().getTitle());
        assertEquals("Melody Creator App", mp3.getId3v2Tag().getArtist());
        Bitstream stream = new Bitstream(new FileInputStream(MusicStore.file(0)));
        Decoder decoder = new Decoder();
        long samples = 0, loudest = 0;
        // closeFrame runs after each frame so that readFrame moves to the next one; null marks the
        // end of the stream.
        for (Header frame; (frame = stream.readFrame()) != null; stream.closeFrame()) {
            SampleBuffer pcm = (SampleBuffer) decoder.decodeFrame(frame, stream);
            assertEquals(48000, pcm.getSampleFrequency());
            assertEquals(2, pcm.getChannelCount());
            // getBufferLength counts the interleaved samples of both channels, so each stereo
            // frame counts twice.
            samples += pcm.getBufferLength();
            for (int i = 0; i < pcm.getBufferLength(); i++) loudest = Math.max(loudest, Math.abs(pcm.getBuffer()[i]));
        }
        // 16 notes x 2 repeats of 6000 frames, plus the encoder's padding
        assertTrue("samples " + samples, samples >= 32 * 12000 && samples < 32 * 12000 + 12000);
        assertTrue(loudest > 1000);

        assertEquals("audio/mpeg", share(main).getType());
    }

    @Test
    public void midiIsForVipOnlyAndHoldsNotesRhythmAndTempo() throws Exception {
        String notes = "C,D,E,G,X,A,C,E,D,C,X,G,X,X,X,X";
        savedMelody(notes, "funk", "F", 100);
        MelodyGenActivity main = startMain();
        main.settings.setRepeat(2);
        Start.listRow(main, 0).findViewById(R.id.btndownloadmid).performClick();
        // Without VIP the click only shows the toast and inserts nothing.
        assertEquals(main.getString(R.string.onlyvip), ShadowToast.getTextOfLatestToast());
        assertTrue(MusicStore.rows.isEmpty());

        main.settings.setVersPro(true);
        ContentValues stored = tap(main, R.id.btndownloadmid);
        assertEquals("Tune.mid", stored.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("audio/midi", stored.getAsString(MediaStore.MediaColumns.MIME_TYPE));

        Sequence midi = MidiSystem.getSequence(MusicStore.file(0));
        List<String> melody = new ArrayList<>(), drums = new ArrayList<>();
        int tempo = 0;
        for (Track track : midi.getTracks()) {
            for (int i = 0; i < track.size(); i++) {
                MidiMessage m = track.get(i).getMessage();
                byte[] d = m instanceof MetaMessage ? ((MetaMessage) m).getData() : null;
                // Meta type 0x51 is the MIDI set-tempo event: three big-endian bytes of
                // microseconds per quarter note; 100 bpm gives 600000.
                if (d != null && ((MetaMessage) m).getType() == 0x51) tempo = (d[0] & 0xff) << 16 | (d[1] & 0xff) << 8 | (d[2] & 0xff);
                if (!(m instanceof ShortMessage) || ((ShortMessage) m).getCommand() != ShortMessage.NOTE_ON) continue;
                ShortMessage on = (ShortMessage) m;
                String event = track.get(i).getTick() + ":" + on.getData1() + ":" + on.getData2();
                (on.getChannel() == 1 ? melody : on.getChannel() == 9 ? drums : new ArrayList<String>()).add(event);
            }
        }
        assertEquals(60000000 / 100, tempo);
        List<String> expected = new ArrayList<>();
        String[] names = notes.split(",");
        for (int i = 0; i < 2 * names.length; i++) {
            String name = names[i % names.length];
            // Each note slot is 120 ticks and rests emit nothing; the second pass's D at slot 24,
            // for example, is expected as "2880:<pitch>:76".
            if (!name.equals("X")) expected.add(i * 120 + ":" + Note.getNoteByName(name, "piano").getMidiPitch() + ":76");
        }
        assertEquals(expected, melody);

        // funk's hi-hat, snare and kick, a step every 120 ticks, up to the last note (tick 27 x 120)
        float[][] volumes = Rythm.getRythmById("funk", app).getRythmVolumes();
        int[] pitches = {42, 38, 36};
        expected.clear();
        // Slots 12 to 15 are rests, so the last sounding note is the second pass's G at slot 16 +
        // 11 = 27.
        for (int step = 0; step <= 27; step++) {
            for (int row = 0; row < 3; row++) {
                float volume = volumes[row][step % 16];
                // Velocity maps volume 0..1 onto 1..127; a volume of 0.5 gives 64.
                if (volume > 0) expected.add(step * 120 + ":" + pitches[row] + ":" + (int) (volume * 126 + 1));
            }
        }
        Collections.sort(expected);
        // Both lists are sorted so that the order of drum events inside and across tracks does not
        // matter.
        Collections.sort(drums);
        assertEquals(expected, drums);
    }

    @Test
    public void freeUserWatchesTheVideoAndThenGetsTheFile() {
        // The buyed flag "N" takes the free user's path.
        savedMelody("C,E,G,C", "none", "N", 120);
        MelodyGenActivity main = startMain();
        main.settings.setRepeat(1);
        Start.listRow(main, 0).findViewById(R.id.btndownload).performClick();
        // Right after the click nothing is saved; the file comes only when the main looper runs
        // the posted work.
        assertTrue("no file before the video", MusicStore.rows.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("Tune.wav", MusicStore.rows.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(MusicStore.file(0).length() > 44);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void recordingExportMixesTheVoiceAfterItsMarkerWithTheMelody() throws Exception {
        Melody melody = savedMelody("C,C,C,C,C,C,C,C,C,C,C,C,C,C,C,C", "none", "S", 120);
        MelodyGenActivity main = startMain();
        // what the recorder wrote: a 2500 Hz lead-in, the marker, then 10000 bytes and a loud voice at 1000 Hz
        File take = Util.getFileInPrivateFolder(app, Constants.PrivateRecordingsFolder, "take.pcm", false);
        // 12000 lead-in shorts plus 149000 after the marker make 161000 shorts (322000 bytes), and
        // the marker itself takes the other 8.
        ByteBuffer pcm = ByteBuffer.allocate(2 * 17000 + 8 + 2 * 144000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 12000; i++) pcm.putShort((short) (6000 * Math.sin(2 * Math.PI * 2500 * i / 48000)));
        pcm.put(MelodyGenActivity.RECORDING_MARKER);
        // The first 5000 shorts after the marker keep the 2500 Hz tone, and the rest is a 1000 Hz
        // voice loud enough to clip when mixed.
        for (int i = 0; i < 149000; i++) pcm.putShort((short) (24000 * Math.sin(2 * Math.PI * (i < 5000 ? 2500 : 1000) * i / 48000)));
        Files.write(take.toPath(), pcm.array());
        new MelodyRecording("Tune-take", take.getName(), melody.getIdMelody(), melody.getSettingstoString()).saveMelodyRecording(app);

        Start.listRow(main, 0).findViewById(R.id.btndetail).performClick();
        // The detail button starts the editor for a result, so the editor is built here from that
        // intent.
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        BuyedMelodyActivity editor = Robolectric.buildActivity(BuyedMelodyActivity.class, edit).setup().visible().get();
        ShadowLooper.idleMainLooper();
        Start.row(editor.tabRecordings.recyclerView, 0).findViewById(R.id.btndownload).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Tune.wav", MusicStore.rows.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        byte[] wav = Files.readAllBytes(MusicStore.file(0).toPath());
        for (int at : new int[]{0, 48000}) {
            assertTrue("voice", amplitude(wav, at, 1000) > 3000);
            // At frames 0 and 48000 the 2500 Hz tone must be gone, so the export skips both the
            // lead-in and the 10000 bytes after the marker.
            assertTrue("no lead-in", amplitude(wav, at, 2500) < 100);
            assertTrue("melody", amplitude(wav, at, 261.6) > 300);
        }
        // the loud voice is clipped at the short's range, not wrapped round to the other sign
        for (int i = 44 + 4; i < wav.length; i += 4) {
            // Compares each frame's left sample with the previous frame's; a wrap from 32767 to
            // -32768 would give a step near 65535.
            int step = ByteBuffer.wrap(wav, i, 2).order(ByteOrder.LITTLE_ENDIAN).getShort()
                    - ByteBuffer.wrap(wav, i - 4, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
            assertTrue("step " + step + " at " + i, Math.abs(step) < 30000);
        }
        assertEquals("audio/*", share(editor).getType());
    }

    @Test
    public void wavRestsAreSilentAndNotesStartOnTheirBeatAtATempoOfPartBlocks() throws Exception {
        // 240 bpm: 3000 frames a beat, so four beats are not a whole number of 64-frame blocks
        savedMelody("C,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X", "none", "F", 240);
        MelodyGenActivity main = startMain();
        main.settings.setRepeat(2);
        tap(main, R.id.btndownload);

        byte[] wav = Files.readAllBytes(MusicStore.file(0).toPath());
        // the C sounds 24000 frames; then silence until the second C at beat 16, frame 48000
        for (int i = 44 + 24000 * 4; i < 44 + 48000 * 4; i++) assertEquals("byte " + i, 0, wav[i]);
        assertTrue(amplitude(wav, 48000, 261.6) > 500);
    }

    @Test
    public void midiWithARhythmOfNoHitsHoldsTheNotesAndIsSaved() throws Exception {
        DataBaseManager db = new DataBaseManager(app);
        db.database.execSQL("insert into Rhythm (idname, name, downloaded, address, orderindex, pattern, rhythminstrumentsfiles,"
                + " rhythminstrumentslist, bpm, beat, verspro, new) values (?, ?, 'true', '', 30, ?, '', '', 100, 4, 'false', '')",
                new Object[]{"rest", "Rest", "PC:0,0,0,0"});
        db.CerrarDB();
        savedMelody("C,E,G,C", "rest", "F", 100);
        MelodyGenActivity main = startMain();
        main.settings.setVersPro(true);
        main.settings.setRepeat(1);
        // the export runs on its own thread, so that a hang fails this test instead of the run
        Thread[] export = new Thread[1];
        // Each AsyncTask now starts on its own thread, which the test keeps in export[0].
        ShadowPausedAsyncTask.overrideExecutor(r -> (export[0] = new Thread(r)).start());
        Start.listRow(main, 0).findViewById(R.id.btndownloadmid).performClick();
        export[0].join(5000);
        // A thread still alive after 5000 ms counts as a hang and is stopped so the run can go on.
        boolean hangs = export[0].isAlive();
        if (hangs) export[0].stop();
        assertFalse("the export hangs", hangs);
        ShadowLooper.idleMainLooper();
        // The latest dialog is the one shown when the file has been saved.
        assertNotNull("saved", ShadowAlertDialog.getLatestAlertDialog());
        int notes = 0;
        for (Track track : MidiSystem.getSequence(MusicStore.file(0)).getTracks()) {
            for (int i = 0; i < track.size(); i++) {
                MidiMessage m = track.get(i).getMessage();
                if (m instanceof ShortMessage && ((ShortMessage) m).getCommand() == ShortMessage.NOTE_ON
                        && ((ShortMessage) m).getData2() > 0) notes++;
            }
        }
        // Four struck notes, one for each note of "C,E,G,C" played once.
        assertEquals(4, notes);
    }

    @Test
    public void aWriteErrorFailsTheWavAndMp3ExportsInsteadOfOfferingTheFile() {
        savedMelody("C,D,E,G,X,A,C,E,D,C,X,G,E,D,C,C", "funk", "F", 120);
        MelodyGenActivity main = startMain();
        main.settings.setRepeat(2);
        // 20000 bytes is far below what either export writes, so each export's stream throws
        // partway through.
        MusicStore.room = 20000;
        tap(main, R.id.btndownload);
        tap(main, R.id.btnmp3);
        // Neither export may show the saved-file dialog after its write failed.
        assertNull("no saved-file dialog", ShadowAlertDialog.getLatestAlertDialog());
        // Each export still inserted its row before writing, so two rows exist though no file was
        // offered.
        assertEquals(2, MusicStore.rows.size());
    }
}

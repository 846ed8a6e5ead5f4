/*
 * Checks the engine without the screens, each test on a fresh Robolectric application. It covers
 * random melodies kept in their scale, melodies saved to and read back from the database, and MIDI
 * bytes parsed back with javax.sound.midi. It also checks an MP3 made with LAME and decoded to raw
 * PCM, and a full playback whose downloaded instrument and rhythm have no sound files. Only the
 * playback test drives the UI: it inserts rows through DataBaseManager, clicks generate and waits
 * on the activity's play thread.
 */
package com.bridelin.musicgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.bridelin.musicgen.DB.DBHelper;
import com.bridelin.musicgen.DB.DataBaseManager;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.MusicGenPkg.MelodyGenerator;
import com.bridelin.musicgen.MusicGenPkg.Note;
import com.bridelin.musicgen.MusicGenPkg.Scale;
import com.bridelin.musicgen.SoundPkg.MidiConverter;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/** The engine under the screens: generation, the database, MIDI export and MP3 decoding. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private Context context;

    @Before
    public void setUp() {
        // Clearing the shared DBHelper instance keeps a helper left by an earlier test from being
        // reused with this test's application.
        DBHelper.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void generatedMelodyStartsOnTonicAndStaysInScale() {
        Settings settings = new Settings(context);
        // Each pair is a scale name and a key, so three different scales are generated with
        // otherwise the same settings.
        for (String[] choice : new String[][]{{"Major", "D"}, {"Pent Minor", "E"}, {"Blues", "G"}}) {
            settings.scale = choice[0];
            settings.key = choice[1];
            Scale scale = Scale.getScale(settings.scale, settings.key);
            Melody melody = MelodyGenerator.getNewRandomMelodyObj(scale, settings, 4,
                    settings.randomness, MelodyGenerator.MEDIUM_PATTERN);
            String[] notes = melody.getMelodyNotes();
            assertEquals(scale.getTonic(), notes[0]);
            for (String note : notes) {
                // "X" is the rest mark, which belongs to no scale and is let through.
                assertTrue(note + " in " + choice[0], note.equals("X") || scale.isNoteInScale(note));
            }
        }
    }

    @Test
    public void savedMelodyIsReadBackFromTheShippedDatabase() {
        Melody melody = new Melody(new Settings(context));
        melody.setMelody("C,X,E,G");
        melody.setName("Morning");
        // saveMelody hands back the new row's id, which consMelodybyId uses to read the same row.
        long id = melody.saveMelody(context);

        Melody read = Melody.consMelodybyId(context, id);
        assertEquals("Morning", read.getName());
        assertEquals("C,X,E,G", read.getMelody());
        // Exactly one melody means the database held no melodies before this test's save.
        assertEquals(1, Melody.consAllMelodys(context).size());
    }

    @Test
    public void midiExportReadsBackWithTheMelodyNotes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new MidiConverter("C,X,E", "piano", 2, 120).saveMidiFile(out, null);

        Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(out.toByteArray()));
        List<Integer> pitches = new ArrayList<>();
        for (Track track : sequence.getTracks()) {
            for (int i = 0; i < track.size(); i++) {
                MidiEvent event = track.get(i);
                if (event.getMessage() instanceof ShortMessage) {
                    ShortMessage message = (ShortMessage) event.getMessage();
                    // In MIDI a NOTE_ON with velocity 0 acts as a note-off, so only velocities
                    // above zero count as struck notes.
                    if (message.getCommand() == ShortMessage.NOTE_ON && message.getData2() > 0) {
                        assertEquals(MidiConverter.melodyChannel, message.getChannel());
                        pitches.add(message.getData1());
                    }
                }
            }
        }
        int c = Note.getNoteByName("C", "piano").getMidiPitch();
        int e = Note.getNoteByName("E", "piano").getMidiPitch();
        // The rest gives no event and the melody plays twice, so "C,X,E" becomes C, E, C, E.
        assertEquals(List.of(c, e, c, e), pitches);
    }

    @Test
    public void mp3DecodesIntoStereoPcm() throws Exception {
        // 96000 shorts are 48000 interleaved stereo frames, one second at 48000 Hz.
        short[] pcm = new short[48000 * 2];
        for (int i = 0; i < pcm.length; i++) {
            // i / 2 is integer division, so both channels of a frame get the same 440 Hz sample of
            // amplitude 8000.
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 2) / 48000.0));
        }
        AndroidLame lame = new LameBuilder().setInSampleRate(48000).setOutBitrate(128)
                .setMode(LameBuilder.Mode.STEREO).setOutSampleRate(48000).build();
        byte[] mp3 = new byte[200000];
        File mp3File = new File(context.getCacheDir(), "tone.mp3");
        try (FileOutputStream out = new FileOutputStream(mp3File)) {
            // The encoder takes the count per channel, 96000 / 2 = 48000, and returns how many MP3
            // bytes it filled; flush then emits the frames still buffered.
            out.write(mp3, 0, lame.encodeBufferInterLeaved(pcm, pcm.length / 2, mp3));
            out.write(mp3, 0, lame.flush(mp3));
        }
        lame.close();

        File pcmFile = new File(context.getCacheDir(), "tone.pcm");
        Util.decodeMp3FileIntoPCM(mp3File, pcmFile, true);
        // One second of 16-bit stereo at 48000 Hz, plus the encoder's padding frames.
        assertTrue("pcm " + pcmFile.length(), pcmFile.length() >= 192000 && pcmFile.length() < 210000);
        // With true as its third argument the decode is expected to remove the source MP3.
        assertTrue(!mp3File.exists());
    }

    @Test
    public void playbackWithADownloadedInstrumentAndRhythmWhoseFilesAreGoneRunsToItsEnd() throws Exception {
        DataBaseManager db = new DataBaseManager(context);
        // Both rows are flagged as downloaded, but no instrument or rhythm sound files exist for
        // them.
        db.database.execSQL("insert into Instrument (idname, name, downloaded, verspro, new) values (?, ?, 'true', 'false', '')",
                new Object[]{"marimba", "Marimba"});
        db.database.execSQL("insert into Rhythm (idname, name, downloaded, address, orderindex, pattern, rhythminstrumentsfiles,"
                + " rhythminstrumentslist, bpm, beat, verspro, new) values (?, ?, 'true', '', 20, ?, ?, ?, 110, 4, 'false', '')",
                new Object[]{"bongo", "Bongo", "BH:1,0,0.5,0", "bongohi.wav", "BH"});
        db.CerrarDB();
        MelodyGenActivity main = Start.launch().get();
        main.settings.setInstrument("marimba");
        main.settings.setRhytm("bongo");
        main.settings.setRepeat(1);

        main.tabMain.getView().findViewById(R.id.generar).performClick();
        // The join is bounded so that a playback that never ends fails the asserts instead of
        // stalling the run.
        main.playThread.join(20000);
        // Runs the callbacks the play thread posted to the main thread, which clear the playing
        // flag.
        ShadowLooper.idleMainLooper();
        assertEquals("marimba", main.soundThread.instrument);
        assertEquals("bongo", main.soundThread.rythmId);
        assertFalse("the player finished", main.tabMain.playing);
    }
}

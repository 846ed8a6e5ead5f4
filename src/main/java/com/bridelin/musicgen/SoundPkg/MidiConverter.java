/*
 * Builds a three-track standard MIDI file at 480 ticks per quarter note from a comma-separated
 * note string, an instrument name, a row count and a tempo. The constructor leaves the rhythm
 * null, so setRhythmInstrumentsVars must be called before saveMidiFile for a drum track to be
 * filled. That call supplies both the pattern and the instruments whose volume rows are matched by
 * index. saveMidiFile writes tempo and time signature, then melody notes, then drum hits up to the
 * last melody note, reporting progress to DownloadMelody from 0 to 44, from 45 onward, and finally
 * 99. saveMidiTestFile writes a fixed key sequence instead.
 */
package com.bridelin.musicgen.SoundPkg;

import android.util.Log;

import com.bridelin.musicgen.Async.DownloadMelody;
import com.bridelin.musicgen.MusicGenPkg.Note;
import com.pdrogfer.mididroid.MidiFile;
import com.pdrogfer.mididroid.MidiTrack;
import com.pdrogfer.mididroid.event.ProgramChange;
import com.pdrogfer.mididroid.event.meta.Tempo;
import com.pdrogfer.mididroid.event.meta.TimeSignature;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MidiConverter {
    public static final String logTag = "MidiConverter";
    /**
     * These settings are public, static and mutable, so a change applies to every converter.
     */
    public static int melodyChannel = 1;
    /**
     * Channel 9, counted from zero, is the General MIDI percussion channel, so notes sent there
     * select drum sounds by key.
     */
    public static int drumChannel= 9;
    public static int noteVelocity = 96;
    /**
     * Melody notes use a local 120 instead; this value is read only for drum hits, doubled, and in
     * saveMidiTestFile.
     */
    public static int noteDuration = 120;
    public static int beatsPerMeasure = 4;
    public static int beatUnit= 4;

    public String notes;
    public String instrumentName;
    public int noteRows;
    public int bpm;
    public RythmInstrument[] rythmInstruments;
    public Rythm rythm;

    public MidiConverter(String notes, String instrumentName, int noteRows, int bpm ) {
        this.notes = notes;
        this.instrumentName = instrumentName;
        this.noteRows = noteRows;
        this.bpm = bpm;
        this.rythm = null;
    }

    /**
     * Unknown names fall back to BRIGHT_ACOUSTIC_PIANO, the same program as "piano".
     */
    public static int getInstrumentProgramNumber(String instrumentName) {
        int myInstrument = com.pdrogfer.mididroid.event.ProgramChange.MidiProgram.BRIGHT_ACOUSTIC_PIANO.programNumber();
        switch (instrumentName) {
            case "granpiano":
                myInstrument = com.pdrogfer.mididroid.event.ProgramChange.MidiProgram.ACOUSTIC_GRAND_PIANO.programNumber();
                break;
            case "piano":
                myInstrument = com.pdrogfer.mididroid.event.ProgramChange.MidiProgram.BRIGHT_ACOUSTIC_PIANO.programNumber();
                break;
            case "organo":
                myInstrument = com.pdrogfer.mididroid.event.ProgramChange.MidiProgram.CHURCH_ORGAN.programNumber();
                break;
            case "sax":
                myInstrument = com.pdrogfer.mididroid.event.ProgramChange.MidiProgram.ALTO_SAX.programNumber();
                break;
            case "marimba":
                myInstrument = com.pdrogfer.mididroid.event.ProgramChange.MidiProgram.MARIMBA.programNumber();
                break;
            case "guitar":
                myInstrument = com.pdrogfer.mididroid.event.ProgramChange.MidiProgram.ACOUSTIC_GUITAR_NYLON.programNumber();
                break;
            case "steeldrum":
                myInstrument = com.pdrogfer.mididroid.event.ProgramChange.MidiProgram.STEEL_DRUMS.programNumber();
                break;
        }
        return myInstrument;
    }

    public void saveMidiFile(OutputStream outputStream, final DownloadMelody downloadMelody ) throws IOException {
        MidiTrack tempoTrack = new MidiTrack();
        MidiTrack melodyTrack = new MidiTrack();
        MidiTrack rythmTrack = new MidiTrack();

        // 1. Create the Time Signature.
        TimeSignature ts = new TimeSignature();
        ts.setTimeSignature(beatsPerMeasure, beatUnit, TimeSignature.DEFAULT_METER,
                TimeSignature.DEFAULT_DIVISION);

        // 2. Create the Tempo
        Tempo tempo = new Tempo();
        tempo.setBpm(bpm);

        // 3. Add TimeSignature / bpm to a track.
        tempoTrack.insertEvent(ts);
        tempoTrack.insertEvent(tempo);

        //4. Add Notes
        String[] theNotes = notes.split(",");

        ProgramChange programChange = new ProgramChange(0, melodyChannel, getInstrumentProgramNumber(instrumentName));
        melodyTrack.insertEvent(programChange);

        // Rows are capped at 64 and each row replays the whole note list, so the melody spans
        // nNoteRows times the note count.
        int nNoteRows = Math.min(noteRows, 64);
        int totalEvents = nNoteRows * theNotes.length;
        float[][] rythmVolumes = null;
        int velocity = MidiConverter.noteVelocity;
        // 120 ticks is a sixteenth note at 480 ticks per quarter, so four melody steps fill one
        // beat.
        long melodyNoteDuration = 120;
        long rythmEventsSeparationTicks = 120;
        int rythmRows = 0;
        if(rythm != null) {
            rythmVolumes = rythm.getRythmVolumes();
            // Drum step spacing is a quarter note divided by the beat using integer division: beat
            // 4 gives 120 ticks and beat 8 gives 60. With a rhythm, melody velocity drops from 96
            // to 76.
            rythmEventsSeparationTicks = 480 / rythm.getBeat();
            rythmRows = theNotes.length * rythm.getBeat() / 4;
            velocity = 76;
        }

        long tickNotes = 0;
        for (int i = 0; i < nNoteRows; i++) {
            //4.a write melody notes
            for (int j = 0; j < theNotes.length; j++) {
                // An "X" entry, or a name Note cannot resolve, writes nothing but still uses up
                // its time slot, because the tick comes from the entry's index.
                if (!theNotes[j].equals("X")) {
                    Note note = Note.getNoteByName(theNotes[j], instrumentName);
                    if (note != null) {
                        // Example: with 8 notes per row, row 2 entry 3 starts at (2*8+3)*120 =
                        // 2280. tickNotes ends as the start of the last written note, which bounds
                        // the drum track.
                        tickNotes = (((i*theNotes.length)+j) * melodyNoteDuration);
                        int notePitch = note.getMidiPitch();
                        melodyTrack.insertNote(melodyChannel, notePitch, velocity, tickNotes, (int) melodyNoteDuration);
                        Log.d(logTag,"tickNotes=" + tickNotes);
                    }
                }
                // Melody progress stays within 0 to 44: with 512 events the last index gives
                // 511*45/512 = 44.
                if(downloadMelody!=null) downloadMelody.doProgress(((i*theNotes.length+j)*45)/totalEvents);
            }
       }
        //if rythm we write
        if(rythm != null) {
            int pass = 0;
            int pitch = 36;
            long tickRythm = 0;
            int rythmVel;
            // Runs only if some note started after tick 0, which also keeps tickNotes nonzero for
            // the progress division below.
            while (tickNotes > tickRythm) {
                // a pass starts at its first step, so a pattern with no hits still moves on
                tickRythm = pass * rythm.getRythmLenght() * rythmEventsSeparationTicks;
                int rythmRow = 0;
                while (rythmRow < rythmInstruments.length) {
                    RythmInstrument rythmInstrument = rythmInstruments[rythmRow];
                    // Each instrument row may have its own length, and that length, not
                    // getRythmLenght, places this row's steps within the pass.
                    int rythmEvents = rythmVolumes[rythmRow].length;
                    for (int r = 0; r < rythmVolumes[rythmRow].length; r++) {
                        if(rythmVolumes[rythmRow][r] > 0) {
                            // Scales volume to velocity: 1.0 gives 127, 0.5 gives 64, and any
                            // positive volume gives at least 1.
                            rythmVel = (int) (rythmVolumes[rythmRow][r] * 126 + 1);
                            pitch = getRythmInstrumentPitch(rythmInstrument.getIdentifier());

                            tickRythm = (pass * rythmEvents + r) * rythmEventsSeparationTicks;
                            // The break leaves only this instrument's row, so later rows still
                            // run; hits starting after the last melody note are not written.
                            if (tickRythm > tickNotes) break;
                            rythmTrack.insertNote(drumChannel, pitch, rythmVel, tickRythm, noteDuration * 2);
                        }
                    }
                    rythmRow++;
                }
                pass++;
                if(downloadMelody!=null) {
                    // Adds drum progress to the base of 45 in proportion to tickRythm over
                    // tickNotes; halfway, 1140 of 2280, gives 25 + 45 = 70.
                    int myProgress = (int)(tickRythm*(float)50/tickNotes) + 45;
                    downloadMelody.doProgress(myProgress);
                }
            }
        }

        // 5. Add all the tracks to the file
        ArrayList<MidiTrack> midiTracksArray = new ArrayList<MidiTrack>();
        midiTracksArray.add(tempoTrack);
        midiTracksArray.add(melodyTrack);
        midiTracksArray.add(rythmTrack);
        // 480 is the tick resolution per quarter note that every tick above assumes; tempo comes
        // first, then melody, then drums.
        MidiFile midi = new MidiFile(480, midiTracksArray);

        // 6. Save the file.
        try {
            midi.writeToFile(outputStream);
            // 99 is reported only after a successful write; on failure the exception is printed to
            // standard error and rethrown.
            if(downloadMelody!=null) downloadMelody.doProgress(99);
        } catch (IOException e) {
            System.err.println(e);
            throw e;
        }
    }

    /**
     * Writes a fixed sequence rather than the melody: one drum hit for each key from 1 to 126 at
     * even spacing, plus melody C notes at keys 35 and 81. It writes to a File; noteRows and the
     * rhythm fields are not read.
     */
    public void saveMidiTestFile(File filePath, final DownloadMelody downloadMelody ) throws IOException {
        MidiTrack tempoTrack = new MidiTrack();
        MidiTrack melodyTrack = new MidiTrack();
        MidiTrack rythmTrack = new MidiTrack();

        // 1. Create the Time Signature.
        TimeSignature ts = new TimeSignature();
        ts.setTimeSignature(beatsPerMeasure, beatUnit, TimeSignature.DEFAULT_METER,
                TimeSignature.DEFAULT_DIVISION);

        // 2. Create the Tempo
        Tempo tempo = new Tempo();
        tempo.setBpm(bpm);

        // 3. Add TimeSignature / bpm to a track.
        tempoTrack.insertEvent(ts);
        tempoTrack.insertEvent(tempo);

        //4. Add Notes
        String[] theNotes = notes.split(",");

        ProgramChange programChange = new ProgramChange(0, melodyChannel, getInstrumentProgramNumber(instrumentName));
        melodyTrack.insertEvent(programChange);
        programChange = new ProgramChange(0, drumChannel, 17);
        rythmTrack.insertEvent(programChange);


        // Integer arithmetic: bpm 120 gives 2880, then /8 = 360, then /2 = 180, so each hit lands
        // 4*180 = 720 ticks after the previous one.
        long tickRN = bpm*24/8/2;
        for(int i = 1; i<127;i++) {
            rythmTrack.insertNote(drumChannel, i, 100, i*tickRN*4, noteDuration);
            if(i == 35) melodyTrack.insertNote(melodyChannel, Note.C.getMidiPitch(), 100, i*tickRN*4, noteDuration);
            if(i == 81) melodyTrack.insertNote(melodyChannel, Note.C.getMidiPitch(), 100, i*tickRN*4, noteDuration);
        }
        // 4. Add all the tracks to the file
        ArrayList<MidiTrack> midiTracksArray = new ArrayList<MidiTrack>();
        midiTracksArray.add(tempoTrack);
        midiTracksArray.add(melodyTrack);
        midiTracksArray.add(rythmTrack);
        MidiFile midi = new MidiFile(480, midiTracksArray);

        // 5. Save the file.
        try {
            midi.writeToFile(filePath);
            if(downloadMelody!=null) downloadMelody.doProgress(99);
        } catch (IOException e) {
            System.err.println(e);
            throw e;
        }
    }


    /**
     * Maps a drum identifier to the key played on drumChannel; several identifiers share a key,
     * and any identifier not listed falls back to 36.
     */
    public static int getRythmInstrumentPitch(String identifier) {
        int pitch = 36;
        switch (identifier) {
            case "K":
            case "AK":
                pitch = 36;
                break;
            case "AS":
                pitch = 38;
                break;
            case "C":
            case "AC":
                pitch = 37;
                break;
            case "H":
            case "AH":
                pitch = 42;
                break;
            case "PC":
                pitch = 75;
                break;
            case "PMU":
                pitch = 69;
                break;
            case "PMD":
                pitch = 70;
                break;
            case "PCT":
                pitch = 64;
                break;
            case "PBMO":
                pitch = 60;
                break;
            case "PBMT":
                pitch = 57;
                break;
            case "S":
                pitch = 40;
                break;
            case "PCB":
                pitch = 67;
                break;
            case "PBB":
                pitch = 68;
                break;
            case "PBHO":
                pitch = 56;
                break;
            case "PBMH":
                pitch = 58;
                break;
            case "PBMS":
                pitch = 59;
                break;
            case "PCH":
                pitch = 62;
                break;
            case "PCO":
                pitch = 63;
                break;
            case "PCS":
                pitch = 61;
                break;
            case "PGD":
                pitch = 73;
                break;
            case "PGU":
                pitch = 72;
                break;
            case "PGL":
                pitch = 74;
                break;
            case "ALT":
                pitch = 45;
                break;
            case "AMT":
                pitch = 48;
                break;
            case "AHT":
                pitch = 50;
                break;
            case "AHC":
                pitch = 44;
                break;
            case "PTC":
                pitch = 66;
                break;
        }
        return pitch;
    }

    /**
     * Call before saveMidiFile to get a drum track; rythmInstruments is matched to the rows of
     * rythm.getRythmVolumes() by index, so it must not have more entries than there are volume
     * rows.
     */
    public void setRhythmInstrumentsVars(RythmInstrument[] rythmInstruments, Rythm rythm) {
        this.rythmInstruments = rythmInstruments;
        this.rythm = rythm;
    }
}

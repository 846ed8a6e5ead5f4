package com.bridelin.musicgen.MusicGenPkg;

import android.content.Context;
import android.util.Log;

import com.bridelin.musicgen.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Scale {
	public static final String TAG = "Scale";

	// String names for scale names (translation)
	public static final String MAJOR_SCALE_NAME = "Major";
	public static final String PENT_MAJOR_SCALE_NAME = "Pent Major";
	public static final String MINOR_SCALE_NAME = "Minor";
	public static final String PENT_MINOR_SCALE_NAME = "Pent Minor";
	public static final String HARMONIC_MAYOR_SCALE_NAME = "Harm Mayor";
	public static final String HARMONIC_MINOR_SCALE_NAME = "Harm Minor";
	public static final String MELODIC_MINOR_SCALE_NAME = "Melodic Minor";
	public static final String BLUES_SCALE_NAME = "Blues";
	public static final String CHROMATIC_SCALE_NAME = "Chromatic";

	// Natural Scales tonic
	public static final String[] MAJOR_SCALES_TONICS = { "C", "Db", "D", "Eb",
			"E", "F", "Gb", "G", "Ab", "A", "Bb", "B" };
	public static final String[] MINOR_SCALES_TONICS = { "C", "C#", "D", "Eb",
			"E", "F", "F#", "G", "G#", "A", "Bb", "B" };
	public static final String[] CHROMATIC_SCALES_TONICS = { "C", "C#", "D",
			"Eb", "E", "F", "F#", "G", "G#", "A", "Bb", "B" };

	// Natural Scales: 8 notes (step 7 is back to step 0 plus 1 Octave)
	public static final int[] MAJOR_SCALE_STEPS = { 2, 2, 1, 2, 2, 2, 1 };
	public static final int[] MINOR_SCALE_STEPS = { 2, 1, 2, 2, 1, 2, 2 };
	public static final int[] CHROMATIC_SCALE_STEPS = { 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1 };
	// Pentagonal Scales: 5 notes
	public static final int[] PENT_MAJOR_SUB_SCALE_INDEXES = { 0, 1, 2, 4, 5 };
	public static final int[] PENT_MINOR_SUB_SCALE_INDEXES = { 0, 2, 3, 4, 6 };
	// Harmonic Scales : 8 notes
	public static final int[] HARMONIC_MAJOR_SCALE_STEPS = { 2, 2, 1, 2, 1, 3,
			1 };
	public static final int[] MELODIC_MINOR_SCALE_STEPS = { 2, 1, 2, 2, 2, 2, 1 };
	public static final int[] HARMONIC_MINOR_SCALE_STEPS = { 2, 1, 2, 2, 1, 3,
			1 };

	// Strings for scales (list of notes)
	public static final String C_MAJOR_SCALE_STRING = "C,D,E,F,G,A,B";
	public static final String C_PENT_MAJOR_SCALE_STRING = "C,D,E,G,A";
	public static final String C_MINOR_SCALE_STRING = "C,D,Eb,F,G,Ab,Bb";
	public static final String C_PENT_MINOR_SCALE_STRING = "C,Eb,F,G,Bb";
	public static final String C_MELODIC_SCALE_STRING = "C,D,Eb,F,G,A,B";
	public static final String C_MINOR_HARMONIC_SCALE_STRING = "C,D,Eb,F,G,Ab,B";
	public static final String C_MAJOR_HARMONIC_SCALE_STRING = "C,D,E,F,G,Ab,B";
	public static final String C_BLUES_SCALE_STRING = "C,Eb,F,Gb,G,Bb";
	public static final String C_CHROMATIC_SCALE_STRING = "C,C#,D,D#,E,F,F#,G,G#,A,A#,B";

	public static final String Db_MAJOR_SCALE_STRING = "Db,Eb,F,Gb,Ab,Bb,C1";
	public static final String Db_PENT_MAJOR_SCALE_STRING = "Db,Eb,F,Ab,Bb";
	public static final String Ab_MAJOR_SCALE_STRING = "Ab,Bb,C1,Db1,Eb1,F1,G1";
	public static final String Ab_PENT_MAJOR_SCALE_STRING = "Ab,Bb,C1,Eb1,F1";
	public static final String Eb_MAJOR_SCALE_STRING = "Eb,F,G,Ab,Bb,C1,D1";
	public static final String Eb_PENT_MAJOR_SCALE_STRING = "Eb,F,G,Bb,C1";
	public static final String Bb_MAJOR_SCALE_STRING = "Bb,C1,D1,Eb1,F1,G1,A1";
	public static final String Bb_PENT_MAJOR_SCALE_STRING = "Bb,C1,D1,F1,G1";
	public static final String F_MAJOR_SCALE_STRING = "F,G,A,Bb,C1,D1,E1";
	public static final String F_PENT_MAJOR_SCALE_STRING = "F,G,A,C1,D1";
	public static final String Db_MAJOR_HARMONIC_SCALE_STRING = "Db,Eb,F,Gb,Ab,Bbb,C1";

	public static final String Cs_PENT_MINOR_SCALE_STRING = "C#,E,F#,G#,B";
	public static final String D_PENT_MINOR_SCALE_STRING = "D,F,G,A,C1";
	public static final String Eb_PENT_MINOR_SCALE_STRING = "Eb,Gb,Ab,Bb,Db1";
	public static final String G_PENT_MAJOR_SCALE_STRING = "G,A,B,D1,E1";

	public static final String B_PENT_MAJOR_SCALE_STRING = "B,C#1,D#1,F#1,G#1";
	public static final String G_PENT_MINOR_SCALE_STRING = "G,Bb,C1,D1,F1";
	public static final String Gs_PENT_MINOR_SCALE_STRING = "G#,B,C#1,D#1,F#1";

	public static final String F_PENT_MINOR_SCALE_STRING = "F,Ab,Bb,C1,Eb1";

	public static final String Fs_PENT_MINOR_SCALE_STRING = "F#,A,B,C#1,E1";
	public static final String E_PENT_MINOR_SCALE_STRING = "E,G,A,B,D1";

	public static final String A_PENT_MINOR_SCALE_STRING = "A,C1,D1,E1,G1";
	public static final String Bb_PENT_MINOR_SCALE_STRING = "Bb,Db1,Eb1,F1,Ab1";

	public static final String B_PENT_MINOR_SCALE_STRING = "B,D1,E1,F#1,A1";
	public static final String D_PENT_MAJOR_SCALE_STRING = "D,E,F#,A,B";
	public static final String Gb_PENT_MAJOR_SCALE_STRING = "Gb,Ab,Bb,Db1,Eb1";

	public static final String G_MELODIC_SCALE_STRING = "G,A,Bb,C1,D1,E1,F#1";
	public static final String E_MINOR_HARMONIC_SCALE_STRING = "E,F#,G,A,B,C1,D#1";
	public static final String G_MAJOR_HARMONIC_SCALE_STRING = "G,A,B,C1,D1,Eb1,F#1";
	public static final String E_BLUES_SCALE_STRING = "E,G,A,Bb,B,D";

	public static final String Fs_MELODIC_SCALE_STRING = "F#,G#,A,B,C#1,D#1,E#1";

	public static final String B_MAJOR_SCALE_STRING = "B,C#1,D#1,E1,F#1,G#1,A#1";
	public static final String B_MELODIC_SCALE_STRING = "B,C#1,D1,E1,F#1,G#1,A#1";
	public static final String B_MAJOR_HARMONIC_SCALE_STRING = "B,C#1,D#1,E1,F#1,G1,A#1";

	public static final String E_MAJOR_SCALE_STRING = "E,F#,G#,A,B,C#1,D#1";
	public static final String E_MELODIC_SCALE_STRING = "E,F#,G,A,B,C#1,D#1";
	public static final String E_MAJOR_HARMONIC_SCALE_STRING = "E,F#,G#,A,B,C1,D#1";

	public static final String A_MAJOR_SCALE_STRING = "A,B,C#1,D1,E1,F#1,G#1";
	public static final String A_MELODIC_SCALE_STRING = "A,B,C1,D1,E1,F#1,G#1";
	public static final String A_MAJOR_HARMONIC_SCALE_STRING = "A,B,C#1,D1,E1,F1,G#1";

	public static final String D_MAJOR_SCALE_STRING = "D,E,F#,G,A,B,C#1";
	public static final String D_MELODIC_SCALE_STRING = "D,E,F,G,A,B,C#1";
	public static final String D_MAJOR_HARMONIC_SCALE_STRING = "D,E,F#,G,A,Bb,C#1";

	public static final String G_MAJOR_SCALE_STRING = "G,A,B,C1,D1,E1,F#1";

	public static final String Gb_MAJOR_SCALE_STRING = "Gb,Ab,Bb,Cb1,Db1,Eb1,F1";
	public static final String E_PENT_MAJOR_SCALE_STRING = "E,F#,G#,B,C#1";
	public static final String A_PENT_MAJOR_SCALE_STRING = "A,B,C#1,E1,F#1";

	public static final String A_MINOR_SCALE_STRING = "A,B,C1,D1,E1,F1,G1";
	public static final String E_MINOR_SCALE_STRING = "E,F#,G,A,B,C1,D1";
	public static final String B_MINOR_SCALE_STRING = "B,C#1,D1,E1,F#1,G1,A1";
	public static final String Fs_MINOR_SCALE_STRING = "F#,G#,A,B,C#1,D1,E1";
	public static final String Cs_MINOR_SCALE_STRING = "C#,D#,E,F#,G#,A,B";
	public static final String Gs_MINOR_SCALE_STRING = "G#,A#,B,C#1,D#1,E1,F#1";
	public static final String D_MINOR_SCALE_STRING = "D,E,F,G,A,Bb,C1";
	public static final String G_MINOR_SCALE_STRING = "G,A,Bb,C1,D1,Eb1,F1";
	public static final String F_MINOR_SCALE_STRING = "F,G,Ab,Bb,C1,Db1,Eb1";
	public static final String Bb_MINOR_SCALE_STRING = "Bb,C1,Db1,Eb1,F1,Gb1,Ab1";
	public static final String Eb_MINOR_SCALE_STRING = "Eb,F,Gb,Ab,Bb,Cb1,Db1";

	public static final String F_MAJOR_HARMONIC_SCALE_STRING = "F,G,A,Bb,C1,Db1,E1";
	public static final String Bb_MAJOR_HARMONIC_SCALE_STRING = "Bb,C1,D1,Eb1,F1,Gb1,A1";
	public static final String Eb_MAJOR_HARMONIC_SCALE_STRING = "Eb,F,G,Ab,Bb,Cb1,D1";
	public static final String Ab_MAJOR_HARMONIC_SCALE_STRING = "Ab,Bb,C1,Db1,Eb1,Fb1,G1";
	public static final String Gb_MAJOR_HARMONIC_SCALE_STRING = "Gb,Ab,Bb,Cb1,Db1,Ebb1,F1";

	public static final String A_MINOR_HARMONIC_SCALE_STRING = "A,B,C1,D1,E1,F1,G#1";
	public static final String B_MINOR_HARMONIC_SCALE_STRING = "B,C#1,D1,E1,F#1,G1,A#1";
	public static final String Fs_MINOR_HARMONIC_SCALE_STRING = "F#,G#,A,B,C#1,D1,E#1";
	public static final String Cs_MINOR_HARMONIC_SCALE_STRING = "C#,D#,E,F#,G#,A,B#";
	public static final String Gs_MINOR_HARMONIC_SCALE_STRING = "G#,A#,B,C#1,D#1,E1,F##1";
	public static final String D_MINOR_HARMONIC_SCALE_STRING = "D,E,F,G,A,Bb,C#1";
	public static final String G_MINOR_HARMONIC_SCALE_STRING = "G,A,Bb,C1,D1,Eb1,F#1";
	public static final String F_MINOR_HARMONIC_SCALE_STRING = "F,G,Ab,Bb,C1,Db1,E1";
	public static final String Bb_MINOR_HARMONIC_SCALE_STRING = "Bb,C1,Db1,Eb1,F1,Gb1,A1";
	public static final String Eb_MINOR_HARMONIC_SCALE_STRING = "Eb,F,Gb,Ab,Bb,Cb1,D1";

	public static final String Cs_MELODIC_SCALE_STRING = "C#,D#,E,F#,G#,A#,B#";
	public static final String Gs_MELODIC_SCALE_STRING = "G#,A#,B,C#1,D#1,E#1,F##1";
	public static final String F_MELODIC_SCALE_STRING = "F,G,Ab,Bb,C1,D1,E1";
	public static final String Bb_MELODIC_SCALE_STRING = "Bb,C1,Db1,Eb1,F1,G1,A1";
	public static final String Eb_MELODIC_SCALE_STRING = "Eb,F,Gb,Ab,Bb,C1,D1";

	public static final String Db_BLUES_SCALE_STRING = "Db,Fb,Gb,G,Ab,Cb";
	public static final String D_BLUES_SCALE_STRING = "D,F,G,Ab,A,C";
	public static final String Eb_BLUES_SCALE_STRING = "Eb,Gb,Ab,A,Bb,Db";
	public static final String F_BLUES_SCALE_STRING = "F,Ab,Bb,B,C,Eb";
	public static final String Gb_BLUES_SCALE_STRING = "Gb,Bbb,Cb,C,Db,Fb";
	public static final String G_BLUES_SCALE_STRING = "G,Bb,C,Db,D,F";
	public static final String Ab_BLUES_SCALE_STRING = "Ab,Cb,Db,D,Eb,Gb";
	public static final String A_BLUES_SCALE_STRING = "A,C,D,Eb,E,G";
	public static final String Bb_BLUES_SCALE_STRING = "Bb,Db,Eb,E,F,Ab";
	public static final String B_BLUES_SCALE_STRING = "B,D,E,F,F#,A";

	public static final String Cs_CHROMATIC_SCALE_STRING = "C#,D,D#,E,F,F#,G,G#,A,A#,B,C1";
	public static final String D_CHROMATIC_SCALE_STRING = "D,D#,E,F,F#,G,G#,A,A#,B,C1,C#1";
	public static final String Ds_CHROMATIC_SCALE_STRING = "D#,E,F,F#,G,G#,A,A#,B,C1,C#1,D1";
	public static final String E_CHROMATIC_SCALE_STRING = "E,F,F#,G,G#,A,A#,B,C1,C#1,D1,D#1";
	public static final String F_CHROMATIC_SCALE_STRING = "F,F#,G,G#,A,A#,B,C1,C#1,D1,D#1,E1";
	public static final String Fs_CHROMATIC_SCALE_STRING = "F#,G,G#,A,A#,B,C1,C#1,D1,D#1,E1,F1";
	public static final String G_CHROMATIC_SCALE_STRING = "G,G#,A,A#,B,C1,C#1,D1,D#1,E1,F1,F#1";
	public static final String Gs_CHROMATIC_SCALE_STRING = "G#,A,A#,B,C1,C#1,D1,D#1,E1,F1,F#1,G1";
	public static final String A_CHROMATIC_SCALE_STRING = "A,A#,B,C1,C#1,D1,D#1,E1,F1,F#1,G1,G#1";
	public static final String As_CHROMATIC_SCALE_STRING = "A#,B,C1,C#1,D1,D#1,E1,F1,F#1,G1,G#1,A1";
	public static final String B_CHROMATIC_SCALE_STRING = "B,C1,C#1,D1,D#1,E1,F1,F#1,G1,G#1,A1,A#1";

	public String name;
	public int[] steps;
	public String tonic;
	public String[] scaleNotes;
	public String[] scaleNotesFull;
	public int numOctaves;

	public Scale(String name, int[] scaleSteps, String tonic) {
		this.name = name;
		this.steps = scaleSteps;
		this.tonic = tonic;
		// Chromatic scales skip the same-letter respelling, since they hold each letter twice by
		// design.
		if (name.equals(CHROMATIC_SCALE_NAME))
			this.scaleNotes = getScaleNotes(tonic, steps, true);
		else
			this.scaleNotes = getScaleNotes(tonic, steps, false);
		// scaleNotesFull shares the same array as scaleNotes until setNumOctaves builds a longer
		// one.
		this.scaleNotesFull = this.scaleNotes;
		this.numOctaves = 1;
	}

	public Scale(String name, String[] scaleNotes) {
		this.name = name;
		// The first note is taken as the tonic, so the array must be non-empty.
		this.tonic = scaleNotes[0];
		this.scaleNotes = scaleNotes;
		this.scaleNotesFull = scaleNotes;
		this.steps = getStepsFromScaleNotes(scaleNotes);
		this.numOctaves = 1;
	}

	public static String[] getScaleNotes(String tonic, int[] steps,
			boolean ischromatic) {
		final String[] NOTES_SCALE_4 = Note.NOTES_SCALE;
		final String[] NOTES_ESCALE_4 = Note.NOTES_ESCALE;

		String[] NOTES_SCALE;
		// The flat list is chosen from a "b" in the tonic; a sharp or a natural tonic uses the
		// sharp list.
		if (tonic.indexOf("b") > -1) { // we are in a flats scale, so use FLATS
			// notes
			NOTES_SCALE = NOTES_ESCALE_4;
		} else if (tonic.indexOf("#") > -1) { // we are in a sharps scale, so
			// use SHARPS notes
			NOTES_SCALE = NOTES_SCALE_4;
		} else { // we are in doubt, so use SHARPS notes
			NOTES_SCALE = NOTES_SCALE_4;
		}

		String[] scaleNotes;
		// A scale of n steps yields n+1 notes, the last being the tonic an octave up for a full
		// seven-step scale.
		int numberNotesScale = steps.length + 1;
		scaleNotes = new String[numberNotesScale];

		// we find the position index of the tonic, first as sharp notes, then
		// as flat notes
		int index = Arrays.asList(NOTES_SCALE).indexOf(tonic);
		// A tonic absent from the chosen list is looked up in the flat list; if absent there too,
		// null is returned and callers must handle it.
		if (index == -1) { // Note not found as sharp, so we try with flat
			// notation
			index = Arrays.asList(NOTES_ESCALE_4).indexOf(tonic);
			if (index != -1) { // Note found as flat, so we use flats as the
				// _SCALE scale
				NOTES_SCALE = NOTES_ESCALE_4;
			} else {
				// Note not found at all: we cannot find any Note matching the
				// tonic name
				return null;
			}
		}
		// so far we have the index related to _SCALE array
		// Now we have the index in the scale, and we will select the next note
		// taking the step of usual scale

		// this is the current step
		int stepSelected = 0;
		int octaveIndex = 0;
		for (int indexScale = 0; indexScale < numberNotesScale; indexScale++) {
			// taking note .. depends on octave position
			if (octaveIndex != 0)
				scaleNotes[indexScale] = NOTES_SCALE[index] + octaveIndex;
			else
				scaleNotes[indexScale] = NOTES_SCALE[index];
			// next note in scale
			index += steps[stepSelected];
			// next step
			stepSelected++;
			// Steps wrap, so a step array shorter than the note count is reused from the start.
			if (stepSelected >= steps.length)
				stepSelected = 0;
			// check if we increase the octave
			if (index >= NOTES_SCALE.length) {
				octaveIndex++;
				index -= NOTES_SCALE.length;
			}
		}
		if (!ischromatic) {
			// two consecutive notes with the same letter: switch the rest to
			// their equivalent names
			for (int i = 1; i < numberNotesScale; i++) {
				// Two neighbours sharing a letter (e.g. "F" then "F#") would spell one degree
				// twice, so this note and all after it are renamed to their enharmonic names,
				// keeping any octave suffix.
				if (scaleNotes[i].charAt(0) == scaleNotes[i - 1].charAt(0)) {
					for (int j = i; j < numberNotesScale; j++) {
						// Group 1 is the letter with at most one sharp and one flat; group 2 the
						// octave digit, possibly negative. Names with no digit keep octaveIndexStr
						// empty.
						Pattern p1 = Pattern
								.compile("([ABCDEFG]#?b?)(-{0,1}\\d)");
						Matcher match = p1.matcher(scaleNotes[j]);
						String alterSelected = scaleNotes[j];
						String octaveIndexStr = "";
						if (match.find()) {
							alterSelected = match.group(1);
							octaveIndexStr = match.group(2);
						}
						String alterEquivalent = Note
								.getEquivalentNoteName(alterSelected);
						scaleNotes[j] = alterEquivalent + octaveIndexStr;
					}
				}
			}
		}
		return scaleNotes;
	}

	public static String[] getScaleNotes(String[] scaleStrings, String tonic) {
		// loop trough scaleStrings till the scale starting with the tonic is
		// found
		for (String scaleString : scaleStrings) {
			String[] notes = scaleString.split(",");
			if (notes[0].equals(tonic)) {// We've found the tonic in scale list
				return notes;
			}
		}
		return null;
	}

	public static int[] getStepsFromScaleNotes(String[] scaleNotes) {
		int numNotes = scaleNotes.length;
		// one step between each pair of consecutive notes
		int[] steps = new int[numNotes - 1];
		for (int i = 1; i < numNotes; i++) {
			// Both lookups are assumed to succeed; an unknown name would fail on getNoteDistance.
			Note n1 = Note.getNoteByName(scaleNotes[i - 1], "piano");
			Note n2 = Note.getNoteByName(scaleNotes[i], "piano");
			steps[i - 1] = n1.getNoteDistance(n2);
		}
		return steps;
	}

	/**
	 * True only for Major, Pent Major, Minor and Pent Minor; any other name, unknown ones
	 * included, gives false.
	 */
	public static boolean scalePentagramHasAlterAtStart(String scaleName) {
		int index = -1;
		switch (scaleName) {
		case "Major":
			index = 0;
			break;
		case "Pent Major":
			index = 1;
			break;
		case "Minor":
			index = 2;
			break;
		case "Pent Minor":
			index = 3;
			break;
		case "Harm Mayor":
			index = 4;
			break;
		case "Harm Minor":
			index = 5;
			break;
		case "Melodic Minor":
			index = 6;
			break;
		case "Chromatic":
			index = 7;
			break;
		case "Blues":
			index = 8;
			break;
		}
		return (index == 0 || index == 1 || index == 2 || index == 3) ? true
				: false;
	}

	public static Scale getScale(String scaleName, String tonic) {
		// all scales of each kind, one per tonic
		final String[] majorScales = { C_MAJOR_SCALE_STRING,
				G_MAJOR_SCALE_STRING, D_MAJOR_SCALE_STRING,
				A_MAJOR_SCALE_STRING, E_MAJOR_SCALE_STRING,
				B_MAJOR_SCALE_STRING, F_MAJOR_SCALE_STRING,
				Bb_MAJOR_SCALE_STRING, Eb_MAJOR_SCALE_STRING,
				Ab_MAJOR_SCALE_STRING, Db_MAJOR_SCALE_STRING,
				Gb_MAJOR_SCALE_STRING };
		final String[] pentMajorScales = { C_PENT_MAJOR_SCALE_STRING,
				G_PENT_MAJOR_SCALE_STRING, D_PENT_MAJOR_SCALE_STRING,
				A_PENT_MAJOR_SCALE_STRING, E_PENT_MAJOR_SCALE_STRING,
				B_PENT_MAJOR_SCALE_STRING, F_PENT_MAJOR_SCALE_STRING,
				Bb_PENT_MAJOR_SCALE_STRING, Eb_PENT_MAJOR_SCALE_STRING,
				Ab_PENT_MAJOR_SCALE_STRING, Db_PENT_MAJOR_SCALE_STRING,
				Gb_PENT_MAJOR_SCALE_STRING };
		final String[] minorScales = { A_MINOR_SCALE_STRING,
				E_MINOR_SCALE_STRING, B_MINOR_SCALE_STRING,
				Fs_MINOR_SCALE_STRING, Cs_MINOR_SCALE_STRING,
				Gs_MINOR_SCALE_STRING, D_MINOR_SCALE_STRING,
				G_MINOR_SCALE_STRING, C_MINOR_SCALE_STRING,
				F_MINOR_SCALE_STRING, Bb_MINOR_SCALE_STRING,
				Eb_MINOR_SCALE_STRING };
		final String[] pentMinorScales = { A_PENT_MINOR_SCALE_STRING,
				E_PENT_MINOR_SCALE_STRING, B_PENT_MINOR_SCALE_STRING,
				Fs_PENT_MINOR_SCALE_STRING, Cs_PENT_MINOR_SCALE_STRING,
				Gs_PENT_MINOR_SCALE_STRING, D_PENT_MINOR_SCALE_STRING,
				G_PENT_MINOR_SCALE_STRING, C_PENT_MINOR_SCALE_STRING,
				F_PENT_MINOR_SCALE_STRING, Bb_PENT_MINOR_SCALE_STRING,
				Eb_PENT_MINOR_SCALE_STRING };
		final String[] harmonicMajorScales = { C_MAJOR_HARMONIC_SCALE_STRING,
				G_MAJOR_HARMONIC_SCALE_STRING, D_MAJOR_HARMONIC_SCALE_STRING,
				A_MAJOR_HARMONIC_SCALE_STRING, E_MAJOR_HARMONIC_SCALE_STRING,
				B_MAJOR_HARMONIC_SCALE_STRING, F_MAJOR_HARMONIC_SCALE_STRING,
				Bb_MAJOR_HARMONIC_SCALE_STRING, Eb_MAJOR_HARMONIC_SCALE_STRING,
				Ab_MAJOR_HARMONIC_SCALE_STRING, Db_MAJOR_HARMONIC_SCALE_STRING,
				Gb_MAJOR_HARMONIC_SCALE_STRING };
		final String[] harmonicMinorScales = { A_MINOR_HARMONIC_SCALE_STRING,
				E_MINOR_HARMONIC_SCALE_STRING, B_MINOR_HARMONIC_SCALE_STRING,
				Fs_MINOR_HARMONIC_SCALE_STRING, Cs_MINOR_HARMONIC_SCALE_STRING,
				Gs_MINOR_HARMONIC_SCALE_STRING, D_MINOR_HARMONIC_SCALE_STRING,
				G_MINOR_HARMONIC_SCALE_STRING, C_MINOR_HARMONIC_SCALE_STRING,
				F_MINOR_HARMONIC_SCALE_STRING, Bb_MINOR_HARMONIC_SCALE_STRING,
				Eb_MINOR_HARMONIC_SCALE_STRING };
		final String[] melodicMinorScales = { A_MELODIC_SCALE_STRING,
				E_MELODIC_SCALE_STRING, B_MELODIC_SCALE_STRING,
				Fs_MELODIC_SCALE_STRING, Cs_MELODIC_SCALE_STRING,
				Gs_MELODIC_SCALE_STRING, D_MELODIC_SCALE_STRING,
				G_MELODIC_SCALE_STRING, C_MELODIC_SCALE_STRING,
				F_MELODIC_SCALE_STRING, Bb_MELODIC_SCALE_STRING,
				Eb_MELODIC_SCALE_STRING };

		// blues scales
		final String[] bluesScales = { C_BLUES_SCALE_STRING,
				Db_BLUES_SCALE_STRING, D_BLUES_SCALE_STRING,
				Eb_BLUES_SCALE_STRING, E_BLUES_SCALE_STRING,
				F_BLUES_SCALE_STRING, Gb_BLUES_SCALE_STRING,
				G_BLUES_SCALE_STRING, Ab_BLUES_SCALE_STRING,
				A_BLUES_SCALE_STRING, Bb_BLUES_SCALE_STRING,
				B_BLUES_SCALE_STRING };

		// chromatic scales
		final String[] chromaticScales = { C_CHROMATIC_SCALE_STRING,
				Cs_CHROMATIC_SCALE_STRING, D_CHROMATIC_SCALE_STRING,
				Ds_CHROMATIC_SCALE_STRING, E_CHROMATIC_SCALE_STRING,
				F_CHROMATIC_SCALE_STRING, Fs_CHROMATIC_SCALE_STRING,
				G_CHROMATIC_SCALE_STRING, Gs_CHROMATIC_SCALE_STRING,
				A_CHROMATIC_SCALE_STRING, As_CHROMATIC_SCALE_STRING,
				B_CHROMATIC_SCALE_STRING };

		// array of scales depending on the name of the scale given as param
		// (pentatonic major when the name is unknown)
		String[] scaleStrings = pentMajorScales;
		switch (scaleName) {
		case MAJOR_SCALE_NAME:
			scaleStrings = majorScales;
			break;
		case PENT_MAJOR_SCALE_NAME:
			scaleStrings = pentMajorScales;
			break;
		case MINOR_SCALE_NAME:
			scaleStrings = minorScales;
			break;
		case PENT_MINOR_SCALE_NAME:
			scaleStrings = pentMinorScales;
			break;
		case HARMONIC_MAYOR_SCALE_NAME:
			scaleStrings = harmonicMajorScales;
			break;
		case HARMONIC_MINOR_SCALE_NAME:
			scaleStrings = harmonicMinorScales;
			break;
		case MELODIC_MINOR_SCALE_NAME:
			scaleStrings = melodicMinorScales;
			break;
		case BLUES_SCALE_NAME:
			scaleStrings = bluesScales;
			break;
		case CHROMATIC_SCALE_NAME:
			scaleStrings = chromaticScales;
			break;
		}

		String[] scaleNotes = getScaleNotes(scaleStrings, tonic);
		// A tonic spelled differently from the table (e.g. a sharp where the table uses a flat) is
		// retried by its equivalent name.
		if (scaleNotes == null) {
			scaleNotes = getScaleNotes(scaleStrings,
					Note.getEquivalentNoteName(tonic));
		}
		if (scaleNotes != null) {
			// create a Scale with the scaleStrings[TonicIndex]
			Scale diatonicScale = new Scale(scaleName, scaleNotes);
			// Scales from the tables are always expanded to 3 octaves.
			diatonicScale.setNumOctaves(3);
			return diatonicScale;
		} else {
			// Note not found at all
			Log.e(TAG, "Tonic does not match any scale");
			return null;
		}
	}

	public static String translateScaleName(Context context, String scaleName) {
		String[] scaleNames = context.getResources().getStringArray(
				R.array.scale);
		String newScaleName = scaleName;
		// Maps fixed names to positions in the localized array, whose order differs from the
		// switch above; unknown names are returned unchanged.
		if (scaleName.equals("Minor")) {
			newScaleName = scaleNames[3];
		} else if (scaleName.equals("Major")) {
			newScaleName = scaleNames[2];
		} else if (scaleName.equals("Pent Major")) {
			newScaleName = scaleNames[0];
		} else if (scaleName.equals("Pent Minor")) {
			newScaleName = scaleNames[1];
		} else if (scaleName.equals("Harm Mayor")) {
			newScaleName = scaleNames[5];
		} else if (scaleName.equals("Harm Minor")) {
			newScaleName = scaleNames[6];
		} else if (scaleName.equals("Melodic Minor")) {
			newScaleName = scaleNames[7];
		} else if (scaleName.equals("Blues")) {
			newScaleName = scaleNames[8];
		} else if (scaleName.equals("Chromatic")) {
			newScaleName = scaleNames[4];
		}
		return newScaleName;
	}

	/**
	 * Returns the name of the scale (e.g. Major)
	 */
	public String getName() {
		return name;
	}

	public int getNumOctaves() {
		return numOctaves;
	}

	/**
	 * Selects randomly a note from the scale and returns the name of the note
	 * selected
	 */
	public String getRandomNote() {
		// Math.random() is below 1, so the index stays within the array; an empty array would
		// throw.
		int index = (int) (Math.random() * this.scaleNotesFull.length);
		return this.scaleNotesFull[index];
	}

	public String[] getRandomNotes(int numNotes) {
		String[] randomNoteNames = new String[numNotes];
		for (int randomIndex = 0; randomIndex < numNotes; randomIndex++) {
			randomNoteNames[randomIndex] = getRandomNote();
		}
		return randomNoteNames;
	}

	/**
	 * Returns a note with the same name and octave than the note passed by
	 * param which belongs to the current scale
	 * 
	 * @param noteName
	 */
	public String getScaleNoteName(String noteName) {
		String scaleNoteName = Note.getNoteNameFromNameScale(noteName,
				this.scaleNotesFull);
		return scaleNoteName;
	}

	/**
	 * Returns an array of strings containing all the names of the notes
	 * belonging to the scale
	 */
	public String[] getScaleNotes() {
		return this.scaleNotes;
	}

	public String[] getScaleNotesFull() {
		return this.scaleNotesFull;
	}

	/**
	 * Returns the size of scaleNotes
	 */
	public int getScaleSize() {
		return this.scaleNotes.length;
	}

	/**
	 * Return the steps between notes of the scale
	 */
	public int[] getSteps() {
		return this.steps;
	}

	/**
	 * Returns a Scale object matching the notes specified with indexes[] (int
	 * array) of current scale. Name of the subscale is specified by name param.
	 * 
	 * @param name
	 * @param indexes
	 */
	public Scale getSubScale(String name, int[] indexes) {
		String[] subScaleNotes = getSubScaleNotes(indexes);
		Scale subScale = new Scale(name, subScaleNotes);
		subScale.setNumOctaves(this.getNumOctaves());
		return subScale;
	}

	/**
	 * Returns String array of Size indexes.length (same than size of indexes),
	 * with corresponding note names from current scale. int array indexes'
	 * elements should be always inside the 0-n size (scale size). In case a
	 * indexes element is higher than n (scale size), the scale size is
	 * subtracted from it once (the array passed is modified).
	 * 
	 * @param indexes
	 */
	public String[] getSubScaleNotes(int[] indexes) {
		String[] subScaleNotes = new String[indexes.length];
		for (int subi = 0; subi < indexes.length; subi++) {
			// Indexes up to twice the scale size wrap once; the caller's array is changed in
			// place. Example: 8 on a 7-note scale becomes 1.
			if (indexes[subi] >= this.scaleNotes.length) {
				indexes[subi] = indexes[subi] - this.scaleNotes.length;
			}
			subScaleNotes[subi] = this.scaleNotes[indexes[subi]];
		}
		return subScaleNotes;
	}

	/**
	 * Returns the tonic (name of the Note tonic scale)
	 */
	public String getTonic() {
		return tonic;
	}

	/**
	 * Returns the tonic followed by the name of the scale
	 */
	public String getTonicScaleName() {
		return tonic + " " + name;
	}

	/**
	 * Checks the full multi-octave list, exact name first, then its enharmonic equivalent.
	 */
	public boolean isNoteInScale(String noteName) {
		List<String> list = Arrays.asList(this.scaleNotesFull);
		int position = list.indexOf(noteName);
		if (position >= 0)
			return true;
		// could happen that the note is not in scale, but it could be the
		// equivalence to it
		String equNoteName = Note.getEquivalentNoteName(noteName);
		position = list.indexOf(equNoteName);
		if (position >= 0)
			return true;
		else
			return false;
	}

	/**
	 * Compares against the base-octave notes only, not the full list.
	 */
	public boolean isOctave(String noteName) {
		Note note = Note.getNoteByName(noteName, "piano");
		for (String scaleNoteName : scaleNotes) {
			if (note.isOctave(scaleNoteName))
				return true;
		}
		return false;
	}

	/**
	 * Only position 0 counts, so the same note name appearing later in the scale is not the tonic.
	 */
	public boolean isTonic(String noteName) {
		List<String> list = Arrays.asList(this.scaleNotes);
		int position = list.indexOf(noteName);
		if (position == 0)
			return true;
		// could happen that the note is not the tonic, but it could be
		// the equivalence to it
		String equNoteName = Note.getEquivalentNoteName(noteName);
		position = list.indexOf(equNoteName);
		if (position == 0)
			return true;
		else
			return false;
	}

	public boolean pentagramAlterAtStart() {
		return scalePentagramHasAlterAtStart(this.getName());
	}

	public void setNumOctaves(int numOctaves) {
		String[] scaleNames;
		this.numOctaves = numOctaves;
		if (numOctaves > 1) {
			// count the notes with an octave number that are an octave of a
			// note of the scale (they would be repeated)
			int numNClones = 0;
			for (String note : this.scaleNotes) {
				if (note.matches("(.)+\\d+")) { // Only for names with octave
					if (isOctave(note) == true) {
						numNClones++;
					}
				}
			}
			// the size of scaleNotesLong would be:
			// (the notes of scaleNotes * numOctaves) minus the clones repeated
			// in every extra octave
			int numScaleNotesLong = (this.scaleNotes.length * numOctaves)
					+ (numNClones * (1 - numOctaves));
			scaleNames = new String[numScaleNotesLong];
			// octave offset to start from (lower octaves first)
			int addOct = (numOctaves / 2) * (-1);
			// index of the selected sCaleNote
			int selecIndex = 0;
			// complete the sclaNotesLong array with all the notes from
			// scaleNote adding the Octave to name
			for (int i = 0; i < numScaleNotesLong; i++) {
				// get the note from scaleNotes[selecIndex]
				String selecNoteName = scaleNotes[selecIndex];
				// check if matches with a note (X#,X Octavenumber)
				String newScaleNoteName;
				Pattern patternNote = Pattern
						.compile("([ABCDEFG]#*b*)(-{0,1}\\d)");
				Matcher m = patternNote.matcher(selecNoteName);
				if (m.find()) {
					// X#X octave
					int octave = Integer.parseInt(m.group(2));
					octave += addOct;
					if (octave == 0)
						newScaleNoteName = m.group(1);
					else
						newScaleNoteName = m.group(1) + octave;
				} else {
					// Names without a digit are in the base octave, so the offset itself is
					// appended, e.g. "C" with addOct -1 becomes "C-1".
					if (addOct == 0)
						newScaleNoteName = scaleNotes[selecIndex];
					else
						newScaleNoteName = scaleNotes[selecIndex] + addOct;
				}
				// if not exist any note in scaleNames with the same name, put
				// series note
				if (Arrays.asList(scaleNames).indexOf(newScaleNoteName) == -1) {
					scaleNames[i] = newScaleNoteName;
				} else {
					// A name already present is skipped by retrying the same slot, so the array
					// holds no duplicates; the count above must match the skips or the loop runs
					// past the scale notes.
					i--;
				}
				selecIndex++;
				if (selecIndex >= this.scaleNotes.length) {
					selecIndex = 0;
					// Each full pass over scaleNotes moves one octave up.
					addOct++; // we are one octave higher
				}
			}
			// Only replaced when numOctaves > 1; otherwise scaleNotesFull keeps whatever it held
			// before.
			this.scaleNotesFull = scaleNames;
		}
	}

	@Override
	public String toString() {
		return "Scale " + name + ":" + Arrays.toString(scaleNotes) + " - "
				+ numOctaves + " Oct:" + Arrays.toString(scaleNotesFull);
	}

	/**
	 * The descending form is a reversed copy; the ascending form returns the stored array itself.
	 */
	public String[] getScaleNotesFull(boolean isDescending) {
		String[] scaleNotesFull = this.scaleNotesFull;
		String[] scaleNotesOrdered;
		if (isDescending) {
			int size = scaleNotesFull.length;
			scaleNotesOrdered = new String[size];
			for (int i = 0; i < size; i++)
				scaleNotesOrdered[size - i - 1] = scaleNotesFull[i];
			scaleNotesFull = scaleNotesOrdered;
		}
		return scaleNotesFull;
	}

	public String getRandomNote(String note, int maxDistance) {
		Note note1 = Note.getNoteByName(note, "piano");
		// An unknown reference note is returned as is.
		if (note1 == null)
			return note;
		int index = (int) (Math.random() * this.scaleNotesFull.length);
		Note note2 = Note.getNoteByName(this.scaleNotesFull[index], "piano");
		// Redraws until a scale note lies within maxDistance; with none in range this loops
		// forever. A null draw ends the search by returning the input note.
		while (note1.getNoteDistance(note2) > maxDistance) {
			index = (int) (Math.random() * this.scaleNotesFull.length);
			note2 = Note.getNoteByName(this.scaleNotesFull[index], "piano");
			if (note2 == null)
				return note;
		}
		int distance = note1.getNoteDistance(note2);
		return this.scaleNotesFull[index];
	}

}

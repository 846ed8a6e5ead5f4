/*
 * Models the twelve chromatic pitch classes, plus a silent X, as Note values. Each Note carries
 * its alternate spellings, a base frequency, a MIDI base number and the sound-file names used per
 * octave. The static notes act as templates: getNoteByName parses text such as "Db1", finds the
 * template whose spelling matches and copies it with the parsed octave, rewriting file names for
 * non-piano instruments. The octave index then drives the MIDI pitch, the printed name, and which
 * of four files is loaded, either as a raw resource or as a path in the private instruments
 * folder. Static helpers swap between the sharp spelling in NOTES_SCALE and the alternate spelling
 * at the same index of NOTES_ESCALE.
 */
package com.bridelin.musicgen.MusicGenPkg;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import com.bridelin.musicgen.Constants;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Note {
	/**
	 * Sharp-first spellings indexed 0 to 11 from C; positions in this array are the semitone
	 * indexes used by the distance methods.
	 */
	public static final String[] NOTES_SCALE = { "C", "C#", "D", "D#", "E", "F",
			"F#", "G", "G#", "A", "A#", "B" };
	/**
	 * Holds the alternate spelling of the same pitch as NOTES_SCALE at the same index, e.g. index
	 * 1 pairs C# with Db; getEquivalentNoteName swaps between the two arrays by index.
	 */
	public static final String[] NOTES_ESCALE = { "B#", "Db", "Ebb", "Eb", "Fb",
			"E#", "Gb", "F##", "Ab", "Bbb", "Bb", "Cb" };

	/**
	 * Arguments are: the spellings (sharp one first), the frequency, the file names for octaves 0,
	 * 1, -1 and 2, the MIDI base and the standard file stem. Templates have octave index 0, so
	 * getMidiPitch gives 60 to 71 for them.
	 */
	static public final Note C = new Note(new String[] { "C", "B#" }, 261.626,
			"c", "c2", "cm1", "c3", 60,"c");
	static public final Note Cs = new Note(new String[] { "C#", "Db" }, 277.183,
			"cs", "cs2", "csm1", "cs3", 61,"cs");
	static public final Note D = new Note(new String[] { "D", "Ebb" }, 293.665,
			"d", "d2", "dm1", "d3", 62,"d");
	static public final Note Ds = new Note(new String[] { "D#", "Eb" },
			311.127, "ds", "ds2", "dsm1", "ds3", 63,"ds");
	static public final Note E = new Note(new String[] { "E", "Fb" }, 329.628,
			"e", "e2", "em1", "e3", 64,"e");
	static public final Note F = new Note(new String[] { "F", "E#" }, 349.228,
			"f", "f2", "fm1", "f3", 65,"f");
	static public final Note Fs = new Note(new String[] { "F#", "Gb" },
			369.994, "fs", "fs2", "fsm1", "fs3", 66,"fs");
	static public final Note G = new Note(new String[] { "G", "F##" }, 391.995,
			"g", "g2", "gm1", "g3", 67,"g");
	static public final Note Gs = new Note(new String[] { "G#", "Ab" },
			415.305, "gs", "gs2", "gsm1", "gs3", 68,"gs");
	static public final Note A = new Note(new String[] { "A", "Bbb" }, 440.000,
			"a", "a2", "am1", "a3", 69,"a");
    static public final Note As = new Note(new String[] { "A#", "Bb" },
            466.164, "as", "as2", "asm1", "as3", 70,"as");
    static public final Note B = new Note(new String[] { "B", "Cb" }, 493.883,
            "b", "b2", "bm1", "b3", 71,"b");
    /**
     * Silent note with frequency 0 and MIDI base 0; its name X is not in NOTES_SCALE, so index
     * lookups on it give -1.
     */
    static public final Note X = new Note(new String[] { "X" }, 0.000,
            "s", "s", "s", "s", 0,"x");

	/**
	 * Frequency of the template; copies keep it unchanged whatever their octave index.
	 */
	public double frecuency;
	public String[] noteNames;
	/**
	 * Offset in octaves from the templates, which sit at 0; only 2, 1 and -1 select a file other
	 * than fileNatural.
	 */
	public int octaveIndex;
	public String fileNatural;
	public String fileDouble;
	public String fileHalf;
    public String fileTriple;
    public String standardFileName;

    public int midiBase;

	/**
	 * Copies with a new octave and MIDI base; the noteNames array is shared with the source, not
	 * duplicated.
	 */
	public Note(Note _note, int _octaveIndex, int mBase) {
		this.frecuency = _note.frecuency;
		this.noteNames = _note.noteNames;
		this.fileNatural = _note.fileNatural;
		this.fileDouble = _note.fileDouble;
        this.fileHalf = _note.fileHalf;
        this.fileTriple=_note.fileTriple;
		this.octaveIndex = _octaveIndex;
        this.midiBase = mBase;
        this.standardFileName = _note.standardFileName;
	}

	public Note(String[] _noteNames, double _frecuency, String s_natural, String s_double, String s_half, String s_triple, int mBase, String stdname) {
		super();
		this.frecuency = _frecuency;
		this.noteNames = _noteNames;
		this.fileNatural = s_natural;
		this.fileDouble = s_double;
		this.fileHalf = s_half;
        this.fileTriple = s_triple;
		this.octaveIndex = 0;
        this.midiBase = mBase;
        this.standardFileName = stdname;
	}

	public String getFileDouble() {
		return fileDouble;
	}

	public String getFileHalf() {
		return fileHalf;
	}

	public String getFileNatural() {
		return fileNatural;
	}

    public String getFileTriple() {
        return fileTriple;
    }

    public double getFrecuency() {
		return frecuency;
	}

    /**
     * Each octave adds 12, e.g. A (69) at octave -1 gives 57.
     */
    public int getMidiPitch(){
        return midiBase+ (octaveIndex * 12);
    }

	public int getNoteDistance(Note _note) {
		return Math.abs(getNoteDistanceWithSign(_note));
	}

	// Devuelve la distancia en semiotnos con signo respecto de la nota pasada
	public int getNoteDistanceWithSign(Note _note) {
		int thisIndex;
		int noteIndex;
		int distance;

		thisIndex = Arrays.asList(NOTES_SCALE)
				.indexOf(this.getNoteName());
		noteIndex = Arrays.asList(NOTES_SCALE).indexOf(_note.getNoteName());

		distance = 12 * this.getOctaveIndex() + thisIndex - NOTES_SCALE.length;
		distance -= noteIndex + 12 * _note.getOctaveIndex()
				- NOTES_SCALE.length;

		return -distance;

	}

	/**
	 * Returns the sharp spelling of the pitch distance semitones away, with the octave appended
	 * unless it is 0. E.g. A (index 9) at octave 0 plus 5 gives index 14, which adds 14/12 = 1
	 * octave and wraps to index 2, giving "D1".
	 */
	public String getNoteInDistance(int distance) {
		String note = null;

		int thisIndex = Arrays.asList(NOTES_SCALE).indexOf(this.getNoteName());
		int octaveindex = this.octaveIndex;

		thisIndex = thisIndex + distance;

		if (Math.abs(thisIndex) >= NOTES_SCALE.length) {
			octaveindex = octaveindex + thisIndex / NOTES_SCALE.length;
		}

		// Java's % keeps the sign, so negative results are corrected below. E.g. C at octave 0
		// minus 13: the index is −13, octave += −13/12 = −1, and the remainder is −1; the
		// correction then gives index 11 at octave −2, so the result is "B-2".
		thisIndex = thisIndex % NOTES_SCALE.length;

		if (thisIndex < 0) {
			thisIndex = NOTES_SCALE.length + thisIndex;
			octaveindex--;
		}

		if (octaveindex != 0) {
			note = NOTES_SCALE[thisIndex] + octaveindex;
		} else {
			note = NOTES_SCALE[thisIndex];
		}
		return note;
	}

	public String getNoteName() {
		return noteNames[0];
	}

	public String getNoteNameWithOctaveIndex() {
		String name;
		if (octaveIndex != 0) {
			name = noteNames[0] + octaveIndex;
		} else {
			name = noteNames[0];
		}
		return name;
	}

	public String[] getNoteNames() {
		return noteNames;
	}

	public int getOctaveIndex() {
		return octaveIndex;
	}

	/**
	 * Picks the file name by octave and looks it up as a raw resource. Octaves other than 2, 1 and
	 * -1 fall back to fileNatural, and getIdentifier returns 0 when no resource has that name.
	 */
	public int getResourceidFile(Context context) {
		int iid;
		switch (octaveIndex) {
		case 2:
			iid = context.getResources().getIdentifier(fileTriple, "raw", context.getPackageName());
			break;
		case 1:
			iid = context.getResources().getIdentifier(fileDouble, "raw", context.getPackageName());
			break;
		case -1:
            iid = context.getResources().getIdentifier(fileHalf, "raw", context.getPackageName());
			break;
		default:
            iid = context.getResources().getIdentifier(fileNatural, "raw", context.getPackageName());
			break;
		}
		return iid;
	}

    public String getStandarfilename(){
        return this.standardFileName;
    }
	/**
	 * Builds a file path, not a content URI, inside the app's private instruments directory, which
	 * getDir creates if needed. The path is directory + separator + istID + file name; with names
	 * set by getNoteByName for a non-piano instrument, istID "sax" and fileDouble "/c3.wav" give
	 * …/sax/c3.wav.
	 */
	public Uri getUriIdFile(Context context, String istID) {
        Uri pup;
        String dirpath;

        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir(Constants.PrivateInstrumentsFolder, Context.MODE_PRIVATE);

        dirpath = directory.getAbsolutePath();

        switch (octaveIndex) {
            case 2:
                pup = Uri.parse(dirpath + File.separator+istID+fileTriple);
                break;
            case 1:
                pup = Uri.parse(dirpath + File.separator+istID+fileDouble);
                break;
            case -1:
                pup = Uri.parse(dirpath + File.separator+istID+fileHalf);
                break;
            default:
                pup = Uri.parse(dirpath + File.separator+istID+fileNatural);
                break;
        }
		return pup;
	}

	/**
	 * Splits off a trailing single-digit octave (with optional minus signs); without a digit the
	 * whole text is the name and the octave counts as 0. Returns true only when the octave equals
	 * this note's and the name equals any of its spellings, so "Db1" matches Cs only at octave 1.
	 */
	public boolean isName(String name) {
		boolean result = false;
		String name2 = name;
		int octavenum = 0;

		Pattern notepattern = Pattern.compile("([ABCDEFG]#*b*)(-*\\d)");
		Matcher m = notepattern.matcher(name);
		if (m.find()) {
			name2 = m.group(1);
			octavenum = Integer.parseInt(m.group(2));
		}

		if (octavenum == this.octaveIndex) {
			for (int i = 0; i < this.noteNames.length; i++) {
				if (name2.equals(this.noteNames[i])) {
					result = true;
					break;
				}
			}
		}

		return result;

	}

	/**
	 * Opposite octave test to isName: true when the spelling matches one of this note's names but
	 * the parsed octave differs, e.g. "C#2" on Cs at octave 0.
	 */
	public boolean isOctave(String notename) {
		boolean result = false;
		String name = notename;
		int octavenum = 0;

		Pattern notepattern = Pattern.compile("([ABCDEFG]#*b*)(-*\\d)");
		Matcher m = notepattern.matcher(notename);
		if (m.find()) {
			name = m.group(1);
			octavenum = Integer.parseInt(m.group(2));
		}

		if (octavenum != this.octaveIndex) {
			for (int i = 0; i < this.noteNames.length; i++) {
				if (name.equals(this.noteNames[i])) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	// Comprueba si el sonido esta alterado a sostenido
	public boolean isSharp() {
		return getNoteAlterIndex(this.noteNames[0]) == 1;
	}

	public void setFileDouble(String fileDouble) {
		this.fileDouble = fileDouble;
	}

	public void setFileHalf(String fileHalf) {
		this.fileHalf = fileHalf;
	}

	public void setFileNatural(String fileNatural) {
		this.fileNatural = fileNatural;
	}

    public void setFileTriple(String fileTriple) {
        this.fileTriple = fileTriple;
    }

    public void setFrecuency(double frecuency) {
		this.frecuency = frecuency;
	}

	public void setOctaveIndex(int octaveIndex) {
		this.octaveIndex = octaveIndex;
	}
    public void setStandarfilename(String standarfilename) {
        this.standardFileName = standarfilename;
    }

	@Override
	public Note clone() {
        return new Note(this, this.octaveIndex, this.midiBase);
	}

	/**
	 * Returns notename unchanged when its spelling (octave removed) is in scale; otherwise returns
	 * the other spelling with the octave kept. E.g. "Db2" against NOTES_SCALE: Db is absent, so
	 * the result is "C#2".
	 */
	public static String getNoteNameFromNameScale(String notename,
                                                  String[] scale) {
		String result = "";

		Pattern notepattern = Pattern.compile("([ABCDEFG]#*b*)(-{0,1}\\d)");
		Matcher m = notepattern.matcher(notename);
		if (m.find()) {
			result = m.group(1);
		} else {
			result = notename;
		}

		if (Arrays.asList(scale).indexOf(result) >= 0) {
			result = notename;
		} else {
			// No se encuentra en la escala.
			// Se intenta buscar la nota real
			result = getEquivalentNoteName(notename);
		}

		return result;
	}

	/**
	 * Returns null when no template matches, and instrument must not be null. For non-piano notes
	 * the file names are built from the standard stem, with octaves -1, 0, 1 and 2 mapped to
	 * suffixes 1 to 4; e.g. As gets "/as1.wav" as fileHalf.
	 */
	public static Note getNoteByName(String noteName, String instrument) {
		Note result = null;
		String nombre = noteName;
		int octave = 0;

		Note[] cromatica = new Note[12];
		cromatica[0] = C;
        cromatica[1] = Cs;
        cromatica[2] = D;
        cromatica[3] = Ds;
        cromatica[4] = E;
        cromatica[5] = F;
        cromatica[6] = Fs;
        cromatica[7] = G;
        cromatica[8] = Gs;
        cromatica[9] = A;
        cromatica[10] = As;
        cromatica[11] = B;


		// The octave is stripped before isName so that the name is compared against the templates'
		// octave 0; e.g. "A#-1" gives nombre "A#" and octave -1.
		Pattern notepattern = Pattern.compile("([ABCDEFG]#*b*)(-{0,1}\\d)");
		Matcher m = notepattern.matcher(noteName);
		if (m.find()) {
			nombre = m.group(1);
			octave = Integer.parseInt(m.group(2));
		}

		for (int i = 0; i < 12; i++) {
            Note _auxNote = cromatica[i];
			if (_auxNote.isName(nombre)) {
                // Keeps the template's MIDI base and lets getMidiPitch apply the octave, so A#-1
                // gives 70 − 12 = 58.
                result = new Note(_auxNote, octave, _auxNote.midiBase);
                if(!instrument.equals("piano")){
                    String separarto = File.separator;
                    result.setFileDouble( separarto+_auxNote.getStandarfilename()+"3.wav");
                    result.setFileHalf( separarto+_auxNote.getStandarfilename()+"1.wav");
                    result.setFileNatural( separarto+_auxNote.getStandarfilename()+"2.wav");
                    result.setFileTriple( separarto+_auxNote.getStandarfilename()+"4.wav");
                }
				break;
			}
		}

		return result;
	}

	/**
	 * Swaps a spelling for the one at the same index of the other array; names found in neither
	 * array come back as parsed. A nonzero octave is appended, e.g. "Ebb4" gives "D4" and "C#"
	 * gives "Db".
	 */
	public static String getEquivalentNoteName(String noteName) {
		String result = "";
		String nombre = noteName;

		int octavenum = 0;

		Pattern notepattern = Pattern.compile("([ABCDEFG]#*b*)(-{0,1}\\d)");
		Matcher m = notepattern.matcher(noteName);
		if (m.find()) {
			nombre = m.group(1);
			octavenum = Integer.parseInt(m.group(2));
		}

		int index = Arrays.asList(NOTES_SCALE).indexOf(nombre);
		if (index >= 0) {
			result = NOTES_ESCALE[index];
		} else {
			index = Arrays.asList(NOTES_ESCALE).indexOf(nombre);
			if (index >= 0) {
				result = NOTES_SCALE[index];
			} else {
				result = nombre;
			}
		}

		if (octavenum != 0) {
			result = result + octavenum;
		}

		return result;
	}

	/**
	 * Maps the accidental to b → −1, # → 1, bb → −2 and ## → 2. Any other mix such as "#b" or
	 * "###", no accidental, or no match at all gives 0.
	 */
	public static int getNoteAlterIndex(String notename) {
		int result = 0;

		Pattern notepattern = Pattern
				.compile("([ABCDEFG])([#b]+)?(-{0,1}\\d)?");
		Matcher m = notepattern.matcher(notename);
		if (m.find()) {
			if (m.group(2) != null) {
				if (m.group(2).equals("b")) {
					result = -1;
				} else if (m.group(2).equals("#")) {
					result = 1;
				} else if (m.group(2).equals("bb")) {
					result = -2;
				} else if (m.group(2).equals("##")) {
					result = 2;
				}
			}
		}

		return result;
	}
}

/*
 * Renders a comma-separated melody as music staves inside an ImageView. loadData takes the melody
 * from the hosting BuyedMelodyActivity, and initPentagramVectors turns each slot string into
 * parallel per-slot arrays: staff row, alteration, tie count, note span and rest length.
 * refreshPentagram rebuilds those arrays and asks for a redraw. The inner PentagramDrawable reads
 * the arrays through the static getters each time draw runs, lays out columns and rows from the
 * canvas size, then draws staves, note heads, beams and rests. Slots are grouped by groupSize and
 * each staff row holds columns*groupSize slots, so the arrays, the layout tables and the view
 * height must all use the same columns and groupSize.
 */
package com.bridelin.musicgen.EditedMelody;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.MusicGenPkg.Note;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabPentagrama extends Fragment {

    /**
     * Written by the drawable at the start of every draw; drawStaffLine reads canvasWidth to find
     * where the staff ends.
     */
    public int canvasWidth;
    public int canvasHeight;
    /**
     * With the defaults a staff row holds 2*4 = 8 slots; onCreateView raises columns to 4 on large
     * screens.
     */
    public int columns = 2;
    public int groupSize = 4;
    /**
     * Recomputed by initPentagramVectors as slot count divided by groupSize, so a partial trailing
     * group is not counted; draw uses pentagramCount/columns as the number of staff rows.
     */
    public int pentagramCount = 4;
    public int screenSize;
    /**
     * Counted in unitSize steps; used both to space staff tops in draw and to shift rows in
     * getRowY, so staves and notes stay aligned.
     */
    public static final int PENT_SEPARATION = 12; //Separación de pentagramas: 12 estados
    /**
     * Height reserved for each staff row when onCreateView sizes the ImageView.
     */
    public static final int ONE_PENTAGRAM_HEIGHT_DP = 140;
    /**
     * A note index becomes a staff row as octaveBase*7 minus that index, and rowY has
     * octaveBase*7+1 entries, so with 3 the usable rows are 0 to 21.
     */
    public int octaveBase = 3;
    /**
     * Row index into rowY, 0 at the top and each step half a unitSize lower, or negative when the
     * slot has no drawable note.
     */
    public int[] staffPositions;
    public int[] alterations; //Alteración de cada nota.
    /**
     * For "C,X,X,D" this holds [3,0,0,1]; every "X" slot stays 0 and the note before it counts one
     * more slot.
     */
    public int[] tieFlags; //Indica si son ligados, y la cantidad de ligados siguientes
    /**
     * For "C,X,D,E" this holds [4,0,0,0]: the span runs from the group's first note through its
     * last note.
     */
    public int[] durations; // Indica la cantidad de casillas de la primera nota del grupo.
    /**
     * After initPentagramVectors, nonzero only at a group's first slot, where it holds the length
     * of the run of untied slots starting there.
     */
    public int[] restLengths;
    public Drawable drawer;
    public ImageView pentagramImage;
    public Melody melody;
    public BuyedMelodyActivity melodyActivity;

    /**
     * Static accessors that take the instance; the drawable reads fragment state through them with
     * TabPentagrama.this, so each draw sees the arrays of the latest initPentagramVectors call.
     */
    public static int getOctaveBase(TabPentagrama tablature) {
        return tablature.octaveBase;
    }

    public static int getPentagramCount(TabPentagrama tablature) {
        return tablature.pentagramCount;
    }

    public static int getColumns(TabPentagrama tablature) {
        return tablature.columns;
    }

    public static int getGroupSize(TabPentagrama tablature) {
        return tablature.groupSize;
    }

    public static int[] getStaffPositions(TabPentagrama tablature) {
        return tablature.staffPositions;
    }

    public static int[] getAlterations(TabPentagrama tablature) {
        return tablature.alterations;
    }

    public static int[] getDurations(TabPentagrama tablature) {
        return tablature.durations;
    }

    public static int[] getTieFlags(TabPentagrama tablature) {
        return tablature.tieFlags;
    }

    public static int[] getRestLengths(TabPentagrama tablature) {
        return tablature.restLengths;
    }

    /**
     * Uses find, so the first letter A–G anywhere in the string decides the result; letters map to
     * A=12, B=13 and C–G=7–11, any #/b is ignored, and the optional signed digit adds 7 per unit.
     * "A" gives 12, "C1" gives 14, "C-2" gives -7, and a string without such a letter, like "X",
     * gives -1.
     */
    public int getNoteMatrixIndex(String note) {
        String noteName;
        int state = 1;
        int rollOffset = 0;

        // Group 2 captures an optional minus and one digit; the accidental is matched but not
        // captured, since alterations come from Note.getNoteAlterIndex instead.
        final String REGEX = "([ABCDEFG])[#b]?(-{0,1}\\d)?";

        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(note);
        if (m.find()) {
            noteName = m.group(1);

            // Without a digit the offset stays 0, so bare letters land in the 7–13 span.
            if (m.group(2) != null)
                rollOffset = Integer.parseInt(m.group(2));
        } else return -1;

        switch (noteName) {
            case "A":
                state = 0;
                break;
            case "B":
                state = 1;
                break;
            case "C":
                state = 2;
                break;
            case "D":
                state = 3;
                break;
            case "E":
                state = 4;
                break;
            case "F":
                state = 5;
                break;
            case "G":
                state = 6;
                break;
            default:
                state = -1;
        }

        // Remaps the letter order so that C is the lowest of the seven steps and B the highest.
        switch (state) {
            case 0:
                state = 12;
                break;
            case 1:
                state = 13;
                break;
            case 2:
                state = 7;
                break;
            case 3:
                state = 8;
                break;
            case 4:
                state = 9;
                break;
            case 5:
                state = 10;
                break;
            case 6:
                state = 11;
                break;
            default:
                state = -1;
                break;
        }

        // Each unit of the digit moves the index by one octave of seven staff steps.
        return state + rollOffset * 7;
    }

    /**
     * Two passes over new arrays sized to the slot count: the first fills tieFlags and
     * alterations, the second derives staff rows, note spans and rests, reading tieFlags from the
     * first pass.
     */
    public void initPentagramVectors(String notation[]) {
        int i = 0, j,
                start = 0,
                note = -1,
                blanks = 0;
        int key = 0;

        // Integer division: 18 slots with groupSize 4 give 4 groups.
        pentagramCount = notation.length / groupSize;
        staffPositions = new int[notation.length];
        alterations = new int[notation.length];
        durations = new int[notation.length];
        restLengths = new int[notation.length];
        tieFlags = new int[notation.length];

        //Vemos las alteraciones y las ligazones.
        for (i = 0; i < notation.length; i++) {
            // start marks the first slot of the current group; ties and rests never reach past it
            // into the previous group.
            if (i % groupSize == 0) start = i;

            // Computed for every slot, "X" slots included.
            key = Note.getNoteAlterIndex(notation[i]);

            // An "X" lengthens the nearest earlier non-"X" slot in the same group; an "X" before
            // any note in its group finds nothing and stays unattached.
            if (notation[i].equals("X")) {
                for (j = i - 1; j >= start; j--) {
                    if (tieFlags[j] > 0) {
                        tieFlags[j]++;
                        break;
                    }
                }
            } else {
                // Any string other than "X" counts as a sounding slot here, even one that
                // getNoteMatrixIndex cannot parse.
                tieFlags[i] = 1;
            }

            alterations[i] = key;
        }

        //Vemos duración de las notas.
        for (i = 0; i < notation.length; i++) {
            // Resetting per group keeps note spans and blank counts from crossing group
            // boundaries.
            if (i % groupSize == 0) {
                start = i;
                note = -1;
                blanks = 0;
            }

            //Recibe en formato String y los interpreta.
            staffPositions[i] = getNoteMatrixIndex(notation[i]);

            // "A" gives 21-12 = 9 with octaveBase 3; an index above 21 yields a negative row,
            // which the later > -1 checks treat the same as no note.
            if (staffPositions[i] > -1)
                staffPositions[i] = octaveBase * 7 - staffPositions[i];
            else
                staffPositions[i] = -1;

            durations[i] = 0;

            // The group's first note starts a span of one slot.
            if (staffPositions[i] > -1 && note == -1) {
                durations[i] = 1;
                note = i;
                blanks = 0;
            }

            // blanks counts slots since the span's note; when another note arrives the span grows
            // through it, so "X" slots after the last note are not added.
            if (note > -1 && i != note) {
                blanks++;
                if (staffPositions[i] > -1) {
                    durations[note] += blanks;
                    blanks = 0;
                }
            }

            // Consecutive untied slots are counted at the first slot of their run. For "X,X,C4,X"
            // this gives restLengths[0]=2.
            if (tieFlags[i] == 0) {
                restLengths[i] = 1;

                // Each new untied slot adds one at itself, and this loop slides that unit left
                // across the earlier untied slots of the group, one step per pass.
                for (j = i - 1; j >= start && tieFlags[j] == 0; j--) {
                    restLengths[j + 1]--;
                    restLengths[j]++;
                }
            } else restLengths[i] = 0;
        }

        // Only runs that begin at a group's first slot keep their length; for "C,X,X,X" the run
        // counted at slot 1 is cleared here, so only leading empty slots become rests.
        for (i = 0; i < restLengths.length; i++)
            if (i % groupSize != 0) restLengths[i] = 0;
    }

    /**
     * Does nothing when the fragment has no activity, which leaves melody and the arrays unset.
     */
    public void loadData() {
        melodyActivity = ((BuyedMelodyActivity) getActivity());

        if (melodyActivity != null) {
            melody = melodyActivity.melody;
            initPentagramVectors(melody.getMelody().split(","));
        }
    }

    /**
     * Order matters: columns must change before PentagramDrawable is built, because its
     * constructor sizes columnX once from columns*groupSize, and loadData must set melody before
     * getMelodySize is read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabpentagrama, container, false);
        // The mask keeps only the size bucket, so both large and extra-large screens pass the
        // check.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            columns = 4;
            groupSize = 4;
        }

        loadData();
        drawer = new PentagramDrawable();
        pentagramImage = (ImageView) view.findViewById(R.id.drawer);

        int size = melody.getMelodySize();

        int dp = Util.DpstoPixels(getContext(), ONE_PENTAGRAM_HEIGHT_DP);
        // One staff-row height per columns*groupSize slots; multiplying before dividing keeps
        // precision, e.g. 420 px * 16 / 8 = 840 px for two rows, and a partial row adds nothing.
        dp = dp * size / (columns * groupSize);
        pentagramImage.getLayoutParams().height = dp;
        pentagramImage.setImageDrawable(drawer);

        return view;
    }

    /**
     * Needs onCreateView to have run so pentagramImage exists; postInvalidate schedules a redraw
     * that re-reads the new arrays, but the view height set in onCreateView is not recomputed.
     */
    public void refreshPentagram(String notes) { //Setea los nuevos eventos.
        initPentagramVectors(notes.split(","));
        pentagramImage.postInvalidate();
    }

    /**
     * Pixel layout tables rowY and columnX are rebuilt on every draw from the canvas size, so the
     * drawable follows the view's bounds.
     */
    public class PentagramDrawable extends Drawable {
        /**
         * Baseline y of each staff position on the first row; later rows add
         * level*PENT_SEPARATION*unitSize in getRowY.
         */
        public int[] rowY;
        public int[] columnX;
        /**
         * Spacing between staff lines; consecutive staff positions are half of it apart.
         */
        public float unitSize;
        public int staffTop;
        public int leftMargin;

        public int symbolWidth;
        public int columnSpacing;
        /**
         * Keeps the 33 dp value set in the constructor; drawBeamGroup uses it as the gap between
         * the highest note tops and the beam.
         */
        public int beamOffset;

        public Paint blueLinePaint;
        public Paint accidentalPaint;
        public Paint symbolPaint;
        public Paint barPaint;

        public PentagramDrawable() {
            blueLinePaint = new Paint();
            blueLinePaint.setColor(Color.BLUE);
            blueLinePaint.setStrokeWidth(Util.DpstoPixels(getContext(), 1.2f));

            accidentalPaint = new Paint();
            accidentalPaint.setColor(Color.WHITE);
            accidentalPaint.setStrokeWidth(Util.DpstoPixels(getContext(), 0.8f));
            accidentalPaint.setAntiAlias(true);
            accidentalPaint.setStyle(Paint.Style.FILL);

            accidentalPaint.setTextSize(Util.DpstoPixels(getContext(), 42));
            // Both glyph paints share this font asset, so the letters and codes passed to drawText
            // are drawn as glyphs of that font; it needs the fragment to be attached to an
            // activity.
            Typeface typefaceB = Typeface.createFromAsset(getActivity().getAssets(), "MusiSync.ttf");
            accidentalPaint.setTypeface(typefaceB);

            symbolPaint = new Paint();
            symbolPaint.setColor(Color.WHITE);
            symbolPaint.setStrokeWidth(4);
            symbolPaint.setAntiAlias(true);
            symbolPaint.setStyle(Paint.Style.FILL);

            symbolPaint.setTextSize(Util.DpstoPixels(getContext(), 50));
            symbolPaint.setTypeface(typefaceB);

            barPaint = new Paint();
            barPaint.setColor(Color.WHITE);
            barPaint.setStrokeWidth(Util.DpstoPixels(getContext(), 2.2f));

            staffTop = Util.DpstoPixels(getContext(), 100);       //first staff body line
            leftMargin = Util.DpstoPixels(getContext(), 5);   //left margin

            // beamOffset keeps 33 dp, while symbolWidth is replaced on the next line by the
            // measured width of the staff glyph.
            symbolWidth = beamOffset = Util.DpstoPixels(getContext(), 33);
            symbolWidth = (int) symbolPaint.measureText("\u00a8"); //Ancho de símbolos.
            columnSpacing = symbolWidth;

            // Sized once, so later changes to columns or groupSize would make getColumnX read past
            // the table or leave slots without a position.
            columnX = new int[getColumns(TabPentagrama.this) * getGroupSize(TabPentagrama.this)];
            // 22 entries with octaveBase 3, one per possible staff position 0–21.
            rowY = new int[getOctaveBase(TabPentagrama.this) * 7 + 1];

            // Truncated to whole pixels even though the field is a float.
            unitSize = (int) (symbolPaint.getTextSize() / 5f); //Distancia entre las líneas del pentagrama.
        }

        /**
         * The switch falls through on purpose: each key draws its farthest-right glyph and then
         * runs the cases of keys with one fewer, so "A Major" draws three "B" glyphs at step*2,
         * step and 0. Each side stops with break after its one-glyph keys, and names not listed
         * draw nothing; step is a quarter symbolWidth.
         */
        public void drawKeyAccidentals(Canvas canvas, int basex) {
            int step = symbolWidth / 4;

            if (melody.getScale().pentagramAlterAtStart()) {
                // Dropping the "Pent " prefix lets those scale names share the cases of the
                // matching major or minor name.
                switch (melody.getScale().getTonicScaleName().replace("Pent ", "")) {
                    case "B Major":
                    case "G# Minor":
                    case "Ab Minor":
                        canvas.drawText("B", step * 4 + basex, rowY[9], accidentalPaint);
                    case "E Major":
                    case "C# Minor":
                    case "Db Minor":
                        canvas.drawText("B", step * 3 + basex, rowY[6], accidentalPaint);
                    case "A Major":
                    case "F# Minor":
                    case "Gb Minor":
                        canvas.drawText("B", step * 2 + basex, rowY[3], accidentalPaint);
                    case "D Major":
                    case "B Minor":
                        canvas.drawText("B", step + basex, rowY[7], accidentalPaint);
                    case "G Major":
                    case "E Minor":
                        canvas.drawText("B", basex, rowY[4], accidentalPaint);
                        break;

                    case "Gb Major":
                    case "Eb Minor":
                    case "F# Major":
                    case "D# Minor":
                        canvas.drawText("b", step * 5 + basex, rowY[7], accidentalPaint);
                    case "Db Major":
                    case "Bb Minor":
                    case "C# Major":
                        canvas.drawText("b", step * 4 + basex, rowY[10], accidentalPaint);
                    case "Ab Major":
                    case "G# Major":
                    case "F Minor":
                        canvas.drawText("b", step * 3 + basex, rowY[6], accidentalPaint);
                    case "Eb Major":
                    case "D# Major":
                    case "C Minor":
                        canvas.drawText("b", step * 2 + basex, rowY[9], accidentalPaint);
                    case "Bb Major":
                    case "A# Major":
                    case "G Minor":
                        canvas.drawText("b", step + basex, rowY[5], accidentalPaint);
                    case "F Major":
                    case "D Minor":
                        canvas.drawText("b", basex, rowY[8], accidentalPaint);
                        break;
                }
            }
        }

        /**
         * Draws staves first and notes over them; when the arrays are not built yet it stops after
         * the staves.
         */
        @Override
        public void draw(Canvas canvas) {
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();

            computeLayout(canvasWidth, canvasHeight);

            int nextStaffTop = staffTop;
            int barsLevel = 0;

            // Rows = pentagramCount/columns; the last row gets -1, or -2 when it is the only row,
            // and earlier rows pass their index, so row 0 receives flag 0.
            for (int i = 0; i < getPentagramCount(TabPentagrama.this) / getColumns(TabPentagrama.this); i++) {
                if (i + 1 == getPentagramCount(TabPentagrama.this) / getColumns(TabPentagrama.this)) {
                    if (getPentagramCount(TabPentagrama.this) / getColumns(TabPentagrama.this) == 1)
                        barsLevel = -2;
                    else barsLevel = -1;
                } else barsLevel = i;

                drawStaffLine(canvas, leftMargin, nextStaffTop, barsLevel);
                // Adding the float spacing to an int truncates the fraction on each row.
                nextStaffTop += PENT_SEPARATION * unitSize;
            }

            if (getStaffPositions(TabPentagrama.this) == null ||
                    getAlterations(TabPentagrama.this) == null ||
                    getTieFlags(TabPentagrama.this) == null)
                return;

            // A slot with span 1 is the lone note of its group and gets a flagged glyph; every
            // other note gets just a head, and a group's first note with span over 1 also triggers
            // a beam over all notes of that span.
            for (int i = 0; i < getStaffPositions(TabPentagrama.this).length; i++) {
                if (getDurations(TabPentagrama.this)[i] == 1 && getStaffPositions(TabPentagrama.this)[i] > -1)
                    drawSingleNote(canvas, i, getStaffPositions(TabPentagrama.this)[i], getTieFlags(TabPentagrama.this)[i], getAlterations(TabPentagrama.this)[i]);
                else {
                    if (getStaffPositions(TabPentagrama.this)[i] > -1)
                        drawDottedNote(canvas, i, getStaffPositions(TabPentagrama.this)[i], getTieFlags(TabPentagrama.this)[i], getAlterations(TabPentagrama.this)[i]);
                    if (getDurations(TabPentagrama.this)[i] > 1) {
                        int noteCount = 0;
                        // The span ends on the group's last note, so i+j stays inside the arrays
                        // and at least two notes are collected, which drawBeamGroup relies on.
                        for (int j = 0; j < getDurations(TabPentagrama.this)[i]; j++)
                            if (getStaffPositions(TabPentagrama.this)[i + j] > -1) noteCount++;
                        int[] indexs = new int[noteCount];
                        int[] positions = new int[noteCount];
                        int[] starts = new int[noteCount];
                        int filled = 0;
                        for (int j = 0; j < getDurations(TabPentagrama.this)[i]; j++)
                            if (getStaffPositions(TabPentagrama.this)[i + j] > -1) {
                                indexs[filled] = i + j;
                                positions[filled] = getStaffPositions(TabPentagrama.this)[i + j];
                                starts[filled] = getTieFlags(TabPentagrama.this)[i + j];
                                filled++;
                            }
                        drawBeamGroup(canvas, indexs, positions, starts, true);
                    }
                }
                // Rests sit at fixed position 11, which computeLayout places exactly at staffTop.
                if (getRestLengths(TabPentagrama.this)[i] > 0)
                    drawRest(canvas, i, 11, getRestLengths(TabPentagrama.this)[i]);
            }
        }

        /**
         * Tiles the staff glyph every symbolWidth from initialIndent until within two symbol
         * widths of the right edge, then places the closing glyph half a symbol past the last
         * tile. flag 0 adds clef glyphs and key accidentals, -2 adds those plus the alternate
         * closing glyph and two dots, -1 adds only the alternate closing and dots, and other
         * values a plain closing.
         */
        public void drawStaffLine(Canvas canvas, int initialIndent, int y, int flag) {
            final int right = canvasWidth - leftMargin;

            canvas.drawText("\u00a8", initialIndent, y, symbolPaint);

            int increment;
            for (increment = initialIndent; increment < (right - symbolWidth * 2); )
                canvas.drawText("\u00a9", (increment += symbolWidth), y, symbolPaint);

            int endLineX = increment + symbolWidth / 2;

            if (flag == 0) {
                canvas.drawText("G", initialIndent, y, symbolPaint);
                canvas.drawText("$", initialIndent + symbolWidth, y, symbolPaint);

                drawKeyAccidentals(canvas, initialIndent + symbolWidth * 2);

                canvas.drawText("\u00b4", endLineX, y, symbolPaint);
            } else if (flag == -2) {
                canvas.drawText("G", initialIndent, y, symbolPaint);
                canvas.drawText("$", initialIndent + symbolWidth, y, symbolPaint);

                drawKeyAccidentals(canvas, initialIndent + symbolWidth * 2);

                canvas.drawText("\u00ae", endLineX, y, symbolPaint);

                // Two dots half a symbol right of endLineX, at 1.5 and 2.5 times 0.95*unitSize
                // above the baseline, each with radius 0.2*unitSize.
                canvas.drawCircle(endLineX + symbolWidth / 2, (float) (y - unitSize * 0.95 * 3 / 2.0f), (float) (unitSize * 0.8 / 4.0f), accidentalPaint);
                canvas.drawCircle(endLineX + symbolWidth / 2, (float) (y - unitSize * 0.95 * 5 / 2.0f), (float) (unitSize * 0.8 / 4.0f), accidentalPaint);
            } else if (flag == -1) {
                canvas.drawText("\u00ae", endLineX, y, symbolPaint);

                canvas.drawCircle(endLineX + symbolWidth / 2, (float) (y - unitSize * 0.95 * 3 / 2.0f), (float) (unitSize * 0.8 / 4.0f), accidentalPaint);
                canvas.drawCircle(endLineX + symbolWidth / 2, (float) (y - unitSize * 0.95 * 5 / 2.0f), (float) (unitSize * 0.8 / 4.0f), accidentalPaint);
            } else {
                canvas.drawText("\u00b4", endLineX, y, symbolPaint);
            }
        }

        /**
         * level is the staff row of the slot; the head glyph depends on how many slots the note
         * covers (1, 2, 3, or 4 and more), and accidentals are drawn per note only when the key
         * signature is not drawn at the staff start; double ones shift left half a symbol because
         * they are two glyphs wide.
         */
        public void drawSingleNote(Canvas canvas, int index, int pos, int startBeams, int alteration) {
            int y, level = index / (getGroupSize(TabPentagrama.this) * getColumns(TabPentagrama.this));
            int x = getColumnX(index);

            y = getRowY(pos, level);

            // For position 0, o = 6 and the glyph is drawn 6 units above staffTop; for position
            // 15, o = 1 and it is drawn one unit below.
            if (pos < 3) {
                int o = (12 - pos) / 2;

                canvas.drawText("\u02dc", getColumnX(index), level * PENT_SEPARATION * unitSize + staffTop - o * unitSize, symbolPaint);
            } else if (pos > 13) {
                int o = (pos - 12) / 2;

                canvas.drawText("\u02dc", getColumnX(index), level * PENT_SEPARATION * unitSize + staffTop + o * unitSize, symbolPaint);
            }

            if (startBeams == 1)
                canvas.drawText("s", x + symbolWidth / 3, y, symbolPaint);
            else if (startBeams == 2)
                canvas.drawText("e", x + symbolWidth / 3, y, symbolPaint);
            else if (startBeams == 3)
                canvas.drawText("i", x + symbolWidth / 3, y, symbolPaint);
            else
                canvas.drawText("q", x + symbolWidth / 3, y, symbolPaint);

            if (!melody.getScale().pentagramAlterAtStart())
            {
                if (alteration == -1)
                    canvas.drawText("b", x, y, accidentalPaint);
                else if (alteration == 1)
                    canvas.drawText("B", x, y, accidentalPaint);
                else if (alteration == -2)
                    canvas.drawText("bb", x - symbolWidth / 2, y, accidentalPaint);
                else if (alteration == 2)
                    canvas.drawText("BB", x - symbolWidth / 2, y, accidentalPaint);
            }
        }

        /**
         * Draws a filled oval head of width sqrt(2)*0.8*unitSize and height 0.8*unitSize, resting
         * 0.15*unitSize above the baseline, tilted by rotating the canvas -30° around a pivot near
         * its lower edge; the +30° rotation afterwards undoes the tilt for everything drawn later.
         */
        public void drawDottedNote(Canvas canvas, int index, int pos, int startBeams, int alteration) {
            int y, level = index / (getGroupSize(TabPentagrama.this) * getColumns(TabPentagrama.this));
            int x = getColumnX(index);

            y = getRowY(pos, level);

            int topy = (int) (y - unitSize * 0.8 - unitSize * 0.15);
            int bottomy = (int) (y - unitSize * 0.15);
            int left = x + symbolWidth / 2;
            int right = (int) (x + Math.sqrt(2) * unitSize * 0.8 + symbolWidth / 2);

            if (pos < 3) {
                int o = (12 - pos) / 2;

                canvas.drawText("\u02dc", getColumnX(index), level * PENT_SEPARATION * unitSize + staffTop - o * unitSize, symbolPaint);
            } else if (pos > 13) {
                int o = (pos - 12) / 2;

                canvas.drawText("\u02dc", getColumnX(index), level * PENT_SEPARATION * unitSize + staffTop + o * unitSize, symbolPaint);
            }

            canvas.rotate(-30, (int) (left + Math.sqrt(2) * unitSize * 0.8 / 2), (int) (bottomy + Math.sqrt(2) * unitSize * 0.8 / 2));
            canvas.drawOval(new RectF(left, topy, right, bottomy), accidentalPaint); //W Redonda
            canvas.rotate(30, (int) (left + Math.sqrt(2) * unitSize * 0.8 / 2), (int) (bottomy + Math.sqrt(2) * unitSize * 0.8 / 2));

            if (!melody.getScale().pentagramAlterAtStart())
            {
                if (alteration == -1)
                    canvas.drawText("b", x, y, accidentalPaint);
                else if (alteration == 1)
                    canvas.drawText("B", x, y, accidentalPaint);
                else if (alteration == -2)
                    canvas.drawText("bb", x - symbolWidth / 2, y, accidentalPaint);
                else if (alteration == 2)
                    canvas.drawText("BB", x - symbolWidth / 2, y, accidentalPaint);
            }

            // The extra dot appears only for a note covering exactly three slots.
            if (startBeams == 3)
                canvas.drawText(".", x + symbolWidth * 2 / 3, y, symbolPaint);
        }

        /**
         * Takes parallel arrays for the notes of one span in left-to-right order, at least two of
         * them, with starts holding each note's tieFlags; stems rise from each head to one
         * straight beam, and runs of single-slot notes get a second beam below it.
         */
        public void drawBeamGroup(Canvas canvas, int[] indexs, int[] positions, int[] starts, boolean stemUp) {
            int[] x = new int[indexs.length];
            int[] y = new int[indexs.length];

            double noteWidth = Math.sqrt(2) * unitSize * 0.8;

            // Stems start at the right edge of each note head.
            for (int i = 0; i < indexs.length; i++) {
                int level = indexs[i] / (getGroupSize(TabPentagrama.this) * getColumns(TabPentagrama.this));

                // Stem x is the middle of the head: columnX + symbolWidth/2 + noteWidth/2, after
                // truncation.
                x[i] = (int) ((int) (getColumnX(indexs[i]) + noteWidth + symbolWidth / 2) - 0.5 * noteWidth);

                double top = getRowY(positions[i], level) - unitSize * 0.8;
                // Net result is the row baseline minus 0.7*unitSize, the top of the head.
                y[i] = (int) (top - unitSize * 0.15 + unitSize * 0.25);
            }

            int lastIndex = indexs.length - 1;
            int lastLine = 0;

            // lastLine ends as the highest note on screen (smallest y), the earliest one on ties.
            for (int i = 0; i < indexs.length; i++)
                if (y[lastLine] > y[i]) lastLine = i;

            int smallestLine;

            // The second search must start away from lastLine so it can find a different note.
            if (lastLine == 1) smallestLine = 0;
            else smallestLine = 1;

            // smallestLine ends as the second-highest note, excluding lastLine.
            for (int i = 0; i < indexs.length; i++)
                if (y[smallestLine] > y[i] && i != lastLine) smallestLine = i;

            int leftX = x[0];
            int rightX = x[lastIndex];
            // The beam spans from the first to the last stem, but its end heights come from the
            // two highest notes, raised by beamOffset.
            int initAltitude = y[lastLine] - beamOffset;
            int finalAltitude = y[smallestLine] - beamOffset;

            // Swaps so that initAltitude belongs to whichever of the two highest notes lies
            // further left, giving the beam that note pair's slope direction.
            if (x[lastLine] > x[smallestLine]) {
                int i = initAltitude;
                initAltitude = finalAltitude;
                finalAltitude = i;
            }

            // Positions 2 and 9 differ by 7, more than 5, so the lower end (larger y) is raised by
            // beamOffset/2, flattening the beam.
            if (Math.abs(positions[lastLine] - positions[smallestLine]) > 5)
                if (finalAltitude > initAltitude)
                    finalAltitude -= beamOffset / 2;
                else
                    initAltitude -= beamOffset / 2;

            canvas.drawLine(leftX, initAltitude, rightX, finalAltitude, barPaint);

            // Slope magnitude in pixels per pixel; the first and last slots of a span sit in
            // different columns, so the width is not zero.
            float m = (float) Math.abs(finalAltitude - initAltitude) / Math.abs(rightX - leftX);

            for (int i = 0; i < indexs.length; i++) {
                int sx = x[i];
                int ex = x[i];
                int sy = y[i];
                int ey;

                // Inner stems end on the beam line by interpolating from whichever end is lower on
                // screen: with init 100, final 140, leftX 0, rightX 200 and sx 100, m is 0.2 and
                // ey is 140 - 100*0.2 = 120.
                if (sx == leftX) ey = initAltitude;
                else if (sx == rightX) ey = finalAltitude;
                else if (finalAltitude - initAltitude > 0)
                    ey = (int) (Math.max(initAltitude, finalAltitude) - Math.abs(sx - rightX) * m);
                else
                    ey = (int) (Math.max(initAltitude, finalAltitude) - Math.abs(sx - leftX) * m);

                canvas.drawLine(sx, sy, ex, ey, accidentalPaint);
            }

            // Counts each run of consecutive single-slot notes at its first note, the same way
            // restLengths is built: starts [1,1,2,1] give [2,0,0,1].
            int starbars[] = new int[indexs.length];

            for (int i = 0; i < indexs.length; i++) {
                starbars[i] = 0;

                if (starts[i] == 1) {
                    starbars[i]++;

                    for (int j = i - 1; j >= 0; j--) {
                        if (starts[j] != 1) break;
                        starbars[j + 1]--;
                        starbars[j]++;
                    }
                }
            }

            int length = Util.DpstoPixels(getContext(), 10);
            int bottomHeight = Util.DpstoPixels(getContext(), 5);

            for (int i = 0; i < indexs.length; ) {
                int sx = x[i];
                int ex = x[i];
                int sy;
                int ey;

                // A run of several notes gets a second beam from its first to its last stem.
                if (starbars[i] > 0) ex = x[i + starbars[i] - 1];

                // A lone single-slot note gets a 10 dp stub to the right, or to the left when it
                // sits in its group's last slot, where ex ends at x - length.
                if (starbars[i] == 1) {
                    ex += length;
                    if ((indexs[i] + 1) % getGroupSize(TabPentagrama.this) == 0) ex -= length * 2;
                }

                if (finalAltitude - initAltitude > 0) {
                    sy = (int) (Math.max(initAltitude, finalAltitude) - Math.abs(sx - rightX) * m);
                    ey = (int) (Math.max(initAltitude, finalAltitude) - Math.abs(ex - rightX) * m);
                } else {
                    sy = (int) (Math.max(initAltitude, finalAltitude) - Math.abs(sx - leftX) * m);
                    ey = (int) (Math.max(initAltitude, finalAltitude) - Math.abs(ex - leftX) * m);
                }

                // The second beam follows the main beam's slope, 5 dp lower.
                canvas.drawLine(sx, sy + bottomHeight, ex, ey + bottomHeight, barPaint);
                // Skips the rest of the run and the note that ended it, which cannot begin another
                // run.
                i += starbars[i] + 1;
            }
        }

        /**
         * The ledger branches serve positions below 3 or above 13 and are not reached with the
         * position 11 that draw passes; the rest glyph depends on the number of empty slots, with
         * four or more sharing one glyph.
         */
        public void drawRest(Canvas canvas, int index, int pos, int duration) {
            int level = index / (getGroupSize(TabPentagrama.this) * getColumns(TabPentagrama.this));

            if (pos < 3) {
                int o = (12 - 8 - pos) / 2;

                canvas.drawText("\u02dc", getColumnX(index), level * PENT_SEPARATION * unitSize + staffTop - o * unitSize, symbolPaint);
            } else if (pos > 13) {
                int o = (pos - 12) / 2;

                canvas.drawText("\u02dc", getColumnX(index), level * PENT_SEPARATION * unitSize + staffTop + o * unitSize, symbolPaint);
            }

            if (duration == 1)
                canvas.drawText("S", getColumnX(index) + symbolWidth / 3, getRowY(pos, level), symbolPaint);
            else if (duration == 2)
                canvas.drawText("E", getColumnX(index) + symbolWidth / 3, getRowY(pos, level), symbolPaint);
            else if (duration == 3)
                canvas.drawText("I", getColumnX(index) + symbolWidth / 3, getRowY(pos, level), symbolPaint);
            else
                canvas.drawText("Q", getColumnX(index) + symbolWidth / 3, getRowY(pos, level), symbolPaint);
        }

        /**
         * Slots repeat their x on each row, so the index is reduced modulo the slots per row.
         */
        public final int getColumnX(int count) {
            int column = count % (getGroupSize(TabPentagrama.this) * getColumns(TabPentagrama.this));

            return columnX[column];
        }

        /**
         * Rows below the first shift by 12 unitSize each, the same spacing draw uses for staff
         * tops.
         */
        public final int getRowY(int b, int level) {
            return (int) (rowY[b] + level * PENT_SEPARATION * unitSize);
        }

        /**
         * Reserves four symbol widths for clef and key and one per column as gap, then splits the
         * rest evenly: width 1080, margin 15, symbol 60, 2 columns of 4 give (1080-30-240-120)/8 =
         * 86 px per slot, columnX[0] = 15+240+86-60 = 281, and slot 4 starts a new group at
         * 539+86+60 = 685.
         */
        public final void computeLayout(int width, int height) {
            int i;
            int wd = (width - leftMargin * 2 - symbolWidth * 4 - getColumns(TabPentagrama.this) * symbolWidth) / (getColumns(TabPentagrama.this) * getGroupSize(TabPentagrama.this));
            int separator = symbolWidth;
            columnSpacing = wd;
            columnX[0] = leftMargin + symbolWidth * 4;
            columnX[0] += columnSpacing - separator;
            for (i = 1; i < columnX.length; i++) {
                columnX[i] = 0;
                if (i % getGroupSize(TabPentagrama.this) == 0) {
                    columnX[i] += symbolWidth;
                }
                columnX[i] += columnX[i - 1] + columnSpacing;
            }

            // Positions step by half a unitSize from half a unit below staffTop - 6*unitSize, so
            // rowY[11] equals staffTop.
            float firstLineY = staffTop - unitSize * 6;
            float anchor = firstLineY + unitSize / 2;
            rowY[0] = (int) anchor;

            for (i = 1; i < rowY.length; i++)
                rowY[i] = (int) (anchor + unitSize * i / 2);
        }

        /**
         * Alpha and color filters are ignored; the paints keep their own colors.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }
}

/*
 * Draws and edits a piano-roll grid: each row is a pitch from a chromatic scale (pianoNotes), each
 * column is a melody step, and noteStates[row][column] marks the cells that hold a note.
 * loadAttributes builds the paints and cell size, initGrid sizes the grid, setMelody rebuilds it
 * for a Melody, and updateMelodyNotes copies that melody's notes into noteStates. cellRects serve
 * drawing, touch hit-testing and partial redraws, so they are rebuilt whenever the row or column
 * count changes. A release on a cell reports to the listener and, when editable, toggles the note;
 * getCurrentMelody turns the grid back into a comma-separated string.
 */
package com.bridelin.musicgen.EditedMelody;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.MusicGenPkg.Scale;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.Util;

import java.util.Arrays;
import java.util.List;

public class EditNotesView extends View {

    private static final String TAG = EditNotesView.class.getSimpleName();

    /**
     * The size constants are passed through Util.DpstoPixels before use; the colour constants are
     * ARGB ints used as attribute defaults.
     */
    public static final int DEFAULT_NUMBERS_BAR_HEIGHT = 20;
    private static final int DEFAULT_NUMBERS_BAR_COLOR = Color.argb(255,29,42,50);
    private static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(51,68,78);
    private static final int DEFAULT_EVEN_ROW_COLOR = Color.rgb(45,62,72);
    private static final int DEFAULT_SEPARATOR_COLOR = Color.rgb(70,80,85);
    private static final int DEFAULT_GRID_LINE_COLOR = Color.argb(100,30,47,57);
    private static final int DEFAULT_BAR_LINE_COLOR = Color.argb(190,30,47,57);
    private static final int DEFAULT_OCTAVE_LINE_COLOR = Color.argb(255,30,47,57);
    private static final int DEFAULT_NOTE_COLOR = Color.rgb(222,122,204);
    private static final int DEFAULT_NOTE_TEXT_COLOR =  Color.rgb(30,30,30);
    private static final int DEFAULT_TRACK_LINE_COLOR =  Color.rgb(4,241,253);
    public static final int DEFAULT_GRID_SQUARE_HEIGHT = 25;
    public static final int DEFAULT_GRID_SQUARE_WIDTH = 40;

    /**
     * Default display width in pixels, read once in initGrid; getTrackLineScreenPosition divides
     * by it.
     */
    private int screenWidth;
    private int numRows;
    private int numColumns;
    private float numbersBarHeight;
    private float squareHeight;
    private float squareWidth;
    /**
     * Grid origin, set to 0 in initGrid; every drawing and cell position is offset from it, with
     * the numbers bar at the top and cell rows starting numbersBarHeight below.
     */
    private float gridStartX;
    private float gridStartY;
    private EditNotesViewListener listener;
    private Melody melody;
    /**
     * Row labels, top row first; updateMelodyNotes replaces in-scale entries with the melody
     * scale's note names, and melody notes are matched against these strings exactly.
     */
    private String[] pianoNotes;
    /**
     * True for rows whose note is in the melody's scale; null until updateMelodyNotes runs, and
     * toggleNote leaves rows marked false unchanged.
     */
    private boolean[] melodyScaleAvailableNotes;
    private Paint backgroundPaint;
    private Paint evenRowPaint;
    private Paint gridLinePaint;
    private Paint barLinePaint;
    private Paint octaveLinePaint;
    private Paint noteFillPaint;
    private Paint noteTextPaint;
    private Paint trackLinePaint;
    private Paint numbersBarPaint;
    private Paint numbersTextPaint;
    /**
     * Indexed [row][column] and sized numRows by numColumns; it is replaced, not resized, whenever
     * the grid is rebuilt.
     */
    private boolean[][] noteStates;
    /**
     * Pixel rectangle of each cell, the same shape as noteStates, built by fillCellRects.
     */
    private Rect[][] cellRects;
    private boolean editable = true;
    /**
     * Assigned only false, in initGrid, so setNote and toggleNote clear a column's other rows when
     * a note is switched on.
     */
    private boolean polyphonic;
    /**
     * Fraction of the grid width, from 0 to 1, clamped by setTrackLinePosition.
     */
    private float trackLinePosition;
    /**
     * Top and bottom end points of the vertical track line, in view pixels.
     */
    private PointF[] trackLinePoints;
    private boolean trackLineVisible;

    public EditNotesView(Context context) {
        this(context, null);

    }

    /**
     * Attributes must load before initGrid, which sizes cells and layout from squareWidth,
     * squareHeight and numbersBarHeight.
     */
    public EditNotesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        initGrid();
        Log.d(TAG, "Params: numRows=" + numRows + " numColumns="+ numColumns +
                " squareHeight="+squareHeight+ " squareWidth="+squareWidth);
    }

    /**
     * Fills the strip above the grid and labels every 16th column with column/16, so columns 0, 16
     * and 32 read 0, 1 and 2, matching the heaviest vertical lines drawGrid puts at those columns.
     * Text baselines sit 2dp above the strip's bottom edge.
     */
    private void drawNumbersBar(Canvas canvas){

        float endPos = gridStartX+numColumns * squareWidth;
        float numBarDisplayStart = gridStartY+numbersBarHeight-Util.DpstoPixels(getContext(),2);



        canvas.drawRect(gridStartX,gridStartY, endPos , gridStartY+numbersBarHeight, numbersBarPaint);

        for (int column = 0; column < numColumns; column++) {
            if ((column % 16) == 0){
                float xPosition = gridStartX + (column * squareWidth);
                String strText = "" + column/16;
                canvas.drawText(strText, xPosition, numBarDisplayStart, numbersTextPaint);
            }

        }

    }

    /**
     * Horizontal lines run over numRows+1 edges so the bottom edge is drawn too; each row's
     * shading is drawn before its line so the line paints over it.
     */
    private void drawGrid(Canvas canvas){
        float endPos = numRows * squareHeight+numbersBarHeight;
        float endPosX = numColumns * squareWidth;
        float initGridStartY = gridStartY+numbersBarHeight;
        // For example, 36 rows give 12, so the edges at rows 0, 12, 24 and 36 use the bar-line
        // paint.
        int barDivisionY = numRows /3;

        for (int row = 0; row < numRows+1; row++) {
            float yPosition = initGridStartY + (row * squareHeight);

            //Shade even rows
            if (row < numRows && (row % 2) == 0){
                // The shaded band spans from the first cell's left edge to the last cell's right
                // edge, from the cellRects that initGrid and updateMelodyNotes fill.
                canvas.drawRect(cellRects[row][0].left,cellRects[row][0].top,cellRects[row][cellRects[row].length-1].right,cellRects[row][0].bottom, evenRowPaint);
            }

            //Bar line
            if ((row % barDivisionY) == 0){
                canvas.drawLine(gridStartX, yPosition,
                        endPosX , yPosition, barLinePaint);
            }else{
                canvas.drawLine(gridStartX, yPosition,
                        endPosX , yPosition, gridLinePaint);
            }


        }

        // Every 16th column edge uses octaveLinePaint, every other 4th uses barLinePaint, and the
        // rest use gridLinePaint; with 16 columns that is octave lines at 0 and 16 and bar lines
        // at 4, 8 and 12.
        for (int column = 0; column < numColumns+1; column++) {
            float xPosition = gridStartX + (column * squareWidth);

            if ((column % 4 ) == 0){

                //OCTAVE LINE
                if ((column % 16 ) == 0){
                    canvas.drawLine(xPosition, initGridStartY, xPosition , endPos, octaveLinePaint);
                }else{
                    //BAR LINE
                    canvas.drawLine(xPosition, initGridStartY, xPosition , endPos, barLinePaint);
                }
            }else{
                //GRID LINE
                canvas.drawLine(xPosition, initGridStartY , xPosition, endPos , gridLinePaint);
            }
        }
    }

    /**
     * Each set cell becomes a filled shape, inset by the grid stroke width on every side so the
     * cell's lines stay visible, and labelled with its row's note name.
     */
    private void drawNotes(Canvas canvas){
        float strokeWidth = gridLinePaint.getStrokeWidth();
        float cornerRadius = Util.DpstoPixels(getContext(),10);
        float disForlabels  = Util.DpstoPixels(getContext(),8);
        float disYForlabels  = Util.DpstoPixels(getContext(),6);

        for (int row = 0; row < noteStates.length; row++) {
            for (int column = 0; column < noteStates[row].length; column++) {
                if (noteStates[row][column]) {
                    float yPosition = cellRects[row][column].top;
                    float yPositionBottom= cellRects[row][column].bottom;
                    float xPosition = cellRects[row][column].left;
                    float xPositionRight = cellRects[row][column].right;
                    float xTextPosition = xPosition+disForlabels;
                    // The text baseline sits 6dp below the cell's vertical centre and 8dp in from
                    // its left edge.
                    float yTextPosition = yPosition +(squareHeight/2)+disYForlabels;

                    // The float-coordinate overload of drawRoundRect exists only from API 21, so
                    // older devices get square corners.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        canvas.drawRoundRect(xPosition +strokeWidth, yPosition +strokeWidth
                                , xPositionRight-strokeWidth , yPositionBottom-strokeWidth , cornerRadius,cornerRadius,noteFillPaint);
                    }else{
                        canvas.drawRect(xPosition +strokeWidth, yPosition +strokeWidth
                                , xPositionRight-strokeWidth , yPositionBottom-strokeWidth , noteFillPaint);
                    }

                    canvas.drawText(pianoNotes[row], xTextPosition, yTextPosition, noteTextPaint);
                }
            }
        }
    }

    private void drawTrackLine(Canvas canvas){
        // trackLineVisible is set true in initGrid and assigned nowhere else in this class.
        if (trackLineVisible)
            canvas.drawLine(trackLinePoints[0].x, trackLinePoints[0].y, trackLinePoints[1].x, trackLinePoints[1].y,  trackLinePaint);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.EditNotesView,
                0,
                0
        );
        // A TypedArray must be recycled after use; the finally block does it even if a read
        // throws.
        try{
            // Some attributes share an index: 0 serves background and separator; 11 serves track
            // and numbers text. Setting one of these indices in XML changes every paint that reads
            // it.
            int colorBackgroundAttr = a.getInteger(
                    R.styleable.EditNotesView_gridBackgroundColor,
                    DEFAULT_BACKGROUND_COLOR
            );
            backgroundPaint = Util.getPaintStandarObject(getContext(),colorBackgroundAttr,1.5f,14f);

            int colorEvenRowAttr = a.getInteger(
                    R.styleable.EditNotesView_gridEvenRowColor,
                    DEFAULT_EVEN_ROW_COLOR
            );
            evenRowPaint = Util.getPaintStandarObject(getContext(),colorEvenRowAttr,1.5f,14f);

            int colorSeparatorAttr = a.getInteger(
                    R.styleable.EditNotesView_gridBackgroundColor,
                    DEFAULT_SEPARATOR_COLOR
            );
            Paint separatorPaint = Util.getPaintStandarObject(getContext(),colorSeparatorAttr,1.5f,14f);

            int colorGridAttr = a.getInteger(
                    R.styleable.EditNotesView_gridLineColor,
                    DEFAULT_GRID_LINE_COLOR
            );
            gridLinePaint = Util.getPaintStandarObject(getContext(),colorGridAttr,1.5f,14f);

            int colorBarsAttr = a.getInteger(
                    R.styleable.EditNotesView_gridBarLineColor,
                    DEFAULT_BAR_LINE_COLOR
            );
            barLinePaint = Util.getPaintStandarObject(getContext(),colorBarsAttr,2.2f,14f);
            int colorOctavesAttr = a.getInteger(
                    R.styleable.EditNotesView_gridOctaveLineColor,
                    DEFAULT_OCTAVE_LINE_COLOR
            );
            octaveLinePaint = Util.getPaintStandarObject(getContext(),colorOctavesAttr,3f,14f);

            int colornoteAttr = a.getInteger(
                    R.styleable.EditNotesView_gridNoteColor,
                    DEFAULT_NOTE_COLOR
            );
            noteFillPaint = Util.getPaintStandarObject(getContext(),colornoteAttr,1.5f,14f);

            int colorText = a.getInteger(
                    R.styleable.EditNotesView_gridNoteTextColor,
                    DEFAULT_NOTE_TEXT_COLOR
            );
            noteTextPaint = Util.getPaintStandarObject(getContext(),colorText,1.5f,14f);

            int trackColor = a.getInteger(
                    R.styleable.EditNotesView_gridTrackLineColor,
                    DEFAULT_TRACK_LINE_COLOR
            );
            trackLinePaint = Util.getPaintStandarObject(getContext(),trackColor,1.5f,14f);

            int numbersBarColor = a.getInteger(
                    R.styleable.EditNotesView_gridNumbersBarColor,
                    DEFAULT_NUMBERS_BAR_COLOR
            );
            numbersBarPaint = Util.getPaintStandarObject(getContext(),numbersBarColor,1.5f,14f);

            int numbersTextColor = a.getInteger(
                    R.styleable.EditNotesView_gridTrackLineColor,
                    Color.WHITE
            );
            numbersTextPaint = Util.getPaintStandarObject(getContext(),numbersTextColor,1.2f,13f);

            // A value given in XML is used as a raw number, while the default goes through
            // Util.DpstoPixels.
            squareHeight = a.getFloat(R.styleable.EditNotesView_gridSquareHeight,Util.DpstoPixels(getContext(),DEFAULT_GRID_SQUARE_HEIGHT));

            squareWidth = a.getFloat(R.styleable.EditNotesView_gridSquareWidth,Util.DpstoPixels(getContext(),DEFAULT_GRID_SQUARE_WIDTH));

            // No attribute sets the numbers bar height, so it keeps its default.
            numbersBarHeight = Util.DpstoPixels(getContext(),DEFAULT_NUMBERS_BAR_HEIGHT);

        }finally {
            a.recycle();
        }

    }

    private void initGrid() {
        gridStartX = 0;
        gridStartY = 0;
        // Without a melody the grid is a chromatic scale on C with 16 columns; with one, columns
        // follow melody.getMelodySize() and rows follow the chromatic scale on the melody's tonic.
        Scale s = Scale.getScale("Chromatic", "C");
        pianoNotes = s.getScaleNotesFull(true);
         numRows= pianoNotes.length;
        numColumns = 16;
        if (melody!=null) {
            numColumns = melody.getMelodySize();
            Scale melodyScale = Scale.getScale("Chromatic", melody.getScale().getTonic());
            pianoNotes = melodyScale.getScaleNotesFull(true);
            numRows = pianoNotes.length;
        }

        // cellRects must exist before updateMelodyNotes and drawing, which read them; noteStates
        // starts with every cell off.
        fillCellRects();
        noteStates = new boolean[numRows][numColumns];
        polyphonic = false;

        // The track line restarts at the grid's left edge, spanning from under the numbers bar to
        // the bottom of the last row.
        trackLinePosition = 0;
        trackLinePoints=new PointF[2];
        trackLinePoints[0] =new  PointF(gridStartX,gridStartY+numbersBarHeight);
        trackLinePoints[1] =new  PointF(gridStartX,gridStartY+numbersBarHeight+(numRows*squareHeight));
        trackLineVisible =true;

        // The melody's notes and its scale's rows are set by updateMelodyNotes.
        if (melody!=null)
            updateMelodyNotes();

        //Screen width, used for the track line screen position
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
         screenWidth = size.x;
        // Same size formula as onMeasure, computed after updateMelodyNotes so numColumns reflects
        // the melody; setLayoutParams replaces the current layout params with RelativeLayout ones
        // of this size.
        int minw = (int)(numColumns * squareWidth + Util.DpstoPixels(getContext() ,1)) + getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int minh = (int)(numbersBarHeight+(numRows * squareHeight  +  Util.DpstoPixels(getContext() ,1))) + getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
        setLayoutParams(new RelativeLayout.LayoutParams(minw, minh));
    }

    /** One cell rectangle for each of the numRows by numColumns grid squares, under the numbers bar. */
    private void fillCellRects() {
        // Edges are truncated to ints; with 40px squares, for example, column 2 spans 80 to 120.
        // Rect.contains includes left and top but excludes right and bottom, so a touch on a
        // shared edge lands in one cell only.
        cellRects = new Rect[numRows][numColumns];
        float xPosition = gridStartX;
        for (int i = 0; i < cellRects.length; i++) {
            for (int j = 0; j < cellRects[i].length; j++) {
                float yPosition = gridStartY+numbersBarHeight + (i * squareHeight);
                xPosition = (j * squareWidth ) + gridStartX;

                cellRects[i][j] = new Rect((int) xPosition
                        ,(int) yPosition
                        ,(int) (xPosition + squareWidth)
                        ,(int) (yPosition + squareHeight));
            }
        }
    }

    public void updateMelodyNotes(){
        // Requires a melody. Rows whose note is in the melody's scale are renamed to the scale's
        // name for that note and marked available; the others keep their chromatic names and stay
        // unavailable.
        String[] melodyNotes = melody.getMelodyNotes();
        numColumns = melodyNotes.length;

        melodyScaleAvailableNotes = new boolean[pianoNotes.length];
        Scale s = melody.getScale();
        for (int row = 0; row < pianoNotes.length; row++) {
            if (s.isNoteInScale(pianoNotes[row])) {
                pianoNotes[row] = s.getScaleNoteName(pianoNotes[row]);
                melodyScaleAvailableNotes[row] = true;
            }
        }
        // numColumns may have changed above, so cellRects are rebuilt before noteStates.
        fillCellRects();
        //Now we check the correct notes
        List<String> notes = Arrays.asList(pianoNotes);
        noteStates = new boolean[numRows][numColumns];
        // Each step sets at most one row, the first whose name equals the step's note string: if
        // step 2 equals pianoNotes[5], noteStates[5][2] becomes true. "X" is a rest, and an
        // unmatched note is only logged, leaving its column empty.
        for (int i = 0; i < melodyNotes.length; i++) {
            if (melodyNotes[i].equals("X"))
                continue;//rest
            int index = notes.indexOf(melodyNotes[i]);
            if (index > -1) {
                noteStates[index][i] = true;
            }else
                Log.d(TAG, "note " + melodyNotes[i] + " not found in melody notes");

        }
        // Both are needed: the cells changed, and a new column count changes the measured width.
        invalidate();
        requestLayout();
    }

    //returns the {row,col} of the cell touched, null if no hit
    private int[] getCellAt(float x, float y) {
        // Linear scan over every cell, with coordinates truncated to int; touches in the numbers
        // bar or beyond the last row or column find nothing.
        for (int row = 0; row < cellRects.length; row++) {
            for (int col = 0; col < cellRects[row].length; col++) {
                if (cellRects[row][col].contains((int)x, (int)y))
                    return new int[]{row, col};
            }
        }
        return null;
    }


    public boolean[] getMelodyScaleAvailableNotes() {
        // Returns the view's own array, which is null until a melody has been loaded.
        return melodyScaleAvailableNotes;
    }

    public String[] getPianoNotes() {
        // Returns the live array, so a caller's edits change the row labels and note matching.
        return pianoNotes;
    }

    //returns the y pixel corresponding to the given note
    public int getNoteYCoordenate(String note) {
        // The offset is from the top of the first row, not the view, because numbersBarHeight is
        // not added; row 3 with 50px squares gives 150. An unknown note also returns 0, the same
        // as the first row.
        for (int i = 0; i < pianoNotes.length; i++) {
            if (note.equals(pianoNotes[i]))
                return (int)(i*squareHeight);
        }
        return 0;
    }

    //returns the y index corresponding to the given note
    public int getNoteYIndex(String note) {
        // An unknown note returns 0, which cannot be told apart from the first row.
        for (int i = 0; i < pianoNotes.length; i++) {
            if (note.equals(pianoNotes[i]))
                return i;
        }
        return 0;
    }

    //set a note at given x index
    public void setNote(String note, int xIndex, boolean onOff) {

        // Unlike toggleNote, this does no scale-availability check and makes no listener call;
        // xIndex must lie in 0..numColumns-1.
        int yToUpdate = -1;
        for (int i= 0; i<pianoNotes.length; i++){//unless polyphonic, switch off the other notes at that index
            if (note.equals(pianoNotes[i])) {
                noteStates[i][xIndex] = onOff;
                yToUpdate = i;
            }else if (!polyphonic && onOff)
                noteStates[i][xIndex] = false;
        }
        // Only the named note's cell is redrawn, and nothing is invalidated when the note is not a
        // row label.
        if (yToUpdate>=0)
            invalidate(cellRects[yToUpdate][xIndex]);
    }

    //toggles the note at the cell given
    public void toggleNote(int row, int column) {
        // melodyScaleAvailableNotes must exist, so a melody must have been set. With polyphonic
        // false the else branch runs: for an in-scale row the cell flips, every other row in the
        // column is cleared and the listener gets the new state; an out-of-scale row changes
        // nothing and sends no callback.
        if (polyphonic && melodyScaleAvailableNotes[row]) {
            noteStates[row][column] = !noteStates[row][column];
            if (listener != null)
                listener.onNoteToggled(row, column, noteStates[row][column], pianoNotes[row]);//send toggled to listener
        }else {
            //switch other notes off
            for (int i = 0; i< noteStates.length; i++){
                if (melodyScaleAvailableNotes[row]) {
                    if (i == row) {
                        noteStates[i][column] = !noteStates[i][column];
                        if (listener != null)
                            listener.onNoteToggled(i, column, noteStates[i][column], pianoNotes[row]);//send toggled to listener
                    } else
                        noteStates[i][column] = false;
                }
            }
        }
        invalidate(cellRects[row][column]);
    }

    public void setMelody(Melody melody){
        // Rebuilds the whole grid for the new melody: rows, columns, notes, the track line back at
        // the start, and the layout size. melody must be non-null.
        this.melody = melody;
        Scale s = Scale.getScale("Chromatic", melody.getScale().getTonic());
        pianoNotes = s.getScaleNotesFull(true);
        numRows = pianoNotes.length;
        initGrid();
    }

    public void updateMelodyNotes(String pattern){
        // Hands pattern to Melody.setMelody, then reloads columns and notes from it; the row count
        // stays the same.
        melody.setMelody(pattern);
        updateMelodyNotes();
    }

    public float setTrackLinePosition(float position) {
        // Clamps position to 0..1, moves the line to that fraction of the grid width and returns
        // its pixel shift. With 16 columns of 40px (640px), moving from 0.125 (x 80) to 0.25 (x
        // 160) returns 80; a move left returns a negative value.
        trackLinePosition = position;

        if (position<0)  trackLinePosition =0;
        if (position>1)  trackLinePosition =1;

         float posX = gridStartX+numColumns*squareWidth * trackLinePosition;

        float tempDelta=  posX-trackLinePoints[0].x;
        trackLinePoints[0] =new  PointF(posX,gridStartY+numbersBarHeight);
        trackLinePoints[1] =new  PointF(posX,gridStartY+numbersBarHeight+(numRows*squareHeight));
        invalidate();
        requestLayout();
        return tempDelta;

    }

    public float getTrackLinePosition() {
        return trackLinePosition;
    }

    public float getTrackLineScreenPosition() {
        // The line's x in view pixels, as a fraction of the display width read in initGrid; x 540
        // on a 1080px display gives 0.5. Where the view sits on screen is not taken into account.
        return trackLinePoints[0].x/screenWidth;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        // Gates only the toggle on touch release; onGridReleased still fires when this is false.
        this.editable = editable;
    }

    @Override
    public void onDraw(Canvas canvas) {

        float xPosition  = 0;
        float yPosition  = 0;

        // Layers are drawn in order: background over the measured area, numbers bar, shaded rows
        // and lines, notes, then the track line, each painting over the one before.
        canvas.drawRect(xPosition , yPosition , getMeasuredWidth(), getMeasuredHeight() , backgroundPaint);

        drawNumbersBar(canvas);
        drawGrid(canvas);
        drawNotes(canvas);
        drawTrackLine(canvas);

    }

    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int minw = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int minh = getSuggestedMinimumHeight() + getPaddingBottom() + getPaddingTop();
        // The measure specs are ignored: width is numColumns*squareWidth and height is
        // numbersBarHeight plus numRows*squareHeight, each plus 1dp, the suggested minimum and
        // padding.
        setMeasuredDimension( (int)(numColumns * squareWidth  +  Util.DpstoPixels(getContext() ,1)) + minw ,
                (int)(numbersBarHeight+(numRows * squareHeight  +  Util.DpstoPixels(getContext() ,1))) + minh );
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // Returning true on ACTION_DOWN is what makes Android deliver the rest of the gesture,
        // including ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            return true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            int[] cell = getCellAt(x, y);
            if (cell != null) {
                // onGridReleased runs before toggleNote, so it receives the cell's state from
                // before the tap changes it.
                if (listener != null)
                    listener.onGridReleased(cell[0], cell[1], noteStates[cell[0]][cell[1]], pianoNotes[cell[0]]);

                if (editable)
                    toggleNote(cell[0], cell[1]);
            }
        }

        // Moves and any other actions are ignored.
        return false;
    }

    public void setEditNotesViewListener(EditNotesViewListener listener) {
        this.listener = listener;
    }

    public EditNotesViewListener getEditNotesViewListener() {
        return listener;
    }

    public String getCurrentMelody()
    {
        String melody = "";

        // For each column, the topmost set row gives the note name, or "X" if none is set; the
        // names are joined with commas and the trailing comma is cut. Rows named A and C set in
        // columns 0 and 2 of three give "A,X,C".
        for (int y = 0; y < numColumns; y++)
        {
            String value = "X";
            for (int x = 0; x < numRows; x++)
            {

                if (noteStates[x][y] == true)
                {
                    value = pianoNotes[x];
                    break;
                }
            }

            melody += value +",";
        }

        melody = melody.substring(0, melody.length()-1);

        return melody;
    }


}

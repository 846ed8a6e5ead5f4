/*
 * Draws a one-column vertical keyboard with a row for each note of the full chromatic scale on C,
 * and maps touches back to those rows. initialize sizes the keys in dp, builds the note names, the
 * per-row state arrays and the hit rectangles, and prepares the paints. activeNotes, supplied by
 * the owner, decides which rows get a label and whether a highlighted row shows the active or the
 * wrong color, while toggles marks highlighted rows. animateToggle with true sets a highlight that
 * a timer clears after 200 ms before asking the owning TabNotas to redraw.
 */
package com.bridelin.musicgen.EditedMelody;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.bridelin.musicgen.MusicGenPkg.Note;
import com.bridelin.musicgen.MusicGenPkg.Scale;
import com.bridelin.musicgen.Util;

import java.util.Timer;
import java.util.TimerTask;

public class VerticalPianoDrawer extends Drawable {

    public final static int darkBackgroundColor = Color.argb(255, 29, 42, 50);
    public final static int whiteKeyColor = Color.argb(255, 220, 220, 220);
    public final static int strokeColor = Color.argb(128, 128, 128, 128);
    public final static int blackKeyColor = Color.argb(255, 40, 40, 40);
    /**
     * Highlight for a toggled row whose note is in activeNotes; wrongKeyColor is used for toggled
     * rows that are not.
     */
    public final static int activeKeyColor = Color.argb(255, 4, 241, 253);
    public final static int wrongKeyColor = Color.argb(255, 241, 4 , 4);

    public float originX, originY, keyWidth, sharpKeyWidth, keyHeight;
    public Paint whiteKeyPaint, blackKeyPaint, activeKeyPaint, strokePaint, whiteLabelPaint, blackLabelPaint, backgroundPaint;
    public Context context;

    public String[] pianoNotes;
    /**
     * Both arrays are indexed like pianoNotes, one entry per row.
     */
    public boolean[] activeNotes, toggles;
    public Rect[] keyRects;
    public TabNotas tabNotas;

    public VerticalPianoDrawer(Context context, TabNotas tabnotas){
        this.context = context;
        this.tabNotas = tabnotas;
        initialize();
    }

    public final void initialize(){
        originX = 0f;
        originY = 0f;
        keyWidth = Util.DpstoPixels(context, 65);
        sharpKeyWidth = Util.DpstoPixels(context, 40);
        keyHeight = Util.DpstoPixels(context, 25);
        float pianoBorderSize =  Util.DpstoPixels(context, 20);

        Scale currentScale = Scale.getScale("Chromatic", "C");
        // The row count, and the size of each per-row array below, comes from this list.
        pianoNotes = currentScale.getScaleNotesFull(true);
        activeNotes = new boolean[pianoNotes.length];
        toggles = new boolean[pianoNotes.length];

        keyRects = new Rect[pianoNotes.length];
        // currentX never advances, so every key starts at originX; rows differ only in y, and
        // sharp rows get a narrower rectangle. Example: with 25 dp keys, row 2 spans 50 to 75 dp
        // from the top.
        float currentX = originX;
        for (int i = 0; i < keyRects.length; i++) {
            float currentY = originY + i*keyHeight;
            float keyLimitY = currentY + keyHeight;
            float keyLimitX = currentX + keyWidth;
            Note curr = Note.getNoteByName(pianoNotes[i], "piano");
            if(curr.isSharp()){
                keyLimitX = currentX + sharpKeyWidth;
            }
            keyRects[i] = new Rect((int) currentX, (int) currentY, (int) keyLimitX, (int) keyLimitY);
        }

        whiteKeyPaint = Util.getPaintStandarObject(context, whiteKeyColor, 1.5f, 14f);
        activeKeyPaint = Util.getPaintStandarObject(context, activeKeyColor, 1.5f, 14f);
        strokePaint = Util.getPaintStandarObject(context, strokeColor, 1.5f, 14f, Paint.Style.STROKE);
        blackKeyPaint = Util.getPaintStandarObject(context, blackKeyColor, 1.5f, 14f);
        blackLabelPaint = Util.getPaintStandarObject(context, Color.BLACK, 1.5f, 14f);
        whiteLabelPaint = Util.getPaintStandarObject(context, Color.WHITE, 1.5f, 14f);
        backgroundPaint = Util.getPaintStandarObject(context, darkBackgroundColor, 1.5f, 14f);

    }

    /**
     * Draws each row in three layers: a full-width white key with an outline, then for sharps a
     * narrower black key over its left part, rounded on API 21 and later where drawRoundRect takes
     * coordinates, then a colored overlay for a toggled row. Labels appear only on rows marked in
     * activeNotes: white on black keys, black on white keys and on highlights.
     */
    public final void drawKeys(Canvas canvas){

        float currentX = originX;
        float currentNoteKeyWidthEnd = originX + keyWidth;
        float sharpnoteKeyWidthEnd = originX + sharpKeyWidth;
        for (int i = 0; i < pianoNotes.length; i++) {
            float currentY = originY + i*keyHeight;
            float keyLimitY = currentY+keyHeight;

            // The label starts 4 dp from the left edge and its baseline sits 6 dp below the row's
            // vertical middle.
            float textX = originX + Util.DpstoPixels(context, 4);
            float textY2 = currentY + keyHeight /2+Util.DpstoPixels(context, 6);

            //Draw white key
            whiteKeyPaint.setColor(whiteKeyColor);
            canvas.drawRect(currentX, currentY, currentNoteKeyWidthEnd, keyLimitY, whiteKeyPaint);
            canvas.drawRect(currentX, currentY, currentNoteKeyWidthEnd, keyLimitY, strokePaint);
            Note curr = Note.getNoteByName(pianoNotes[i], "piano");


            if(curr.isSharp()){

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(currentX, currentY, sharpnoteKeyWidthEnd, keyLimitY, 12f,12f,blackKeyPaint);
                    canvas.drawRoundRect(currentX, currentY, sharpnoteKeyWidthEnd, keyLimitY, 12f, 12f,strokePaint);
                }else{
                    canvas.drawRect(currentX, currentY, sharpnoteKeyWidthEnd, keyLimitY, blackKeyPaint);
                    canvas.drawRect(currentX, currentY, sharpnoteKeyWidthEnd, keyLimitY, strokePaint);
                }

                if(activeNotes[i]){
                    canvas.drawText(pianoNotes[i], textX, textY2, whiteLabelPaint);
                }
            }else if(activeNotes[i]){
                canvas.drawText(pianoNotes[i], textX, textY2, blackLabelPaint);
            }

            if(toggles[i]){

                // A toggled row shows the active color when its note is marked in activeNotes and
                // the wrong color otherwise.
                if(activeNotes[i])
                    activeKeyPaint.setColor(activeKeyColor);
                else
                    activeKeyPaint.setColor(wrongKeyColor);
                if(curr.isSharp()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        canvas.drawRoundRect(currentX, currentY, sharpnoteKeyWidthEnd, keyLimitY, 12f,12f,activeKeyPaint);
                    else
                        canvas.drawRect(currentX, currentY, sharpnoteKeyWidthEnd, keyLimitY, activeKeyPaint);
                }else{
                    canvas.drawRect(currentX, currentY, currentNoteKeyWidthEnd, keyLimitY, activeKeyPaint);
                }



                // The overlay covers the earlier label, so active rows get it drawn again in black
                // on top.
                if(activeNotes[i])
                    canvas.drawText(pianoNotes[i], textX, textY2, blackLabelPaint);
            }
        }
    }

    /**
     * Clears every highlight at once; the next draw shows no overlays.
     */
    public void resetToggles(){
        for (int i = 0; i < toggles.length; i++) {
            toggles[i] = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The background spans the same size the drawable reports through getViewWidth and
        // getViewHeight.
        canvas.drawRect(0,0, getViewWidth(), getViewHeight(), backgroundPaint);
        drawKeys(canvas);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Returns the first row whose rect contains the point, or -1. Rect.contains includes the top
     * edge and excludes the bottom, so a touch exactly on the line between rows 0 and 1 counts as
     * row 1.
     */
    public int validateTouchPosition(float touchX, float touchY){
        for (int i = 0; i < keyRects.length; i++) {
            if(keyRects[i].contains((int)touchX,(int)touchY)){
                return i;
            }
        }
        return -1;
    }

    /**
     * There is no bounds check: the position must be a valid row, not the -1 that
     * validateTouchPosition returns for a miss.
     */
    public boolean isActiveNote(int touchPosition){
        return activeNotes[touchPosition];
    }
    /**
     * Returns "X" for any position out of range, including -1.
     */
    public String getPianoNote(int touchPosition){
        if(touchPosition >= 0 && touchPosition<pianoNotes.length){
            return pianoNotes[touchPosition];
        }
        return "X";
    }

    public int getViewWidth(){
        return (int)keyWidth;
    }
    /**
     * Height is the sum of all rows plus 1 dp; for example 12 rows of 25 dp give 301 dp.
     */
    public int getViewHeight(){ return (int) ((keyHeight *pianoNotes.length) + Util.DpstoPixels(context, 1)); }

    /**
     * The array is kept as given, not copied, and needs at least one entry per row of pianoNotes
     * because drawKeys reads one for each.
     */
    public void setActiveNotes(boolean[] activenotesarray){
        activeNotes = activenotesarray;
    }

    /**
     * Only the names change; keyRects, activeNotes and toggles keep the sizes set in initialize.
     */
    public void setPianoNotes(String[] pianonotes){
        pianoNotes = pianonotes;
    }

    /**
     * Flips the highlight with no automatic clear.
     */
    public void animateToggle(int touchPosition){
        toggles[touchPosition] = !toggles[touchPosition];
    }

    /**
     * Turning a toggle on schedules an automatic clear after 200 ms. The clear runs on a Timer
     * thread, and a new Timer is created for each toggle and cancelled once the clear has run.
     */
    public void animateToggle(final int touchPosition, boolean onOff){
        toggles[touchPosition] = onOff;
        if(onOff){
            final Timer tt = new Timer();
            tt.schedule(new TimerTask() {
                @Override
                public void run() {
                    toggles[touchPosition] = false;
                    // The redraw request lets the view drop the highlight without waiting for
                    // another touch.
                    tabNotas.refreshVerticalPianoView();
                    tt.cancel();
                }
            },200);
        }
    }
}

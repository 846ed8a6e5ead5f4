package com.bridelin.musicgen.Visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bridelin.musicgen.MusicGenPkg.Note;

/**
 * Shows the melody being played: one column per note, bar height by pitch, rests empty, the note
 * being played in another colour, and the melody text as a caption. Mode 1 is a free melody,
 * mode 2 a paid one (other bar colour), mode 4 reveals the text one character at a time instead.
 * Fed from the audio and announcement threads, so every member is synchronized and redraws go
 * through postInvalidate.
 */
public class WaveformView extends View {
    /**
     * Any mode other than 2 and 4 draws like mode 1.
     */
    private static final int MODE_FREE = 1, MODE_PAID = 2, MODE_TEXT = 4;

    private int mode = MODE_FREE;
    private int[] pitches = new int[0]; // midi pitch per note, -1 for a rest
    private int minPitch, maxPitch;
    private String text = "";
    // The note being played (modes 1 and 2) or the number of characters shown (mode 4).
    private int position = -1;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
    }

    /** Takes the notes in Melody.getMelody() form, e.g. "C,X,E1,G-1"; "X" is a rest. */
    public synchronized void setMelodyStr(String notes) {
        String[] names = notes.split(",");
        pitches = new int[names.length];
        // If every note is a rest these keep their extremes. onDraw then skips every bar, so they
        // are never used.
        minPitch = Integer.MAX_VALUE;
        maxPitch = Integer.MIN_VALUE;
        for (int i = 0; i < names.length; i++) {
            Note note = Note.getNoteByName(names[i].trim(), "piano");
            // Any name with no Note becomes a rest (-1).
            pitches[i] = note == null ? -1 : note.getMidiPitch();
            if (note != null) {
                minPitch = Math.min(minPitch, pitches[i]);
                maxPitch = Math.max(maxPitch, pitches[i]);
            }
        }
        // A new melody has no note being played.
        position = -1;
        postInvalidate();
    }

    public synchronized void setMelodyText(String text) {
        this.text = text == null ? "" : text;
        postInvalidate();
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
        postInvalidate();
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized void resetView() {
        position = -1;
        postInvalidate();
    }

    /** n is the note being played, or in mode 4 the count of characters to show; buffer is unused. */
    public synchronized void addPlaybackData(short[] buffer, int n) {
        position = n;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawColor(Color.rgb(32, 33, 36));
        float pad = h * 0.08f;

        if (mode == MODE_TEXT) {
            // Clamps position to the text, so -1 shows nothing.
            String shown = text.substring(0, Math.max(0, Math.min(position, text.length())));
            textPaint.setTextSize(h * 0.3f);
            // Long texts scroll: only the end that fits is drawn.
            while (shown.length() > 0 && textPaint.measureText(shown) > w - 2 * pad) {
                shown = shown.substring(1);
            }
            // ascent is negative, so this baseline centres the text vertically.
            canvas.drawText(shown, pad, (h - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
            return;
        }

        if (pitches.length > 0) {
            float column = (float) w / pitches.length;
            // Bar height is 0.25 + 0.75 * (pitch - minPitch) / range of the drawable height. With
            // pitches 60 to 67, range is 12 and pitch 67 gets 0.6875.
            int range = Math.max(12, maxPitch - minPitch);
            for (int i = 0; i < pitches.length; i++) {
                if (pitches[i] < 0) continue;
                // The lowest note gets a quarter of the height; the scale spans at least an octave.
                float bar = (h - 2 * pad) * (0.25f + 0.75f * (pitches[i] - minPitch) / range);
                if (i == position) barPaint.setColor(Color.rgb(255, 112, 67));
                else if (mode == MODE_PAID) barPaint.setColor(Color.rgb(255, 202, 40));
                else barPaint.setColor(Color.rgb(79, 195, 247));
                // Leaves 15% of the column empty on each side.
                canvas.drawRect(i * column + column * 0.15f, h - pad - bar,
                        (i + 1) * column - column * 0.15f, h - pad, barPaint);
            }
        }

        textPaint.setTextSize(h * 0.16f);
        // Subtracting the negative ascent puts the top of the caption at pad.
        canvas.drawText(text, pad, pad - textPaint.ascent(), textPaint);
    }
}

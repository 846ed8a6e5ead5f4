/*
 * Robolectric tests that open the settings tab the way a user does, through the launcher and the
 * main tab's settings button, then drive its spinners, buttons and the activity's BPM picker. They
 * check that each choice reaches the activity's Settings, the header text views and a fresh
 * Settings read from the app, and that stored values show in the tab when it opens. Each UI change
 * is followed by idling the main looper so posted callbacks have run before anything is asserted.
 */
package com.bridelin.musicgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bridelin.musicgen.DB.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings tab: its choices reach Settings and the header, the rhythm preview, the dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTabTest {
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a new Application, so the static helper is cleared to keep
        // one built for an earlier test's application from being reused.
        DBHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Tests reach the activity through the returned tab's activity field rather than keeping the
     * controller.
     */
    private MelodyTabSettings settingsTab() {
        MelodyGenActivity main = Start.launch().get();
        main.tabMain.settingsButton.performClick();
        // Runs the work the click posted to the main thread, so the tab is set up before it is
        // returned.
        ShadowLooper.idleMainLooper();
        return main.tabSettings;
    }

    @Test
    public void choicesReachSettingsAndTheHeaderAndTheKeysFollowTheScale() {
        MelodyTabSettings tab = settingsTab();
        MelodyGenActivity main = tab.activity;
        tab.scaleSpinner.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals("Minor", main.settings.scale);
        assertEquals("Minor", main.tvScale.getText().toString());
        assertEquals("C#", tab.keySpinner.getAdapter().getItem(1));
        // In the Minor key list, index 1 is C# and position 6 is F#.
        tab.keySpinner.setSelection(6);
        ShadowLooper.idleMainLooper();
        assertEquals("F#", main.settings.key);
        assertEquals("F#", main.tvkey.getText().toString());
        // F# is not a key of the major list (Gb is), so the key goes back to the first one
        tab.scaleSpinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("Db", tab.keySpinner.getAdapter().getItem(1));
        assertEquals("C", main.settings.key);

        tab.note64Button.performClick();
        // As the asserts below expect, position 17 of the repeat list holds 64, randomness
        // position 1 is stored as 12, and audiogen position 1 stores playSoundContinuos as false.
        tab.repeatSpinner.setSelection(17);
        tab.randomnessSpinner.setSelection(1);
        tab.complexitySpinner.setSelection(2);
        tab.audiogenSpinner.setSelection(1);
        main.bpmPicker.scrollBy(0, 200); // a drag on the wheel
        ShadowLooper.idleMainLooper();
        assertEquals("64", main.tvsize.getText().toString());
        assertEquals("64", main.tvrepeat.getText().toString());
        assertTrue(main.bpmPicker.getValue() != 90);

        // A new Settings reads what was stored, not the activity's in-memory copy.
        Settings stored = new Settings(app);
        assertEquals("Major", stored.scale);
        assertEquals(64, stored.melodySize);
        assertEquals(64, stored.repeat);
        assertEquals(12, stored.randomness);
        assertEquals(2, stored.complexity);
        assertFalse(stored.playSoundContinuos);
        assertEquals(main.bpmPicker.getValue(), stored.bpm);
    }

    @Test
    public void storedChoicesShowInTheTab() {
        // These values are stored before launch, so the tab must read them when it opens.
        Settings stored = new Settings(app);
        stored.setScale("Harm Minor");
        stored.setKey("G#");
        stored.setRepeat(128);
        stored.setMelodySize(32);
        MelodyTabSettings tab = settingsTab();
        assertEquals(6, tab.scaleSpinner.getSelectedItemPosition());
        assertEquals("G#", tab.keySpinner.getSelectedItem());
        assertEquals("128", tab.repeatSpinner.getSelectedItem());
        // A stored melody size of 32 shows as the 32-note button checked.
        assertTrue(tab.note32Button.isChecked());
        assertEquals("G#", tab.activity.settings.key);
    }

    @Test
    public void rhythmPreviewPlaysTheRhythmAloneAndShowsNoNotes() throws Exception {
        MelodyTabSettings tab = settingsTab();
        MelodyGenActivity main = tab.activity;
        // Generates a melody and waits for its thread, so a melody with notes exists before the
        // preview starts.
        main.tabMain.getView().findViewById(R.id.generar).performClick();
        main.playThread.join();

        // The preview's melody carries the chosen rhythm's id and no notes.
        tab.playButton.performClick();
        assertEquals(main.settings.rhytm, main.soundThread.melody.getRythmId());
        assertTrue(main.soundThread.melody.isEmpty());
        // the waveform shows the rests being played, not the notes of the melody made before
        Bitmap shot = Bitmap.createBitmap(main.mPlaybackView.getWidth(), main.mPlaybackView.getHeight(), Bitmap.Config.ARGB_8888);
        main.mPlaybackView.draw(new Canvas(shot));
        // Samples every second column on the row at nine tenths of the height; none of them may
        // have the colour 79,195,247.
        for (int x = 0; x < shot.getWidth(); x += 2) {
            assertTrue(shot.getPixel(x, shot.getHeight() * 9 / 10) != Color.rgb(79, 195, 247));
        }
        tab.playButton.performClick();
    }

    @Test
    public void instrumentAndRhythmButtonsOpenTheirLists() {
        MelodyTabSettings tab = settingsTab();
        tab.instrumentButton.performClick();
        // The latest shown dialog is checked for the instrument list view, so a different dialog
        // would fail the test.
        Dialog instruments = ShadowDialog.getLatestDialog();
        assertTrue(instruments.isShowing());
        assertNotNull(instruments.findViewById(R.id.lvinstrument));
        // Dismissed so it is not still showing when the rhythm button opens the next dialog.
        instruments.dismiss();

        tab.rhythmButton.performClick();
        Dialog rhythms = ShadowDialog.getLatestDialog();
        assertTrue(rhythms.isShowing());
        assertNotNull(rhythms.findViewById(R.id.lvrhythm));
    }
}

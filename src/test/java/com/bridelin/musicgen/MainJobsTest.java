package com.bridelin.musicgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;

import com.bridelin.musicgen.DB.DBHelper;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.MusicGenPkg.MelodyGenerator;
import com.bridelin.musicgen.Visualizer.WaveformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Jobs 1 to 5 of the main screen, run from the launcher with the user's taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainJobsTest {
    private MelodyGenActivity main;

    @Before
    public void setUp() {
        DBHelper.instance = null;
        Constants.timestoshowIntersticialCreate = 10;
    }

    private MelodyGenActivity startMain() {
        main = Start.launch().get();
        return main;
    }

    /** Taps the button (none for 0) and waits for the playback it starts. */
    private void tap(int id) throws InterruptedException {
        if (id != 0) main.tabMain.getView().findViewById(id).performClick();
        while (main.playThread != null && main.playThread.isAlive()) Thread.sleep(20);
        ShadowLooper.idleMainLooper();
    }

    /** True when the waveform draws a bar in the first note's column, as the tonic always has one. */
    private boolean waveformShowsFirstNote() {
        WaveformView view = main.mPlaybackView;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int column = view.getWidth() / new Melody(main.settings.actualMelody).getMelodyNotes().length;
        return bitmap.getPixel(column / 2, (int) (view.getHeight() * 0.9)) != Color.rgb(32, 33, 36);
    }

    @Test
    public void tutorialWalksItsFiveSlidesOnceThenTheMainScreenOpensStraightAway() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals(5, tutorial.viewPager.getAdapter().getCount());
        assertEquals(5, tutorial.dotsLayout.getChildCount());
        for (int page = 1; page < 5; page++) {
            tutorial.nextButton.performClick();
            assertEquals(page, tutorial.viewPager.getCurrentItem());
        }
        assertEquals("Start", tutorial.nextButton.getText().toString());
        assertFalse(tutorial.skipButton.isShown());
        tutorial.nextButton.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MelodyGenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        Robolectric.buildActivity(MelodyGenActivity.class, next).setup();

        TutorialActivity later = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertTrue(later.isFinishing());
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MelodyGenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void generateMakesAMelodyInTheChosenSettingsShowsPlaysAndKeepsTheLast15() throws Exception {
        startMain();
        main.settings.setScale("Blues");
        main.settings.setKey("D");
        main.settings.setMelodySize(32);
        main.settings.setComplexity(1);
        for (int i = 0; i < 15; i++) main.tabMain.addToList("old" + i);

        tap(R.id.generar);
        String actual = main.settings.actualMelody;
        assertTrue(actual, actual.startsWith("D,Blues,piano,funk,90,32:D,"));
        assertEquals(32, new Melody(actual).getMelodyNotes().length);
        List<String> history = new Settings(main).melodySet;
        assertEquals(15, history.size());
        assertEquals("old1", history.get(0));
        assertEquals(actual, history.get(14));
        assertEquals(actual, main.soundThread.melody.toString());
        assertFalse(main.soundThread.isCancelled());
        assertFalse(main.tabMain.playing);
        assertEquals("[1]", main.track.getText().toString());
        assertEquals(1, main.settings.saveCreateTimes);
        assertTrue(waveformShowsFirstNote());
    }

    @Test
    public void aFreeUserAtTheCreateThresholdSeesTheInterstitialForThatTapThenGenerates() throws Exception {
        startMain();
        tap(R.id.generar);
        String before = main.settings.actualMelody;
        main.settings.setCreateTimes(10);

        tap(R.id.generar);
        assertEquals(before, main.settings.actualMelody);
        assertEquals(0, main.settings.saveCreateTimes);
        assertEquals(1, main.tabMain.melodyList.size());

        tap(R.id.generar);
        assertNotEquals(before, main.settings.actualMelody);
        assertEquals(1, main.settings.saveCreateTimes);

        // With no interstitial ready the same tap makes the melody.
        main.mobileService.interstitialAd.show();
        main.settings.setCreateTimes(10);
        before = main.settings.actualMelody;
        tap(R.id.generar);
        assertNotEquals(before, main.settings.actualMelody);
        assertEquals(1, main.settings.saveCreateTimes);
    }

    /** Opens the settings tab, taps a size button and goes back to the main tab. */
    private void chooseSize(int button) {
        main.tabMain.settingsButton.performClick();
        main.tabSettings.getView().findViewById(button).performClick();
        main.tabSettings.getView().findViewById(R.id.backToMainTab).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void similarVariesTheCurrentMelodyInItsOwnSizeAndKeepsBarsThatFitThePatterns() throws Exception {
        startMain();
        tap(R.id.similar);
        assertEquals(0, main.tabMain.melodyList.size());

        chooseSize(R.id.note32);
        tap(R.id.generar);
        String original = main.settings.actualMelody;
        chooseSize(R.id.note16);
        tap(R.id.similar);
        String similar = main.settings.actualMelody;
        assertEquals(2, main.tabMain.melodyList.size());
        assertEquals(similar, main.tabMain.melodyList.get(1));
        assertEquals(original.split(":")[0], similar.split(":")[0]);
        assertEquals(32, new Melody(similar).getMelodyNotes().length);
        List<String> low = Arrays.asList(MelodyGenerator.LOW_PATTERN);
        for (String[] bar : MelodyGenerator.stringToMelody(new Melody(similar).getMelody())) {
            StringBuilder positions = new StringBuilder();
            for (int i = 0; i < bar.length; i++) {
                if (!bar[i].equals("X")) positions.append(positions.length() > 0 ? "," : "").append(i);
            }
            assertTrue(positions.length() == 0 || low.contains(positions.toString()));
        }

        Melody fitting = new Melody("C,Pent Major,piano,funk,90,16:C,X,E,X,G,X,A,X,D,X,C,X,E,X,G,X");
        assertEquals(fitting.getMelody(),
                MelodyGenerator.simplifyMelody(fitting, main.settings, MelodyGenerator.LOW_PATTERN).getMelody());
    }

    @Test
    public void playStopsAndPreviousNextWalkTheHistoryWithTheTrackNumber() throws Exception {
        startMain();
        tap(R.id.back);
        assertEquals(main.getString(R.string.nothingonlist), ShadowToast.getTextOfLatestToast());
        tap(R.id.generar);
        tap(R.id.generar);
        tap(R.id.generar);
        List<String> history = main.tabMain.melodyList;

        tap(R.id.back);
        assertEquals("[2]", main.track.getText().toString());
        assertEquals(history.get(1), main.settings.actualMelody);
        tap(R.id.back);
        assertEquals("[3]", main.track.getText().toString());
        tap(R.id.back);
        assertEquals(main.getString(R.string.endlist), ShadowToast.getTextOfLatestToast());
        assertEquals(history.get(0), main.settings.actualMelody);
        tap(R.id.next);
        tap(R.id.next);
        assertEquals("[1]", main.track.getText().toString());
        assertEquals(history.get(2), main.settings.actualMelody);
        tap(R.id.next);
        assertEquals(main.getString(R.string.startlist), ShadowToast.getTextOfLatestToast());

        main.settings.setRepeat(3);
        tap(R.id.play);
        assertEquals(history.get(2), main.soundThread.melody.toString());
        assertFalse(main.soundThread.isCancelled());
        assertEquals("3", main.tvrepeat.getText().toString());

        // The player waits at its first note on the waveform's lock while play is tapped again.
        synchronized (main.mPlaybackView) {
            main.tabMain.getView().findViewById(R.id.generar).performClick();
            for (int i = 0; i < 500 && !main.tabMain.playing; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(main.tabMain.playing);
            main.tabMain.getView().findViewById(R.id.play).performClick();
        }
        tap(0);
        assertTrue(main.soundThread.isCancelled());
        assertFalse(main.tabMain.playing);
        assertEquals("[1]", main.track.getText().toString());
        assertEquals("3", main.tvrepeat.getText().toString());
    }

    @Test
    public void saveSuggestsANameRefusesAnEmptyOneAndTheMelodyShowsInTheList() throws Exception {
        startMain();
        tap(R.id.generar);
        tap(R.id.grabar);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.savename);
        Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Melody 1", name.getText().toString());
        name.setText("  ");
        assertFalse(save.isEnabled());
        name.setText("My tune");
        assertTrue(save.isEnabled());
        save.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("My tune " + main.getString(R.string.melodysaved), ShadowToast.getTextOfLatestToast());

        Start.listRow(main, 0);
        assertEquals(2, main.mViewPager.getCurrentItem());
        assertEquals(1, main.tabList.recyclerView.getAdapter().getItemCount());
        assertEquals("My tune", main.tabList.melodies.get(0).getName());
        assertEquals(main.settings.actualMelody.split(":")[1], main.tabList.melodies.get(0).getMelody());

        tap(R.id.grabar);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Melody 2", ((EditText) dialog.findViewById(R.id.savename)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.melexiste), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheLastAnnouncementGenerateShowsTheNotesAgain() throws Exception {
        startMain();
        main.tabMain.messageCount = 3;
        long start = System.currentTimeMillis();
        while ((main.tabMain.messageCount < 4 || main.mPlaybackView.getMode() == 4)
                && System.currentTimeMillis() - start < 30000) {
            Thread.sleep(50);
        }
        assertEquals(1, main.mPlaybackView.getMode());
        tap(R.id.generar);
        assertEquals(1, main.mPlaybackView.getMode());
        assertTrue(waveformShowsFirstNote());
    }
}

package com.bridelin.musicgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bridelin.musicgen.DB.DBHelper;
import com.bridelin.musicgen.EditedMelody.BuyedMelodyActivity;
import com.bridelin.musicgen.MusicGenPkg.Melody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The program's start: the launcher, the main screen's members, and the edit screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() {
        DBHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    private MelodyGenActivity startMain() {
        return Start.launch().get();
    }

    private Melody savedMelody(String buyed) {
        Melody melody = new Melody(new Settings(app));
        melody.setMelody("C,D,E,G,X,A,C,E,D,C,X,G,E,D,C,C");
        melody.setName("Saved one");
        melody.setBuyed(buyed);
        melody.saveMelody(app);
        return melody;
    }

    @Test
    public void launcherOpensTheMainScreenOnItsMiddleTab() {
        MelodyGenActivity main = startMain();
        assertEquals(3, main.mViewPager.getAdapter().getCount());
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertNotNull(main.tabSettings.getView());
        assertNotNull(main.tabMain.getView());
        assertNotNull(main.tabList.getView());
    }

    @Test
    public void listTabOpensTheEditScreenAndSavingThereReturnsOk() {
        savedMelody("S");
        MelodyGenActivity main = startMain();
        main.tabList.loadList();
        ShadowLooper.idleMainLooper();
        main.tabList.editMelody(0);

        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        BuyedMelodyActivity editor = Robolectric.buildActivity(BuyedMelodyActivity.class, edit).setup().get();
        assertEquals("Saved one", editor.melody.getName());
        assertEquals(edit.getLongExtra("idmelody", 0), editor.melody.getIdMelody());

        editor.tabNotas.getView().findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void stopSoundAnswersWhetherSomethingWasPlaying() throws Exception {
        MelodyGenActivity main = startMain();
        assertFalse(main.stopSound());
        // The player waits at its first note on the waveform's lock, so it is still playing.
        synchronized (main.mPlaybackView) {
            main.tabMain.getView().findViewById(R.id.generar).performClick();
            for (int i = 0; i < 500 && !main.isPlaying(); i++) Thread.sleep(10);
            assertTrue(main.isPlaying());
            assertTrue(main.stopSound());
        }
        assertFalse(main.isPlaying());
        assertFalse(main.stopSound());
    }

    @Test
    public void recordingCarriesTheMarkerAtAnEvenOffset() throws Exception {
        MelodyGenActivity main = startMain();
        File pcm = new File(app.getFilesDir(), "take.pcm");
        assertFalse(main.prepareRecording(pcm));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(main.prepareRecording(pcm));
        main.startRecording();
        main.markRecordingOnPlay();
        Thread.sleep(20);
        main.stopRecording();

        byte[] bytes = Files.readAllBytes(pcm.toPath());
        int at = Start.indexOf(bytes, MelodyGenActivity.RECORDING_MARKER);
        assertTrue(at >= 0);
        assertEquals(0, at % 2);
    }

    @Test
    public void rewardedVideoCarriesOutTheSavedStep() {
        savedMelody("N");
        MelodyGenActivity main = startMain();
        main.tabList.loadList();
        ShadowLooper.idleMainLooper();
        main.settings.setMelodytoeditpos(0);
        main.settings.setVideoselection("editmelody");

        main.showVideo();
        ShadowLooper.idleMainLooper();
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BuyedMelodyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Saved one", edit.getStringExtra("melodyname"));
    }
}

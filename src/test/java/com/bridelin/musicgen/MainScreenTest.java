package com.bridelin.musicgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** The program's start: the launcher, and the edit screen that the list tab opens. */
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
        Start.listRow(main, 0).findViewById(R.id.btndetail).performClick();

        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        BuyedMelodyActivity editor = Robolectric.buildActivity(BuyedMelodyActivity.class, edit).setup().get();
        assertEquals("Saved one", editor.melody.getName());
        assertEquals(edit.getLongExtra("idmelody", 0), editor.melody.getIdMelody());

        editor.tabNotas.getView().findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }
}

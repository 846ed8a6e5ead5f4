/*
 * Opens BuyedMelodyActivity the way a user does, from the list tab of the main activity, and
 * exercises its tabs: the note grid, the spinners, the staff, the piano keys, playback, saving,
 * sharing, settings, the instrument and rhythm dialogs, and recordings. Most tests first store a
 * melody through saved. open then launches the main activity, clicks an edit or new button,
 * captures the intent started for result, and builds the editor from that intent. Helpers dispatch
 * touches and pump the main looper so UI callbacks settle before each assertion. The captured
 * intent is kept so a test can hand the editor's result back to the main activity.
 */
package com.bridelin.musicgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridelin.musicgen.DB.DBHelper;
import com.bridelin.musicgen.EditedMelody.BuyedMelodyActivity;
import com.bridelin.musicgen.EditedMelody.EditNotesView;
import com.bridelin.musicgen.EditedMelody.MelodyRecording;
import com.bridelin.musicgen.EditedMelody.TabNotas;
import com.bridelin.musicgen.EditedMelody.TabPentagrama;
import com.bridelin.musicgen.EditedMelody.TabRecordings;
import com.bridelin.musicgen.EditedMelody.TabSettings;
import com.bridelin.musicgen.MusicGenPkg.Melody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The edit screen's jobs, opened from the list tab as a user opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditScreenTest {
    /**
     * Sixteen notes; X marks a rest, here at indices 4 and 10, which several tests fill or check.
     */
    private static final String NOTES = "C,D,E,G,X,A,C,E,D,C,X,G,E,D,C,C";
    private Application app;
    private MelodyGenActivity main;
    private Intent editIntent;

    @Before
    public void setUp() {
        // Nulls the singleton so the helper is built again for this test's application.
        DBHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Stores a melody in the database before open launches the list. The argument goes straight to
     * setBuyed; the tests pass "S" or "Z".
     */
    private Melody saved(String buyed) {
        Melody melody = new Melody(new Settings(app));
        melody.setMelody(NOTES);
        melody.setName("Saved one");
        melody.setBuyed(buyed);
        melody.saveMelody(app);
        return melody;
    }

    /** Starts the app and opens the first melody of the list tab by its edit button, or a new one. */
    private BuyedMelodyActivity open(boolean newMelody) {
        main = Start.launch().get();
        (newMelody ? main.tabList.newEditButton : Start.listRow(main, 0).findViewById(R.id.btndetail)).performClick();
        // The editor is started for result. The intent is taken from the shadow instead of being
        // launched, then kept so receiveResult can later be called with it.
        editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup drives create, start and resume, and visible attaches the window so views are laid
        // out before they are touched.
        BuyedMelodyActivity editor = Robolectric.buildActivity(BuyedMelodyActivity.class, editIntent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the grid cell of a note at a column. */
    private void tapCell(EditNotesView grid, String note, int column) {
        // x is column × square width + 5 px, and y is the numbers bar height + row index × square
        // height + 5 px, so the tap lands 5 px inside the cell's top-left corner. All dp sizes
        // double at this xhdpi configuration.
        tap(grid, Util.DpstoPixels(app, EditNotesView.DEFAULT_GRID_SQUARE_WIDTH) * column + 5,
                Util.DpstoPixels(app, EditNotesView.DEFAULT_NUMBERS_BAR_HEIGHT)
                        + Util.DpstoPixels(app, EditNotesView.DEFAULT_GRID_SQUARE_HEIGHT) * grid.getNoteYIndex(note) + 5);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 × 25 ms, about 5 s, pumping the looper each round. The final assert
        // fails the test instead of letting a timeout pass silently.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void answer(int button) {
        // Clicks the given button of the latest AlertDialog, e.g. BUTTON_NEGATIVE, then runs what
        // the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gridTapTogglesANoteThatTheSpinnersAndStaffFollowAndTheSwapButtonCarriesBack() {
        saved("S");
        BuyedMelodyActivity editor = open(false);
        TabNotas notes = editor.tabNotas;
        EditNotesView grid = notes.editNotesView;

        // Column 4 is a rest in NOTES. Tapping G fills it, and both the spinner and the staff
        // follow.
        tapCell(grid, "G", 4);
        assertEquals("G", notes.noteSpinners[4].getSelectedItem());
        // The expected staff position, 3 × 7 − 11 = 10.
        assertEquals(3 * 7 - 11, editor.tabPentagrama.staffPositions[4]);
        // A second tap on the same cell clears it again: blank spinner item and staff position −1.
        tapCell(grid, "G", 4);
        assertEquals(" ", notes.noteSpinners[4].getSelectedItem());
        assertEquals(-1, editor.tabPentagrama.staffPositions[4]);
        // F is not in C pentatonic major, so its row does not take a note
        tapCell(grid, "F", 4);
        // The refused F tap leaves the melody exactly as saved.
        assertEquals(NOTES, grid.getCurrentMelody());

        notes.swapViewsButton.performClick();
        // Idling a second lets the swap animation finish, so the spinners end fully in place
        // (translation 0) and opaque.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, notes.spinnersScrollView.getTranslationY(), 0);
        assertEquals(1f, notes.spinnersScrollView.getAlpha(), 0);
        // Changing spinner 1 from D to A moves its staff position to 3 × 7 − 12 = 9.
        select(notes.noteSpinners[1], notes.findItemPosition(notes.noteSpinners[1], "A"));
        assertEquals(3 * 7 - 12, editor.tabPentagrama.staffPositions[1]);
        notes.swapViewsButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, notes.scrollViewNotes.getTranslationY(), 0);
        // After swapping back, the grid shows the spinner edit: index 1 is now A.
        assertEquals("C,A,E,G,X,A,C,E,D,C,X,G,E,D,C,C", grid.getCurrentMelody());
        assertTrue(editor.tabPentagrama.pentagramImage.getHeight() > 1);
    }

    @Test
    public void aNoteAboveTheStaffGetsItsLedgerLineAboveTheStaffAloneOrFirstOfABeam() {
        saved("S");
        BuyedMelodyActivity editor = open(false);
        TabNotas notes = editor.tabNotas;
        // A1 leads the beamed first group, and stands alone in the second
        String[] picks = {"A1", null, null, null, " ", "A1", " ", " "};
        for (int i = 0; i < picks.length; i++) {
            if (picks[i] != null) select(notes.noteSpinners[i], notes.findItemPosition(notes.noteSpinners[i], picks[i]));
        }
        assertEquals(2, editor.tabPentagrama.staffPositions[5]);

        TabPentagrama.PentagramDrawable staff = (TabPentagrama.PentagramDrawable) editor.tabPentagrama.drawer;
        List<Float> above = new ArrayList<>();
        // A canvas whose drawText records the y of each drawing of that character above staffTop,
        // while all other drawing goes to a 720×1200 bitmap.
        editor.tabPentagrama.pentagramImage.draw(new Canvas(Bitmap.createBitmap(720, 1200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals("\u02dc") && y < staff.staffTop) above.add(y);
            }
        });
        // the top staff line is 4 spaces above the bottom one (staffTop), A1's ledger line 5
        float ledger = staff.staffTop - 5 * staff.unitSize;
        // Exactly two ledger marks, both at the same height: one for the beamed A1 and one for the
        // lone A1.
        assertEquals(Arrays.asList(ledger, ledger), above);
    }

    @Test
    public void pianoKeyInTheScalePlaysItsNoteAndAKeyOutsideWarnsOnTheFourthTap() throws Exception {
        saved("S");
        BuyedMelodyActivity editor = open(false);
        TabNotas notes = editor.tabNotas;
        // 25 dp is 50 px at xhdpi; taps go 5 px below the top of a key's row.
        float keyHeight = Util.DpstoPixels(app, 25);
        ShadowLog.clear();

        int c = notes.editNotesView.getNoteYIndex("C");
        tap(notes.pianoView, 10, c * keyHeight + 5);
        // The tapped key is toggled on and its note is heard through a PlaySoundThread that logs
        // under its tag, without starting melody playback.
        assertTrue(notes.pianoDrawer.toggles[c]);
        assertFalse(editor.isPlaying());
        waitFor(() -> ShadowLog.getLogsForTag("PlaySoundThread").size() > 0);

        int f = notes.editNotesView.getNoteYIndex("F");
        // F is outside the scale: three taps give no toast, and only the fourth shows the warning.
        for (int i = 0; i < 3; i++) tap(notes.pianoView, 10, f * keyHeight + 5);
        assertNull(ShadowToast.getLatestToast());
        tap(notes.pianoView, 10, f * keyHeight + 5);
        assertEquals(app.getString(R.string.notinscalenotemsg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playMovesTheTrackLineAndMarksThePlayingNoteAndStopCancels() throws Exception {
        saved("S");
        BuyedMelodyActivity editor = open(false);
        TabNotas notes = editor.tabNotas;
        // Repeat position 19 is 256 repetitions, so the melody is still playing while the test
        // checks it.
        select(editor.tabSettings.repeatSpinner, 19);
        int marked = ContextCompat.getColor(app, R.color.notecolorSound);

        notes.playButton.performClick();
        assertTrue(editor.isPlaying());
        // Waits for the track line to leave 0 and for exactly one spinner to carry the
        // playing-note colour.
        waitFor(() -> notes.editNotesView.getTrackLinePosition() > 0 && markedSpinners(notes, marked) == 1);
        assertEquals(R.drawable.ic_stop_white_24dp, shadowOf(notes.playButton.getDrawable()).getCreatedFromResId());

        // A second click cancels. After the thread ends, idling delivers the cancel callbacks that
        // restore the play icon and clear the marking.
        notes.playButton.performClick();
        waitFor(() -> !editor.soundThread.isAlive());
        ShadowLooper.idleMainLooper();
        assertTrue(editor.playSoundThread.isCancelled());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(notes.playButton.getDrawable()).getCreatedFromResId());
        assertEquals(0, markedSpinners(notes, marked));
    }

    /**
     * A spinner counts only if its shown view's background is a ColorDrawable of exactly that
     * colour; spinners with no shown view are skipped.
     */
    private static int markedSpinners(TabNotas notes, int color) {
        int count = 0;
        for (Spinner spinner : notes.noteSpinners) {
            View shown = spinner.getSelectedView();
            if (shown != null && shown.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) shown.getBackground()).getColor() == color) count++;
        }
        return count;
    }

    @Test
    public void newMelodyIsSavedMarkedSUnlessEmptyOrAlreadyThereAndTheListShowsIt() throws Exception {
        saved("S");
        BuyedMelodyActivity editor = open(true);
        TabNotas notes = editor.tabNotas;
        // A melody that has never been stored has id −1.
        assertEquals(-1, editor.melody.getIdMelody());

        notes.saveButton.performClick();
        // Saving with every spinner blank is refused with emptymelody.
        assertEquals(app.getString(R.string.emptymelody), ShadowToast.getTextOfLatestToast());
        String[] same = NOTES.split(",");
        for (int i = 0; i < same.length; i++) {
            // X in NOTES maps to the blank " " spinner item.
            select(notes.noteSpinners[i], notes.findItemPosition(notes.noteSpinners[i], same[i].equals("X") ? " " : same[i]));
        }
        notes.saveButton.performClick();
        // The same notes as the stored melody are refused with melexiste. The editor stays open
        // and no row is added.
        assertEquals(app.getString(R.string.melexiste), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(1, Melody.consAllMelodys(app).size());

        // Filling the rest at index 4 makes the melody new, so saving finishes the editor with
        // RESULT_OK and the notes in MelodyUpdated.
        select(notes.noteSpinners[4], notes.findItemPosition(notes.noteSpinners[4], "E"));
        notes.saveButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        String newNotes = "C,D,E,G,E,A,C,E,D,C,X,G,E,D,C,C";
        assertEquals(newNotes, shadowOf(editor).getResultIntent().getStringExtra("MelodyUpdated"));

        // Handing the result back makes the main activity add the melody. It appears first in the
        // list, with the default name and isBuyed true.
        shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitFor(() -> main.tabList.melodies.size() == 2);
        Melody added = main.tabList.melodies.get(0);
        assertEquals(app.getString(R.string.newMelody), added.getName());
        assertEquals(newNotes, added.getMelody());
        assertTrue(added.isBuyed());
    }

    @Test
    public void aMelodyOfTwentyNotesGetsASpinnerForEachAndSavesThemAll() {
        Melody melody = saved("S");
        String twenty = NOTES + ",D,E,G,A";
        // The stored melody is lengthened to 20 notes before the editor opens, so the spinner
        // count must follow the notes rather than a fixed 16.
        melody.setMelody(twenty);
        melody.updateMelody(app);
        BuyedMelodyActivity editor = open(false);
        TabNotas notes = editor.tabNotas;
        assertEquals(20, notes.noteSpinners.length);
        assertEquals("A", notes.noteSpinners[19].getSelectedItem());

        notes.saveButton.performClick();
        assertTrue(editor.isFinishing());
        // Saving writes back all 20 notes.
        assertEquals(twenty, Melody.consAllMelodys(app).get(0).getMelody());
    }

    @Test
    public void shareSendsTheMelodyLinkAsText() {
        saved("S");
        BuyedMelodyActivity editor = open(false);
        editor.tabNotas.shareButton.performClick();

        // The share button starts a chooser that wraps an ACTION_SEND of plain text.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The link ends with the settings string (key, scale, instrument, rhythm, BPM, note
        // count), then ':' and the notes.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                "open.songs.example/melody/C,Pent_Major,piano,funk,90,16:" + NOTES));
    }

    @Test
    public void settingsTabChangesFollowInTheNotesTabAndTheSavedMelody() {
        saved("S");
        BuyedMelodyActivity editor = open(false);
        TabSettings tab = editor.tabSettings;
        TabNotas notes = editor.tabNotas;

        // Seek progress 30 gives 80 BPM, shown in the label as well.
        tab.speedSeek.setProgress(30);
        assertEquals(80, editor.melody.getBPM());
        assertEquals("80", tab.speedValue.getText().toString());
        // Repeat positions 19 and 17 give 256 and 64.
        select(tab.repeatSpinner, 19);
        assertEquals(256, editor.settings.repeat);
        select(tab.repeatSpinner, 17);
        assertEquals(64, editor.settings.repeat);

        // Choosing key D transposes every note, e.g. C→D and E→F#, leaving rests in place; the
        // grid follows.
        select(tab.keySpinner, tab.keyAdapter.getPosition("D"));
        assertEquals("D,E,F#,A,X,B,D,F#,E,D,X,A,F#,E,D,D", notes.obtenerMelodia());
        assertEquals(notes.obtenerMelodia(), notes.editNotesView.getCurrentMelody());

        select(tab.scaleSpinner, 3);
        // Scale position 3 asks for confirmation. Answering no keeps Pent Major and puts the
        // spinner back to position 0.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Pent Major", editor.settings.scale);
        assertEquals(0, tab.scaleSpinner.getSelectedItemPosition());
        select(tab.scaleSpinner, 3);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Minor", editor.settings.scale);
        // F# and B are not in D minor
        String minor = "D,E,X,A,X,X,D,X,E,D,X,A,X,E,D,D";
        assertEquals(minor, notes.obtenerMelodia());
        assertEquals(minor, notes.editNotesView.getCurrentMelody());

        // The 32-note button adds 16 spinners, all rests; going back to 16 drops them and leaves
        // the first 16 notes as they were.
        tab.note32Button.performClick();
        assertEquals(32, notes.noteSpinners.length);
        assertEquals(minor + ",X,X,X,X,X,X,X,X,X,X,X,X,X,X,X,X", notes.editNotesView.getCurrentMelody());
        tab.note16Button.performClick();
        assertEquals(minor, notes.obtenerMelodia());

        tab.melodyNameField.setText("Renamed");
        // Saving an already stored melody updates its row instead of adding one, with the new
        // name, key, scale, BPM and notes.
        notes.saveButton.performClick();
        List<Melody> stored = Melody.consAllMelodys(app);
        assertEquals(1, stored.size());
        assertEquals("Renamed", stored.get(0).getName());
        assertEquals("D,Minor,piano,funk,80,16:" + minor, stored.get(0).toString());
    }

    @Test
    public void instrumentAndRhythmDialogsSetTheMelodysSound() throws Exception {
        saved("S");
        BuyedMelodyActivity editor = open(false);
        TabSettings tab = editor.tabSettings;

        tab.instrumentButton.performClick();
        Dialog instruments = ShadowDialog.getLatestDialog();
        // Row 0 is Piano. Picking it closes the dialog and sets the melody's instrument id.
        pickRow(instruments.findViewById(R.id.lvinstrument), 0);
        assertFalse(instruments.isShowing());
        assertEquals("piano", editor.melody.getInstrument());
        assertEquals("Piano", tab.instrumentButton.getText().toString());

        tab.rhythmButton.performClick();
        Dialog rhythms = ShadowDialog.getLatestDialog();
        // Row 1 is Metronome. Picking it also sets the melody's BPM to 80 and moves the speed seek
        // bar to 30 to match.
        pickRow(rhythms.findViewById(R.id.lvrhythm), 1);
        assertFalse(rhythms.isShowing());
        assertEquals("metronome", editor.melody.getRythmId());
        assertEquals(80, editor.melody.getBPM());
        assertEquals(30, tab.speedSeek.getProgress());
        assertEquals("Metronome", tab.rhythmButton.getText().toString());
    }

    private static void pickRow(RecyclerView list, int row) throws Exception {
        // Waits until the row is laid out, then taps 20 px right of and 10 px below its top-left
        // corner, in the list's coordinates.
        waitFor(() -> list.getChildCount() > row);
        View child = list.getChildAt(row);
        tap(list, child.getLeft() + 20, child.getTop() + 10);
    }

    private File recording(Melody melody) throws Exception {
        // Writes a 48000-byte PCM take and stores a MelodyRecording row that links it to the
        // melody's id and settings.
        File pcm = Util.getFileInPrivateFolder(app, Constants.PrivateRecordingsFolder, "1-take.pcm", false);
        Files.write(pcm.toPath(), new byte[48000]);
        new MelodyRecording("Take one", pcm.getName(), melody.getIdMelody(), melody.getSettingstoString()).saveMelodyRecording(app);
        return pcm;
    }

    @Test
    public void recordingPlaysMixedWithTheVoiceAndIsDeletedOnlyOnYes() throws Exception {
        Melody melody = saved("S");
        File pcm = recording(melody);
        BuyedMelodyActivity editor = open(false);
        TabRecordings tab = editor.tabRecordings;
        waitFor(() -> tab.recyclerView.getChildCount() == 1);
        View row = tab.recyclerView.getChildAt(0);

        row.findViewById(R.id.btnplay).performClick();
        // Playing the row hands the take's file to the player as the voice.
        assertEquals(pcm, editor.playSoundThread.voiceFile);
        // with no marker the voice is the file less its first 10000 bytes, one sample a byte
        int voice = 48000 - 10000;
        waitFor(() -> !editor.soundThread.isAlive());
        // Once the thread ends, voiceIndex has reached 38000, so the whole voice past the skipped
        // bytes was consumed.
        assertEquals(voice, editor.playSoundThread.voiceIndex);

        row.findViewById(R.id.btndelete).performClick();
        // Answering no keeps both the recording's row and its file.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, MelodyRecording.consMelodys(app, melody.getIdMelody()).size());
        assertTrue(pcm.exists());

        row.findViewById(R.id.btndelete).performClick();
        // Answering yes removes the row and the file, and the empty list is hidden with GONE.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> tab.recordings.isEmpty());
        assertEquals(0, MelodyRecording.consMelodys(app, melody.getIdMelody()).size());
        assertFalse(pcm.exists());
        assertEquals(View.GONE, tab.recyclerView.getVisibility());
    }

    @Test
    public void exportOfASpecialMelodysRecordingWaitsForTheRewardedVideo() throws Exception {
        Melody melody = saved("Z");
        recording(melody);
        // Grants storage read access to the app before the editor opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BuyedMelodyActivity editor = open(false);
        TabRecordings tab = editor.tabRecordings;
        waitFor(() -> tab.recyclerView.getChildCount() == 1);

        // the rewarded video is asked for with the row kept in settings; its reward exports that row
        tab.recyclerView.getChildAt(0).findViewById(R.id.btndownload).performClick();
        // The pending export's row is kept in settings as its file name and position 0, for the
        // reward to use.
        assertEquals("1-take.pcm", editor.settings.melodyRecordName);
        assertEquals(0, editor.settings.melodyRecordPos);
    }

    @Test
    public void theGridOpensScrolledToTheFirstNoteAfterTheLeadingRests() {
        Melody melody = new Melody(new Settings(app));
        // Four leading rests put C at index 4; the grid should open with C's row in view.
        melody.setMelody("X,X,X,X,C,X,X,X,E,X,X,X,G,X,X,X");
        melody.setName("Rests first");
        melody.setBuyed("S");
        melody.saveMelody(app);
        TabNotas notes = open(false).tabNotas;
        int row = notes.editNotesView.getNoteYCoordenate("C");
        int top = notes.scrollViewNotes.getScrollY();
        // C's row y must fall within the visible window, from scrollY up to scrollY + height, end
        // excluded.
        assertTrue(row + " shown from " + top, row >= top && row < top + notes.scrollViewNotes.getHeight());
    }
}

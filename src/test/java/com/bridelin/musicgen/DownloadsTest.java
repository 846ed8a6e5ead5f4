/*
 * Drives the main activity's instrument and rhythm dialogs end to end under Robolectric against a
 * content server started for each test: refreshing the lists, downloading items, picking one, and
 * checking that the player then mixes the downloaded WAV data. Each test clears the DBHelper and
 * SingleQueueRequester singletons, launches the activity and opens a dialog through openDialog.
 * Helpers then tap rows with synthetic touch events, wait for toasts, and pump the main looper
 * while background work finishes. tearDown removes the executor override, stops the server and
 * stops the request queue, so none of these carry over into the next test.
 */
package com.bridelin.musicgen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridelin.contentserver.ContentServer;
import com.bridelin.musicgen.DB.DBHelper;
import com.bridelin.musicgen.DB.DownloadedFiles;
import com.bridelin.musicgen.Networking.SingleQueueRequester;
import com.bridelin.musicgen.SoundPkg.PlaySoundThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The instrument and rhythm dialogs against the content server stand-in (stubs/content). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadsTest {
    private Application app;
    /**
     * Started in setUp and stopped in tearDown; the first test also stops it midway to see the
     * offline message.
     */
    private ContentServer server;
    private MelodyGenActivity main;

    @Before
    public void setUp() throws Exception {
        // Nulling the static instances keeps a test from picking up the database helper or request
        // queue left by the previous test, whose queue tearDown has stopped.
        DBHelper.instance = null;
        SingleQueueRequester.instance = null;
        app = RuntimeEnvironment.getApplication();
        // The server is started before the activity is launched.
        server = Start.startContentServer();
        main = Start.launch().get();
    }

    @After
    public void tearDown() {
        // Passing null drops the list executor installed by
        // secondDownloadEndsOnItsOwnInstrumentAfterTheListIsFiltered, so background tasks in later
        // tests are no longer held back.
        ShadowPausedAsyncTask.overrideExecutor(null);
        server.stop();
        // The queue exists only if something created it during the test; stopping it ends its
        // dispatch threads.
        if (SingleQueueRequester.instance != null) SingleQueueRequester.instance.getRequestQueue().stop();
    }

    /** Taps a settings-tab button and waits for its dialog's list. */
    private RecyclerView openDialog(int button, int list) {
        main.tabSettings.getView().findViewById(button).performClick();
        // The click shows the dialog, which is then taken as the most recent AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView rows = dialog.findViewById(list);
        // The list fills asynchronously. Waiting until the adapter has items and rows are laid out
        // lets later getChildAt and findViewHolderForAdapterPosition calls find real rows.
        waitFor(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        return rows;
    }

    private static void waitFor(BooleanSupplier done) {
        // The deadline uses wall-clock time rather than SystemClock, which Robolectric controls
        // and tap moves forward, so the 60 s limit is real time.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs the tasks that background threads posted to the main looper, then
            // sleeps 20 ms of real time so those threads can progress.
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(20_000_000);
        }
    }

    /** The player waits at its first note on the waveform's lock, so it is seen playing however fast the host is. */
    private void generateAndHoldAtFirstNote() throws InterruptedException {
        // WaveformView's methods are synchronized on the view. Holding its monitor here blocks the
        // player thread when it reports its first note, until this block ends.
        synchronized (main.mPlaybackView) {
            main.tabMain.getView().findViewById(R.id.generar).performClick();
            // Polls up to 500 times at 10 ms, about 5 s, for the player to start.
            for (int i = 0; i < 500 && !main.isPlaying(); i++) Thread.sleep(10);
            assertTrue(main.isPlaying());
        }
    }

    /**
     * Reads only the rows currently laid out, not the whole adapter. Each name is followed by '|',
     * e.g. "Piano|Check for more|".
     */
    private static String texts(RecyclerView rows, int nameId) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            s.append(((TextView) rows.getChildAt(i).findViewById(nameId)).getText()).append('|');
        }
        return s.toString();
    }

    /** A finger's tap on the row at position, as the dialogs' touch listeners read it; the clock
     *  first moves on past the double-tap time, as between a user's taps. */
    private static void tap(RecyclerView rows, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the RecyclerView, so x and y are the row's centre in
        // the list's own coordinates, which is where the events are dispatched.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the down time t, with UP 50 ms later: a short tap, sent to the list so
        // the dialogs' touch listeners on it see it.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String toastAfter(Runnable action) {
        // Clearing first means the wait ends only on a toast shown by this action, not one left
        // from an earlier step.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Matches the name exactly among the laid-out rows and returns that row's adapter position. If
     * no row matches, the AssertionError lists the names that are shown.
     */
    private static int row(RecyclerView rows, int nameId, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(nameId)).getText().toString().equals(name)) return rows.getChildAdapterPosition(row);
        }
        throw new AssertionError(name + " not in " + texts(rows, nameId));
    }

    private static View rowView(RecyclerView rows, int nameId, String name, int child) {
        return rows.findViewHolderForAdapterPosition(row(rows, nameId, name)).itemView.findViewById(child);
    }

    /** Taps the list's last row, "Check for more", and answers the toast it brings. */
    private static String refresh(RecyclerView rows) {
        // The last adapter position is the count less one; with "Piano|Check for more|" it taps
        // position 1.
        return toastAfter(() -> tap(rows, rows.getAdapter().getItemCount() - 1));
    }

    /** The samples PlaySoundThread mixes must be the WAV's data, which starts at byte 44. */
    private static void assertSamplesOf(File wav, short[] samples) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // Checks the RIFF magic so a non-WAV file fails here rather than in the sample comparison.
        assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        short[] data = new short[(bytes.length - 44) / 2];
        // wrap sets the position to 44 and asShortBuffer starts there, reading (length − 44) / 2
        // little-endian 16-bit samples; an odd trailing byte is dropped by the division.
        ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(data);
        // Guards against an empty data section matching an empty sample array.
        assertTrue(data.length > 0);
        assertArrayEquals(data, samples);
    }

    @Test
    public void instrumentDialogRefreshShowsNewItemsAndTellsWhatCame() throws Exception {
        RecyclerView rows = openDialog(R.id.spnInstrument, R.id.lvinstrument);
        // Before any refresh, only the bundled Piano and the refresh row are listed.
        assertEquals("Piano|Check for more|", texts(rows, R.id.tvinstrumentname));

        // The first refresh fetches items from the server and reports an update.
        assertEquals(app.getString(R.string.instrumentsupdated), refresh(rows));
        // The toast can come before the list rebinds, so the test waits for the two new rows.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("Marimba|Organ|Piano|Check for more|", texts(rows, R.id.tvinstrumentname));
        ImageView mark = (ImageView) rowView(rows, R.id.tvinstrumentname, "Organ", R.id.btninsimage);
        // A fetched item that has not been downloaded shows the ic_new mark, and Organ also shows
        // the imgvip mark.
        assertEquals(R.drawable.ic_new, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, rowView(rows, R.id.tvinstrumentname, "Organ", R.id.imgvip).getVisibility());
        Start.show(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "InstrumentDialog", "target/instruments.png");

        // A second refresh finds nothing new; after the server stops, the same tap reports no
        // connection.
        assertEquals(app.getString(R.string.nomoreinstruments), refresh(rows));
        server.stop();
        assertEquals(app.getString(R.string.checkinternet), refresh(rows));
    }

    @Test
    public void downloadedInstrumentIsPickedAndPlaysItsOwnSamples() throws Exception {
        RecyclerView rows = openDialog(R.id.spnInstrument, R.id.lvinstrument);
        refresh(rows);
        waitFor(() -> rows.getChildCount() == 4);
        // Organ is a VIP item, so a free user's tap on its download button only shows onlyvip.
        assertEquals(app.getString(R.string.onlyvip),
                toastAfter(() -> rowView(rows, R.id.tvinstrumentname, "Organ", R.id.btndownloadinst).performClick()));
        // a free user's download shows the interstitial
        assertTrue(main.mobileService.interstitialAd.isLoaded());
        // The interstitial is loaded before the Marimba click and no longer loaded right after it,
        // inside the toast action, so the click itself uses it.
        assertEquals("Marimba " + app.getString(R.string.downcompleteins), toastAfter(() -> {
            rowView(rows, R.id.tvinstrumentname, "Marimba", R.id.btndownloadinst).performClick();
            assertFalse(main.mobileService.interstitialAd.isLoaded());
        }));
        File notes = new File(app.getDir(Constants.PrivateInstrumentsFolder, 0), "marimba");
        // All 48 files in the instrument folder are WAVs.
        assertEquals(48, notes.list((d, n) -> n.endsWith(".wav")).length);
        assertEquals(48, notes.list().length);
        // Runs the rebinding posted after the download, so the Marimba row hides its download
        // button while Organ keeps its own.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, rowView(rows, R.id.tvinstrumentname, "Marimba", R.id.btndownloadinst).getVisibility());
        assertEquals(View.VISIBLE, rowView(rows, R.id.tvinstrumentname, "Organ", R.id.btndownloadinst).getVisibility());
        Start.show(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "InstrumentDialog", "target/instruments-downloaded.png");

        tap(rows, row(rows, R.id.tvinstrumentname, "Marimba"));
        // Picking stores the lowercase instrument id in Settings, while the settings button shows
        // the display name.
        assertEquals("marimba", new Settings(app).instrument);
        assertEquals("Marimba", ((TextView) main.tabSettings.getView().findViewById(R.id.spnInstrument)).getText().toString());

        generateAndHoldAtFirstNote();
        PlaySoundThread sound = main.soundThread;
        // Takes the first key of the loaded note samples. Its URI's parent folder must be the
        // marimba folder, showing that the downloaded files were loaded rather than the bundled
        // piano.
        int first = sound.noteSamples.keyAt(0);
        assertEquals(notes, new File(sound.instrumentUris[first].toString()).getParentFile());
        assertSamplesOf(new File(sound.instrumentUris[first].toString()), sound.noteSamples.get(first));
    }

    @Test
    public void secondDownloadEndsOnItsOwnInstrumentAfterTheListIsFiltered() {
        RecyclerView rows = openDialog(R.id.spnInstrument, R.id.lvinstrument);
        refresh(rows);
        waitFor(() -> rows.getChildCount() == 4);
        // the dialog's background jobs wait here and run when the test says
        List<Runnable> jobs = new ArrayList<>();
        // The dialog's AsyncTasks are queued in jobs instead of running, so the test decides when
        // each one runs.
        ShadowPausedAsyncTask.overrideExecutor(jobs::add);
        View download = rowView(rows, R.id.tvinstrumentname, "Marimba", R.id.btndownloadinst);
        download.performClick();
        // A second click queues a second Marimba download job.
        download.performClick();
        String done = "Marimba " + app.getString(R.string.downcompleteins);
        // Running the first queued job finishes the first download, and its toast names Marimba.
        assertEquals(done, toastAfter(() -> jobs.remove(0).run()));

        EditText search = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.instsearch);
        assertTrue(search.isEnabled());
        // Appending one character at a time, as typing does, can queue filter jobs behind the held
        // download.
        for (char c : "Org".toCharArray()) search.append(String.valueOf(c));
        while (jobs.size() > 1) jobs.remove(1).run();
        waitFor(() -> texts(rows, R.id.tvinstrumentname).equals("Organ|Check for more|"));

        // The held download, run only after filtering, still announces Marimba. The Organ row, now
        // in that position, keeps its download button, so the late job did not mark Organ as
        // downloaded.
        assertEquals(done, toastAfter(() -> jobs.remove(0).run()));
        assertEquals(View.VISIBLE, rowView(rows, R.id.tvinstrumentname, "Organ", R.id.btndownloadinst).getVisibility());
    }

    @Test
    public void rhythmIsRefreshedDownloadedPickedAndPlayed() throws Exception {
        RecyclerView rows = openDialog(R.id.spnback, R.id.lvrhythm);
        assertEquals(app.getString(R.string.rhythmsupdated), refresh(rows));
        // The rhythm list is "No rhythm", the bundled Metronome, the two fetched rhythms, and the
        // refresh row.
        waitFor(() -> rows.getChildCount() == 5);
        assertEquals("No rhythm|Metronome|Funk|Bongo|Check for more|", texts(rows, R.id.tvrhythmname));
        assertEquals(app.getString(R.string.nomorerhythms), refresh(rows));

        assertEquals("Bongo " + app.getString(R.string.downcompleteryt),
                toastAfter(() -> rowView(rows, R.id.tvrhythmname, "Bongo", R.id.btndownloadrhytm).performClick()));
        // Both sample files of Bongo must be recorded as downloaded.
        for (String name : new String[]{"bongohi.wav", "bongolo.wav"}) {
            DownloadedFiles file = new DownloadedFiles();
            file.setName(name);
            assertTrue(name, file.DownloadedFileExists(app));
        }
        Start.show(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "RhythmDialog", "target/rhythms.png");

        tap(rows, row(rows, R.id.tvrhythmname, "Bongo"));
        // Picking a rhythm also sets the tempo to 110 BPM, and the main screen's label shows the
        // display name.
        assertEquals("bongo", new Settings(app).rhytm);
        assertEquals(110, new Settings(app).bpm);
        assertEquals("Bongo", main.tvrythm.getText().toString());

        generateAndHoldAtFirstNote();
        File sounds = app.getDir(Constants.PrivateRhythmsFolder, 0);
        // Index 0 of rythmSamples holds the high bongo and index 1 the low one.
        assertSamplesOf(new File(sounds, "bongohi.wav"), main.soundThread.rythmSamples[0]);
        assertSamplesOf(new File(sounds, "bongolo.wav"), main.soundThread.rythmSamples[1]);
    }
}

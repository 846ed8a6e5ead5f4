package com.bridelin.musicgen;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bridelin.musicgen.DB.MelodyBackup;
import com.bridelin.musicgen.DB.SaveFile;
import com.bridelin.musicgen.EditedMelody.MelodyRecording;
import com.bridelin.musicgen.Languages.Languages;
import com.bridelin.musicgen.MobileServices.AdmobManager;
import com.bridelin.musicgen.MobileServices.interfaces.MobServIntersListerner;
import com.bridelin.musicgen.MobileServices.interfaces.MobServVideoListerner;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.MusicGenPkg.Money;
import com.bridelin.musicgen.SoundPkg.EditNotesListener;
import com.bridelin.musicgen.SoundPkg.Instrument;
import com.bridelin.musicgen.SoundPkg.PlaySoundListener;
import com.bridelin.musicgen.SoundPkg.PlaySoundThread;
import com.bridelin.musicgen.SoundPkg.Rythm;
import com.bridelin.musicgen.Visualizer.PlaybackListener;
import com.bridelin.musicgen.Visualizer.WaveformView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Main screen: a header with the current settings, the waveform, and a pager with the settings
 * (page 0), main (page 1) and list (page 2) tabs, which take their shared views and Settings from
 * the public fields here. It owns playback, voice recording, ads and billing.
 */
public class MelodyGenActivity extends AppCompatActivity {
    public static final String TAG = MelodyGenActivity.class.getSimpleName();
    /** Written into a recording when the melody starts; PlaySoundThread.loadVoiceSamples cuts there. */
    public static final byte[] RECORDING_MARKER = {127, 127, 127, 0, 0, 127, 127, 127};
    /**
     * The recording file is raw PCM with no header, so this rate is known only because the writer
     * and the reader both use it.
     */
    public static final int RECORDING_RATE = 48000;

    public Settings settings;
    public ViewPager mViewPager;
    public WaveformView mPlaybackView;
    public TextView tvrepeat, track, tvcredits, tvScale, tvkey, tvsize, tvrythm;
    public ImageView tvInstrument;
    public NumberPicker bpmPicker;
    public ProgressBar playProgress;
    public BillingClient billingClient;
    public boolean paidMelody;

    public MelodyTabSettings tabSettings;
    public MelodyTabMain tabMain;
    public MelodyTabList tabList;

    public FirebaseAnalytics mFirebaseAnalytics;
    public AdmobManager mobileService;

    public PlaySoundThread soundThread;
    public Thread playThread;

    public AudioRecord audioRecord;
    public File recordingFile;
    public int recordBufferSize;
    public Thread recordThread;
    /**
     * Both flags are written on the UI thread and read by the recording loop. volatile is what
     * lets the loop see recording turn false.
     */
    public volatile boolean recording, markPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_melody_gen);
        settings = new Settings(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        loadHeader();
        initAds();
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // Any non-OK result, including a user cancel, is ignored, as is a null list.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
                for (Purchase purchase : purchases) {
                    // Only the VIP product in the PURCHASED state unlocks pro; pending purchases
                    // are skipped.
                    if (purchase.getSkus().contains(Constants.SKU_VIP)
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        settings.setVersPro(true);
                    }
                }
            }
        }).build();
        // The setup results are unused: pro is set only through onPurchasesUpdated.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) { }

            @Override
            public void onBillingServiceDisconnected() { }
        });

        // The tabs read the fields above in loadReferences, so the adapter is attached last.
        mViewPager = findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every tab alive from any page, so tabSettings,
        // tabMain and tabList stay valid. A limit of 1 would drop page 2 while page 0 is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new MelodyTabSettings();
                if (position == 2) return new MelodyTabList();
                MelodyTabMain main = new MelodyTabMain();
                // the melody left from the last session plays again when the screen opens
                main.iniciarSonido(!settings.actualMelody.isEmpty());
                return main;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // keeps the fragments actually shown, also those the manager restored
                Fragment tab = (Fragment) super.instantiateItem(container, position);
                // Each field stays null until the pager instantiates that page, which is why
                // callers check tabMain and tabList for null.
                if (position == 0) tabSettings = (MelodyTabSettings) tab;
                else if (position == 1) tabMain = (MelodyTabMain) tab;
                else tabList = (MelodyTabList) tab;
                return tab;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // The screen opens on the main tab.
        mViewPager.setCurrentItem(1);
    }

    /** Finds the header views and shows the stored settings in them. */
    public void loadHeader() {
        mPlaybackView = findViewById(R.id.waveform);
        mPlaybackView.setMode(settings.verspro ? 2 : 1);
        playProgress = findViewById(R.id.playprogress);
        track = findViewById(R.id.track);
        tvcredits = findViewById(R.id.tvcredits);
        tvrepeat = findViewById(R.id.tvrepeat);
        // Appending "" turns the int into text. setText(int) would treat the number as a resource
        // id.
        tvrepeat.setText(settings.repeat + "");
        tvScale = findViewById(R.id.tvScale);
        tvScale.setText(settings.scale);
        tvkey = findViewById(R.id.tvkey);
        tvkey.setText(settings.key);
        tvsize = findViewById(R.id.tvsize);
        tvsize.setText(settings.melodySize + "");

        Rythm rythm = new Rythm();
        rythm.setIdname(settings.rhytm);
        rythm.getRhythm(this);
        tvrythm = findViewById(R.id.tvrythm);
        // When the rhythm has no stored name, its raw id is shown instead.
        tvrythm.setText(rythm.getName() != null ? Languages.traslate(rythm.getName()) : settings.rhytm);

        tvInstrument = findViewById(R.id.tvInstrument);
        // Piano uses a bundled drawable; every other instrument's image is loaded from storage.
        if (settings.instrument.equals("piano")) {
            tvInstrument.setImageResource(R.drawable.ic_icon_piano3);
        } else {
            Instrument instrument = new Instrument();
            instrument.setIdname(settings.instrument);
            instrument.getInstrument(this);
            tvInstrument.setImageBitmap(new SaveFile(instrument.getIdname(), instrument.getImageFileName(), this).loadImageFromStorage());
        }

        bpmPicker = findViewById(R.id.bpmPicker);
        bpmPicker.setMinValue(30);
        bpmPicker.setMaxValue(250);
        bpmPicker.setValue(settings.bpm);
        bpmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Every change is stored immediately, with no confirm step.
                settings.setBpm(newVal);
            }
        });
    }

    /** Free users get the banner, an interstitial and a rewarded video; pro users no ads. */
    public void initAds() {
        // The ids and listeners are set even for pro users, so calls like showVideo still find an
        // object. Only the loading below is skipped for them.
        mobileService = new AdmobManager();
        mobileService.setBannerId(getString(R.string.main_banner_ad_id));
        mobileService.setInterstId(getString(R.string.main_interstitial_ad_id));
        mobileService.setVideoId(getString(R.string.main_video_ad_id));
        mobileService.SetMobServIntersListener(new MobServIntersListerner() {
            @Override
            public void onIntAdLoaded() { }

            @Override
            public void onIntAdFailed(int errorCode) { }

            @Override
            public void onAdImpression() { }

            @Override
            public void onAdClicked() { }

            @Override
            public void onIntAdClosed() {
                // the tap that showed the ad made no melody: points at the generate button again
                if (tabMain != null) tabMain.animate();
            }
        });
        mobileService.SetMobServVideoListener(new MobServVideoListerner() {
            @Override
            public void onVideoAdLoaded() { }

            @Override
            public void onVideoAdFailed(int errorCode) { }

            @Override
            public void onVideoAdStarted() { }

            @Override
            public void onVideoAdClosed() { }

            @Override
            public void onVideoAdRewarded() {
                // carries out the step the list tab saved before asking for the video
                String step = settings.videoselection;
                int position = settings.melodytoeditpos;
                settings.setVideoselection("");
                if (step.equals("downloadmp3")) tabList.downloadMelody(position, "mp3");
                else if (step.equals("downloadwav")) tabList.downloadMelody(position, "wav");
                else if (step.equals("editmelody")) tabList.editMelody(position);
                // A rewarded ad plays only once, so the next one is loaded here.
                mobileService.loadRewardAd(MelodyGenActivity.this);
            }
        });
        if (settings.verspro) return;
        mobileService.initAds(this);
        mobileService.loadBanner(this, findViewById(R.id.adlayout));
        mobileService.loadInterstitialAd(this);
        mobileService.loadInterstitial();
        mobileService.loadRewardAd(this);
    }

    /** Called at the creation threshold: the count starts again, with an ad in between if one is ready. */
    public void showCreateAd() {
        // The count is reset before the ad is shown. When no interstitial is shown, the melody is
        // generated at once; otherwise onIntAdClosed brings the user back to the generate button.
        settings.setCreateTimes(0);
        if (!mobileService.showInterstitial()) tabMain.generarMelodia();
    }

    /** Never throws: the dialogs that call it treat an exception as a different host. */
    public void showInstrumentAd() {
        try {
            mobileService.showInterstitial();
        } catch (RuntimeException e) {
            // The exception is logged, not rethrown.
            Log.w(TAG, "instrument ad not shown: " + e);
        }
    }

    public void showVideo() {
        if (mobileService.isRewardedLoaded(this)) {
            mobileService.showRewardedVideo(this);
        } else {
            Toast.makeText(this, getString(R.string.main_video_not_ready), Toast.LENGTH_LONG).show();
            mobileService.loadRewardAd(this);
        }
    }

    public void EventRegister(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /** A small bubble above (Gravity.TOP) or below the view; a tap or 4 seconds close it. */
    public static void showTooltip(Context context, View anchor, String text, int gravity) {
        // A null context or an anchor without a window token means there is nothing attached to
        // show over, so the call returns quietly.
        if (context == null || anchor.getWindowToken() == null) return;
        int pad = Util.DpstoPixels(context, 8);
        TextView bubble = new TextView(context);
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        bubble.setPadding(pad, pad, pad, pad);
        bubble.setMaxWidth(Util.DpstoPixels(context, 240));
        GradientDrawable shape = new GradientDrawable();
        // The leading 0xEE is the alpha, so the bubble is slightly see-through.
        shape.setColor(0xEE37474F);
        shape.setCornerRadius(pad);
        bubble.setBackground(shape);
        // The bubble is measured first because its height is needed for the TOP offset below.
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final PopupWindow popup = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background lets outside taps close the popup while only the rounded shape
        // stays visible.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                // The guard covers a bubble that was already closed by a tap.
                if (popup.isShowing()) popup.dismiss();
            }
        };
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // showAsDropDown places the popup under the anchor. For TOP, with an anchor 48 px high and
        // a bubble 100 px high, yoff is -148, which puts the bubble's bottom on the anchor's top.
        int yoff = (gravity == Gravity.TOP) ? -(anchor.getHeight() + bubble.getMeasuredHeight()) : 0;
        popup.showAsDropDown(anchor, 0, yoff);
        // Posting on the bubble runs the dismiss on the UI thread after 4000 ms.
        bubble.postDelayed(dismiss, 4000);
    }

    /**
     * Below API 23 and from API 29 on (downloads go through MediaStore there) no permission is
     * needed; otherwise a missing one is requested and false returned, so the user taps again.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The permission result is not handled here, so the user has to tap again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
        return true;
    }

    // ---- playback ----

    public void initSoundAndPlay(Melody melody, PlaySoundListener soundListener, PlaybackListener playbackListener) {
        // Plays once, with no notes listener.
        initSoundAndPlay(melody, soundListener, playbackListener, null, 1);
    }

    public void initSoundAndPlay(Melody melody, PlaySoundListener soundListener, PlaybackListener playbackListener,
                                 EditNotesListener notesListener, int repeat) {
        initSoundPlayer(melody, soundListener, playbackListener, notesListener, repeat);
        startPlaying();
    }

    /** Stops what plays and prepares the melody without starting it; startPlaying() starts it. */
    public void initSoundPlayer(Melody melody, PlaySoundListener soundListener, PlaybackListener playbackListener,
                                EditNotesListener notesListener, int repeat) {
        stopSound();
        if (playThread != null) {
            // the stopped thread posts its onPlayCancelled before the new one posts onPlayStart
            try {
                // The wait is capped at one second. A thread still running after that is left to
                // finish on its own.
                playThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        soundThread = new PlaySoundThread(this, melody, repeat);
        soundThread.playSoundListener = soundListener;
        soundThread.playbackListener = playbackListener;
        soundThread.editNotesListener = notesListener;
        // the non-continuous playback method renders the whole melody first, with a progress bar
        if (!settings.playSoundContinuos) soundThread.progressBar = playProgress;
        // Preparation runs on the calling thread; only the playing itself happens in
        // startPlaying's thread.
        soundThread.prepareToPlay();
    }

    public void startPlaying() {
        // A new Thread is created every time, because a Java Thread cannot be started twice.
        playThread = new Thread(soundThread);
        playThread.start();
    }

    /** Cancels the playback; true when something was playing. */
    public boolean stopSound() {
        boolean wasPlaying = isPlaying();
        if (soundThread != null) soundThread.cancel();
        return wasPlaying;
    }

    /** A cancelled thread counts as stopped at once, though isRunning stays set until its run ends. */
    public boolean isPlaying() {
        return soundThread != null && soundThread.isRunning() && !soundThread.isCancelled();
    }

    // ---- voice recording over a melody of the list ----

    /** 16-bit mono PCM at 48000 Hz, as PlaySoundThread.loadVoiceSamples reads it. */
    public boolean prepareRecording(File file) {
        // Request code 2. Returning false means the caller tries again once the permission is
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
            return false;
        }
        recordingFile = file;
        // The same size is used for the read buffer in startRecording.
        recordBufferSize = AudioRecord.getMinBufferSize(RECORDING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDING_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
        // False means the microphone could not be opened, and startRecording must not be called.
        return audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public void startRecording() {
        // recording is set before the thread starts, so its loop runs from the first pass.
        recording = true;
        // This clears any mark left over from an earlier take.
        markPending = false;
        audioRecord.startRecording();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[recordBufferSize];
                long written = 0;
                try {
                    OutputStream out = new FileOutputStream(recordingFile);
                    while (recording) {
                        // The read blocks for up to one buffer. Error codes are negative and are
                        // skipped by the check below.
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            written += read;
                        }
                        if (markPending) {
                            // on a sample boundary, so the samples after the marker stay aligned
                            if (written % 2 != 0) {
                                out.write(0);
                                written++;
                            }
                            out.write(RECORDING_MARKER);
                            // The marker is 8 bytes long, an even count, so the samples after it
                            // stay aligned.
                            written += RECORDING_MARKER.length;
                            // Each request writes only one marker.
                            markPending = false;
                        }
                    }
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "recording not written: " + e.getMessage());
                }
                // Stop and release run on this thread after the loop ends, so the join in
                // stopRecording returns only once the microphone has been freed.
                audioRecord.stop();
                audioRecord.release();
            }
        });
        recordThread.start();
    }

    /** Marks the moment the melody starts playing; the recording thread writes the marker. */
    public void markRecordingOnPlay() {
        markPending = true;
    }

    /** Returns once the recording thread has closed the file. */
    public void stopRecording() {
        // The loop ends after its current read returns.
        recording = false;
        if (recordThread != null) {
            try {
                // The join has no timeout; it waits for at most the read in progress plus the file
                // close.
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Cleared so that a second stopRecording does not join again.
            recordThread = null;
        }
    }

    /** The record button of the row being recorded beats with the melody: 1 dim, 2 and 0 full. */
    public void changeRecordingIcon(final int state) {
        // The call may come from another thread, so the views are only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder row = tabList.recyclerView.findViewHolderForAdapterPosition(tabList.playingPosition);
                // A row scrolled off screen has no holder, and then nothing changes.
                if (row == null) return;
                ImageButton recordButton = row.itemView.findViewById(R.id.btnrecord);
                recordButton.setImageResource(R.drawable.ic_record_red_24dp);
                // State 1 is drawn at 40% alpha.
                recordButton.setAlpha(state == 1 ? 0.4f : 1f);
            }
        });
    }

    /** Keeps the take as a recording of the melody, or deletes its file. */
    public void confirmRecordingStorageDialog(final String name, final File pcm, final Melody melody) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The recording stores the file name along with the melody's settings as they
                    // were at recording time.
                    new MelodyRecording(name, pcm.getName(), melody.getIdMelody(), melody.getSettingstoString())
                            .saveMelodyRecording(MelodyGenActivity.this);
                } else {
                    // The result of delete is ignored.
                    pcm.delete();
                }
            }
        };
        // a take stopped by leaving the screen is kept, as nobody can answer
        if (isDestroyed()) {
            // The listener never reads the dialog, so passing null is enough here.
            answer.onClick(null, DialogInterface.BUTTON_POSITIVE);
            return;
        }
        new AlertDialog.Builder(this, R.style.AlertDialogMC)
                .setMessage(getString(R.string.main_keep_recording) + " " + name)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), answer)
                .setNegativeButton(getString(R.string.no), answer).show();
    }

    // ---- lifecycle ----

    @Override
    protected void onResume() {
        super.onResume();
        // credits change on the edit screen and when a melody is unlocked
        tvcredits.setText(new Money().getMoneyAmount(this) + "");
    }

    /** Request code 1: the edit screen or help closed, so the list is read again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // tabList is null until the list page has been created.
        if (requestCode == 1 && tabList != null) tabList.loadList();
    }

    /** Writes the saved melodies where RestoreDialogPreference reads them back. */
    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs every time the screen leaves the foreground, so the backup is rewritten each
        // time that happens.
        List<Melody> melodies = Melody.consAllMelodys(this);
        // an empty list would overwrite the backup that a fresh install wants to restore
        if (melodies.isEmpty()) return;
        try {
            // The backup is named after the app name followed by "Backup".
            new MelodyBackup().writeBackupFile(getString(R.string.app_name) + "Backup", melodies);
        } catch (IOException e) {
            Log.w(TAG, "backup not written: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        stopSound();
        // The billing connection started in onCreate is closed here.
        billingClient.endConnection();
        super.onDestroy();
    }
}

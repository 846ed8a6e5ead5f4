package com.bridelin.musicgen.EditedMelody;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridelin.musicgen.Constants;
import com.bridelin.musicgen.MobileServices.AdmobManager;
import com.bridelin.musicgen.MobileServices.interfaces.MobServIntersListerner;
import com.bridelin.musicgen.MobileServices.interfaces.MobServVideoListerner;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.EditNotesListener;
import com.bridelin.musicgen.SoundPkg.PlaySoundListener;
import com.bridelin.musicgen.SoundPkg.PlaySoundThread;
import com.bridelin.musicgen.Util;

import java.io.File;

/**
 * Edit screen of one melody, opened from the list tab. Its tabs (notes, staff, recordings and
 * settings) share the melody and settings kept here and play through this activity.
 */
public class BuyedMelodyActivity extends AppCompatActivity implements MobServIntersListerner, MobServVideoListerner {

    public Settings settings;
    public Melody melody;
    public String originalMelody;
    public ViewPager mViewPager;
    public TabNotas tabNotas;
    public TabPentagrama tabPentagrama;
    public TabRecordings tabRecordings;
    public TabSettings tabSettings;
    public PlaySoundThread playSoundThread;
    public Thread soundThread;
    public AdmobManager mobileService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyed_melody);

        // The tabs read the melody in onCreateView, so it is built first. An id of -1 means a new
        // melody that TabNotas inserts on save.
        Intent intent = getIntent();
        // The "melody" extra is the Melody.toString() text that the constructor parses.
        melody = new Melody(intent.getStringExtra("melody"));
        melody.setName(intent.getStringExtra("melodyname"));
        melody.setIdMelody(intent.getLongExtra("idmelody", -1));
        // The settings follow the edited melody, so TabNotas.refreshSpinners finds nothing to change
        // until the user changes them.
        settings = melody.getSettings(this);

        // The manager is created even for pro users, so showVideo and showInstrumentAd never reach
        // a null field.
        mobileService = new AdmobManager();
        mobileService.setInterstId(getString(R.string.main_interstitial_ad_id));
        mobileService.setVideoId(getString(R.string.main_video_ad_id));
        mobileService.SetMobServIntersListener(this);
        mobileService.SetMobServVideoListener(this);
        // The tabs ask for ads only for free users.
        if (!settings.verspro) {
            mobileService.initAds(this);
            mobileService.loadInterstitialAd(this);
            mobileService.loadInterstitial();
            mobileService.loadRewardAd(this);
        }

        tabNotas = new TabNotas();
        tabPentagrama = new TabPentagrama();
        tabRecordings = new TabRecordings();
        tabSettings = new TabSettings();
        // The pager reads the tabs in this order: notes (0), staff (1), recordings (2), settings
        // (3).
        final Fragment[] tabs = {tabNotas, tabPentagrama, tabRecordings, tabSettings};
        mViewPager = findViewById(R.id.editPager);
        // All four stay alive, since each tab calls into the others through this activity.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Playback runs on its own thread, so it is cancelled here rather than left running after
        // the screen is gone.
        stopSound();
        super.onDestroy();
    }

    /**
     * Plays the melody with this screen's settings, mixed with the voice of the recording when one
     * is given. Whatever was playing is stopped first.
     */
    public void initSound(Melody melody, PlaySoundListener playSoundListener, EditNotesListener editNotesListener, MelodyRecording recording) {
        // The old thread is only cancelled, not joined. Its fields are replaced right away, so
        // isPlaying reports on the new thread.
        stopSound();
        if (recording == null) {
            playSoundThread = new PlaySoundThread(this, melody, settings);
        } else {
            // The voice is read from the private recordings folder under the file name stored with
            // the recording.
            File voice = Util.getFileInPrivateFolder(this, Constants.PrivateRecordingsFolder, recording.getFilename(), false);
            playSoundThread = new PlaySoundThread(this, melody, settings, voice);
        }
        // The listeners are set before the thread starts, so its run sees them from the first
        // callback on.
        playSoundThread.playSoundListener = playSoundListener;
        playSoundThread.editNotesListener = editNotesListener;
        playSoundThread.prepareToPlay();
        soundThread = new Thread(playSoundThread);
        soundThread.start();
    }

    /**
     * Plays one note once. It is not tracked, so it never counts as playing and is not stopped.
     */
    public void initSoundSingleNote(Melody note) {
        PlaySoundThread noteSound = new PlaySoundThread(this, note, 1);
        noteSound.prepareToPlay();
        new Thread(noteSound).start();
    }

    /**
     * The thread itself is watched: it plays from start until run returns, unless it was
     * cancelled.
     */
    public boolean isPlaying() {
        // soundThread stays null until the first initSound. Both fields are set together there, so
        // playSoundThread is non-null whenever soundThread is.
        return soundThread != null && soundThread.isAlive() && !playSoundThread.isCancelled();
    }

    /**
     * Stops the melody or recording being played.
     * @return true if something was playing
     */
    public boolean stopSound() {
        // This is read before cancel, because cancel alone makes isPlaying false.
        boolean wasPlaying = isPlaying();
        // This is null until something has been played.
        if (playSoundThread != null)
            playSoundThread.cancel();
        return wasPlaying;
    }

    public void refreshPentagramView(String notes) {
        tabPentagrama.refreshPentagram(notes);
    }

    public void repaintTabSpinners() {
        // TabSettings' listeners can fire before the notes tab has its view.
        if (tabNotas.getView() != null)
            tabNotas.refreshSpinners();
    }

    public String getMelodyCurrentName() {
        return tabSettings.getCurrentMelodyName();
    }

    /**
     * Keeps the melody (Melody.toString() form) as it was before TabNotas saves it.
     */
    public void setOriginalMelody(String melody) {
        originalMelody = melody;
    }

    /**
     * Below API 23 the permission is granted at install, and from API 29 on (exports go through
     * MediaStore there) none is needed. Otherwise a missing permission is requested and false is
     * returned, so the user has to tap again.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 1. The permission result is not handled here, so the caller has to
                // ask again.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    public void deleteRecordingFile(String filename) {
        // The result of delete is ignored, so a missing file goes unreported.
        Util.getFileInPrivateFolder(this, Constants.PrivateRecordingsFolder, filename, false).delete();
    }

    /**
     * Rewarded video; the reward downloads the recording TabRecordings saved in settings.
     */
    public void showVideo() {
        // When no video is ready, a new load is started so that a later tap can succeed.
        if (mobileService.isRewardedLoaded(this)) {
            mobileService.showRewardedVideo(this);
        } else {
            Toast.makeText(this, getString(R.string.main_video_not_ready), Toast.LENGTH_LONG).show();
            mobileService.loadRewardAd(this);
        }
    }

    public void showInstrumentAd() {
        // Whether an interstitial was actually shown is not checked here.
        mobileService.showInterstitial();
    }

    @Override
    public void onVideoAdRewarded() {
        // The name and position were stored in settings by TabRecordings before the video was
        // requested.
        tabRecordings.descargarArchivo(settings.melodyRecordName, settings.melodyRecordPos);
        // A rewarded ad is shown once, so the next one is loaded.
        mobileService.loadRewardAd(this);
    }

    /**
     * The remaining ad callbacks have no effect on this screen.
     */
    @Override
    public void onVideoAdLoaded() {}
    @Override
    public void onVideoAdFailed(int errorCode) {}
    @Override
    public void onVideoAdStarted() {}
    @Override
    public void onVideoAdClosed() {}
    @Override
    public void onIntAdLoaded() {}
    @Override
    public void onIntAdFailed(int errorCode) {}
    @Override
    public void onAdImpression() {}
    @Override
    public void onAdClicked() {}
    @Override
    public void onIntAdClosed() {}
}

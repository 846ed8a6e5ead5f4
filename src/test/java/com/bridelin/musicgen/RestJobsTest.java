package com.bridelin.musicgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bridelin.musicgen.DB.DBHelper;
import com.bridelin.musicgen.EditedMelody.BuyedMelodyActivity;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.Notifications.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** Help, preferences with backup restore, push notifications, ads and billing. */
@RunWith(RobolectricTestRunner.class)
public class RestJobsTest {
    private Application app;

    @Before
    public void setUp() {
        DBHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<MelodyGenActivity> mainScreen() {
        return Start.launch();
    }

    private MelodyGenActivity startMain() {
        return mainScreen().get();
    }

    private Preferences startPreferences() {
        Preferences prefs = Robolectric.buildActivity(Preferences.class, new Intent(app, Preferences.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return prefs;
    }

    /** Taps the row of the preference with this key, as the user does. */
    private static void tap(Preferences prefs, String key) {
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** Picks an item of the list dialog that the tap opened. */
    private static void choose(int item) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        list.performItemClick(null, item, item);
        // on a device the dialog closes on the tap; under Robolectric it stays up until dismissed
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowLooper.idleMainLooper();
    }

    private void restore(Preferences prefs) {
        tap(prefs, "restorebackup");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The stored melodies, each as field gives it. */
    private List<String> stored(Function<Melody, String> field) {
        List<String> values = new ArrayList<>();
        for (Melody melody : Melody.consAllMelodys(app)) values.add(field.apply(melody));
        return values;
    }

    private List<String> names() {
        return stored(Melody::getName);
    }

    private Melody saveMelody(String name) {
        Melody melody = new Melody(new Settings(app));
        melody.setMelody("C,D,E,G,X,A,C,E,D,C,X,G,E,D,C,C");
        melody.setName(name);
        melody.setBuyed("N");
        melody.saveMelody(app);
        return melody;
    }

    @Test
    public void helpCardsOpenTheirLinksAndCloseTheScreen() throws Exception {
        MelodyGenActivity main = startMain();
        main.tabMain.newEditButton.performClick();
        Intent help = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        HelpActivity web = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        web.websiteCardView.performClick();
        Intent site = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http", site.getData().getScheme());
        assertTrue(web.isFinishing());

        HelpActivity music = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        music.musicCardView.performClick();
        Intent store = shadowOf(music).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertTrue(music.isFinishing());

        HelpActivity cancel = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        cancel.cancelButton.performClick();
        assertTrue(cancel.isFinishing());
    }

    @Test
    public void preferenceChoicesReachSettingsAndItsLinksStart() {
        new Settings(app).setVersPro(true);
        Preferences prefs = startPreferences();
        tap(prefs, "SCALE_NAME");
        choose(2);
        tap(prefs, "RepeatMelody");
        choose(7);
        ShadowLooper.idleMainLooper();

        Settings settings = new Settings(app);
        assertEquals("Major", settings.scale);
        assertEquals(8, settings.repeat);
        assertTrue(settings.verspro);
        assertEquals("Major", Preferences.scale.getSummary());

        tap(prefs, "compartir");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        tap(prefs, "calificar");
        assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
        tap(prefs, "exitlink");
        assertTrue(prefs.isFinishing());

        // the main screen's own choice shows when the screen opens again
        settings.setRepeat(16);
        startPreferences();
        assertEquals("16", Preferences.times.getValue());
    }

    @Test
    public void restoreBringsBackTheMainScreensBackupThatThenPlaysAndStartsAgain() {
        saveMelody("First");
        saveMelody("Second");
        mainScreen().pause().stop();
        List<String> backedUp = names();
        List<String> sounds = stored(Melody::toString);
        assertTrue(backedUp.contains("Second"));
        saveMelody("Third");

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        restore(startPreferences());
        assertEquals(app.getString(R.string.backuprestoredsucces), ShadowToast.getTextOfLatestToast());
        assertEquals(backedUp, names());
        assertEquals(sounds, stored(Melody::toString));

        // the list's play makes the restored melody the current one, which plays at the next start
        MelodyGenActivity main = startMain();
        Start.listRow(main, 0).findViewById(R.id.btnplay).performClick();
        assertEquals(sounds.get(0), main.soundThread.melody.toString());
        assertEquals(sounds.get(0), startMain().soundThread.melody.toString());
    }

    @Test
    public void restoreWithoutPermissionOrFileShowsItsErrorAndKeepsTheList() throws Exception {
        saveMelody("Kept");
        List<String> before = names();
        Preferences prefs = startPreferences();
        restore(prefs);
        assertEquals(app.getString(R.string.backuprestoreerror), ShadowToast.getTextOfLatestToast());
        String asked = shadowOf(prefs).getLastRequestedPermission().requestedPermissions[0];
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked);
        String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(declared).contains(asked));
        assertEquals(before, names());

        shadowOf(app).grantPermissions(asked);
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                app.getString(R.string.app_name) + "Backup").delete();
        ShadowToast.reset();
        restore(prefs);
        assertEquals(app.getString(R.string.backuprestoreerror), ShadowToast.getTextOfLatestToast());
        assertEquals(before, names());
    }

    @Test
    public void pushNotificationShowsAndOpensTheMainScreen() throws Exception {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New rhythms");
        data.putString("gcm.n.body", "Five new rhythms to download");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("default", notification.getChannelId());
        assertEquals("Sound Upgrades", manager.getNotificationChannel("default").getName());
        assertEquals("New rhythms", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Five new rhythms to download", notification.extras.getString(Notification.EXTRA_TEXT));

        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MelodyGenActivity.class.getName(), opened.getComponent().getClassName());

        data.remove("gcm.n.title");
        data.putString("gcm.n.body", "A body and no title");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        assertEquals("A body and no title", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void freeUserGetsTheBannerInterstitialsAndRewardedVideo() {
        saveMelody("Locked");
        MelodyGenActivity main = startMain();
        RelativeLayout adLayout = main.findViewById(R.id.adlayout);
        assertSame(adLayout, main.mobileService.bannerView.getParent());

        main.settings.setCreateTimes(Constants.timestoshowIntersticialCreate);
        String current = main.settings.actualMelody;
        main.tabMain.generateButton.performClick();
        assertFalse(main.mobileService.interstitialAd.isLoaded());
        assertEquals(current, main.settings.actualMelody);
        assertEquals(0, main.settings.saveCreateTimes);
        ShadowLooper.idleMainLooper();
        // closed: the next one is loaded
        assertTrue(main.mobileService.interstitialAd.isLoaded());

        Start.listRow(main, 0).findViewById(R.id.btndetail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_watch).performClick();
        ShadowLooper.idleMainLooper();
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BuyedMelodyActivity.class.getName(), edit.getComponent().getClassName());
    }

    @Test
    public void vipUserSeesNoAds() {
        new Settings(app).setVersPro(true);
        MelodyGenActivity main = startMain();
        assertEquals(0, ((RelativeLayout) main.findViewById(R.id.adlayout)).getChildCount());
        assertNull(main.mobileService.interstitialAd);
        assertNull(main.mobileService.rewardedAd);

        main.settings.setCreateTimes(Constants.timestoshowIntersticialCreate);
        String current = main.settings.actualMelody;
        main.tabMain.generateButton.performClick();
        assertNotEquals(current, main.settings.actualMelody);
    }

    @Test
    public void billingConnectsAtStartAndTheUserStaysFree() {
        ActivityController<MelodyGenActivity> screen = mainScreen();
        MelodyGenActivity main = screen.get();
        assertFalse(main.billingClient.isReady());
        assertFalse(new Settings(app).verspro);
        assertTrue(main.mobileService.interstitialAd.isLoaded());
        screen.pause().stop().destroy();
    }
}

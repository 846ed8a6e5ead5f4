/*
 * A confirmation dialog preference that, on the positive button, replaces the stored melodies with
 * those read from a backup file. onClick checks read-storage permission first and shows an error
 * toast if it is missing. restoreBackup then reads the list, deletes all existing melodies, saves
 * each one and toasts the outcome. onDialogClosed stores whether the dialog was confirmed as this
 * preference's boolean value.
 */
package com.bridelin.musicgen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bridelin.musicgen.DB.MelodyBackup;
import com.bridelin.musicgen.MusicGenPkg.Melody;

import java.io.IOException;
import java.util.List;

public class RestoreDialogPreference extends DialogPreference {
    public MelodyBackup backup;
    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public RestoreDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true. On newer
     * versions a missing permission starts an asynchronous request with code 1 and returns false
     * at once, so the current click ends in the error toast and the user must confirm again.
     * context must be an Activity for the cast.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE){
            if (isStoragePermissionGranted())
                restoreBackup();
            else
                Toast.makeText(context, context.getString(R.string.backuprestoreerror), Toast.LENGTH_LONG).show();
        }
        // super runs for every button, not just the positive one.
        super.onClick(di, which);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        persistBoolean(positiveResult);
    }

    public void restoreBackup() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.commit();
        // The "backupRestored" flag is set before the file is read, so it stays true even when
        // reading fails with IOException.
        editor.putBoolean("backupRestored", true);
        editor.commit();
        backup = new MelodyBackup();
        Melody delete = new Melody();
        try {
            List<Melody> mel;
            // The backup file name is the app name followed by "Backup".
            mel = backup.readBackupFile(context.getString(R.string.app_name)+"Backup");
            // Deletion happens only after readBackupFile has returned, so an IOException from the
            // read leaves the existing melodies untouched.
            delete.deleteAll(context);
            for (int i=0; i<mel.size(); i++) mel.get(i).saveMelody(context);
            Toast.makeText(context, context.getString(R.string.backuprestoredsucces), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(context, context.getString(R.string.backuprestoreerror), Toast.LENGTH_LONG).show();
            Log.v("Error",e.toString());
        }
    }
}

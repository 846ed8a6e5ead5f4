/*
 * Records which named files have been downloaded, through DataBaseManager. Each method opens its
 * own manager and closes it with CerrarDB before returning. getNotDownloadedFiles checks a batch
 * of names, and the array overload of saveDownloadedFile stores rhythm names one by one while each
 * passes Rythm.isRhythmWellDownloaded.
 */
package com.bridelin.musicgen.DB;

import android.content.Context;

import com.bridelin.musicgen.SoundPkg.Rythm;

public class DownloadedFiles {
    public long idfiles;
    public String name;

    public DownloadedFiles() {
    }

    /**
     * Returns the names with no record, cut before their first dot and joined by dashes. For
     * {"a.mp3","b.zip"} with neither recorded, the result is "a-b". It is empty when all names
     * exist or the array is empty.
     */
    public static String getNotDownloadedFiles(String []files, Context context){
        String NotDownloadFiles = "";
        DownloadedFiles downloadedFiles;

        for (int i = 0; i < files.length; i ++){
            downloadedFiles = new DownloadedFiles();
            downloadedFiles.setName(files[i]);
            if (!downloadedFiles.DownloadedFileExists(context))
                NotDownloadFiles += files[i].substring(0,files[i].indexOf(".")) + "-";
        }

        if (NotDownloadFiles.length() > 0)
            NotDownloadFiles = NotDownloadFiles.substring(0, NotDownloadFiles.length() - 1 );

        return NotDownloadFiles;
    }

    /**
     * A fresh DataBaseManager is opened per call, so checking n names opens the database n times.
     */
    public boolean DownloadedFileExists(Context context){
        boolean exists;

        DataBaseManager manager = new DataBaseManager(context);
        exists = manager.DownloadedFileExists(name);
        manager.CerrarDB();

        return exists;
    }

    public long getIdfiles() {
        return idfiles;
    }

    public String getName() {
        return name;
    }

    public long saveDownloadedFile(Context context) {
        DataBaseManager manager = new DataBaseManager(context);
        idfiles = manager.saveDownloadedFile(this);
        manager.CerrarDB();

        return idfiles;
    }

    public void setIdfiles(long idfiles) {
        this.idfiles = idfiles;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean saveDownloadedFile(String []rhythms, Context context) {
        DataBaseManager manager = new DataBaseManager(context);
        int i;
        boolean bSavedRhythms = false;

        i = 0;

        // Stops at the first rhythm that fails the check or whose save returns -1. If idfiles is
        // already -1 on entry, nothing is saved and false is returned.
        while (i < rhythms.length && idfiles != -1) {
            this.name = rhythms[i];
            if (Rythm.isRhythmWellDownloaded(context, rhythms[i]))
                idfiles = manager.saveDownloadedFile(this);
            else
                idfiles = -1;

            i++;
        }

        // An empty array leaves idfiles unchanged, so a new object (idfiles 0) returns true.
        if (idfiles != -1)
            bSavedRhythms = true;

        manager.CerrarDB();

        return bSavedRhythms;
    }
}

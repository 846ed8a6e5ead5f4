/*
 * Holds one recording made from a melody: its name, file name, owning melody id, creation date and
 * time stamps, and a settings string, plus playing and downloadProgress, which neither constructor
 * sets. saveMelodyRecording, deleteMelodyRecording and consMelodys each open a DataBaseManager,
 * make one call and close it with CerrarDB.
 */
package com.bridelin.musicgen.EditedMelody;

import android.content.Context;

import com.bridelin.musicgen.DB.DataBaseManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MelodyRecording {

    private long idMelody;
    private String name;
    private String date;
    private String time;
    private String filename;
    /**
     * Stays 0 until saveMelodyRecording stores the id that DataBaseManager returns.
     */
    private long idRecording ;
    private boolean playing;
    private int downloadProgress;
    private String settings;

    public MelodyRecording() {
        // Empty strings and zero ids, with no timestamp.
        name="";
        filename="";
        idMelody=0;
        date="";
        time="";
        idRecording =0;
        this.settings="";
    }

    public MelodyRecording(String name, String filename, long idMelody, String settings) {
        this.name = name;
        this.filename = filename;
        this.idMelody =idMelody;

        // Date and time come from the same instant in the device's default time zone; date holds
        // eight digits, year first, and a recording made at 14:05:09 gets time "140509".
        Date c = Calendar.getInstance().getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        date = df.format(c);

        SimpleDateFormat dft = new SimpleDateFormat("HHmmss");
        time = dft.format(c);

        this.idRecording =0;
        this.settings=settings;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public String getFilename() {
        return filename;
    }

    public long getIdMelody() {
        return idMelody;
    }

    public long getIdRecording() {
        return idRecording;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setIdMelody(long idMelody) {
        this.idMelody = idMelody;
    }

    public void setIdRecording(long idRecording) {
        this.idRecording = idRecording;
    }

    public long saveMelodyRecording(Context context) {
        DataBaseManager manager = new DataBaseManager(context);
        // Stores and returns the id from the database, replacing the 0 a new object starts with.
        idRecording = manager.saveMelodyRecording(this);
        manager.CerrarDB();

        return idRecording;
    }

    public void deleteMelodyRecording(Context context) {
        DataBaseManager manager = new DataBaseManager(context);
        // Deletes by idRecording, so an object that was never saved, or was loaded without its id,
        // passes 0.
        manager.deleteMelodyRecording(this.idRecording);
        manager.CerrarDB();

    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public static List<MelodyRecording> consMelodys(Context context,long idMelody) {
        DataBaseManager manager = new DataBaseManager(context);
        // Static: returns the recordings DataBaseManager finds for idMelody.
        List<MelodyRecording> lista = manager.consMelodyRecordingsbyDate(idMelody);
        manager.CerrarDB();
        return lista;
    }

    public void setDownloadprogress(int downloadprogress) {
        this.downloadProgress = downloadprogress;
    }

    public int getDownloadprogress() {
        return downloadProgress;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public String getSettings() {
        return settings;
    }


}

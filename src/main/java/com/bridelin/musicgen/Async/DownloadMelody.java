/*
 * Renders a Melody to a file in the chosen format (wav, mid or mp3) on a worker thread with
 * PlaySoundThread and reports the resulting Uri to an UpdateMelodyDownloadInt listener. An
 * optional recording file, named through setRecordingFile, is handed to PlaySoundThread as well.
 * onPreExecute reports 0, and progress passes through doProgress and onProgressUpdate.
 * onPostExecute calls onEndofDownload with the Uri and format, or onDownloadFailure when no Uri
 * was produced; every callback carries position.
 */
package com.bridelin.musicgen.Async;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.bridelin.musicgen.Constants;
import com.bridelin.musicgen.Interfaces.UpdateMelodyDownloadInt;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.PlaySoundThread;
import com.bridelin.musicgen.Util;

import java.io.File;

public class DownloadMelody extends AsyncTask<Void,Integer,Uri> {
    public Context context;
    public Melody melody;
    public String recordingFileName;
    public Settings settings;
    public String fileName;
    public int position;
    public UpdateMelodyDownloadInt listener;
    public String format;
    public Uri result;

    public DownloadMelody(Context context, Melody melody, Settings settings, String fileName, UpdateMelodyDownloadInt listener, String format, int position){
        this.context = context;
        this.melody = melody;
        this.settings = settings;
        this.fileName = fileName;
        this.listener = listener;
        this.format = format;
        this.recordingFileName = null;
        this.position = position;
    }

    public void doProgress(int value){
        publishProgress(value);
    }

    @Override
    public void onPreExecute() {
        listener.onProgressUpdate(0,position);
    }

    /**
     * Read in doInBackground, so it only has effect when set before the task runs.
     */
    public void setRecordingFile(String fileName){
        this.recordingFileName = fileName;
    }

    @Override
    public Uri doInBackground(Void... params) {
        try {
            PlaySoundThread play = new PlaySoundThread(context,melody,settings);
            if(recordingFileName!=null){
                File recordingFile = Util.getFileInPrivateFolder(context, Constants.PrivateRecordingsFolder,recordingFileName,false);
                play = new PlaySoundThread(context,melody,settings,recordingFile);
            }

            // Matching is exact and case-sensitive: "MP3" matches no branch, result stays null,
            // and onPostExecute reports failure.
            if(format.equals("wav")){
                // The task itself is passed to the save method, which gives it access to
                // doProgress.
                result = play.saveWav(fileName,this);
            }else if(format.equals("mid")){
                result = play.saveMid(fileName,this);
            }else if(format.equals("mp3")){
                result = play.saveMP3(fileName,this);
            }

            doProgress(100);
        } catch (Exception e) {
            // Any failure, including a null format, yields null and so the failure callback.
            result = null;
            Log.e("test", "exception " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPostExecute(Uri uri) {
        super.onPostExecute(uri);
        if(uri!=null){
            listener.onEndofDownload(position, uri, format);
        }else{
            listener.onDownloadFailure(position);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        listener.onProgressUpdate(values[0],position);
    }

}

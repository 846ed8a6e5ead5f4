/*
 * Downloads, on a worker thread, the rhythm sound files not yet recorded as present and reports
 * the outcome to an UpdateRythmList listener. downloadRhythmFiles asks DownloadedFiles which of
 * fileNames are missing and appends that string to the server's rhythms URL. It saves the response
 * as "<idName>.zip" in the "rhythms" folder and then records fileNames as downloaded. The status
 * is 1 on success or when nothing was missing; onPostExecute then loads a Rythm by idName and
 * checks it with isRhythmWellDownloaded before calling endofDownloadProcess, otherwise
 * onRhythmDownloadFailure. Progress reaches progressBarUpdate tagged with position.
 */
package com.bridelin.musicgen.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridelin.musicgen.DB.DownloadedFiles;
import com.bridelin.musicgen.DB.SaveFile;
import com.bridelin.musicgen.DB.SaveFileListener;
import com.bridelin.musicgen.Interfaces.UpdateRythmList;
import com.bridelin.musicgen.Networking.Downloader;
import com.bridelin.musicgen.ServerUriBuilder;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.Instrument;
import com.bridelin.musicgen.SoundPkg.Rythm;

import java.io.IOException;
import java.io.InputStream;

public class DownloadRhythmAudioFile extends AsyncTask<Void,Integer,Integer> {
    public Context context;
    /**
     * Names checked against DownloadedFiles and, after a successful save, recorded there.
     */
    public String[] fileNames;
    public String idName;
    public int position;
    public Instrument instrument;
    public Settings settings;
    public UpdateRythmList listener;

    public DownloadRhythmAudioFile(Context c, String[] fileNamesToDownload, String idName, int position, UpdateRythmList listener){
        this.context = c;
        this.fileNames = fileNamesToDownload;
        this.idName = idName;
        this.instrument = new Instrument();
        this.instrument.setIdname(idName);
        this.settings = new Settings(c);
        this.listener = listener;
        this.position = position;
    }

    public final Integer downloadRhythmFiles(){
        try {
            Downloader mDwn = new Downloader();
            doProgress(0);
            // Status codes: 1 saved and recorded or nothing to fetch, 0 saved but not recorded, -1
            // no stream or save failed.
            int downloaded = 0;

            String notDownloadedFiles = DownloadedFiles.getNotDownloadedFiles(fileNames,context);

            if(notDownloadedFiles.length()>0) {
                // Only the missing names, in the form getNotDownloadedFiles returns them, go into
                // the request URL.
                String url = new ServerUriBuilder(settings.server,"en").getURLRhythmsFile()+notDownloadedFiles;
                mDwn.setURl(url);
                InputStream mInput = mDwn.downloadFileDirect(context);

                long size = mDwn.getLenHeader();
                if(mInput!=null) {
                    SaveFile saveFile = new SaveFile("rhythms",idName + ".zip",size,context);
                    saveFile.setSaveFileListener(new SaveFileListener() {
                        @Override
                        public void updateProgress(long progress) {
                            doProgress((int)progress);
                        }
                    });
                    try {
                        // Progress from the save reaches the UI thread through doProgress; the
                        // record step runs only if saveZip returns normally.
                        saveFile.saveZip(mInput, 95);
                        DownloadedFiles df = new DownloadedFiles();
                        downloaded = df.saveDownloadedFile(fileNames, context)?1:0;
                    } catch (IOException e) {
                        downloaded = -1;
                        e.printStackTrace();
                        Log.e("Error", "Could not save file from " + url, e);
                    }
                    // If close throws, the outer catch discards the status and returns 0.
                    mInput.close();
                }else {
                    Log.e("Error Y","error Y");
                    downloaded = -1;
                }
            }else if(notDownloadedFiles.length()==0){
                downloaded = 1;
                Log.e("Error X","error X");
            }

            doProgress(100);
            return new Integer(downloaded);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "exception " + e.getMessage());
        }
        // Reached only after an exception, which onPostExecute treats as failure.
        return new Integer(0);
    }

    public void doProgress(int value){
        publishProgress(value);
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Integer doInBackground(Void... params) {
        return downloadRhythmFiles();
    }

    @Override
    public void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        doProgress(100);
        if(integer!=null && integer.intValue() == 1) {
            //Downloads ok?
            Rythm rythm = new Rythm();
            rythm.setIdname(idName);
            rythm.getRhythm(context);
            boolean bol = rythm.isRhythmWellDownloaded(context);
            if(bol) {
                listener.endofDownloadProcess(position);
            }else{
                listener.onRhythmDownloadFailure(position);
            }
        }else{
            listener.onRhythmDownloadFailure(position);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        listener.progressBarUpdate(values[0],position);
    }
}

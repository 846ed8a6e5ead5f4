/*
 * Fetches one instrument's zip archive and its icon on a worker thread and reports the outcome to
 * an UpdateInstrumentList listener. doInBackground runs downloadInstrumentFiles, which streams the
 * zip from the server's instrument-download URL into the "instruments" folder, then streams the
 * icon from iconUrl, and folds both outcomes into one status code. Progress from the saves reaches
 * the listener through doProgress and onProgressUpdate, always tagged with position. onPostExecute
 * treats only status 2 as success, and even then checks the files on disk with
 * isInstrumentWellDownloaded before calling endofDownloadProcess; every other path ends in
 * onInstrumentDownloadFailure.
 */
package com.bridelin.musicgen.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.bridelin.musicgen.DB.SaveFile;
import com.bridelin.musicgen.DB.SaveFileListener;
import com.bridelin.musicgen.Interfaces.UpdateInstrumentList;
import com.bridelin.musicgen.Networking.Downloader;
import com.bridelin.musicgen.ServerUriBuilder;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.Instrument;

import java.io.IOException;
import java.io.InputStream;

public class DownloadInstrumentAudioFile extends AsyncTask<Void,Integer,Integer> {
    public Context context;
    public String idName;
    public static final String TAG = DownloadInstrumentAudioFile.class.getSimpleName();
    public Instrument instrument;
    public Settings settings;
    public ImageView imageView;
    public String iconUrl;

    public UpdateInstrumentList listener;

    /**
     * Row index in the caller's list, passed back unchanged with every listener callback.
     */
    public int position;

    public DownloadInstrumentAudioFile(Context c, String[] fileNamesToDownload, String idName, int position, String iconUrl, UpdateInstrumentList listener){
        this.context = c;
        this.idName = idName;
        this.instrument = new Instrument();
        this.instrument.setIdname(idName);
        this.settings = new Settings(c);

        this.iconUrl = iconUrl;

        this.listener = listener;
        this.position = position;
    }

    // Returns 2 when both the zip and the icon were saved
    public final Integer downloadInstrumentFiles(){
        // Reports a first value of 2 before the connection is opened; the run ends at 100.
        doProgress(2);
        int result;
        try {
            Downloader mDwn = new Downloader();

            String url = new ServerUriBuilder(settings.server,"en").getURLInstrumentsDownload()+idName;
            mDwn.setURl(url);
            InputStream mInput = mDwn.downloadFileDirect(context);
            long size = mDwn.getLenHeader();
            // iconStatus keeps -2 if saving the icon throws; result keeps -1 if no icon stream
            // arrives.
            int iconStatus = -2;
            result = -1;
            int zipStatus;
            if (mInput != null) {
                SaveFile saveFile = new SaveFile("instruments",idName + ".zip",size,context);
                // The save reports progress on the worker thread; doProgress forwards it through
                // publishProgress to onProgressUpdate on the UI thread.
                saveFile.setSaveFileListener(new SaveFileListener() {
                    @Override
                    public void updateProgress(long progress) {
                        doProgress((int)progress);
                    }
                });
                try {
                    saveFile.saveZip(mInput, 93);
                    zipStatus = 1;

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Could not save file from " + url, e);
                    zipStatus = -2;
                }

                // An IOException from close lands in the outer catch and turns the whole result
                // into 0.
                mInput.close();
            } else {
                zipStatus = -1;
            }

            String fileName = idName;
            String icon = iconUrl;

            // The extension is whatever follows the last dot, e.g. ".../piano.png" gives "png"; a
            // null iconUrl throws here and ends with result 0.
            String[] split = icon.split("\\.");
            String iconExtension = split[split.length-1];

            mDwn.setURl(icon);
            InputStream mInput2 = mDwn.downloadFileDirect(context);

            if(mInput2!=null) {
                SaveFile sFile = new SaveFile(fileName, fileName + "." + iconExtension,context);
                try {

                    sFile.saveFile(mInput2);

                    // Worked values: zip saved (1) gives 2; zip save failed (-2) gives -1; no zip
                    // stream (-1) gives 0.
                    iconStatus = zipStatus + 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Could not save icon from " + icon, e);
                }
                // result changes only when an icon stream arrived, so a missing icon leaves -1
                // whatever happened to the zip.
                result = iconStatus;
            }

            doProgress(100);
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
            Log.e(TAG, "exception " + e.getMessage());
        }
        return new Integer(result);
    }

    public void doProgress(int value){
        publishProgress(value);
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Integer doInBackground(Void... params) {
        return downloadInstrumentFiles();
    }

    @Override
    public void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        doProgress(100);
        // The null check covers a missing result; any code other than 2, including 0 from the
        // catch, fails.
        if(integer!=null && integer.intValue() == 2) {
            Instrument instrument = new Instrument();
            instrument.setIdname(idName);
            boolean bol = instrument.isInstrumentWellDownloaded(context);
            if(bol) {
                listener.endofDownloadProcess(position);
                Log.d("descargados","" + integer.intValue());
            }else{
                listener.onInstrumentDownloadFailure(position);
            }
        }else{
            listener.onInstrumentDownloadFailure(position);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        listener.progressBarUpdate(values[0],position);
    }
}

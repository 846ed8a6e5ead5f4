/*
 * Loads the rhythms matching filter on a worker thread with Rythm.getRhythms and hands them to an
 * UpdateUiInterfaceR listener. onPreExecute makes the progress bar visible and opens a
 * DataBaseManager; onPostExecute hides it, calls updateAdapter and closes the database with
 * CerrarDB.
 */
package com.bridelin.musicgen.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.bridelin.musicgen.DB.DataBaseManager;
import com.bridelin.musicgen.Interfaces.UpdateUiInterfaceR;
import com.bridelin.musicgen.SoundPkg.Rythm;

import java.util.List;

public class RhythmListFiller extends AsyncTask<Void,Integer,List<Rythm>> {
    public Context context;
    public ProgressBar progressBar;
    public List<Rythm> rhythms;
    public DataBaseManager dataBase;
    public int progress;
    public UpdateUiInterfaceR listener;
    public String filter;

    public RhythmListFiller(ProgressBar progressBar, Context c,UpdateUiInterfaceR updtUI, String filter){
        this.progressBar = progressBar;
        this.context = c;
        this.listener = updtUI;
        this.filter = filter;
    }

    public void onPreExecute() {
        progress=0;
        progressBar.setVisibility(View.VISIBLE);
        // Created before the background query and closed only in onPostExecute, both on the UI
        // thread.
        dataBase = new DataBaseManager(this.context);
        super.onPreExecute();
    }

    @Override
    public List<Rythm> doInBackground(Void... voids) {
        rhythms = new Rythm().getRhythms(context,filter);
        progress++;
        // progress goes from 0 to 1, the only value the bar receives.
        publishProgress(progress);
        return rhythms;
    }

    public void onPostExecute(List<Rythm> list) {
        // Ignoring IllegalStateException lets the database close even when the UI update fails.
        try {
            progressBar.setVisibility(View.INVISIBLE);
            listener.updateAdapter(list);
        }catch(IllegalStateException iexc){
        }
        super.onPostExecute(list);
        dataBase.CerrarDB();
    }

    public void onProgressUpdate(Integer... values) {
        progressBar.setProgress(values[0]);
        super.onProgressUpdate(values);
    }
}

/*
 * Loads every stored melody on a worker thread with Melody.consAllMelodys and passes the list to
 * an UpdateUiInterfaceMel listener. The progress bar is shown and a DataBaseManager opened in
 * onPreExecute; onPostExecute hides the bar, calls updateAdapter and closes the database with
 * CerrarDB.
 */
package com.bridelin.musicgen.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.bridelin.musicgen.DB.DataBaseManager;
import com.bridelin.musicgen.Interfaces.UpdateUiInterfaceMel;
import com.bridelin.musicgen.MusicGenPkg.Melody;

import java.util.List;

public class MelodyListFiller extends AsyncTask<Void,Integer,List<Melody>> {
    public Context context;
    public ProgressBar progressBar;
    public List<Melody> melodies;
    public DataBaseManager dataBase;
    public int progress;

    public UpdateUiInterfaceMel listener;

    public MelodyListFiller(ProgressBar progressBar, Context c,UpdateUiInterfaceMel updtUI){
        this.progressBar = progressBar;
        this.context = c;
        this.listener = updtUI;
    }

    public void onPreExecute() {
        progress=0;
        progressBar.setVisibility(View.VISIBLE);
        // The query receives only context; this instance is held just to be closed after delivery.
        dataBase = new DataBaseManager(this.context);
        super.onPreExecute();
    }

    @Override
    public List<Melody> doInBackground(Void... voids) {
        melodies = Melody.consAllMelodys(context);
        // Only one step is published, so the bar is set to 1.
        progress++;
        publishProgress(progress);
        return melodies;
    }

    public void onPostExecute(List<Melody> list) {
        // Swallowing IllegalStateException here keeps the CerrarDB call below reachable.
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

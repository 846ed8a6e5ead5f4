/*
 * Loads the instruments matching filter on a worker thread and hands them to an UpdateUiInterface
 * listener. onPreExecute shows the progress bar and opens a DataBaseManager, doInBackground
 * queries through Instrument.getInstruments, and onPostExecute hides the bar, delivers the list
 * and closes the database with CerrarDB.
 */
package com.bridelin.musicgen.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.bridelin.musicgen.DB.DataBaseManager;
import com.bridelin.musicgen.Interfaces.UpdateUiInterface;
import com.bridelin.musicgen.SoundPkg.Instrument;

import java.util.List;

public class InstrumentListFiller extends AsyncTask<Void,Integer,List<Instrument>> {
    public Context context;
    public ProgressBar progressBar;
    public List<Instrument> instruments;
    public DataBaseManager dataBase;
    public int progress;
    public UpdateUiInterface listener;
    public String filter;

    public InstrumentListFiller(ProgressBar progressBar, Context c,UpdateUiInterface updtUI, String filter){
        this.progressBar = progressBar;
        this.context = c;
        this.listener = updtUI;
        this.filter = filter;
    }

    public void onPreExecute() {
        progress=0;
        progressBar.setVisibility(View.VISIBLE);
        // Opened on the UI thread here and closed in onPostExecute; the query itself gets only
        // context and filter.
        dataBase = new DataBaseManager(this.context);
        super.onPreExecute();
    }

    @Override
    public List<Instrument> doInBackground(Void... voids) {
        instruments = new Instrument().getInstruments(context,filter);
        // A single step, so the bar receives the value 1 once.
        progress++;
        publishProgress(progress);
        return instruments;
    }

    public void onPostExecute(List<Instrument> list) {
        // An IllegalStateException from the bar or the adapter update is dropped, so CerrarDB
        // below still runs.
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

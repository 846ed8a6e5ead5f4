/*
 * Loads the recordings belonging to melodyId on a worker thread with MelodyRecording.consMelodys
 * and delivers them through RecordingUiUpdate.onRecordingLoadFinished. onPreExecute shows the
 * progress bar and opens a DataBaseManager; onPostExecute hides the bar, passes on the list and
 * closes the database with CerrarDB.
 */
package com.bridelin.musicgen.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.bridelin.musicgen.DB.DataBaseManager;
import com.bridelin.musicgen.EditedMelody.MelodyRecording;
import com.bridelin.musicgen.Interfaces.RecordingUiUpdate;

import java.util.List;

public class RecordingListFiller extends AsyncTask<Void,Integer,List<MelodyRecording>> {
    public Context context;
    public ProgressBar progressBar;
    public List<MelodyRecording> recordings;
    public DataBaseManager dataBase;
    public int progress;
    /**
     * Id of the melody whose recordings are listed, forwarded to consMelodys.
     */
    public long melodyId;

    public RecordingUiUpdate listener;

    public RecordingListFiller(ProgressBar progressBar, Context c,RecordingUiUpdate updtUI, long melodyId){
        this.progressBar = progressBar;
        this.context = c;
        this.listener = updtUI;
        this.melodyId = melodyId;
    }

    public void onPreExecute() {
        progress=0;
        progressBar.setVisibility(View.VISIBLE);
        dataBase = new DataBaseManager(this.context);
        super.onPreExecute();
    }

    @Override
    public List<MelodyRecording> doInBackground(Void... voids) {
        recordings = MelodyRecording.consMelodys(context,melodyId);
        progress++;
        // The single publish sets the bar to 1.
        publishProgress(progress);
        return recordings;
    }

    public void onPostExecute(List<MelodyRecording> list) {
        // An IllegalStateException from the view or the listener is ignored so the database is
        // still closed.
        try {
            progressBar.setVisibility(View.INVISIBLE);
            listener.onRecordingLoadFinished(list);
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

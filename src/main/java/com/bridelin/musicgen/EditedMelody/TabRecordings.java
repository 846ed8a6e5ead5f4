/*
 * A fragment tab lists the recordings of the host activity's current melody and lets the user
 * play, delete or download each one. onCreateView builds the RecyclerView and adapter and calls
 * loadData to take settings and melody from the hosting BuyedMelodyActivity. It then starts a
 * RecordingListFiller that reports back through recordingUiUpdate. That callback refills the one
 * shared recordings list, which every play, delete and download callback indexes by adapter
 * position.
 */
package com.bridelin.musicgen.EditedMelody;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridelin.musicgen.Adapters.RecorListRecyclerAdapter;
import com.bridelin.musicgen.Async.DownloadMelody;
import com.bridelin.musicgen.Async.RecordingListFiller;
import com.bridelin.musicgen.Interfaces.RecordingButtonClicked;
import com.bridelin.musicgen.Interfaces.RecordingUiUpdate;
import com.bridelin.musicgen.Interfaces.UpdateMelodyDownloadInt;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.PlaySoundListener;

import java.util.ArrayList;
import java.util.List;

public class TabRecordings extends Fragment {
    public Settings settings;
    public Melody melody;
    public Context context;
    public BuyedMelodyActivity activity;
    /**
     * Row whose recording is playing: set in onPlayStart, and reset to -1 when playback finishes
     * or is cancelled.
     */
    public int playingPosition;
    public List<MelodyRecording> recordings;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public RecordingUiUpdate recordingUiUpdate;
    public RecorListRecyclerAdapter adapter;
    public MelodyRecording selectedRecording;
    /**
     * Built in loadData and handed to both buttons of the delete dialog; it acts on whatever
     * selectedRecording holds when a button is pressed.
     */
    public DialogInterface.OnClickListener deleteConfirmListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tabrecordings, container, false);
        final TextView emptyView = rootView.findViewById(R.id.tvempty);
        recyclerView = rootView.findViewById(R.id.lvrecords);
        recyclerView.setHasFixedSize(true);

// use a linear layout manager
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider= new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        recyclerView.addItemDecoration(divider);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);

        // This single list instance goes to the adapter; later loads clear it and add into it
        // rather than replacing it, so the adapter keeps seeing the current rows.
        recordings = new ArrayList<>();
        context = getContext();
        adapter = new RecorListRecyclerAdapter(context, recordings, new RecordingButtonClicked() {
            @Override
            public void onPlayPressed(View v, final int position) {
                // A press on another row starts that row at once, because the short-circuit skips
                // stopSound(). A press on the playing row calls stopSound() and restarts only if
                // it returns false. For example, with row 2 playing, pressing row 3 plays row 3,
                // and pressing row 2 normally just stops it.
                if (playingPosition != position || !activity.stopSound()) {
                    MelodyRecording temp = recordings.get(position);
                    initSound(melody, temp, v, position);
                }
            }

            @Override
            public void onDeletePressed(View v, int position) {
                // Remembered in a field because the shared deleteConfirmListener has no position
                // of its own and reads the recording from here.
                selectedRecording = recordings.get(position);
                new AlertDialog.Builder(getContext(), R.style.AlertDialogMC).setMessage(getString(R.string.deletesure) + " " + selectedRecording.getName()).setPositiveButton(getString(R.string.yes), deleteConfirmListener).setNegativeButton(getString(R.string.no), deleteConfirmListener).show();
            }

            @Override
            public void onDownloadPressed(View v, int position) {
                MelodyRecording temp = recordings.get(position);
                Melody songMelody = Melody.consMelodybyId(context, temp.getIdMelody());
                // A special melody without the pro flag, with storage permission granted, stores
                // the row's position and filename in settings and shows a video instead of
                // downloading. Every other case, including a missing permission, goes to
                // descargarArchivo, which checks the permission again and does nothing without it.
                if(songMelody.isSpecial() && !settings.verspro && activity.isStoragePermissionGranted()) {
                    settings.setMelodyRecordPos(position);
                    settings.setMelodyRecordName(temp.getFilename());
                    ((BuyedMelodyActivity) getActivity()).showVideo();
                }else{
                    descargarArchivo(temp.getFilename(), position);
                }
            }
        });
        loadData();
        recyclerView.setAdapter(adapter);
        // Kept in a field so the delete listener can reuse the same callback through
        // getRecordingUiUpdate when it reloads the list.
        recordingUiUpdate = new RecordingUiUpdate() {
            @Override
            public void onRecordingLoadFinished(List<MelodyRecording> melodyRecordings) {
                recordings.clear();
                recordings.addAll(melodyRecordings);
                // With zero rows the list is hidden and the empty text shown, and the adapter is
                // only notified in the non-empty branch.
                if(recordings.size()==0){
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // The load starts after the adapter is attached, and the progress bar is passed so the
        // filler can drive it while it works.
        loadRecordingList(recordingUiUpdate, progressBar, melody.getIdMelody());
        return rootView;
    }


    /**
     * Does nothing without storage permission. Otherwise it copies the current melody's musical
     * fields into a fresh Melody and starts a "wav" DownloadMelody tagged with the row position.
     * The task's callbacks pass that position back so progress lands on the right row.
     */
    public void descargarArchivo(String filename, int position) {
        if (activity.isStoragePermissionGranted()) {
            Melody currentMelody = new Melody();
            currentMelody.setName(melody.getName());
            currentMelody.setMelody(melody.getMelody());
            currentMelody.setInstrument(melody.getInstrument());
            currentMelody.setRythmId(melody.getRythmId());
            currentMelody.setBPM(melody.getBPM());
            currentMelody.setSize(melody.getMelodySize());
            currentMelody.setScale(melody.getScale());
            Settings mSettings = melody.getSettings(getContext());
            DownloadMelody downloadMelody = new DownloadMelody(getContext(), currentMelody, mSettings, melody.getName(), new UpdateMelodyDownloadInt() {
                @Override
                public void onProgressUpdate(int progress, int position) {
                    // Writes progress into the row at the reported position, so that row must
                    // still exist in the list when the update arrives.
                    recordings.get(position).setDownloadprogress(progress);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onEndofDownload(int position, final Uri mPath, final String extension) {
                    // Progress goes back to 0 both here and on failure, returning the row to its
                    // idle state before the result dialog appears.
                    recordings.get(position).setDownloadprogress(0);
                    adapter.notifyDataSetChanged();
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    Intent sendIntent;
                                    if (extension.equals( "wav")) {
                                        sendIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, mPath);
                                    }else{
                                        sendIntent = new Intent(Intent.ACTION_SEND).setType("audio/mid");
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, mPath);
                                    }
                                    getContext().startActivity(Intent.createChooser(sendIntent, getContext().getString(R.string.Sel)));
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    // Any exception while building or showing the result dialog is only logged, so
                    // the user then gets no message about the finished download.
                    try {
                        new AlertDialog.Builder(getContext(), R.style.AlertDialogMC).setMessage(getContext().getString(R.string.mel_download_success)+ "\n "+ mPath.getPath() + "\n\n"+getContext().getString(R.string.songdownloaded2)).setPositiveButton(getContext().getString(R.string.compartir), listener).setNegativeButton(getContext().getString(R.string.no), listener).show();
                    } catch (Exception e) {
                        Log.e("Error", " onPostExecute DownloadMelody " + e.getMessage());
                    }
                }


                @Override
                public void onDownloadFailure(int position) {
                    recordings.get(position).setDownloadprogress(0);
                    adapter.notifyDataSetChanged();
                }
            }, "wav", position);
            // The recording's file name must be set before execute(), which runs the task on
            // AsyncTask's default serial executor.
            downloadMelody.setRecordingFile(filename);
            downloadMelody.execute();
        }
    }

    /**
     * The listener captures the row position. Each callback checks position < recordings.size()
     * because the list may have been reloaded with fewer rows, for example after a delete, while
     * the sound was still playing.
     */
    public void initSound(Melody mMelody, MelodyRecording mRecording, View v, final int position) {
        PlaySoundListener playSoundListener = new PlaySoundListener() {
            @Override
            public void onPlayFinish() {
                if (position < recordings.size()) {
                    recordings.get(position).setPlaying(false);
                }
                adapter.notifyDataSetChanged();
                playingPosition = -1;
            }

            @Override
            public void onRepetitionFinish(int currentRepetition) {
                Log.d("debug", "current Repetition " + currentRepetition);
            }

            @Override
            public void onPlayStart() {
                playingPosition = position;
                if (position < recordings.size()) {
                    recordings.get(position).setPlaying(true);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAudioReadyToPlay() {
            }

            @Override
            public void onPlayCancelled() {
                if (position < recordings.size()) {
                    recordings.get(position).setPlaying(false);
                }
                adapter.notifyDataSetChanged();
                playingPosition = -1;
            }
        };
       // Playback is delegated to the activity with this listener and null for its third argument;
       // the recording tells the activity what to play.
       activity.initSound(mMelody, playSoundListener, null, mRecording);
    }

    /**
     * Takes settings and melody from the hosting activity when it is attached. If getActivity() is
     * null they keep their old values, and activity stays null for the button callbacks.
     */
    public void loadData() {
        activity = ((BuyedMelodyActivity) getActivity());
        if (activity!= null) {
            settings = activity.settings;
            melody = activity.melody;
        }
        this.deleteConfirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        selectedRecording.deleteMelodyRecording(context);
                        activity.deleteRecordingFile(selectedRecording.getFilename());
                        // The recording is removed from storage and its file deleted first; then
                        // the list is reloaded with the same UI callback, which also switches to
                        // the empty view when nothing is left.
                        loadRecordingList(getRecordingUiUpdate(TabRecordings.this),progressBar,melody.getIdMelody());
                        Toast.makeText(getContext(),getString(R.string.melodydeleted),Toast.LENGTH_SHORT).show() ;
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
    }
    /**
     * THREAD_POOL_EXECUTOR lets list loads run in parallel instead of queueing behind other
     * AsyncTasks, such as downloads, on the default serial executor.
     */
    public void loadRecordingList(RecordingUiUpdate recordingUiUpdate, ProgressBar progressBar, long idMelody){
        RecordingListFiller recordingListFiller = new RecordingListFiller(progressBar, context, recordingUiUpdate, idMelody);
        recordingListFiller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the fragment's field, which is null until onCreateView has assigned it.
     */
    public static RecordingUiUpdate getRecordingUiUpdate(TabRecordings fragment){
        return fragment.recordingUiUpdate;
    }
}

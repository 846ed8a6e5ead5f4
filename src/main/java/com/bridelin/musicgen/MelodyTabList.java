/*
 * Shows the saved melodies in a scrolling list and routes each row's buttons (delete, MIDI/MP3/WAV
 * download, edit, play, record) to the hosting MelodyGenActivity, which does the actual playback,
 * recording, video display and event logging. onCreateView binds the views, takes shared objects
 * from the activity, installs the listeners, builds the adapter and starts an asynchronous reload,
 * and list contents are later refreshed through loadList, whose filler task hands the new list to
 * updateListener. Two fields carry the shared state: playingPosition marks the row now playing (-1
 * for none), and recordingFile is non-null while a recording is armed or running. Most row
 * handlers refuse to act while these show that a recording is running.
 */
package com.bridelin.musicgen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.bridelin.musicgen.Adapters.MelodyListRecyclerAdapter;
import com.bridelin.musicgen.Async.DownloadMelody;
import com.bridelin.musicgen.Async.MelodyListFiller;
import com.bridelin.musicgen.Dialogs.MessageDialog;
import com.bridelin.musicgen.Dialogs.NoVipEditDialog;
import com.bridelin.musicgen.EditedMelody.BuyedMelodyActivity;
import com.bridelin.musicgen.Interfaces.MessageDialogDelayListener;
import com.bridelin.musicgen.Interfaces.NoVipEditListener;
import com.bridelin.musicgen.Interfaces.UpdateMelContentListInt;
import com.bridelin.musicgen.Interfaces.UpdateMelodyDownloadInt;
import com.bridelin.musicgen.Interfaces.UpdateUiInterfaceMel;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.MusicGenPkg.Money;
import com.bridelin.musicgen.SoundPkg.EditNotesListener;
import com.bridelin.musicgen.SoundPkg.PlaySoundListener;
import com.bridelin.musicgen.Visualizer.PlaybackListener;
import com.bridelin.musicgen.Visualizer.WaveformView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A list page inside the activity's ViewPager; most fields are public and set either from the
 * inflated layout or from the activity in loadReferences.
 */
public class MelodyTabList extends Fragment {
    public static final String LOG_TAG = MelodyTabList.class.getSimpleName();
    /**
     * Shared with the activity and set in loadReferences; it stays null if the fragment has no
     * activity at that point.
     */
    public Settings settings;
    public MelodyGenActivity melodyActivity;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;

    public List<Melody> melodies;
    public MelodyListRecyclerAdapter melodyAdapter;

    /**
     * Created in setupAdapter and handed to every MelodyListFiller run by loadList.
     */
    public UpdateUiInterfaceMel updateListener;

    public ImageButton backButton, helpButton,newEditButton;
    /**
     * Non-null from a successful record press until playback finishes or is cancelled, or the
     * pre-recording dialog is cancelled; handlers use it as the "recording armed" flag.
     */
    public File recordingFile;
    public TextView creditsText;
    public WaveformView waveformView;
    public TextView repeatText;
    public ProgressBar progressBar;
    public ViewPager viewPager;
    /**
     * The melody waiting for delete confirmation; the dialog callback only receives which button
     * was pressed, so the melody is kept here.
     */
    public Melody selectedMelody;
    /**
     * Row that changeListPosition scrolls to; it starts at 0.
     */
    public int listPosition = 0;
    /**
     * Null until initListeners runs; the delete dialog reads it when a delete button is pressed,
     * so initListeners must have run first.
     */
    public DialogInterface.OnClickListener confirmListener = null;
    /**
     * -1 means nothing is playing; set in onPlayStart and reset to -1 when playback finishes or is
     * cancelled.
     */
    public int playingPosition = -1;
    /**
     * When true, startDownload proceeds even without storage permission; it starts false.
     */
    public boolean permissionOverride = false;


    /**
     * Builds a new empty list and the adapter around it, wiring every row button to the handlers
     * below; it needs recyclerView and settings already assigned, so it runs after the views are
     * bound and loadReferences has run.
     */
    public final void setupAdapter(){
        melodies = new ArrayList<>();
        melodyAdapter = new MelodyListRecyclerAdapter(getContext(), melodies, new UpdateMelContentListInt() {
            @Override
            public void onDeleteButtonPressed(int position) {//Borrado
                // A recording counts as running only when both a row is playing and a file is
                // armed; an armed recording with nothing playing (playingPosition -1) gives false,
                // so deletion is still allowed then.
                boolean isrecording = ((playingPosition != -1) && (recordingFile != null)) ? true : false;
                boolean isplaying = ((playingPosition != -1) && melodyActivity.isPlaying()) ? true : false;
                if (isrecording || isplaying) {
                    Toast.makeText(getContext(), getContext().getString(R.string.currentlyPlaying), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored because the confirmation callback only knows which button was pressed,
                // not which row.
                selectedMelody = melodies.get(position);
                String namemel = selectedMelody.getName();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogMC);

                // Logged before the user answers, so the event also counts deletions that are then
                // declined.
                melodyActivity.EventRegister("13", "DeleteMelody");
                // Both buttons share confirmListener, which tells them apart by the button code.
                builder.setMessage(getString(R.string.deletesure) + " " + namemel)
                        .setPositiveButton(getString(R.string.yes), confirmListener)
                        .setNegativeButton(getString(R.string.no), confirmListener).show();
            }
            @Override
            public void onDownMidButtonPressed(int position) {
                melodyActivity.EventRegister("16", "MIDIDownload");
                boolean isrecording=((playingPosition != -1) && (recordingFile != null))?true:false;
                if (isrecording) {
                    Toast.makeText(getContext(), getContext().getString(R.string.currentlyPlaying), Toast.LENGTH_LONG).show();
                    return;
                }
                // MIDI export is offered only when settings.verspro is set; nothing else is
                // checked here.
                if(!settings.verspro) {//Accion solicitada en biblioteca (mid)
                    Toast.makeText(getContext(), getContext().getString(R.string.onlyvip), Toast.LENGTH_LONG).show();
                    return;
                }
                Melody MelToDownload = melodies.get(position);
                // Goes through the static downloadFromList, which calls startDownload on this
                // fragment.
                MelodyTabList.downloadFromList(MelodyTabList.this,progressBar,"mid",MelToDownload, position);
            }

            @Override
            public void onDownMp3ButtonPressed(int position) {//Descarga Mp3 desde biblioteca
                melodyActivity.EventRegister("17", "MP3Download");
                boolean isrecording=((playingPosition != -1) && (recordingFile != null))?true:false;
                if (isrecording) {
                    Toast.makeText(getContext(), getContext().getString(R.string.currentlyPlaying), Toast.LENGTH_LONG).show();
                    return;
                }
                Melody MelToDownload = melodies.get(position);
                String buyed = MelToDownload.getBuyed();
                // For a non-pro user, any melody whose buyed value is not "F" cannot be downloaded
                // directly; the row position and the key "downloadmp3" are stored in settings and
                // a video is shown instead.
                if ((!buyed.equals("F"))&&(!settings.verspro)) {
                    // Without storage permission this branch does nothing more than return.
                    if (melodyActivity.isStoragePermissionGranted()) {
                        settings.setMelodytoeditpos(position);
                        settings.setVideoselection("downloadmp3");
                        ((MelodyGenActivity) getActivity()).showVideo();
                    }
                    return;
                }

                MelodyTabList.downloadFromList(MelodyTabList.this,progressBar,"mp3",MelToDownload, position);
            }

            @Override
            public void onDownWavButtonPressed(int position) {//Guardar como Wav
                boolean isrecording=((playingPosition != -1) && (recordingFile != null))?true:false;
                melodyActivity.EventRegister("15", "WavDownload");
                // Same access rule as the MP3 handler, but written with the recording test as the
                // outer branch.
                if (!isrecording) {
                    Melody MelToDownload = melodies.get(position);
                    String buyed = MelToDownload.getBuyed();
                    if ((!buyed.equals("F")) && (!settings.verspro)) {
                        if (melodyActivity.isStoragePermissionGranted()) {
                            settings.setMelodytoeditpos(position);
                            settings.setVideoselection("downloadwav");
                            ((MelodyGenActivity) getActivity()).showVideo();
                        }
                        return;
                    }

                    MelodyTabList.downloadFromList(MelodyTabList.this, progressBar, "wav", MelToDownload, position);

                }else{
                    Toast.makeText(getContext(), getContext().getString(R.string.currentlyPlaying), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onEditButtonPressed(int position) {//Selección de editar melodia
                boolean isrecording = ((playingPosition != -1) && (recordingFile != null)) ? true : false;
                if (!isrecording) {
                    Melody Mel = melodies.get(position);//select a melody
                    String buyed = Mel.getBuyed();
                    Money m = new Money();
                    // Current credit balance, read before deciding whether editing is allowed.
                    int creditos = m.getMoneyAmount(getContext());

                    // Editing is allowed when buyed is "S", "F" or "Z", the user is pro, or at
                    // least 30 credits remain. Example: buyed "N", not pro, 45 credits: this test
                    // passes, the inner test is true, 30 credits are taken (45 to 15) and
                    // MarkBuyed is called; with 20 credits it falls to the video branch.
                    if ((buyed.equals("S"))||(buyed.equals("F"))||(buyed.equals("Z"))||(settings.verspro)||(creditos >= 30)) {
                        // Same test as above minus the credit clause, so credits are charged only
                        // when the credit balance alone granted access.
                        if(!buyed.equals("S")&&(!buyed.equals("F"))&&(!buyed.equals("Z"))&&(!settings.verspro)) {
                            m.increaseMoneyAmount(getContext(), -30);
                            Mel.MarkBuyed(getContext());
                        }
                        // Playback is stopped before leaving for the editor.
                        melodyActivity.stopSound();
                        Intent intent = new Intent(getContext(), BuyedMelodyActivity.class);
                        intent.putExtra("idmelody", Mel.getIdMelody());
                        intent.putExtra("melody", Mel.toString());
                        intent.putExtra("melodyname",Mel.getName());
                        melodyActivity.EventRegister("11",  "EditMelody");
                        // Reloads the list so the MarkBuyed change shows; the reload is
                        // asynchronous and may finish after the editor has started.
                        loadList();
                        // Started through the activity with request code 1, so the result is
                        // delivered to the activity rather than to this fragment.
                        getActivity().startActivityForResult(intent, 1);
                    }else{//Not bought and not enough credits: offer a video instead
                        settings.setMelodytoeditpos(position);
                        settings.setVideoselection("editmelody");
                        melodyActivity.EventRegister("12",  "showVideo");
                        // The row position and the key "editmelody" stay in settings while the
                        // dialog offers a video.
                        noVIPEditDialog(Mel.getName(), getString(R.string.main_novip_edit));
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.currentlyPlaying), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPlayButtonPressed(int position) {
                melodyActivity.EventRegister("17", "PLAYDownloadList");
                boolean isrecording=((playingPosition != -1) && (recordingFile != null))?true:false;
                // Pressing the row that is already playing acts as stop; only when stopSound
                // returns true does the handler end here, otherwise it goes on and plays the
                // melody again.
                if ( (playingPosition == position) ){
                    if (melodyActivity.stopSound()) {
                        return;
                    }
                }

                final Melody playingMelody = melodies.get(position);
                String buyed = playingMelody.getBuyed();

                // For a melody whose buyed value is not S, Z or F, mode 2 is dropped to 1 and then
                // set back to 2 for pro users. Example: mode 2, non-pro gives 1; pro always ends
                // at 2; other modes are left unchanged for non-pro.
                if (!buyed.equals("S")&&(!buyed.equals("Z"))&&(!buyed.equals("F"))) {//WAVEFORM display update
                    melodyActivity.paidMelody = false;
                    if(waveformView.getMode()==2) {
                        waveformView.setMode(1);
                    }
                    if(settings.verspro) {
                        waveformView.setMode(2);
                    }
                }else{
                    melodyActivity.paidMelody = true;
                    waveformView.setMode(2);
                }

                // Remembers the previous melody string before replacing the current one, both in
                // the string form of Melody.
                settings.setPreviousMelody(settings.actualMelody);
                settings.setActualMelody(playingMelody.toString());
                // A non-null recordingFile means the record button armed a recording; if it is
                // already running the press is refused, otherwise a dialog counts 3000 ms before
                // starting playback, and cancelling it disarms the recording.
                if (recordingFile != null) {//the melody is replayed to be recorded
                    if(isrecording){
                        Toast.makeText(getContext(), getContext().getString(R.string.currentlyPlaying), Toast.LENGTH_LONG).show();
                    }else {

                        MessageDialog md= new MessageDialog(getContext(), 3000, new MessageDialogDelayListener() {
                            @Override
                            public void onTimerFinished() {
                                initSound(playingMelody, position);
                            }

                            @Override
                            public void onCancel() {
                                recordingFile = null;
                                melodies.get(position).setIsrecording(false);
                            }
                        });
                        md.setNote(getContext().getString(R.string.prerecordingMessageNote));
                        md.showMessageDialog(getContext().getString(R.string.newrecording), getContext().getString(R.string.prerecordingMessage),getString(R.string.gotit));

                    }
                } else {
                    // Plain playback without a recording.
                    if(!isrecording) {
                        initSound(playingMelody, position);
                    }else{
                        Toast.makeText(getContext(), getContext().getString(R.string.currentlyPlaying), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public boolean onRecordButtonPressed(int position) {
                boolean isrecording = ((playingPosition != -1) && (recordingFile != null)) ? true : false;
                boolean isplaying = ((playingPosition != -1) && melodyActivity.isPlaying()) ? true : false;
                if(!isplaying&&!isrecording){
                    Melody playingMelody = melodies.get(position);
                    String namem = playingMelody.getName();
                    Long idmel = playingMelody.getIdMelody();
                    melodyActivity.EventRegister("14", "Record");
                    // Output name is id, dash, name and ".pcm" in the private recordings folder,
                    // e.g. id 42 and name "Song" give "42-Song.pcm".
                    recordingFile = Util.getFileInPrivateFolder(getContext(), Constants.PrivateRecordingsFolder, idmel.toString() + "-" + namem + ".pcm", true);
                    if (melodyActivity.prepareRecording(recordingFile)) {
                        melodies.get(position).setIsrecording(true);
                        return true;
                    }else{
                        // Cleared on failure so later handlers do not see a recording as armed.
                        recordingFile = null;
                    }
                }else{
                    Toast.makeText(getContext(), getContext().getString(R.string.currentlyPlaying), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        }, settings);
        recyclerView.setAdapter(melodyAdapter);

        updateListener = new UpdateUiInterfaceMel() {
            @Override
            public void updateAdapter(List<Melody> melodylist) {
                // Clears and refills the same list instance the adapter holds, instead of
                // assigning a new list, so the adapter keeps showing current data.
                melodies.clear();
                melodies.addAll(melodylist);
                melodyAdapter.notifyDataSetChanged();
            }
        };
    }

    public void changeListPosition(){
        // Relies on the LinearLayoutManager set in onCreateView.
        recyclerView.getLayoutManager().scrollToPosition(listPosition);
    }

    /**
     * Starts a download for a row with no permission-to-edit, pro or recording checks of its own,
     * then reloads the list.
     */
    public void downloadMelody(int position,String filetype){
        Melody MelToDownload = melodies.get(position);

        MelodyTabList.downloadFromList(MelodyTabList.this,progressBar,filetype,MelToDownload, position);
        loadList();
    }

    /**
     * Marks the melody bought without charging credits and opens it in the editor with request
     * code 1, like the edit button path.
     */
    public void editMelody(int position){
        Melody Mel = melodies.get(position);//select a melody
        Mel.MarkBuyed(getContext());
        melodyActivity.stopSound();
        Intent intent = new Intent(getContext(), BuyedMelodyActivity.class);
        intent.putExtra("idmelody", Mel.getIdMelody());
        intent.putExtra("melody", Mel.toString());
        intent.putExtra("melodyname",Mel.getName());
        loadList();
        getActivity().startActivityForResult(intent, 1);
    }


    /**
     * Opens the editor on a fresh Melody built from settings; id -1L marks it as having no saved
     * record.
     */
    public void editNewMelody() {
        Intent intent = new Intent(getContext(), BuyedMelodyActivity.class);
        Melody m=new Melody(settings);
        intent.putExtra("melody", m.toString());
        intent.putExtra("melodyname", getString(R.string.newMelody));
        intent.putExtra("idmelody", -1L);
        getActivity().startActivityForResult(intent, 1);
    }




    /**
     * Installs the page buttons and the delete confirmation listener; it needs the buttons bound
     * in onCreateView.
     */
    public final void initListeners(){
        newEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editNewMelody();
            }
        });



        // The positive button deletes selectedMelody and reloads the list; the negative button
        // does nothing.
        confirmListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        selectedMelody.deleteMelody(getContext());
                        loadList();
                        Toast.makeText(getContext(), getString(R.string.melodydeleted), Toast.LENGTH_SHORT).show();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the ViewPager to page index 1.
                viewPager.setCurrentItem(1);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MelodyGenActivity.showTooltip(getContext(),helpButton,getString(R.string.newMelodyTooltipHelp),Gravity.TOP);

            }
        });

    }

    /**
     * Shows the dialog with the given message; choosing to watch calls the activity's showVideo.
     */
    public void noVIPEditDialog(String title,String message){
        new NoVipEditDialog(getContext(), new NoVipEditListener() {
            @Override
            public void onWatchVideo() {
                melodyActivity.showVideo();
            }
        }, message).showMessageDialog();
    }


    /**
     * Sets result code 2 with an empty intent on the activity; the activity is not finished here.
     */
    public void solicitarAdInstrumento(){
        Intent intent = new Intent();
        melodyActivity.setResult(2,intent );
    }



    /**
     * Points the waveform at the melody, builds the playback listeners, then either plays directly
     * or starts a recording first when recordingFile is armed.
     */
    public void initSound(final Melody mel,final int position){
        if(waveformView!=null) {
            waveformView.setMelodyStr(mel.getMelody());
            waveformView.setMelodyText(mel.getName());
        }
        // Feeds each played buffer to the waveform and resets it on completion; the null checks
        // cover a waveformView that loadReferences could not take from the activity.
        PlaybackListener pbListener=new PlaybackListener() {
            @Override
            public void onBufferDataReady(short[] recentBuffer, int buffersize) {
                if(waveformView!=null) {
                    waveformView.addPlaybackData(recentBuffer,buffersize);
                }
            }

            @Override
            public void onCompletion() {
                if(waveformView!=null) {
                    waveformView.resetView();
                }
            }
        };

        //Playback state listener: keeps the list, the repeat counter and the recording in sync
        PlaySoundListener PSL = new PlaySoundListener() {
            // With a recording armed, the activity marks the recording at the moment audio is
            // ready, logging the nanoTime used for that mark.
            @Override
            public void onAudioReadyToPlay() {

                if (recordingFile != null) {
                    Log.d(LOG_TAG,"Currenttime on mark:"+System.nanoTime());
                    melodyActivity.markRecordingOnPlay();
                }
            }
            @Override
            public void onPlayFinish() {
                // Clears the keep-screen-on flag set in onPlayStart and resets the repeat counter
                // text to the full repeat count.
                melodyActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                repeatText.setText(settings.repeat+"");
                melodies.get(position).setIsplaying(false);
                if(recordingFile!=null){
                    melodyActivity.stopRecording();

                    melodies.get(position).setIsrecording(false);
                    Melody MelToDownload = melodies.get(position);
                    String namem = MelToDownload.getName();
                    Long idmel = MelToDownload.getIdMelody();
                    // The melody to store with the recording is reloaded by id rather than taken
                    // from the list row.
                    Melody MelMMS=Melody.consMelodybyId(getContext(),idmel);
                    String namefile=namem + "-" + getContext().getString(R.string.recording);
                    File filetosave=recordingFile;
                    // Cleared before the dialog opens so the recording counts as no longer armed;
                    // the dialog receives its own reference to the file.
                    recordingFile = null;
                    melodyActivity.confirmRecordingStorageDialog(namefile,filetosave,MelMMS);

                }

                // Redraws rows with the cleared flags, then marks nothing as playing.
                melodyAdapter.notifyDataSetChanged();
                playingPosition = -1;

            }

            @Override
            public void onPlayCancelled() {
                // Mirrors onPlayFinish, so a cancelled playback still stops and offers to store
                // any recording.
                melodyActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                repeatText.setText(settings.repeat+"");
                melodies.get(position).setIsplaying(false);
                if(recordingFile!=null){
                    melodyActivity.stopRecording();
                    melodies.get(position).setIsrecording(false);
                    Melody MelToDownload = melodies.get(position);
                    String namem = MelToDownload.getName();
                    Long idmel = MelToDownload.getIdMelody();
                    Melody MelMMS=Melody.consMelodybyId(getContext(),idmel);//melody to save if needed is recovered by id
                    String namefile=namem + "-" + getContext().getString(R.string.recording);
                    File filetosave=recordingFile;
                    recordingFile = null;
                    melodyActivity.confirmRecordingStorageDialog(namefile,filetosave,MelMMS);
                }

                melodyAdapter.notifyDataSetChanged();
                playingPosition = -1;
            }

            @Override
            public void onPlayStart() {
                // Keeps the screen on while playing; both end callbacks clear it again.
                melodyActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playingPosition = position;
                melodies.get(position).setIsplaying(true);
                melodyAdapter.notifyDataSetChanged();
            }
            @Override
            public void onRepetitionFinish(int repeatcounter) {
                // Remaining repetitions are repeat minus the finished count, e.g. repeat 3 after
                // the first pass shows 2; the text is set through runOnUiThread because Android
                // views must be changed on the UI thread.
                final int remainin=settings.repeat-repeatcounter;
                melodyActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        repeatText.setText(remainin+"");
                    }
                });
            }

        };
        // Recording path: the player is prepared without starting, recording is started, and
        // playback begins only after the short wait below.
        if (recordingFile != null) {
            EditNotesListener eListener = new EditNotesListener() {
                @Override
                public void onBytesWritten(float written) {

                }
                @Override
                public void onNoteBeingPlayed(final int noteindex) {
                    // Sets the recording icon by note index: 0, 4, 8 give state 2 and 1, 2, 3 give
                    // state 1; -1 gives 1 first (Java's -1 % 4 is -1) and then 0.
                    if (noteindex % 4 == 0) {
                        melodyActivity.changeRecordingIcon(2);
                    } else {
                        melodyActivity.changeRecordingIcon(1);
                    }
                    if (noteindex == -1){
                        melodyActivity.changeRecordingIcon(0);
                    }
                }
            };


            // settings.repeat gives the number of repetitions for this run.
            melodyActivity.initSoundPlayer(mel, PSL, pbListener, eListener, settings.repeat);

            melodyActivity.startRecording();

            // Busy-wait about 5 ms so the recording is running before playback starts
            long start = System.nanoTime();
            long end = System.nanoTime();
            while ((end - start) < 5000000) {
                end = System.nanoTime();
            }
            melodyActivity.startPlaying();

        }else{//no recording needed
            // Without a recording, one call prepares and plays, with no note listener.
            melodyActivity.initSoundAndPlay(mel, PSL,pbListener,null,settings.repeat);
        }

    }



    /**
     * Runs the filler on the thread pool executor rather than the default serial executor, so it
     * does not wait behind other AsyncTasks; results arrive through updateListener.
     */
    public void loadList(){
        new MelodyListFiller(progressBar,getContext(),updateListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies shared objects from the activity; if getActivity returns null all of them stay null.
     */
    public void loadReferences(){

         melodyActivity = (MelodyGenActivity) getActivity();
         if(melodyActivity!=null) {
             settings = melodyActivity.settings;
             repeatText=melodyActivity.tvrepeat;
             BillingClient billClient=melodyActivity.billingClient;
             creditsText=melodyActivity.tvcredits;
             viewPager = melodyActivity.mViewPager;
             waveformView=melodyActivity.mPlaybackView;
         }

    }

    /**
     * Order matters: views are bound first, loadReferences supplies settings for the adapter,
     * initListeners needs the buttons, setupAdapter needs recyclerView, and loadList needs
     * updateListener from setupAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.melodytablist, container, false);
        helpButton = (ImageButton) view.findViewById(R.id.newmel_help);
        backButton = (ImageButton) view.findViewById(R.id.backToMainTab);
        recyclerView = (RecyclerView)view.findViewById(R.id.lvmelody);
        // Tells the RecyclerView its size does not depend on the adapter contents.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        newEditButton=(ImageButton) view.findViewById(R.id.newedit);


        progressBar = (ProgressBar) view.findViewById(R.id.pb);

        loadReferences();

        initListeners();
        setupAdapter();
        loadList();

        return view;
    }

    //Download operation, updates downloading buttons and launches the async download operation.
    public final void startDownload(ProgressBar pb,final String extension,final Melody MelToDownload,final int position){
        // Without storage permission the download is skipped unless permissionOverride is set.
        boolean canwritestorage=melodyActivity.isStoragePermissionGranted();
        if(!canwritestorage&&!permissionOverride){
            return;
        }
        // Export settings come from the melody itself, with the repeat count taken from the
        // current settings so the file has as many repetitions as playback.
        final Settings salida=MelToDownload.getSettings(getContext());
        salida.repeat=settings.repeat;
        // Callbacks receive the row position from the task and update that row's download flags;
        // execute() uses AsyncTask's default serial executor.
        new DownloadMelody(getContext(),MelToDownload,salida,MelToDownload.getName(),new UpdateMelodyDownloadInt() {
            @Override
            public void onProgressUpdate(final int progress,final int position) {
                // Each progress report sets the downloading flag again and redraws the list.
                melodies.get(position).setIsdownloading(true);
                melodies.get(position).setDownloadProgress(progress);
                melodyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEndofDownload(final int position,final Uri path,final String extension) {
                melodies.get(position).setIsdownloading(false);
                melodies.get(position).setDownloadProgress(0);
                melodyAdapter.notifyDataSetChanged();
                DialogInterface.OnClickListener shareListener = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE://Share
                                Intent shareIntent = null;
                                if(extension.equals("wav")) {
                                    shareIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                                }else{
                                    shareIntent = new Intent(Intent.ACTION_SEND).setType(extension.equals("mp3") ? "audio/mpeg" : "audio/mid");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                                }
                                getContext().startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.Sel)));
                                break;
                            case DialogInterface.BUTTON_NEGATIVE://Keep
                                break;
                        }
                    }
                };

                //Dialog with the option to share
                try {
                    // Any exception while building the result dialog is logged and the dialog is
                    // skipped; the row flags are already reset by then.
                    String outputpath = path.getPath();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogMC);
                    builder.setMessage(getContext().getString(R.string.mel_download_success) + "\n "+outputpath+"\n\n"+ getContext().getString(R.string.songdownloaded2))
                            .setPositiveButton(getContext().getString(R.string.compartir), shareListener)
                            .setNegativeButton(getContext().getString(R.string.no), shareListener).show();
                }catch(Exception e){
                    Log.e("Error", " onPostExecute DownloadMelody " + e.getMessage());
                }
            }

            @Override
            public void onDownloadFailure(final int position) {
                // A failed download only resets the row's progress display.
                melodies.get(position).setIsdownloading(false);
                melodies.get(position).setDownloadProgress(0);
                melodyAdapter.notifyDataSetChanged();
            }


        },extension,position).execute();
    }


    //Launches the download from the melodytablist
    public static void downloadFromList(MelodyTabList mtl,ProgressBar pb, String Extension,Melody mel,int position){
        // Static entry point used by the row handlers; it just forwards to startDownload on the
        // given fragment.
        mtl.startDownload(pb,Extension,mel, position);
    }


}

/*
 * Shows a searchable list of rhythms from which the user either picks one or downloads its audio
 * files. showRhythmDialog inflates the layout, wires the search field, adapter and row touch
 * listener, then starts an unfiltered load; each load runs a RhythmListFiller on the shared
 * single-thread executor and hands it listUpdater, whose updateAdapter refills the rhythms list
 * the adapter shows. A tap on a row's download button starts a DownloadRhythmAudioFile task and
 * locks the search until it ends. A tap on a downloaded row either fetches a newer list from the
 * server (the "checkmore" row) or passes the choice to uiCallback, stores its id in settings and
 * dismisses.
 */
package com.bridelin.musicgen.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridelin.musicgen.Adapters.RhythmRecyclerAdapter;
import com.bridelin.musicgen.Async.DownloadRhythmAudioFile;
import com.bridelin.musicgen.Async.RhythmListFiller;
import com.bridelin.musicgen.EditedMelody.BuyedMelodyActivity;
import com.bridelin.musicgen.Interfaces.UpdateRythmList;
import com.bridelin.musicgen.Interfaces.UpdateUiInterfaceR;
import com.bridelin.musicgen.Listeners.RythmRecyclerListener;
import com.bridelin.musicgen.MelodyGenActivity;
import com.bridelin.musicgen.Networking.Downloader;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.ServerUriBuilder;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.Rythm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RhythmDialog
{

    public Context context;
    /**
     * Backing list the adapter was built with; updateAdapter refills this same object in place.
     */
    public List<Rythm> rhythms;
    public RecyclerView.LayoutManager layoutManager;
    public RhythmRecyclerAdapter adapter;
    public AlertDialog dialog;
    public RecyclerView rhythmRecycler;
    public TextView searchField;
    /**
     * Receives the rhythm the user picks, just before the dialog closes.
     */
    public UpdateUiInterfaceR uiCallback;
    public ProgressBar progressBar;
    public ImageButton backButton;
    /**
     * Assigned in showRhythmDialog and handed to every list load, including those the search field
     * starts.
     */
    public UpdateUiInterfaceR listUpdater;
    public Settings settings;
    // One list load at a time, in the order asked, so the newest search fills the list last.
    public static final Executor searches=Executors.newSingleThreadExecutor();

    /**
     * Unlike the instrument dialog, this one takes no Settings and builds its own from the
     * application context.
     */
    public RhythmDialog(Context context, UpdateUiInterfaceR callback)
    {
        this.context=context;
        this.uiCallback=callback;
        if(settings==null) settings=new Settings(context.getApplicationContext());
    }


    /**
     * The initial load and the reload after a server update pass an empty filter; typing passes
     * the field's whole current text.
     */
    public void loadRhythmList(UpdateUiInterfaceR updater, ProgressBar progressBar, String filter)
    {
        RhythmListFiller filler=new RhythmListFiller(progressBar, context, updater,filter);
        filler.executeOnExecutor(searches);
    }

    public void showRhythmDialog()
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rhythm,
                null);
        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        dialog= builder.create();
        dialog.setView(contentView);
        rhythmRecycler= (RecyclerView) contentView.findViewById(R.id.lvrhythm);
        rhythmRecycler.setHasFixedSize(true);
        layoutManager= new LinearLayoutManager(context);
        rhythmRecycler.setLayoutManager(layoutManager);


        // A plain TextView reference is enough here, since addTextChangedListener and setEnabled
        // are both TextView methods.
        searchField=contentView.findViewById(R.id.rhytsearch);

        TextWatcher filterTextWatcher = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Fires on every edit, deletions included, and queues a load for the full text as
                // it now stands.
                loadRhythmList(listUpdater, progressBar, s.toString());
            }
        };


        searchField.addTextChangedListener(filterTextWatcher);
        searchField.setEnabled(true);

        // A new list on each show; the adapter below and listUpdater both hold this reference.
        rhythms= new ArrayList<Rythm>();
        adapter=new RhythmRecyclerAdapter(context, rhythms, new RhythmRecyclerAdapter.ButtonClickItem()
        {
            @Override
            public void downloadViewOnClick(View view, int position)
            {
                // Pro-only rhythms are refused for non-pro users with a toast, and no download
                // starts.
                if(rhythms.get(position).isVerspro() && !settings.verspro)
                {
                    Toast.makeText(context,context.getString(R.string.onlyvip),Toast.LENGTH_LONG).show();
                    return;
                }

                // Search is turned off during the download; the end and failure callbacks turn it
                // back on. A "checkmore" reload can still move the rows before the download ends,
                // so the callbacks work on the rhythm picked here, not on a position.
                searchField.setEnabled(false);
                final Rythm picked=rhythms.get(position);
                String rhythmid=rhythms.get(position).getIdname();
                // Each rhythm names its own comma-separated audio files, e.g. "kick,snare" becomes
                // ["kick","snare"].
                String files=rhythms.get(position).getRhythminstrumentsFiles();
                String[] namesfiles=files.split(",");
                DownloadRhythmAudioFile downloader= new DownloadRhythmAudioFile(context, namesfiles, rhythmid, position, new UpdateRythmList()
                {
                    // This download never needs a list reload, so the hook does nothing.
                    @Override
                    public void reloadRhythms(int pos)
                    {

                    }

                    @Override
                    public void progressBarUpdate(int progress, int position)
                    {
                        // The list may have changed, so the progress goes to the picked rhythm.
                        picked.setDownloadprogress(progress);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void endofDownloadProcess(int position)
                    {
                        // The picked rhythm, wherever a reload has moved or dropped its row.
                        picked.setDownloaded(Boolean.TRUE,context);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context,picked.getName()+" "+context.getString(R.string.downcompleteryt),Toast.LENGTH_SHORT).show();
                        searchField.setEnabled(true);
                    }

                    @Override
                    public void onRhythmDownloadFailure(int pos)
                    {

                        // The downloaded flag stays unset, so the row can be tried again.
                        Toast.makeText(context,context.getResources().getText(R.string.checkinternet),Toast.LENGTH_SHORT).show();
                        searchField.setEnabled(true);
                    }


                });

                // Runs on the shared thread pool, so it neither waits behind nor blocks the list
                // loads on searches.
                downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Non-pro users get the same ad as for instrument downloads; the context is first
                // used as MelodyGenActivity and, if that throws, as BuyedMelodyActivity.
                if(!settings.verspro)
                {
                    try
                    {
                        ((MelodyGenActivity) context).showInstrumentAd();
                    } catch (Exception e)
                    {
                        ((BuyedMelodyActivity) context).showInstrumentAd();
                    }
                }
            }
        });


        rhythmRecycler.setAdapter(adapter);
        backButton=(ImageButton)contentView.findViewById(R.id.btnback);
        progressBar=(ProgressBar) contentView.findViewById(R.id.pbrhythmdiag);
        // Built after the adapter because updateAdapter refers to both the list and the adapter.
        listUpdater=new UpdateUiInterfaceR()
        {
            @Override
            public void updateRythUInterface(Rythm rythm)
            {

            }

            @Override
            public void updateAdapter(List<Rythm> rythm)
            {
            rhythms.clear();
            rhythms.addAll(rythm);
            adapter.notifyDataSetChanged();

            }
        };


        // Until this first load finishes, the list is empty and taps find no rows.
        loadRhythmList(listUpdater,progressBar,"");

        rhythmRecycler.addOnItemTouchListener(new RythmRecyclerListener.RecyclerTouchListener(context, rhythmRecycler, new RythmRecyclerListener.RecyclerTouchListener.ClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                // A negative position means the tap hit no row; rows not yet downloaded ignore
                // taps, and their download button is handled by the adapter callback.
                if(position>=0 && rhythms.get(position).isDownloaded())
                {
                    // The "checkmore" row asks the server for an updated rhythm list instead of
                    // being picked.
                    if (rhythms.get(position).getIdname().equals("checkmore"))
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        searchField.setEnabled(false);
                        // The language passed is fixed at "en", whereas the instrument dialog
                        // passes the device language.
                        ServerUriBuilder builder=new ServerUriBuilder(settings.server,"en");
                        Downloader downloader= new Downloader();
                        downloader.setURl(builder.getURLRhythmsList());

                        downloader.downloadRhythms(context, new UpdateRythmList()
                        {
                            @Override
                            public void reloadRhythms(int result)
                            {
                                // 0 means new rhythms were stored, so the list is reloaded; 1
                                // means nothing new; 2 means no connection. Search is re-enabled
                                // for every result.
                                if(result==0)
                                {
                                    progressBar.setVisibility(View.GONE);
                                    loadRhythmList(listUpdater,progressBar,"");
                                    Toast.makeText(context, context.getString(R.string.rhythmsupdated), Toast.LENGTH_LONG).show();

                                }
                                else if(result==1)
                                {
                                    Toast.makeText(context, context.getResources().getText(R.string.nomorerhythms), Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                }
                                else if(result==2)
                                {
                                    Toast.makeText(context, context.getResources().getText(R.string.checkinternet), Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                }

                                searchField.setEnabled(true);
                            }

                            @Override
                            public void endofDownloadProcess(int position)
                            {

                            }

                            @Override
                            public void progressBarUpdate(int progress, int position)
                            {

                            }

                            @Override
                            public void onRhythmDownloadFailure(int pos)
                            {

                            }


                        });

                    } else
                        {
                            // Here uiCallback gets the rhythm before settings stores its id, the
                            // opposite order from the instrument dialog.
                            String ids=rhythms.get(position).getIdname();
                            uiCallback.updateRythUInterface(rhythms.get(position));
                            settings.setRhytm(ids);
                            dialog.dismiss();
                        }
                }}

            @Override
            public void onLongClick(View view, int position)
            {
            }
        }));

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closes the dialog without changing the current rhythm.
                dialog.dismiss();
            }
        });

        // Shown last, once every listener is attached and the first load is queued.
        dialog.show();
    }



}

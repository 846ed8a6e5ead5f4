/*
 * Shows a searchable list of instruments from which the user either picks one or downloads its
 * audio files. showInstrumentDialog inflates the layout, wires the search field, adapter and row
 * touch listener, then starts an unfiltered load. Each load runs an InstrumentListFiller on the
 * shared single-thread executor and hands it listUpdater, whose updateAdapter refills the
 * instruments list the adapter shows. A tap on a row's download button starts a
 * DownloadInstrumentAudioFile task and locks the search until it ends. A tap on a downloaded row
 * either fetches a newer list from the server (the "checkmore" row) or stores the choice in
 * settings, tells uiCallback and dismisses.
 */
package com.bridelin.musicgen.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridelin.musicgen.Adapters.InstListRecyclerAdapter;
import com.bridelin.musicgen.Async.DownloadInstrumentAudioFile;
import com.bridelin.musicgen.Async.InstrumentListFiller;
import com.bridelin.musicgen.Constants;
import com.bridelin.musicgen.EditedMelody.BuyedMelodyActivity;
import com.bridelin.musicgen.Interfaces.UpdateInstrumentList;
import com.bridelin.musicgen.Interfaces.UpdateUiInterface;
import com.bridelin.musicgen.Listeners.InstrumentRecyclerListener;
import com.bridelin.musicgen.MelodyGenActivity;
import com.bridelin.musicgen.Networking.Downloader;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.ServerUriBuilder;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.Instrument;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class InstrumentDialog
{

    public Context                     context;
    /**
     * Backing list the adapter was built with; updateAdapter clears and refills this same object,
     * so the adapter keeps pointing at the data it shows.
     */
    public List<Instrument>            instruments;
    public RecyclerView.LayoutManager  layoutManager;
    public InstListRecyclerAdapter     adapter;
    public AlertDialog                 dialog;
    public RecyclerView                instrumentRecycler;
    public EditText                    searchField;
    /**
     * Receives the instrument the user picks, just before the dialog closes.
     */
    public UpdateUiInterface           uiCallback;
    /**
     * Assigned in showInstrumentDialog and handed to every list load, including those the search
     * field starts.
     */
    public UpdateUiInterface           listUpdater;
    public ProgressBar                 progressBar;
    public ImageButton                 backButton;
    /**
     * Read for the pro flag and the server address, and written with the chosen instrument id.
     */
    public Settings                    settings;
    // One list load at a time, in the order asked, so the newest search fills the list last.
    public static final Executor       searches=Executors.newSingleThreadExecutor();


    /**
     * Only stores its arguments; no view exists until showInstrumentDialog is called.
     */
    public InstrumentDialog(Context context, UpdateUiInterface callback, Settings settings)
    {
        this.context=context;
        this.uiCallback=callback;
        this.settings=settings;
    }


    /**
     * Each call queues a new filler behind the earlier ones, so the last search asked for is the
     * one that fills the list.
     */
    public void loadInstrumentList(UpdateUiInterface updater, ProgressBar progressBar, String filter)
    {
        // The initial load and the reload after a server update both pass an empty filter; typing
        // passes the field's whole current text.
        InstrumentListFiller filler=new InstrumentListFiller(progressBar, context, updater,filter);
        filler.executeOnExecutor(searches);
    }

    public void showInstrumentDialog()
    {

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_instrument,
                null);
        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        dialog= builder.create();
        dialog.setView(contentView);
        searchField=(EditText)contentView.findViewById(R.id.instsearch);

        // mutate() gives this field its own drawable state, so the yellow tint does not spread to
        // other views sharing the same background drawable.
        searchField.getBackground().mutate().setColorFilter(
                context.getResources().getColor(R.color.color_yellow), PorterDuff.Mode.SRC_ATOP);

        TextWatcher filterTextWatcher = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            // Fires on every edit, deletions included, and queues a load for the full text as it
            // now stands.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                loadInstrumentList(listUpdater,progressBar,s.toString());
            }
        };

        searchField.addTextChangedListener(filterTextWatcher);
        searchField.setEnabled(true);
        instrumentRecycler= (RecyclerView) contentView.findViewById(R.id.lvinstrument);
        // Content changes do not resize the RecyclerView, so it can skip a full layout pass when
        // items change.
        instrumentRecycler.setHasFixedSize(true);
        layoutManager= new LinearLayoutManager(context);
        instrumentRecycler.setLayoutManager(layoutManager);

        // A new list on each show; the adapter below and listUpdater both hold this reference.
        instruments= new ArrayList<Instrument>();

        adapter=new InstListRecyclerAdapter(context, instruments, new InstListRecyclerAdapter.ButtonClickItem()
        {
            @Override
            public void downloadViewOnClick(View view, final int position)
            {
                // Pro-only instruments are refused for non-pro users with a toast, and no download
                // starts.
                if(instruments.get(position).isVerspro() && !settings.verspro)
                {
                    Toast.makeText(context,context.getString(R.string.onlyvip),Toast.LENGTH_LONG).show();
                    return;
                }

                // Search stays off while a download runs; success and failure both turn it back on.
                // Another download's end can still let the list be refiltered before this one
                // ends, so the callbacks work on the instrument picked here, not on a position.
                searchField.setEnabled(false);
                final Instrument picked=instruments.get(position);
                // Marks the row as pressed; endofDownloadProcess clears the flag again on success.
                instruments.get(position).setDownloadpressed(true);
                String instid=instruments.get(position).getIdname();
                String url=instruments.get(position).getImageURL();
                // The same comma-separated set of file names is used for every instrument, e.g.
                // "a,b" splits into ["a","b"]; rhythms take theirs from the rhythm itself.
                String files=Constants.Filenames;
                String[] namesfiles=files.split(",");
                DownloadInstrumentAudioFile downloader= new DownloadInstrumentAudioFile(context,namesfiles,instid,position,url, new UpdateInstrumentList()
                {
                    // This download never needs a list reload, so the hook does nothing.
                    @Override
                    public void reloadInstruments(int pos)
                    {

                    }

                    @Override
                    public void progressBarUpdate(int progress,int position)
                    {
                        // The list may have been refilled since the download began, so the
                        // progress goes to the picked instrument, not to the row at position.
                        picked.setDownloadprogress(progress);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void endofDownloadProcess(int position)
                    {
                        // The picked instrument, wherever a refilter has moved or dropped its
                        // row since the download started.
                        picked.setDownloaded(Boolean.TRUE,context);
                        picked.setDownloadpressed(false);
                        adapter.notifyDataSetChanged();
                        searchField.setEnabled(true);
                        Toast.makeText(context,picked.getName()+" "+context.getString(R.string.downcompleteins),Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onInstrumentDownloadFailure(int pos)
                    {
                        // On failure the downloaded flag is not set, so the row can be tried again
                        // once search is re-enabled.
                        Toast.makeText(context,context.getResources().getText(R.string.checkinternet),Toast.LENGTH_SHORT).show();
                        searchField.setEnabled(true);
                    }


                });

                // Runs on the shared thread pool rather than on searches, so a download neither
                // waits behind list loads nor holds them up.
                downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Non-pro users get an ad each time a download starts; the context is first used
                // as MelodyGenActivity and, if that throws, as BuyedMelodyActivity.
                if(!settings.verspro)
                try
                {
                    ((MelodyGenActivity)context).showInstrumentAd();
                }
                catch(Exception e)
                {
                    ((BuyedMelodyActivity)context).showInstrumentAd();
                }
            }
        });

        instrumentRecycler.setAdapter(adapter);
        backButton=(ImageButton)contentView.findViewById(R.id.btnback);

        progressBar=(ProgressBar) contentView.findViewById(R.id.pbinstdiag);
        // Built after the adapter because updateAdapter refers to both the list and the adapter.
        listUpdater=new UpdateUiInterface()
        {
            @Override
            public void updateInstrUInterface(Instrument instrument)
            {

            }

            @Override
            public void updateAdapter(List<Instrument> instrument)
            {
                // Clear and addAll change the shared list in place, so the adapter's reference
                // stays valid.
                instruments.clear();
                instruments.addAll(instrument);
                adapter.notifyDataSetChanged();
            }
        };

        // Until this first load finishes, the list is empty and taps find no rows.
        loadInstrumentList(listUpdater,progressBar,"");

        instrumentRecycler.addOnItemTouchListener(new InstrumentRecyclerListener.RecyclerTouchListener(context, instrumentRecycler, new InstrumentRecyclerListener.RecyclerTouchListener.ClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                // A negative position means the tap hit no row; rows whose files are not
                // downloaded ignore taps, and their download button is handled by the adapter
                // callback.
                if(position>=0 && instruments.get(position).isDownloaded())
                {
                    // The "checkmore" row is not an instrument to pick: tapping it asks the server
                    // for an updated instrument list.
                    if (instruments.get(position).getIdname().equals("checkmore"))
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        searchField.setEnabled(false);
                        Downloader downloader= new Downloader();
                        // The URL is built from the configured server and the device's language
                        // code, e.g. "en" or "fr".
                        String urlbuild=new ServerUriBuilder(settings.server, Locale.getDefault().getLanguage()).getURLInstrumentsList();
                        downloader.setURl(urlbuild);
                        downloader.downloadInstruments(context, new UpdateInstrumentList()
                        {
                            @Override
                            public void reloadInstruments(int result)
                            {
                                // 0 means new instruments were stored, so the list is reloaded; 1
                                // means nothing new; 2 means no connection. Search is re-enabled
                                // for every result.
                                if(result==0)
                                {
                                    // Reloads with an empty filter, so the list shows everything
                                    // even if the search field still holds text.
                                    loadInstrumentList(listUpdater,progressBar,"");
                                    Toast.makeText(context, context.getString(R.string.instrumentsupdated), Toast.LENGTH_LONG).show();
                                    progressBar.setVisibility(View.GONE);

                                }
                                else if(result==1)
                                {
                                    Toast.makeText(context, context.getResources().getText(R.string.nomoreinstruments), Toast.LENGTH_SHORT).show();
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
                            public void endofDownloadProcess(int pos)
                            {

                            }

                            @Override
                            public void progressBarUpdate(int progress, int pos)
                            {

                            }

                            @Override
                            public void onInstrumentDownloadFailure(int pos)
                            {

                            }


                        });

                    } else
                        {

                                // The id is stored in settings before uiCallback sees the
                                // instrument, so the callback can read the new setting.
                                String ids=instruments.get(position).getIdname();
                                settings.setInstrument(ids);
                                uiCallback.updateInstrUInterface(instruments.get(position));
                                dialog.dismiss();
                        }
                }
            }

            @Override
            public void onLongClick(View view, int position)
            {
            }
        }));

        // Closes the dialog without changing the current instrument.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        // Shown last, once every listener is attached and the first load is queued.
        dialog.show();
    }



}

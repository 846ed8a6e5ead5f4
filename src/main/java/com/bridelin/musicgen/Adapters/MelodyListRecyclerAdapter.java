/*
 * Binds saved melodies to RecyclerView rows. Each row shows date, time, a settings summary and the
 * name, plus buttons for play, record, WAV, MIDI and MP3 export, delete and a detail button. Every
 * button click is forwarded to the UpdateMelContentListInt listener with the position captured at
 * bind time; the adapter only renders state and performs no actions. What a row shows depends on
 * the item's playing, recording and downloading flags, and on its buyed code combined with the
 * Settings verspro flag. swapList replaces the list and rebinds all rows.
 */
package com.bridelin.musicgen.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridelin.musicgen.Interfaces.UpdateMelContentListInt;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.Settings;

import java.util.List;

public class MelodyListRecyclerAdapter  extends
        RecyclerView.Adapter<MelodyListRecyclerAdapter.ViewHolder> {


    /**
     * Used to resolve colours, strings and drawables while binding.
     */
    public Context context;

    public List<Melody> melodies;
    public UpdateMelContentListInt listener;

    /**
     * Read on every bind; its verspro flag, together with each item's buyed code, decides the
     * detail button's label and icon.
     */
    public Settings settings;
    public MelodyListRecyclerAdapter(Context mcontext, List<Melody> melodies,UpdateMelContentListInt resetListener,Settings settings) {
        this.melodies = melodies;
        this.context = mcontext;
        this.listener = resetListener;
        this.settings = settings;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are requested.
        return (melodies !=null) ? melodies.size():0 ;
    }

    /**
     * A null argument keeps the current list; otherwise every row is rebound through
     * notifyDataSetChanged.
     */
    public void swapList (List<Melody> list) {
        if (list != null) {
            melodies = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (melodies !=null) {
            Melody item = melodies.get(position);

            viewHolder.dateText.setText(item.getDate());
            viewHolder.timeText.setText(item.getTime());
            viewHolder.settingsText.setText(item.getSettingstoString());

            viewHolder.nameText.setText(item.getName());

            // Single copy of the bind-time position shared by every click listener below.
            final int vpos=position;
            // mutate() keeps the cyan tint local to this row's progress drawable instead of the
            // drawable shared with other bars.
            Drawable progressDrawable = viewHolder.downloadProgress.getProgressDrawable().mutate();
            progressDrawable.setColorFilter(ContextCompat.getColor(context, R.color.color_cyan), android.graphics.PorterDuff.Mode.SRC_IN);
            viewHolder.downloadProgress.setProgressDrawable(progressDrawable);

            viewHolder.downloadWavButton.setImageResource(R.drawable.ic_wav);
            viewHolder.downloadWavButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownWavButtonPressed(vpos);
                }
            });


            viewHolder.downloadMidButton.setImageResource(R.drawable.ic_midi);
            viewHolder.downloadMidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownMidButtonPressed(vpos);
                }
            });

            viewHolder.mp3Button.setImageResource(R.drawable.ic_mp3);
            viewHolder.mp3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownMp3ButtonPressed(vpos);
                }
            });


            viewHolder.deleteButton.setImageResource(R.drawable.ic_delete_white_24dp);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteButtonPressed(vpos);
                }
            });

            // This label is overwritten by the branch below, which picks it from the buyed code
            // and verspro; the click handler is what matters here.
            viewHolder.detailButton.setText(context.getString(R.string.buyed));
            viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditButtonPressed(vpos);
                }
            });



            // && binds tighter than ||, so this reads (code F and not pro) or (code Z and not
            // pro). Codes F and Z show the demo label unless pro is on; any other code, or pro,
            // shows the bought label.
            if (item.getBuyed().equals("F") &&  !settings.verspro ||
                    item.getBuyed().equals("Z") && !settings.verspro){
                viewHolder.detailButton.setText(context.getString(R.string.demo));
            }
            else{
                viewHolder.detailButton.setText(context.getString(R.string.buyed));
            }


            // Icon choice, checked in order: F or Z without pro, S without pro, and pro all clear
            // the compound drawables. Only a non-pro item whose code is none of F, Z or S gets the
            // unlock icon on the right.
            if (item.getBuyed().equals("F") &&  !settings.verspro ||
                    item.getBuyed().equals("Z") && !settings.verspro){
                viewHolder.detailButton.setCompoundDrawables(null,null,null,null);

            }
            else    if ( !settings.verspro && item.getBuyed().equals("S") ){
                viewHolder.detailButton.setCompoundDrawables(null,null,null,null);

            }
            else if (settings.verspro){
                viewHolder.detailButton.setCompoundDrawables(null,null,null,null);
            }
            else{
                Drawable icon = context.getResources().getDrawable(R.drawable.ic_unlock);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set
                // explicitly to 40x40 pixels.
                icon.setBounds(0, 0, 40, 40);
                viewHolder.detailButton.setCompoundDrawables(null,null,icon,null);
            }


            // The play button's icon reflects the item's playing state: stop while playing, play
            // otherwise.
            if (item.isplaying()){
                viewHolder.playButton.setImageResource(R.drawable.ic_stop_black_24dp);
            }
            else {
                viewHolder.playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }

            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlayButtonPressed(vpos);
                }
            });




            // While recording, the record, WAV, MIDI, delete and detail buttons are disabled; play
            // and MP3 stay enabled. The record icon is set only in the non-recording branch, so a
            // recording row keeps the icon its view already had.
            if (item.isRecording()){
                viewHolder.recordButton.setEnabled(false);
                viewHolder.downloadWavButton.setEnabled(false);
                viewHolder.downloadMidButton.setEnabled(false);
                viewHolder.deleteButton.setEnabled(false);
                viewHolder.detailButton.setEnabled(false);


            }
            else{
                viewHolder.recordButton.setImageResource(R.drawable.ic_record_red_24dp);
                viewHolder.recordButton.setEnabled(true);
                viewHolder.downloadWavButton.setEnabled(true);
                viewHolder.downloadMidButton.setEnabled(true);
                viewHolder.deleteButton.setEnabled(true);
                viewHolder.detailButton.setEnabled(true);
            }

            viewHolder.recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is started only when the listener returns true from the record
                    // request.
                    if (listener.onRecordButtonPressed(vpos)){

                        listener.onPlayButtonPressed(vpos);
                    }
                }
            });








            // Progress is shown only while downloading; otherwise the bar is hidden and reset to
            // 0, so a recycled row does not carry over an old value.
            if (item.isDownloading()){
                viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                viewHolder.downloadProgress.setProgress(item.getDownloadProgress());
            }
            else{
                viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
                viewHolder.downloadProgress.setProgress(0);

            }

        }


    }


    /**
     * Inflates content_melody_list unattached; RecyclerView adds the row to the parent itself.
     */
    @Override
    public  ViewHolder onCreateViewHolder(ViewGroup viewGroup, int postion) {
        // Inflate the layout file for each view in RecyclerView
        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.content_melody_list, viewGroup, false);
        return new ViewHolder(v);
    }


    /**
     * Holds the row's child views, found once when the row is created.
     */
    public  static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView dateText;
        public TextView timeText;
        public TextView settingsText;
        public ImageButton playButton;
        public ImageButton downloadWavButton;
        public ImageButton mp3Button;
        public ImageButton downloadMidButton;
        public ImageButton recordButton;
        public ImageButton deleteButton;
        public Button detailButton;
        public ProgressBar downloadProgress;

        public ViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.tvdate);
            timeText = (TextView) itemView.findViewById(R.id.tvtime);
            nameText = (TextView) itemView.findViewById(R.id.tvname);

            settingsText =  (TextView) itemView.findViewById(R.id.tvmelsetings);
            playButton = (ImageButton) itemView.findViewById(R.id.btnplay);
            recordButton = (ImageButton) itemView.findViewById(R.id.btnrecord);
            downloadWavButton = (ImageButton) itemView.findViewById(R.id.btndownload);
            mp3Button = (ImageButton) itemView.findViewById(R.id.btnmp3);
            downloadMidButton = (ImageButton) itemView.findViewById(R.id.btndownloadmid);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btndelete);
            detailButton = (Button) itemView.findViewById(R.id.btndetail);


            downloadProgress = (ProgressBar) itemView.findViewById(R.id.downprogress);
        }
    }


}

/*
 * Binds MelodyRecording items to RecyclerView rows showing name, settings, date, time and a
 * download progress bar, with play, delete and download buttons. Clicks go to the
 * RecordingButtonClicked listener with the clicked view and the position bound to that row. While
 * binding, dates stored as yyyyMMdd and times stored as HHmmss are reformatted for display. If
 * parsing fails, the raw string is shown instead. The parse results pass through adapter fields
 * shared by all rows, and every bind overwrites them.
 */
package com.bridelin.musicgen.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridelin.musicgen.EditedMelody.MelodyRecording;
import com.bridelin.musicgen.Interfaces.RecordingButtonClicked;
import com.bridelin.musicgen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecorListRecyclerAdapter  extends
        RecyclerView.Adapter<RecorListRecyclerAdapter.ViewHolder>{


    public Context context;
    public RecordingButtonClicked listener;
    public List<MelodyRecording> recordings;
    /**
     * Scratch values for the current bind; onBindViewHolder assigns both on both the success and
     * failure paths before showing them.
     */
    public String formattedDate, formattedTime;
    /**
     * Holds the most recently parsed date or time; it only serves as an intermediate inside a
     * bind.
     */
    public Date parsedDate = null;

    public RecorListRecyclerAdapter(Context mcontext, List<MelodyRecording> recordingList, RecordingButtonClicked resetListener) {
        this.recordings = recordingList;
        this.context = mcontext;
        this.listener = resetListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are requested.
        return (recordings !=null) ? recordings.size():0 ;
    }

    /**
     * A null argument keeps the current list; otherwise all rows are rebound.
     */
    public void swapList (List<MelodyRecording> list) {
        if (list != null) {
            recordings = list;
            notifyDataSetChanged();
        }
    }



    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (recordings !=null) {
            MelodyRecording item = recordings.get(position);
            String name = item.getName();

            // Populate the text views with underlying data
            viewHolder.nameText.setText(name);
            viewHolder.settingsText.setText(item.getSettings());
            // Stores the row index on the button so code holding only the view can find the row.
            viewHolder.downloadButton.setTag(position);


            // mutate() gives this row its own progress drawable, so the cyan tint does not leak to
            // other bars.
            Drawable progressDrawable = viewHolder.downloadProgress.getProgressDrawable().mutate();
            progressDrawable.setColorFilter(ContextCompat.getColor(context, R.color.color_cyan), android.graphics.PorterDuff.Mode.SRC_IN);
            viewHolder.downloadProgress.setProgressDrawable(progressDrawable);

            viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when this row was bound.
                    listener.onDownloadPressed(v, position);
                }
            });

            // The play button shows stop while this recording is playing and play otherwise.
            if (item.isPlaying()){
                viewHolder.playButton.setImageResource(R.drawable.ic_stop_black_24dp);
            }
            else{
                viewHolder.playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }


            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlayPressed(v, position);
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeletePressed(v, position);
                }
            });


            // The bar shows only when progress is strictly between 0 and 100; 0 and 100 both hide
            // it.
            if (item.getDownloadprogress()!=0 && item.getDownloadprogress()<100)
            {
                viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                viewHolder.downloadProgress.setProgress(item.getDownloadprogress());
            }
            else{
                viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
            }

            // One formatter is reused for all four steps: its pattern is switched between parsing
            // the stored form and formatting the display form.
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMdd");


            String datestr = recordings.get(position).getDate();
            String timestr = recordings.get(position).getTime();

            // On ParseException the stored date string is shown unchanged.
            try {
                parsedDate = inFormat.parse(datestr);
                inFormat.applyPattern("yyyy/MM/dd");
                formattedDate = inFormat.format(parsedDate);
            } catch (ParseException pe) {
                formattedDate = datestr;
            }


            // The pattern has to be reset here because the date step left it at yyyy/MM/dd on
            // success or at yyyyMMdd on failure.
            inFormat.applyPattern("HHmmss");
            try {
                // For example "093015" parses under HHmmss and is shown as "09:30:15"; text that
                // fails to parse is shown as stored.
                parsedDate = inFormat.parse(timestr);
                inFormat.applyPattern("HH:mm:ss");
                formattedTime = inFormat.format(parsedDate);
            } catch (ParseException pe) {
                formattedTime = timestr;
            }


            viewHolder.dateText.setText(formattedDate);
            viewHolder.timeText.setText(formattedTime);

        }


    }


    /**
     * Inflates content_recordings_list unattached; RecyclerView attaches rows itself.
     */
    @Override
    public RecorListRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int postion) {
        // Inflate the layout file for each view in RecyclerView
        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.content_recordings_list, viewGroup, false);
        return new RecorListRecyclerAdapter.ViewHolder(v);
    }


    /**
     * Holds the row's child views, found once when the row is created.
     */
    public  static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView dateText;
        public TextView timeText;

        public TextView settingsText;
        public ImageButton deleteButton;
        public ImageButton playButton;
        public ImageButton downloadButton;



        public ProgressBar downloadProgress;


        public ViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tvname);
            timeText = (TextView) itemView.findViewById(R.id.tvtime);
            dateText = (TextView) itemView.findViewById(R.id.tvdate);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btndelete);
            playButton = (ImageButton) itemView.findViewById(R.id.btnplay);
            downloadButton = (ImageButton) itemView.findViewById(R.id.btndownload);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.downprogress);
            settingsText = (TextView) itemView.findViewById(R.id.tvrecsetings);
        }
    }

}

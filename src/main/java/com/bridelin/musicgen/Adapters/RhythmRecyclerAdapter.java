/*
 * Lists rhythms in a RecyclerView, one row per Rythm, and passes each name through
 * Languages.traslate for display. Binding resets the row's shared styling, then handles one of two
 * cases. A downloaded row gets a white name, a hidden and disabled download button, and a
 * transparent badge slot. An available row gets a download button, a progress bar while progress
 * is between 0 and 100, a grey name and a "new" badge when flagged. Download clicks go to the
 * ButtonClickItem listener with the bound position.
 */
package com.bridelin.musicgen.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridelin.musicgen.Languages.Languages;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.SoundPkg.Rythm;

import java.util.List;

public class RhythmRecyclerAdapter extends
        RecyclerView.Adapter<RhythmRecyclerAdapter.ViewHolder>  {

    /**
     * Used to resolve colours while binding.
     */
    public Context context;

    /**
     * Backing list; may be null, in which case no rows are shown.
     */
    public List<Rythm> rhythms;


    public ButtonClickItem listener;

    public RhythmRecyclerAdapter(Context mcontext, List<Rythm> rhythms, ButtonClickItem reset) {
        this.rhythms = rhythms;
        this.context = mcontext;
        this.listener = reset;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are requested.
        return (rhythms !=null) ? rhythms.size():0 ;
    }



    /**
     * Implemented by the owner of the list; receives the download button view and the row position
     * it was bound to.
     */
    public interface ButtonClickItem {
        void downloadViewOnClick (View v, int position);
    }

    @Override
    public void onBindViewHolder(final RhythmRecyclerAdapter.ViewHolder viewHolder, final int position) {
        if (rhythms !=null) {
            Rythm item = rhythms.get(position);
            String name = item.getName();

            // The stored name passes through Languages.traslate before it is shown.
            viewHolder.nameText.setText(Languages.traslate(name));
            // Stores the row index on the button so code holding only the view can find the row.
            viewHolder.downloadButton.setTag(position);

            // mutate() keeps the cyan tint local to this row's progress drawable.
            Drawable progressDrawable = viewHolder.downloadProgress.getProgressDrawable().mutate();
            progressDrawable.setColorFilter(ContextCompat.getColor(context, R.color.color_cyan), android.graphics.PorterDuff.Mode.SRC_IN);
            viewHolder.downloadProgress.setProgressDrawable(progressDrawable);

            // Rows are recycled, so the VIP badge, download button visibility, typeface and size
            // are reset here before the branches below override them.
            viewHolder.vipImage.setVisibility(View.INVISIBLE);

            viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.downloadViewOnClick(v, position);
                }
            });

            viewHolder.downloadButton.setVisibility(View.INVISIBLE);
            viewHolder.nameText.setTypeface(Typeface.create("casual", Typeface.NORMAL));
            viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

            // Downloaded branch: the progress bar is hidden and the download button is hidden and
            // disabled, so it fires no clicks.
            if (item.isDownloaded()){
                viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
                viewHolder.downloadButton.setEnabled(false);
                viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));

                if (item.isVerspro()){
                    viewHolder.vipImage.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.vipImage.setVisibility(View.INVISIBLE);
                }

                // The "checkmore" pseudo-row is styled cyan, medium weight and 15sp. Other rows
                // keep the casual typeface and the 16sp size set above.
                if (item.getIdname().equals("checkmore")){

                    viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_cyan));
                    viewHolder.nameText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                }

                // Downloaded rows get a placeholder at alpha 0 in the badge slot, so a "new" badge
                // left on a recycled view cannot stay visible.
                viewHolder.newImage.setImageResource(R.drawable.ic_photo_black_24dp);
                viewHolder.newImage.setAlpha(0);
            }
            else{
                viewHolder.downloadButton.setImageResource(R.drawable.ic_get_app_black_24dp);
                viewHolder.downloadButton.setEnabled(true);
                viewHolder.downloadButton.setVisibility(View.VISIBLE);

                // While progress is strictly between 0 and 100 the bar shows and the button is
                // disabled, so it fires no clicks; at 0 or 100 the bar hides and the button is
                // enabled again.
                if (item.getDownloadprogress()!=0 && item.getDownloadprogress()<100)
                {
                    viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                    viewHolder.downloadProgress.setProgress(item.getDownloadprogress());
                    viewHolder.downloadButton.setEnabled(false);
                }
                else{
                    viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
                    viewHolder.downloadButton.setEnabled(true);
                }


                if (item.isVerspro()){
                    viewHolder.vipImage.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.vipImage.setVisibility(View.INVISIBLE);
                }
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.lightGreySemiTrans));

                // Flagged rows show an opaque "new" badge; other rows get a placeholder at alpha
                // 0.
                if (item.isNew()){
                    viewHolder.newImage.setImageResource(R.drawable.ic_new);
                    viewHolder.newImage.setAlpha(255);
                }else{
                    viewHolder.newImage.setImageResource(R.drawable.ic_photo_black_24dp);
                    viewHolder.newImage.setAlpha(0);
                }
            }
        }


    }


    /**
     * Inflates content_rhythm_list unattached; RecyclerView adds the row to the parent itself.
     */
    @Override
    public RhythmRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int postion) {
        // Inflate the layout file for each view in RecyclerView
        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.content_rhythm_list, viewGroup, false);
        return new RhythmRecyclerAdapter.ViewHolder(v);
    }


    /**
     * Holds the row's child views, found once when the row is created.
     */
    public  static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageButton downloadButton;
        public ProgressBar downloadProgress;
        public ImageView vipImage;
        public ImageView newImage;

        public ViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tvrhythmname);
            downloadButton = (ImageButton) itemView.findViewById(R.id.btndownloadrhytm);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.downprogress);
            vipImage = (ImageView) itemView.findViewById(R.id.imgvip);
            newImage = (ImageView) itemView.findViewById(R.id.btnnewimage);
        }
    }

}

/*
 * Shows instruments in a RecyclerView, one row per Instrument, and styles each row by whether that
 * instrument is downloaded. onCreateViewHolder inflates a row and ViewHolder keeps its child
 * views. onBindViewHolder first resets the row's shared styling, then takes one of two branches. A
 * downloaded row gets a white name, a hidden download button and the instrument image. A row that
 * is not downloaded gets an enabled download button, a progress bar while progress is between 0
 * and 100, and a grey name. Download clicks go to the ButtonClickItem passed to the constructor,
 * and swapList replaces the backing list and redraws every row.
 */
package com.bridelin.musicgen.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.bridelin.musicgen.DB.SaveFile;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.SoundPkg.Instrument;

import java.util.List;

public class InstListRecyclerAdapter extends
        RecyclerView.Adapter<InstListRecyclerAdapter.ViewHolder>  {

    /**
     * Used to resolve colours and resources while binding, and handed to SaveFile to load stored
     * instrument images.
     */
    public Context context;

    /**
     * Backing list; may be null, in which case the adapter reports zero rows and binds nothing.
     */
    public List<Instrument> instruments;


    /**
     * Called from each row's download button with the clicked view and the row position captured
     * at bind time.
     */
    public ButtonClickItem listener;

    public InstListRecyclerAdapter(Context mcontext, List<Instrument> instruments, ButtonClickItem reset) {
        this.instruments = instruments;
        this.context = mcontext;
        this.listener = reset;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView requests no rows.
        return (instruments !=null) ? instruments.size():0 ;
    }

    /**
     * A null argument is ignored and the current list is kept; otherwise every row is rebound,
     * because notifyDataSetChanged carries no per-item change information.
     */
    public void swapList (List<Instrument> list) {
        if (list != null) {
            instruments = list;
            notifyDataSetChanged();
        }
    }



    /**
     * Implemented by the owner of the list; receives the download button view and the row position
     * it was bound to.
     */
    public interface ButtonClickItem {
        void downloadViewOnClick (View v, int position);
    }



    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (instruments!=null) {
            Instrument item = instruments.get(position);
            String name = item.getName();
            viewHolder.nameText.setText(name);
            // Stores the row index on the button so code that only has the view can look up the
            // row.
            viewHolder.downloadButton.setTag(position);

            // mutate() gives this row its own drawable state, so tinting it cyan does not change
            // other ProgressBars that share the same drawable.
            Drawable progressDrawable = viewHolder.downloadProgress.getProgressDrawable().mutate();
            progressDrawable.setColorFilter(ContextCompat.getColor(context, R.color.color_cyan), android.graphics.PorterDuff.Mode.SRC_IN);
            viewHolder.downloadProgress.setProgressDrawable(progressDrawable);

            // Rows are recycled, so each bind resets the VIP badge, download button visibility,
            // typeface and text size to defaults before the branches below override them.
            viewHolder.vipImage.setVisibility(View.INVISIBLE);

            viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this row was bound, not one looked up at
                    // click time.
                    listener.downloadViewOnClick(v, position);
                }
            });

            viewHolder.downloadButton.setVisibility(View.INVISIBLE);
            viewHolder.nameText.setTypeface(Typeface.create("casual", Typeface.NORMAL));
            viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

            // Downloaded branch: the progress bar and download button are hidden and the button is
            // disabled, so it cannot fire clicks.
            if (item.isDownloaded()){
                viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
                viewHolder.downloadButton.setEnabled(false);
                viewHolder.downloadButton.setVisibility(View.INVISIBLE);

                if (item.isVerspro()){
                    viewHolder.vipImage.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.vipImage.setVisibility(View.INVISIBLE);
                }

                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));

                // Built from the instrument's id and image file name; it is only read in the
                // generic branch below to load the stored bitmap.
                SaveFile saveFile = new SaveFile(item.getIdname(),item.getImageFileName(),context);
                // The "checkmore" row gets an add icon at alpha 0, which leaves the image slot
                // empty, and cyan 15sp medium text in place of the defaults.
                if (item.getIdname().equals("checkmore")){
                    viewHolder.instrumentImage.setImageResource(R.drawable.ic_add_black_24dp);
                    viewHolder.instrumentImage.setAlpha(0);
                    viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_cyan));
                    viewHolder.nameText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                }
                else{
                    // Piano uses a bundled drawable; any other downloaded instrument loads its
                    // bitmap from storage through SaveFile.
                    if (item.getIdname().equals("piano")) {
                        viewHolder.instrumentImage.setImageResource(R.drawable.ic_icon_piano3);
                    }
                    else{
                        Bitmap img = saveFile.loadImageFromStorage();
                        viewHolder.instrumentImage.setImageBitmap(img);
                    }

                    // Restores full opacity, because a recycled row may still have alpha 0 from
                    // the checkmore case or the not-downloaded case.
                    viewHolder.instrumentImage.setAlpha(255);
                }

            }
            else{
                // The bar shows only when progress is strictly between 0 and 100; for example 0
                // (not started) and 100 (finished) both hide it, while 40 shows it at 40.
                if (item.getDownloadprogress()!=0 && item.getDownloadprogress()<100)
                {
                    viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                    viewHolder.downloadProgress.setProgress(item.getDownloadprogress());
                }
                else{
                    viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
                }


                if (item.isVerspro()){
                    viewHolder.vipImage.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.vipImage.setVisibility(View.INVISIBLE);
                }
                viewHolder.downloadButton.setImageResource(R.drawable.ic_get_app_black_24dp);
                viewHolder.downloadButton.setEnabled(true);
                viewHolder.downloadButton.setVisibility(View.VISIBLE);
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.lightGreySemiTrans));

                // New instruments show an opaque "new" badge; the rest get a placeholder at alpha
                // 0, so the slot is invisible but holds no stale image.
                if (item.isNew()){
                    viewHolder.instrumentImage.setImageResource(R.drawable.ic_new);
                    viewHolder.instrumentImage.setAlpha(255);
                }else{
                    viewHolder.instrumentImage.setImageResource(R.drawable.ic_photo_black_24dp);
                    viewHolder.instrumentImage.setAlpha(0);
                }

            }
        }


    }


    /**
     * Inflates content_instrument_list without attaching it to the parent, because RecyclerView
     * attaches rows itself.
     */
    @Override
    public  ViewHolder onCreateViewHolder(ViewGroup viewGroup, int postion) {
        // Inflate the layout file for each view in RecyclerView
        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.content_instrument_list, viewGroup, false);
        return new ViewHolder(v);
    }


    /**
     * Finds the row's child views once, so binding a recycled row does not repeat findViewById.
     */
    public  static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageButton downloadButton;
        public ImageView instrumentImage;
        public ProgressBar downloadProgress;
        public ImageView vipImage;

        public ViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tvinstrumentname);
            downloadButton = (ImageButton) itemView.findViewById(R.id.btndownloadinst);
            instrumentImage = (ImageView) itemView.findViewById(R.id.btninsimage);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.downprogress);
            vipImage = (ImageView) itemView.findViewById(R.id.imgvip);

        }
    }


}

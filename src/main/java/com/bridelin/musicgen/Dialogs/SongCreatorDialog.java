/*
 * Shows a one-button info dialog from a fixed layout that can only be closed with that button. The
 * caller constructs it with a context and then calls showMessageDialog.
 */
package com.bridelin.musicgen.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bridelin.musicgen.R;

public class SongCreatorDialog {

    public Context context;
    public AlertDialog alertDialog;
    public Button gotItButton;

    public SongCreatorDialog(Context context){
        this.context = context;
    }

    //shows the dialog
    public void showMessageDialog(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_song_creator, null);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(view);

        // The button is looked up on the inflated view itself, so it is found even before the
        // dialog is shown.
        gotItButton = view.findViewById(R.id.btn_dialog_gotit);

        //sets some options for the alertdialog
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        //button
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}

/*
 * Shows a centered popup with a passed-in message and two buttons, and sets its window to a
 * transparent, fullscreen, immersive style. The caller constructs it with a context, listener and
 * message, then calls showMessageDialog. The watch button calls the listener's onWatchVideo and
 * then closes the dialog. The other button only closes it.
 */
package com.bridelin.musicgen.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridelin.musicgen.Interfaces.NoVipEditListener;
import com.bridelin.musicgen.R;

public class NoVipEditDialog {

    public Context context;
    public NoVipEditListener listener;
    public String message;
    /**
     * This field and the view fields below stay null until showMessageDialog runs, and each call
     * replaces them with a new dialog.
     */
    public AlertDialog alertDialog;
    public TextView messageView;
    public Button watchVideoButton;
    public Button goVipButton;

    public NoVipEditDialog(Context context, NoVipEditListener listener, String message){
        this.context = context;
        this.listener = listener;
        this.message = message;
    }

    //shows the dialog with a message
    public void showMessageDialog(){
        alertDialog = new AlertDialog.Builder(context).create();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that applying params after show changes only
        // the gravity.
        params.copyFrom(alertDialog.getWindow().getAttributes());
        params.gravity = Gravity.CENTER;
        View layout = View.inflate(context, R.layout.dialog_novipedit, null);

        //sets some things for the alertdialog
        alertDialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside tap closes the dialog, so one of the two buttons is
        // the only way out.
        alertDialog.setCancelable(false);
        alertDialog.setView(layout);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getWindow().getDecorView();
            }
        });

        // The window stays unfocusable while it is shown and the fullscreen flags are applied, and
        // gets focus back right after.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.show();
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Restores focus so the buttons and keys respond once the immersive flags are set.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //message text and buttons
        messageView = alertDialog.findViewById(R.id.novipedtmsg);
        // The lookups through alertDialog find views only because show() has already run, so
        // moving them above show would leave them null.
        messageView.setText(message);
        watchVideoButton = alertDialog.findViewById(R.id.btn_watch);
        goVipButton = alertDialog.findViewById(R.id.btn_govip);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before the dialog closes.
                listener.onWatchVideo();
                alertDialog.dismiss();
            }
        });

        //go vip button
        goVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}

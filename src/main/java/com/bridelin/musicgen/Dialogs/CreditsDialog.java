/*
 * Shows a credits dialog from its own layout that neither the back key nor a tap outside can
 * close, so the got-it button is the way out. Each showMessageDialog call inflates and shows a
 * fresh dialog, replacing the dialog and button fields.
 */
package com.bridelin.musicgen.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bridelin.musicgen.R;

public class CreditsDialog
{
    public AlertDialog dialog;
    public Context context;
    public Button gotItButton;

    public CreditsDialog(Context context)
    {
        this.context=context;
    }


    public void showMessageDialog()
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_credits,
                null);
        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        dialog= builder.create();
        dialog.setView(contentView);
        gotItButton=(Button)contentView.findViewById(R.id.btn_dialog_gotit);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        // The listener is attached right after show(); clicks are handled on the same main thread,
        // so no tap can arrive before it is in place.
        gotItButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });




    }



}

/*
 * Shows a message dialog with a title, a linkified message and an optional note, in one of two
 * modes chosen by the constructor. The two-argument constructor leaves timeout at zero: the button
 * shows the given text and reports onGotitPressed to the MessageDialogIn callback. The delay
 * constructor stores a timeout; when it is positive a countdown runs, the button turns into a
 * cancel button and the MessageDialogDelayListener hears either onCancel or onTimerFinished. The
 * note fields and the note alignment are read when showMessageDialog builds the view, so set them
 * before calling it.
 */
package com.bridelin.musicgen.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridelin.musicgen.Interfaces.MessageDialogDelayListener;
import com.bridelin.musicgen.Interfaces.MessageDialogIn;
import com.bridelin.musicgen.R;

public class MessageDialog
{
    public Button gotItButton;
    public Context context;
    public AlertDialog dialog;
    public MessageDialogIn inCallback;
    public MessageDialogDelayListener delayListener;
    public TextView titleView,messageView,counterView,noteView;
    /**
     * Applied to the note view only when a note is present.
     */
    public int timeout,noteAlignment=View.TEXT_ALIGNMENT_TEXT_START;
    public CountDownTimer countDownTimer;
    public String note;
    /**
     * Shown only when note is null; there is no setter, so callers assign the field directly.
     */
    public Spanned spannedNote;

    public MessageDialog(Context context, MessageDialogIn callback)
    {
        this.context=context;
        this.inCallback=callback;
        timeout=0;
    }
    /**
     * Leaves inCallback null, so this instance relies on the countdown branch in
     * showMessageDialog.
     */
    public MessageDialog(Context context, int delayInMillisec, MessageDialogDelayListener callback)
    {
        this.context=context;
        this.inCallback=null;
        this.delayListener=callback;
        timeout=delayInMillisec;
    }


    public void setNote(String note)
    {
        this.note = note;
    }

    public String getNote()
    {
        return note;
    }

    public void setNoteTextAlingment(int alingment)
    {
        this.noteAlignment = alingment;
    }

    public int getNoteTextAlingment()
    {
        return noteAlignment;
    }

    public void showMessageDialog(String title,String message, String btnText)
    {


        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_message,
                null);
        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        dialog= builder.create();
        dialog.setView(contentView);
        gotItButton=(Button)contentView.findViewById(R.id.btn_dialog_gotit);
        titleView=(TextView) contentView.findViewById(R.id.dgmsgtitle);
        messageView=(TextView) contentView.findViewById(R.id.dgversmsg);
        noteView=(TextView) contentView.findViewById(R.id.textNote);
        counterView=(TextView) contentView.findViewById(R.id.txtcounter);
        titleView.setText(title);
        messageView.setText(message);
        // LinkMovementMethod makes link spans clickable; Linkify below adds the web URL spans it
        // acts on.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        // The plain note shows when set, else the spanned one.
        if(note==null && spannedNote==null) noteView.setVisibility(View.INVISIBLE);
        else
        {
            noteView.setText(note!=null ? note : spannedNote);
            noteView.setTextAlignment(noteAlignment);
        }
        Linkify.addLinks(messageView, Linkify.WEB_URLS);
        // Countdown mode: the caller's button text is replaced with the cancel string.
        if(timeout>0)
        {
            counterView.setVisibility(View.VISIBLE);
            gotItButton.setText(context.getString(R.string.cancel));
            gotItButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Stopping the timer first keeps onFinish from firing later, so the listener
                    // hears one outcome, not both.
                    countDownTimer.cancel();
                    delayListener.onCancel();
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Ticks once a second over timeout milliseconds and is started right away, before the
            // dialog is shown.
            countDownTimer= new CountDownTimer(timeout,1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    long sec;
                    // Adding a second before dividing rounds up the seconds shown: with a 5000 ms
                    // timeout the first tick gets about 4999 ms, and (4999+1000)/1000 shows 5, not
                    // 4.
                    sec=(millisUntilFinished+1000)/1000;
                    counterView.setText(""+sec);
                }

                @Override
                public void onFinish()
                {
                    // The final tick may show 1, so 0 is set here before the listener runs and the
                    // dialog closes.
                    counterView.setText("0");
                    delayListener.onTimerFinished();
                    dialog.dismiss();
                }
            }.start();

        }
        else
        {
            counterView.setVisibility(View.INVISIBLE);
            gotItButton.setText(btnText);

            gotItButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    inCallback.onGotitPressed();
                   dialog.dismiss();
                }
            });
        }


        // Both modes end up non-cancelable, so the button or the timer is the way to close the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }
}

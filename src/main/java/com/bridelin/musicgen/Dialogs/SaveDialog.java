package com.bridelin.musicgen.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bridelin.musicgen.Interfaces.SaveDialogListener;
import com.bridelin.musicgen.R;

/**
 * Asks for the name to save a melody under, starting from a suggestion. Save passes the trimmed
 * name on and is disabled while the name is empty, since the caller saves whatever it gets;
 * the cancel button, back press and outside taps report onCancelPressed.
 */
public class SaveDialog {
    /**
     * The suggestion is shown only once, in showSaveDialog; changing this field afterwards has no
     * effect on an open dialog.
     */
    public Context context;
    public String suggestedName;
    public SaveDialogListener listener;
    public AlertDialog dialog;
    public EditText nameView;

    public SaveDialog(Context context, String suggestedName, SaveDialogListener listener) {
        this.context = context;
        this.suggestedName = suggestedName;
        this.listener = listener;
    }

    public void showSaveDialog() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_save, null);
        nameView = contentView.findViewById(R.id.savename);
        nameView.setText(suggestedName);

        dialog = new AlertDialog.Builder(context, R.style.AlertDialogMC)
                .setTitle(R.string.savedialog_title)
                .setView(contentView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // The name is never blank here, because Save is enabled only while the
                        // trimmed text is non-empty.
                        listener.onSavePressed(nameView.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancelPressed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back presses and outside taps arrive here. The negative button dismisses
                    // rather than cancels, so each close reports onCancelPressed once.
                    public void onCancel(DialogInterface d) {
                        listener.onCancelPressed();
                    }
                })
                .show();

        // The buttons exist only once the dialog is shown.
        final Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A blank suggestion opens the dialog with Save disabled.
        saveButton.setEnabled(nameView.getText().toString().trim().length() > 0);
        nameView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                // A name of only spaces counts as empty, matching the trim done when Save is
                // pressed.
                saveButton.setEnabled(s.toString().trim().length() > 0);
            }
        });
    }
}

/*
 * Shows and edits the playback settings of the melody held by the hosting BuyedMelodyActivity:
 * melody length in notes, scale, key, instrument, rhythm, tempo and repeat count. onCreateView
 * fills the three spinners, then loadData borrows the activity's Settings and Melody,
 * asignarparametros copies their values into the widgets, and initListeners wires the widgets so
 * later user changes write back into those same shared objects. The scale choice drives the key
 * list: each scale change swaps the key spinner's adapter through changeAdapter, which keeps the
 * chosen key when the new list has it. Changes that matter to other tabs end in
 * activity.repaintTabSpinners().
 */
package com.bridelin.musicgen.EditedMelody;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridelin.musicgen.Dialogs.InstrumentDialog;
import com.bridelin.musicgen.Dialogs.RhythmDialog;
import com.bridelin.musicgen.Interfaces.UpdateUiInterface;
import com.bridelin.musicgen.Interfaces.UpdateUiInterfaceR;
import com.bridelin.musicgen.Languages.Languages;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.Instrument;
import com.bridelin.musicgen.SoundPkg.Rythm;

import java.util.Arrays;
import java.util.List;

public class TabSettings extends Fragment {

    public Spinner repeatSpinner, keySpinner, scaleSpinner;
    /**
     * keyAdapter is replaced, not edited, whenever the scale changes, so code that reads it must
     * go through this field rather than through a saved copy.
     */
    public ArrayAdapter<String> repeatAdapter, keyAdapter;
    public Button rhythmButton, instrumentButton;
    public RadioGroup melodySizeGroup;
    public RadioButton note16Button, note32Button, note64Button, note128Button;
    public SeekBar speedSeek;
    public TextView sizeLabel,scaleLabel,speedValue;
    public EditText melodyNameField;
    public BuyedMelodyActivity activity;
    /**
     * Both references are copied from the activity in loadData, so writes below such as
     * settings.bpm or melody.setBPM change the activity's own objects.
     */
    public Settings settings;
    /**
     * Starts true for each new view and turns false only when the melody is one of the two sample
     * titles checked in asignarparametros.
     */
    public boolean nameEditable;
    public Melody melody;

    public TabSettings(){}

    /**
     * Returns the text as shown, so for the two sample melodies it includes the appended sample
     * suffix.
     */
    public String getCurrentMelodyName(){
        return melodyNameField.getText().toString();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabsettings, container, false);

        rhythmButton = view.findViewById(R.id.spnback);
        keySpinner = view.findViewById(R.id.spnkeys);
        scaleSpinner = view.findViewById(R.id.spnScale);
        repeatSpinner = view.findViewById(R.id.repeatimes);
        instrumentButton = view.findViewById(R.id.spnInstrument);
        melodySizeGroup = view.findViewById(R.id.melodysize);
        speedValue = view.findViewById(R.id.speedvalue);
        speedSeek = view.findViewById(R.id.speedseek);
        // The seek bar runs 0..100 and is offset by 50 everywhere it is read or set, giving a
        // tempo range of 50 to 150 bpm; for example 90 bpm sits at progress 40.
        speedSeek.setMax(100);
        note16Button = view.findViewById(R.id.note16);
        note32Button = view.findViewById(R.id.note32);
        note64Button = view.findViewById(R.id.note64);
        note128Button = view.findViewById(R.id.note128);
        sizeLabel = view.findViewById(R.id.labelSize);
        scaleLabel = view.findViewById(R.id.labelScale);

        nameEditable = true;
        melodyNameField = view.findViewById(R.id.melodyname);
        melodyNameField.setEnabled(nameEditable);

        // Positions in this list are the ids 0..8 that asignarparametros, the scale listener and
        // selectScale map to scale names.
        List<String> updateScale = Arrays.asList(getResources().getStringArray(R.array.scale));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, updateScale);
        dataAdapter.setDropDownViewResource(R.layout.spinner_itemdrop);
        scaleSpinner.setAdapter(dataAdapter);

        List<String> updategesture = Arrays.asList(getResources().getStringArray(R.array.times));
        repeatAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, updategesture);
        repeatAdapter.setDropDownViewResource(R.layout.spinner_itemdrop);
        repeatSpinner.setAdapter(repeatAdapter);

        // Starts with the major key names; asignarparametros may swap this for the minor or
        // chromatic list.
        List<String> updatekeys = Arrays.asList(getResources().getStringArray(R.array.notemajor));
        keyAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, updatekeys);
        keyAdapter.setDropDownViewResource(R.layout.spinner_itemdrop);
        keySpinner.setAdapter(keyAdapter);

        // loadData must supply settings and melody before asignarparametros reads them, and
        // listeners are attached last, so the seek bar's setProgress during loading reaches no
        // listener.
        loadData();
        asignarparametros();
        initListeners();

        return view;
    }

    public void loadData(){
        // The cast requires the host to be a BuyedMelodyActivity; asignarparametros reads settings
        // and melody right after, so this must run while the fragment is attached.
        activity = (BuyedMelodyActivity) getActivity();
        if(activity != null) {
            settings = activity.settings;
            melody = activity.melody;
        }
    }

    public void asignarparametros(){
        melodyNameField.setText(melody.getName());
        // Two fixed titles mark sample melodies: their name gets the localized sample suffix and
        // the field is locked so the name cannot be edited.
        if( melody.getName().equals("STREETS OF CAIRO") || melody.getName().equals("ORPHE AUX ENFERS")){
            String add_sample = getString(R.string.sample);
            melodyNameField.setText(melody.getName()+" "+add_sample);
            this.melodyNameField.setEnabled(false);
            nameEditable = false;
        }

        // Any size other than 128, 64 or 32, including 0, falls back to the 16-note button.
        int size = settings.melodySize;
        if(size == 128){
            melodySizeGroup.check(R.id.note128);
            note128Button.setChecked(true);
        }else if (size == 64){
            melodySizeGroup.check(R.id.note64);
            note64Button.setChecked(true);
        }else if(size == 32){
            melodySizeGroup.check(R.id.note32);
            note32Button.setChecked(true);
        }else{
            melodySizeGroup.check(R.id.note16);
            note16Button.setChecked(true);
        }

        // Each known scale name selects its fixed spinner position and loads the matching key
        // list: major keys for Pent Major, Major, Harm Mayor and Blues, minor keys for Pent Minor,
        // Minor, Harm Minor and Melodic Minor, chromatic keys for Chromatic. An unknown name
        // leaves both spinners as they are.
        if(settings.scale.equals("Pent Major")){
            scaleSpinner.setSelection(0);
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            changeAdapter(updateMajorScale, "Pent Major");

        }else if(settings.scale.equals("Pent Minor")){
            scaleSpinner.setSelection(1);
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            changeAdapter(updateMajorScale, "Pent Minor");

        }else if(settings.scale.equals("Major")){
            scaleSpinner.setSelection(2);
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            changeAdapter(updateMajorScale, "Major");

        }else if(settings.scale.equals("Minor")){
            scaleSpinner.setSelection(3);
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            changeAdapter(updateMajorScale, "Minor");

        }else if(settings.scale.equals("Chromatic")){
            scaleSpinner.setSelection(4);
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.chromatic_scales));
            changeAdapter(updateMajorScale, "Chromatic");

        }else if(settings.scale.equals("Harm Mayor")){
            scaleSpinner.setSelection(5);
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            changeAdapter(updateMajorScale, "Harm Mayor");

        }else if(settings.scale.equals("Harm Minor")){
            scaleSpinner.setSelection(6);
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            changeAdapter(updateMajorScale, "Harm Minor");

        }else if(settings.scale.equals("Melodic Minor")){
            scaleSpinner.setSelection(7);
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            changeAdapter(updateMajorScale, "Melodic Minor");

        }else if(settings.scale.equals("Blues")){
            scaleSpinner.setSelection(8);
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            changeAdapter(updateMajorScale, "Blues");
        }

        // The key is looked up only after the key list may have been swapped above, since the same
        // key text can sit at different positions in the major, minor and chromatic lists.
        int position = keyAdapter.getPosition(settings.key);
        this.keySpinner.setSelection(position,true);

        // An Instrument is built from the stored id name and looked up with the context; the
        // button then shows the translated result of getName() after that lookup, and the rhythm
        // below follows the same steps.
        Instrument inst = new Instrument();
        inst.setIdname(settings.instrument);
        inst.getInstrument(this.getContext());
        instrumentButton.setText(Languages.traslate(inst.getName()));

        Rythm rhy = new Rythm();
        rhy.setIdname(settings.rhytm);
        rhy.getRhythm(this.getContext());
        rhythmButton.setText(Languages.traslate(rhy.getName()));

        // Counts 1..16 go to positions 0..15 and 32, 64, 128, 256 go to 16..19; for example a
        // repeat of 64 selects position 17 and a repeat of 5 selects position 4.
        int times = settings.repeat;
        if(times == 32){
            repeatSpinner.setSelection(16,true);
        }else if(times == 64){
            repeatSpinner.setSelection(17,true);
        }else if(times == 128){
            repeatSpinner.setSelection(18,true);
        }else if(times == 256){
            repeatSpinner.setSelection(19,true);
        }else{
            repeatSpinner.setSelection(times-1,true);
        }
        speedValue.setText(settings.bpm+"");
        // Example: 120 bpm gives progress 70.
        speedSeek.setProgress(settings.bpm - 50);

        // Melodies with id 3 or 4 keep a fixed size, key and scale: those controls are disabled
        // and their labels get the sample suffix.
        if(melody.getIdMelody() == 3 || melody.getIdMelody() == 4){
            note16Button.setEnabled(false);
            note32Button.setEnabled(false);
            note64Button.setEnabled(false);
            note128Button.setEnabled(false);
            keySpinner.setEnabled(false);
            scaleSpinner.setEnabled(false);
            scaleLabel.setText(scaleLabel.getText()+" "+getString(R.string.sample));
            sizeLabel.setText(sizeLabel.getText()+" "+getString(R.string.sample));

        }
    }

    /**
     * Rebuilds the key spinner around a new list of key names. The selected key text is read from
     * the old adapter first, because setAdapter moves the selection to the first item; if the same
     * text exists in the new list it is selected again, otherwise getPosition returns -1 and the
     * spinner stays on the new list's first item.
     */
    public void changeAdapter(List<String> updatekeys, String scale){

        String keys = keyAdapter.getItem(keySpinner.getSelectedItemPosition());

        keyAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, updatekeys);
        keyAdapter.setDropDownViewResource(R.layout.spinner_itemdrop);
        keySpinner.setAdapter(keyAdapter);

        int index = keyAdapter.getPosition(keys);
        if ((index >= 0) && (index < keyAdapter.getCount())) {
            keySpinner.setSelection(index, true);
        }
    }

    public final void initListeners(){
        // Choosing a rhythm in the dialog copies its tempo and id name into settings and melody
        // and updates the button, label and seek bar.
        rhythmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

               new RhythmDialog(getContext(), new UpdateUiInterfaceR() {
                    @Override
                    public void updateRythUInterface(Rythm rythm) {
                        // A rhythm with no positive tempo defaults to 90 bpm, shown as progress
                        // 40.
                        int dbpm = rythm.getBpm();
                        if(dbpm<=0)
                            dbpm = 90;
                        settings.setBpm(dbpm);
                        settings.setRhytm(rythm.getIdname());
                        rhythmButton.setText(Languages.traslate(rythm.getName()));
                        speedValue.setText(dbpm+"");

                        // If the progress changes, the seek bar listener fires and rewrites
                        // settings.bpm from it; a tempo above 150 is clamped to progress 100, so
                        // settings.bpm becomes 150 before the next line reads it, and a tempo of
                        // 40 becomes 50 the same way.
                        speedSeek.setProgress(settings.bpm - 50);
                        melody.setBPM(settings.bpm);
                        melody.setRythmId(settings.rhytm);
                    }

                   @Override
                   public void updateAdapter(List<Rythm> upRhy) {

                   }
               }).showRhythmDialog();
            }
        });

        speedSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Converts progress back to bpm: progress 0 is 50 bpm and 100 is 150 bpm.
                settings.bpm = i+50;
                speedValue.setText(settings.bpm+"");
                melody.setBPM(settings.bpm);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        scaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, final long id) {
                String newScale;
                // An ArrayAdapter's item id equals its position, so ids follow the order of the
                // scale array; ids beyond 8 are named Chromatic here only for the comparison
                // below, and selectScale sets no scale for them.
                if(id == 0){
                    newScale = "Pent Major";
                }else if(id == 1){
                    newScale = "Pent Minor";
                }else if(id == 2){
                    newScale = "Major";
                }else if(id == 3){
                    newScale = "Minor";
                }else if(id == 4){
                    newScale = "Chromatic";
                }else if(id == 5){
                    newScale = "Harm Mayor";
                }else if(id == 6){
                    newScale = "Harm Minor";
                }else if(id == 7){
                    newScale = "Melodic Minor";
                }else if(id == 8){
                    newScale = "Blues";
                }else
                    newScale = "Chromatic";

                // Ask for confirmation before changing the scale of a melody that already has notes
                if(!newScale.equals(melody.getScale().getName()) && melody.hasNotes()){
                    new AlertDialog.Builder(getContext(), R.style.AlertDialogMC)
                            .setMessage(getString(R.string.confirmchangescale))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a confirmed change updates settings and the key list.
                                    selectScale(id);
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The spinner goes back to the scale that stays in settings.
                                    scaleSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.scale_values)).indexOf(settings.scale));
                                }
                            })
                            .show();
                }else{
                    selectScale(id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the shown key text, which asignarparametros later finds again with
                // getPosition.
                settings.key = keySpinner.getSelectedItem().toString();
                activity.repaintTabSpinners();

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        instrumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog receives settings; the callback stores the chosen instrument's id name
               // on the melody and shows its name without passing it through Languages.traslate.
               new InstrumentDialog(getContext(), new UpdateUiInterface() {
                    @Override
                    public void updateInstrUInterface(Instrument instrument) {
                        instrumentButton.setText(instrument.getName());
                        melody.setInstrument(instrument.getIdname());
                    }

                   @Override
                   public void updateAdapter(List<Instrument> upInst) {

                   }
               }, settings).showInstrumentDialog();
            }
        });
        melodySizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown checked id, such as -1 after the group is cleared, keeps the 16-note
                // default.
                int size = 16;
                switch (checkedId) {
                    case R.id.note16:
                        size = 16;
                        break;
                    case R.id.note32:
                        size = 32;
                        break;
                    case R.id.note64:
                        size = 64;
                        break;
                    case R.id.note128:
                        size = 128;
                        break;
                    default:
                        break;
                }
                settings.melodySize = size;
                activity.repaintTabSpinners();
            }
        });

        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Converts a position to a count. Positions 0..15 become 1..16, and 16, 17, 18 and
                // 19 become 32, 64, 128 and 256, the inverse of asignarparametros.
                settings.repeat = pos+1;
                int samplesidx = settings.repeat;
                int samples = 1;
                if(samplesidx == 17){
                    samples = 32;
                }else if(samplesidx == 18){
                    samples = 64;
                }else if(samplesidx == 19){
                    samples = 128;
                }else if(samplesidx == 20){
                    samples = 256;
                }else{
                    samples = samplesidx;
                }
                settings.repeat = samples;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Applies a scale id in 0..8: stores the scale name in settings and swaps the key list the
     * same way asignarparametros does for that name. An id outside 0..8 changes nothing but still
     * triggers the repaint.
     */
    public final void selectScale(long id){
        if(id == 0){
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            settings.scale = "Pent Major";
            changeAdapter(updateMajorScale, "Pent Major");
        }else if(id==1){
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            settings.scale = "Pent Minor";
            changeAdapter(updateMajorScale, "Pent Minor");
        }else if(id==2){
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            settings.scale = "Major";
            changeAdapter(updateMajorScale, "Major");
        }else if(id==3){
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            settings.scale = "Minor";
            changeAdapter(updateMajorScale, "Minor");
        }else if(id==4){
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.chromatic_scales));
            settings.scale = "Chromatic";
            changeAdapter(updateMajorScale, "Chromatic");
        }else if(id==5){
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            settings.scale = "Harm Mayor";
            changeAdapter(updateMajorScale, "Harm Mayor");
        }else if(id==6){
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            settings.scale = "Harm Minor";
            changeAdapter(updateMajorScale, "Harm Minor");
        }else if(id==7){
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            settings.scale = "Melodic Minor";
            changeAdapter(updateMajorScale, "Melodic Minor");
        }else if(id==8){
            List<String> updateMajorScale = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            settings.scale = "Blues";
            changeAdapter(updateMajorScale, "Blues");
        }
        activity.repaintTabSpinners();
    }

}

/*
 * Runs the melody-settings tab: it fills spinners, radio buttons and buttons from string arrays,
 * takes the shared Settings object and several summary views from the hosting MelodyGenActivity,
 * and keeps widgets and Settings in step both ways. onCreateView fixes the order: build adapters,
 * call loadReferences so settings exists, attach listeners, then call asignarparametros.
 * asignarparametros pushes stored values into the widgets, and those selections can reach the same
 * listeners that write user changes back to Settings. The play button builds a Melody from
 * Settings and hands it to the activity. The playback callbacks switch the play/stop icon, the
 * keep-screen-on flag and a repetition countdown, and feed audio buffers to the waveform view.
 */
package com.bridelin.musicgen;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bridelin.musicgen.DB.SaveFile;
import com.bridelin.musicgen.Dialogs.InstrumentDialog;
import com.bridelin.musicgen.Dialogs.RhythmDialog;
import com.bridelin.musicgen.Interfaces.UpdateUiInterface;
import com.bridelin.musicgen.Interfaces.UpdateUiInterfaceR;
import com.bridelin.musicgen.Languages.Languages;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.SoundPkg.Instrument;
import com.bridelin.musicgen.SoundPkg.PlaySoundListener;
import com.bridelin.musicgen.SoundPkg.Rythm;
import com.bridelin.musicgen.Visualizer.PlaybackListener;
import com.bridelin.musicgen.Visualizer.WaveformView;

import java.util.Arrays;
import java.util.List;

public class MelodyTabSettings extends Fragment {

    public WaveformView waveformView;

    public TextView keyText, scaleText, repeatText, sizeText,
            rhythmText, audiogenText, playbackLabel;

    public Spinner
            keySpinner, scaleSpinner, repeatSpinner, serverSpinner,
            randomnessSpinner, complexitySpinner, audiogenSpinner;
    /**
     * True from onPlayStart until onPlayFinish or onPlayCancelled; playRithm reads it to decide
     * whether a click only stops playback.
     */
    public boolean
            playing;
    public RadioGroup
            melodySizeGroup;
    public NumberPicker bpmPicker;
    public RadioButton note16Button, note32Button,note64Button, note128Button;

    /**
     * keyAdapter is replaced by changeAdapter whenever the scale changes, so code that looks up
     * key positions must read this field rather than keep its own copy.
     */
    public ArrayAdapter<String> repeatAdapter,
            keyAdapter, randomnessAdapter,
            complexityAdapter, serverAdapter;
    public Button instrumentButton, rhythmButton;

    public ImageButton backButton, playButton,
            playbackHelpButton, complexityHelpButton, randomnessHelpButton;
    public ImageView instrumentImage;
    /**
     * Set by loadReferences from getActivity(); it stays null if the fragment was not attached
     * then, yet playback code dereferences it without a check.
     */
    public MelodyGenActivity activity;
    /**
     * The same Settings instance the activity holds, so changes made from this tab are seen by the
     * activity; asignarparametros creates a fresh one only if it is still null.
     */
    public Settings settings;
    public ViewPager mViewPager;
    public View playbackSeparator;


    /**
     * Enabled state and background drawable are changed together so a button's look always matches
     * whether it accepts clicks.
     */
    public void activate(View boton) {
        boton.setEnabled(true);
        boton.setBackgroundResource(R.drawable.buttonshape);
    }

    public void inactivate(View boton) {
        boton.setEnabled(false);
        boton.setBackgroundResource(R.drawable.buttonshapeina);
    }

    /**
     * Copies stored Settings values into the widgets; it needs every view and keyAdapter from
     * onCreateView to exist already.
     */
    public void asignarparametros() {
        if (settings == null) {
            settings = new Settings(getActivity());
        }
        //Size
            if (settings.melodySize== 128) {
                melodySizeGroup.check(R.id.note128);
                note128Button.setChecked(true);
            } else if (settings.melodySize == 64) {
                melodySizeGroup.check(R.id.note64);
                note64Button.setChecked(true);
            }
            else if (settings.melodySize == 32) {
                melodySizeGroup.check(R.id.note32);
                note32Button.setChecked(true);
            }
            else{
                melodySizeGroup.check(R.id.note16);
                note16Button.setChecked(true);
            }

        // Escalas
        if (settings.scale.equals("Pent Major")) {
            scaleSpinner.setSelection(0);
            List<String> notasMajor = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            this.changeAdapter(notasMajor, "Pent Major");
        } else if (settings.scale.equals("Pent Minor")) {
            scaleSpinner.setSelection(1);
            List<String> notasMinor = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            this.changeAdapter(notasMinor, "Pent Minor");
        } else if (settings.scale.equals("Major")) {
            scaleSpinner.setSelection(2);
            List<String> notasMajor = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            this.changeAdapter(notasMajor, "Major");
        } else if (settings.scale.equals("Minor")) {
            scaleSpinner.setSelection(3);
            List<String> notasMinor = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            this.changeAdapter(notasMinor, "Minor");
        } else if (settings.scale.equals("Chromatic")) {
            scaleSpinner.setSelection(4);
            List<String> notasCrm = Arrays.asList(getResources().getStringArray(R.array.chromatic_scales));
            this.changeAdapter(notasCrm, "Chromatic");
        } else if (settings.scale.equals("Harm Mayor")) {
            scaleSpinner.setSelection(5);
            List<String> notasMajor = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            this.changeAdapter(notasMajor, "Harm Mayor");
        } else if (settings.scale.equals("Harm Minor")) {
            scaleSpinner.setSelection(6);
            List<String> notasMinor = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            this.changeAdapter(notasMinor, "Harm Minor");
        } else if (settings.scale.equals("Melodic Minor")) {
            scaleSpinner.setSelection(7);
            List<String> notasMinor = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
            this.changeAdapter(notasMinor, "Melodic Minor");
        } else if (settings.scale.equals("Blues")) {
            scaleSpinner.setSelection(8);
            List<String> notasMajor = Arrays.asList(getResources().getStringArray(R.array.major_scales));
            this.changeAdapter(notasMajor, "Blues");
        }
        // Runs after changeAdapter, so the stored key is searched in the note names of the scale
        // just restored, not in the initial list.
        int spinnerPosition = keyAdapter.getPosition(settings.key);
        keySpinner.setSelection(spinnerPosition, true);
        //Repeat
        if (settings.repeat == 32) {
            repeatSpinner.setSelection(16, true);
        } else if (settings.repeat == 64) {
            repeatSpinner.setSelection(17, true);
        } else if (settings.repeat == 128) {
            repeatSpinner.setSelection(18, true);
        } else if (settings.repeat  == 256) {
            repeatSpinner.setSelection(19, true);
        } else {
            repeatSpinner.setSelection(settings.repeat - 1, true);
        }
        //Carga instrumento
        Instrument instrument = new Instrument();
        instrument.setIdname(settings.instrument);
        instrument.getInstrument(getActivity());
        instrumentButton.setText(Languages.traslate(instrument.getName()));
        //Carga Rythm
        Rythm rythm = new Rythm();
        // Same pattern as the instrument: look the rhythm up by its stored id name, then show its
        // translated name on the button.
        rythm.setIdname(settings.rhytm);
        rythm.getRhythm(this.getActivity());
        rhythmButton.setText(Languages.traslate(rythm.getName()));
        // Randomness
        if (settings.randomness== 9) {
            randomnessSpinner.setSelection(0, true);
        }else if (settings.randomness == 12) {
            randomnessSpinner.setSelection(1, true);
        }else {
            randomnessSpinner.setSelection(2, true);
        }
        //Complexíty
        complexitySpinner.setSelection(settings.complexity, true);
        // Continuous playback corresponds to audiogen position 0, and everything else to position
        // 1.
        if (settings.playSoundContinuos) {
            audiogenSpinner.setSelection(0);
        }
        else{
            audiogenSpinner.setSelection(1);
        }
        serverSpinner.setSelection(settings.server);
    }

    /**
     * Keeps the note the user had chosen across a change of scale. It reads the name shown under
     * the old adapter, installs a new adapter over the given list, and re-selects that name only
     * if the new list contains it. For example, if C is selected and the new list also holds C, C
     * stays selected.
     */
    public void changeAdapter(List<String> list, String scale) {
        // Must be read before setAdapter; after the swap, the position would index into the new
        // list.
        String currentnote = keyAdapter.getItem(keySpinner.getSelectedItemPosition());
        keyAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, list);
        keyAdapter.setDropDownViewResource(R.layout.spinner_itemdrop);
        keySpinner.setAdapter(keyAdapter);
        int newPosition = keyAdapter.getPosition(currentnote);
        // getPosition gives -1 for a name absent from the new list, so in that case the selection
        // is left to whatever setAdapter produced.
        if (newPosition >= 0 && newPosition < keyAdapter.getCount())
            keySpinner.setSelection(newPosition, true);
    }

    /**
     * Wires every widget to Settings and to the activity's summary views, so it must run after
     * loadReferences has filled settings, scaleText, keyText, repeatText and the other borrowed
     * fields.
     */
    public final void initListeners() {
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the list index: 0 is Production and, when the tester list is shown, 1 is
                // Test.
                settings.setServer(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        audiogenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position== 0) {
                settings.setPlaySoundContinuos(true);
            }
            else {
                settings.setPlaySoundContinuos(false);
            }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        scaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Branches on id; ArrayAdapter reports an item's id as its position, so id and
                // position agree here. Each branch stores the scale identifier and swaps the key
                // list to match.
                if (id == 0) {
                    List<String> notasMajor = Arrays.asList(getResources().getStringArray(R.array.major_scales));
                    settings.setScale("Pent Major");
                    changeAdapter(notasMajor, "Pent Major");
                } else if (id == 1) {
                    List<String> notasMinor = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
                    settings.setScale("Pent Minor");
                    changeAdapter(notasMinor, "Pent Minor");
                } else if (id == 2) {
                    List<String> notasMajor = Arrays.asList(getResources().getStringArray(R.array.major_scales));
                    settings.setScale("Major");
                    changeAdapter(notasMajor, "Major");
                } else if (id == 3) {
                    List<String> notasMinor = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
                    settings.setScale("Minor");
                    changeAdapter(notasMinor, "Minor");
                } else if (id == 4) {
                    List<String> notasCrm = Arrays.asList(getResources().getStringArray(R.array.chromatic_scales));
                    settings.setScale("Chromatic");
                    changeAdapter(notasCrm, "Chromatic");
                } else if (id == 5) {
                    List<String> notasMajor = Arrays.asList(getResources().getStringArray(R.array.major_scales));
                    settings.setScale("Harm Mayor");
                    changeAdapter(notasMajor, "Harm Mayor");
                } else if (id == 6) {
                    List<String> notasMinor = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
                    settings.setScale("Harm Minor");
                    changeAdapter(notasMinor, "Harm Minor");
                } else if (id == 7) {
                    List<String> notasMinor = Arrays.asList(getResources().getStringArray(R.array.minor_scales));
                    settings.setScale("Melodic Minor");
                    changeAdapter(notasMinor, "Melodic Minor");
                } else if (id == 8) {
                    List<String> notasMajor = Arrays.asList(getResources().getStringArray(R.array.major_scales));
                    settings.setScale("Blues");
                    changeAdapter(notasMajor, "Blues");
                }
                // The label text comes from the same array that fills scaleSpinner, at the same
                // position, while Settings keeps the fixed identifier that asignarparametros
                // compares against.
                List<String> notas = Arrays.asList(getResources().getStringArray(R.array.scale));
                String scaleSelected = notas.get(position);
                scaleText.setText(scaleSelected);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the note name rather than its index, so the value stays meaningful
                // whichever scale's list is installed.
                settings.setKey(keySpinner.getSelectedItem().toString());
                keyText.setText(keySpinner.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        rhythmButton.setOnClickListener( new View.OnClickListener(){
            public void onClick( View v ) {
                // Enables the play button first, so only the "none" rhythm ends with it disabled.
                // That rhythm also resets the tempo to 90, while any other rhythm supplies its own
                // bpm. The tempo is written to Settings in both cases. The summary label gets the
                // raw rhythm name, and the button gets the translated one.
                RhythmDialog rhythmDialogs = new RhythmDialog(getContext(), new UpdateUiInterfaceR(){
                    @Override
                    public void updateRythUInterface(Rythm rythm) {
                        activate(playButton);
                        int rBpm=90;
                        if (rythm.getIdname().equals("none")) {
                            inactivate(playButton);
                            if (bpmPicker != null) {
                                rBpm = 90;
                                bpmPicker.setValue(rBpm);
                            }
                        } else if (rythm != null){
                            rBpm = rythm.getBpm();
                            if (bpmPicker != null) {
                                bpmPicker.setValue(rBpm);
                            }
                        }
                        settings.setBpm(rBpm);
                        rhythmText.setText(rythm.getName());
                        settings.setRhytm(rythm.getIdname());
                        rhythmButton.setText(Languages.traslate(rythm.getName()));
                    }
                    @Override
                    public void updateAdapter(List<Rythm> rythmlist) {

                    }
                });
                rhythmDialogs.showRhythmDialog();
            }
        });

        instrumentButton.setOnClickListener( new View.OnClickListener(){
            public void onClick( View v ) {
                // The dialog receives settings directly. This callback only refreshes the button
                // text and image: piano uses a bundled drawable, and any other instrument loads a
                // bitmap from storage through SaveFile, keyed by its id name and image file name.
                InstrumentDialog instrumentDialog = new InstrumentDialog(getContext(), new UpdateUiInterface(){
                    @Override
                    public void updateInstrUInterface(Instrument instrument) {
                        instrumentButton.setText(instrument.getName());
                        if (instrument.getIdname().equals("piano")) {
                            instrumentImage.setImageResource(R.drawable.ic_icon_piano3);
                        } else {
                            SaveFile save = new SaveFile(instrument.getIdname(), instrument.getImageFileName(), getContext());
                            instrumentImage.setImageBitmap(save.loadImageFromStorage());
                        }
                    }
                    @Override
                    public void updateAdapter(List<Instrument> items) {
                    }
                }, settings);
                instrumentDialog.showInstrumentDialog();
            }
        });

        melodySizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Maps the checked button id to a note count. An unknown id, such as -1 when the
                // group is cleared, falls back to 16.
                int size=0;
                switch (id) {
                    case R.id.note16:
                        size=16;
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
                        size= 16;
                        break;
                }

                // sizeText is borrowed from the activity and stays null if loadReferences found no
                // activity.
                if (sizeText!= null) {
                    sizeText.setText("" + size);
                }
                settings.setMelodySize(size);
            }
        });

        randomnessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 give 9 and 12, and any later position gives 21;
                // asignarparametros relies on this same mapping.
                int randomness;
                if (position== 0) {
                    randomness = 9;
                }
                else if (position== 1) {
                    randomness = 12;
                }
                else {
                    randomness = 21;
                }
                settings.setRandomness(randomness);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        complexitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settings.setComplexity(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position + 1 covers counts 1 to 16 directly, and the last four entries jump to
                // powers of two. For example, position 17 gives 18 here and then 64.
                int repeat = position + 1;
                if (repeat == 17) {
                    repeat = 32;
                } else if (repeat == 18) {
                    repeat = 64;
                } else if (repeat == 19) {
                    repeat = 128;
                } else if (repeat == 20) {
                    repeat = 256;
                }
                // During playback, onRepetitionFinish overwrites this text with a countdown, and
                // finishing or cancelling writes the full count back.
                repeatText.setText(Integer.toString(repeat));
                settings.setRepeat(repeat);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        playButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick( View v ){
                playRithm();
            }
        });
        // Each help button shows its string as a tooltip above itself through the activity's
        // static helper.
        playbackHelpButton.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick( View v ){
                Context context = getContext();
                MelodyGenActivity.showTooltip(context, playbackHelpButton, getString(R.string.playbackMethodTooltipHelp), Gravity.TOP);
            }
        });
        complexityHelpButton.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick( View v ){
                Context context = getContext();
                MelodyGenActivity.showTooltip(context, complexityHelpButton, getString(R.string.complexityTooltipHelp), Gravity.TOP);
            }
        });
        randomnessHelpButton.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick( View v ){
                Context context = getContext();
                MelodyGenActivity.showTooltip(context, randomnessHelpButton, getString(R.string.randomnessTooltipHelp), Gravity.TOP);
            }
        });
        backButton.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick( View v ){
                // Moves the activity's ViewPager to page index 1.
                mViewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Builds the waveform and playback listeners and passes them to activity.initSoundAndPlay,
     * which starts playback of the given melody.
     */
    public void initSound(Melody melody){
        PlaybackListener playbackListener = new PlaybackListener() {
            @Override
            public void onBufferDataReady(final short[] audioData, int size) {
                // Forwards each buffer of 16-bit samples to the waveform view. The view is
                // borrowed and may be null, hence the check.
                if (waveformView != null) {
                    waveformView.addPlaybackData(audioData, size);
                }
            }
            @Override
            public void onCompletion() {
                if (waveformView != null) {
                    waveformView.resetView();
                }
            }
        };

        PlaySoundListener playSoundListener = new PlaySoundListener() {
            @Override
            public void onPlayStart() {
                // Keeps the screen on for the length of playback; onPlayFinish and onPlayCancelled
                // clear the flag.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playButton.setImageResource(R.drawable.ic_stop_cyan_24dp);
                playing = true;
            }

            @Override
            public void onRepetitionFinish(int repeat) {
                // Shows the repetitions left as the configured count minus the callback's count;
                // for example, repeat 4 and a callback with 1 shows 3. The update is posted
                // through runOnUiThread so the TextView changes on the UI thread whichever thread
                // calls back.
                final int repeatLast = settings.repeat - repeat;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        repeatText.setText("" + repeatLast);
                    }
                });
            }

            @Override
            public void onPlayFinish() {
                // Finishing and cancelling restore the same idle state: flag cleared, play icon
                // shown, full repeat count shown, and playing set to false.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playButton.setImageResource(R.drawable.ic_play_arrow_cyan_24dp);
                repeatText.setText(settings.repeat + "");
                playing = false;
            }

            @Override
            public void onPlayCancelled() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playButton.setImageResource(R.drawable.ic_play_arrow_cyan_24dp);
                repeatText.setText(settings.repeat + "");
                playing = false;
            }

            @Override
            public void onAudioReadyToPlay() {}
        };
        activity.initSoundAndPlay(melody , playSoundListener, playbackListener);
    }

    /**
     * Takes shared objects from the host activity. If getActivity() returns null, every field
     * keeps its previous value, including settings, which onCreateView reads right after this
     * call.
     */
    public void loadReferences(){
        activity = (MelodyGenActivity)getActivity();
        if(activity!=null) {
            settings =activity.settings;
            scaleText = activity.tvScale;
            keyText = activity.tvkey;
            repeatText = activity.tvrepeat;
            sizeText = activity.tvsize;
            bpmPicker = activity.bpmPicker;
            rhythmText = activity.tvrythm;
            instrumentImage = activity.tvInstrument;
            waveformView = activity.mPlaybackView;
            mViewPager = activity.mViewPager;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.melodytabsettings, container, false);
        // Reset on each new view, since a recreated view starts with the play icon and no playback
        // tied to it.
        playing = false;
        backButton = (ImageButton) rootView.findViewById(R.id.backToMainTab);
        serverSpinner = (Spinner) rootView.findViewById(R.id.server_selector);
        playbackHelpButton = (ImageButton) rootView.findViewById(R.id.playback_method_help);
        complexityHelpButton = (ImageButton) rootView.findViewById(R.id.complexity_help);
        randomnessHelpButton = (ImageButton) rootView.findViewById(R.id.randomness_help);
        playbackLabel = (TextView) rootView.findViewById(R.id.playback_label);
        audiogenText =  (TextView) rootView.findViewById(R.id.audiogentext);
        audiogenSpinner =  (Spinner) rootView.findViewById(R.id.audiogen);
        playbackSeparator =  rootView.findViewById(R.id.playback_separator);

        // The audiogen adapter is installed before listeners and stored values are applied, so
        // setSelection in asignarparametros has items to select.
        List<String> audiogenList = Arrays.asList(getResources().getStringArray(R.array.audiogen));
        ArrayAdapter<String> audiogenAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, audiogenList);
        audiogenAdapter.setDropDownViewResource(R.layout.spinner_itemdrop);
        audiogenSpinner.setAdapter(audiogenAdapter);

        // Spinners
        playButton = (ImageButton) rootView.findViewById(R.id.playrithm);
        rhythmButton = (Button) rootView.findViewById(R.id.spnback);
        keySpinner = (Spinner) rootView.findViewById(R.id.spnkeys);
        scaleSpinner = (Spinner) rootView.findViewById(R.id.spnScale);
        repeatSpinner = (Spinner) rootView.findViewById(R.id.repeatimes);
        instrumentButton = (Button) rootView.findViewById(R.id.spnInstrument);
        melodySizeGroup = (RadioGroup) rootView.findViewById(R.id.melodysize);
        note16Button = (RadioButton) rootView.findViewById(R.id.note16);
        note32Button = (RadioButton) rootView.findViewById(R.id.note32);
        note64Button = (RadioButton) rootView.findViewById(R.id.note64);
        note128Button = (RadioButton) rootView.findViewById(R.id.note128);
        randomnessSpinner =(Spinner) rootView.findViewById(R.id.randomness);
        complexitySpinner = (Spinner) rootView.findViewById(R.id.complexity);

        // Adapters
        List<String> scaleList = Arrays.asList(getResources().getStringArray(R.array.scale));
        ArrayAdapter<String> notasAdapt = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, scaleList);
        notasAdapt.setDropDownViewResource(R.layout.spinner_itemdrop);
        scaleSpinner.setAdapter(notasAdapt);

        List<String> repeatList = Arrays.asList(getResources().getStringArray(R.array.times));
        repeatAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, repeatList);
        repeatAdapter .setDropDownViewResource(R.layout.spinner_itemdrop);
        repeatSpinner.setAdapter(repeatAdapter);

        List<String> randomnessList = Arrays.asList(getResources().getStringArray(R.array.randomness));
        randomnessAdapter= new ArrayAdapter<String>(getContext(), R.layout.spinner_item, randomnessList);
        randomnessAdapter.setDropDownViewResource(R.layout.spinner_itemdrop);
        randomnessSpinner.setAdapter(randomnessAdapter);

        List<String> complexityList = Arrays.asList(getResources().getStringArray(R.array.complexity));
        complexityAdapter= new ArrayAdapter<String>(getContext(), R.layout.spinner_item, complexityList);
        complexityAdapter.setDropDownViewResource(R.layout.spinner_itemdrop);
        complexitySpinner.setAdapter(complexityAdapter);

        // The key spinner starts with the major note names; changeAdapter later replaces this
        // adapter to match the stored or chosen scale.
        List<String> keyList = Arrays.asList(getResources().getStringArray(R.array.notemajor));
        keyAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, keyList);
        keyAdapter.setDropDownViewResource(R.layout.spinner_itemdrop);
        keySpinner.setAdapter(keyAdapter);
        // Must come before the server block, which reads settings.serverTester, and before
        // initListeners, whose handlers write through settings.
        loadReferences();
        // Server
        List<String> serverList;
        // Tester mode offers both Production and Test. Otherwise the developer heading, separator
        // and options views are hidden and only Production is listed.
        if (settings.serverTester) {
            serverList = Arrays.asList("Production", "Test");
        }
        else{
            rootView.findViewById(R.id.developer_text).setVisibility(View.GONE);
            rootView.findViewById(R.id.developer_separator).setVisibility(View.GONE);
            rootView.findViewById(R.id.developer_options).setVisibility(View.GONE);
            serverList = Arrays.asList("Production");
        }
        serverAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, serverList);
        serverAdapter.setDropDownViewResource(R.layout.spinner_itemdrop);
        serverSpinner.setAdapter(serverAdapter);


        // Listeners are attached before asignarparametros, so the selections made from stored
        // settings go through the same handlers that also update the activity's summary views.
        initListeners();
        asignarparametros();
        return rootView;
    }

    /**
     * If the activity's stopSound returns true while playing is set, the click just stops playback
     * and returns. Otherwise it generates a new Melody from the current Settings, shows it on the
     * waveform view, clears paidMelody and starts playback through initSound.
     */
    public void playRithm() {
        if (activity.stopSound()) {
            if (playing) {
                return;
            }
        }
        // Genera la melodía completa
        Melody melody = new Melody(settings);
        String rythm = settings.rhytm;
        if (waveformView!= null) {
            // The waveform view receives the generated melody string and the rhythm id name, not
            // its display name.
            waveformView.setMelodyStr(melody.getMelody());
            waveformView.setMelodyText(rythm);
        }
        activity.paidMelody=false;
        waveformView.setMode(1);
        initSound(melody);
    }
}

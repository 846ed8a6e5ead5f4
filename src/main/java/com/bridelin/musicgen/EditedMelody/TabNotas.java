/*
 * Lets the user view and edit a melody in two swappable editors: a note grid with a vertical piano
 * beside it, and a table with one spinner per note. loadData takes the settings and melody from
 * the host activity, and both editors are built from that melody. Whatever the user changes ends
 * up in the spinners, and obtenerMelodia reads them back as a comma-separated string that feeds
 * the activity's staff view, playback, sharing and saving. onCreateView must call initListeners
 * before buildSpinnerTable, because each spinner takes spinnerSelectionListener when it is
 * created. The piano and grid tap handlers share one repeated-tap counter.
 */
package com.bridelin.musicgen.EditedMelody;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.MusicGenPkg.Note;
import com.bridelin.musicgen.MusicGenPkg.Scale;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.EditNotesListener;
import com.bridelin.musicgen.SoundPkg.PlaySoundListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TabNotas extends Fragment {


    public ImageButton playButton;
    public  TableLayout spinnersTable;
    public ImageButton saveButton;
    public ImageButton shareButton;
    public Settings settings;
    public Melody melody;
    public EditNotesView editNotesView;
    public ScrollView scrollViewNotes;
    public ScrollView spinnersScrollView;
    /**
     * One spinner per melody note, in note order, so index i edits note i. Stays null until
     * buildSpinnerTable runs and is replaced each time the table is rebuilt.
     */
    public Spinner[] noteSpinners;
    /**
     * Set to true in onCreateView and cleared by asignarparametros for locked melodies.
     * buildSpinnerTable reads it to enable or disable every spinner, and saveAndExit reads it to
     * decide whether to rename.
     */
    public boolean editable;
    public final static String TAG = TabNotas.class.getSimpleName();
    public final static int NUM_COLUMNS=8;
    /**
     * Assigned in initListeners and attached to each spinner by createNoteSpinner, so it must
     * exist before the first table is built.
     */
    public AdapterView.OnItemSelectedListener spinnerSelectionListener;
    public LinearLayout spinnerContainer;
    public BuyedMelodyActivity activity;
    /**
     * loadData assigns this the same object as melody, so it shows every edit made through melody.
     */
    public Melody originalMelody;
    public HorizontalScrollView horizontalScrollNotes;
    /**
     * Shared by the piano touch handler and the grid release handler to count consecutive taps on
     * one out-of-scale key.
     */
    public int repeatedTapCount=0;
    public int lastTappedNote=0;
    /**
     * Fallback id counter, used by getNewId only below API 17.
     */
    public int nextViewId=10000;


    public ImageButton swapViewsButton;
    /**
     * Held in a field so the listener can remove itself after its first call.
     */
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener=null;
    /**
     * Fractional pixels that integer scrolling drops during playback; once they add up to one
     * pixel, that pixel is added to the next scroll.
     */
    public float deltapxScrollFix=0;

    /**
     * Finds the position of an item in a spinner
     * @param spinner The spinner to find a matching item
     * @param text The text to search for
     * @return The position of the matching item, 0 otherwise
     */
    public final int findItemPosition(Spinner spinner, String text){
        //search for the item
        for (int i = 0; i < spinner.getCount(); i++) {
            // Compares the adapter item with the given text using equals, so the match must be
            // exact.
            if (spinner.getItemAtPosition(i).equals(text)) {
                return i;
            }
        }
        // In the spinners built here, position 0 is the blank entry, so any text not found selects
        // a rest.
        return 0;
    }



    public ImageView pianoView;
    public VerticalPianoDrawer pianoDrawer;

    /**
     * Reads the selected item of every spinner in order and joins them with commas, writing the
     * blank entry as X. For example, spinners showing A, blank and B give "A,X,B". Returns an
     * empty string when no spinner table has been built yet.
     */
    public String obtenerMelodia() {
        //Obtenemos la melodía a partir de los spinners.
        String melody="";
        if (noteSpinners!=null) {
            for (Spinner spinnerNote : noteSpinners) {
                if (spinnerNote.getItemAtPosition(spinnerNote.getSelectedItemPosition()).equals(" "))
                    melody += "X";
                else
                    melody += spinnerNote.getItemAtPosition(spinnerNote.getSelectedItemPosition());
                melody += ",";
            }
            // Drops the trailing comma left by the loop.
            melody=melody.substring(0,melody.length()-1);
        }
        return melody;
    }


    public TabNotas() {}


    /**
     * Two melodies matched by their exact names are made read-only: the save button is hidden and
     * disabled, and editing is turned off in both editors. Must run after loadData has set melody
     * and after the views have been looked up.
     */
    public void asignarparametros() {
        if(melody.getName().equals("STREETS OF CAIRO")||melody.getName().equals("ORPHE AUX ENFERS")){
            saveButton.setEnabled(false);
            saveButton.setVisibility(View.INVISIBLE);
            editable = false;
            editNotesView.setEditable(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.tabnotas, container, false);
        editNotesView=(EditNotesView)view.findViewById(R.id.editNotes);
        horizontalScrollNotes=(HorizontalScrollView)view.findViewById(R.id.scrollViewEditNotesHorizontal);
        swapViewsButton=(ImageButton)view.findViewById(R.id.buttonSwapViews);
        scrollViewNotes = (ScrollView)view.findViewById(R.id.scrollViewEditNotes);
        spinnersScrollView = (ScrollView)  view.findViewById(R.id.scrollViewEditNotesSpinners);
        // The spinner table starts out invisible; the swap button fades it in and out.
        spinnersScrollView.setAlpha(0);
        spinnersScrollView.setTranslationY(spinnersScrollView.getHeight());
        swapViewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnersScrollView.setVisibility(View.VISIBLE);
                // A grid translation of 0 means the grid is the view on screen, so it slides up
                // and fades while the spinners slide in.
                if (scrollViewNotes.getTranslationY() == 0) {
                    scrollViewNotes.animate().translationY(-scrollViewNotes.getHeight()).alpha(0.0f).setDuration(200);
                    spinnersScrollView.animate().translationY(0).alpha(1.0f).setDuration(200);
                } else {
                    // Before the grid is shown again, it is updated from the spinner selections so
                    // that edits made in the table appear in it.
                    String melody = obtenerMelodia();
                    editNotesView.updateMelodyNotes(melody);
                    scrollViewNotes.animate().translationY(0).alpha(1.0f).setDuration(200);
                    spinnersScrollView.animate().translationY(spinnersScrollView.getHeight()).alpha(0.0f).setDuration(200);
                }

            }
        });

        // Editing starts enabled; asignarparametros, which runs next after loadData, may turn it
        // off.
        editable=true;
        spinnerContainer = (LinearLayout) view.findViewById(R.id.sclinear);
        playButton =(ImageButton) view.findViewById(R.id.play);
        shareButton =(ImageButton) view.findViewById(R.id.shareMelody);
        saveButton =(ImageButton) view.findViewById(R.id.save);
        loadData();
        asignarparametros();
        initListeners();
        editNotesView.setMelody(melody);
        editNotesView.setEditable(editable);
        // The piano takes its keys and its in-scale keys from the grid, and the image view is
        // sized to the drawer's dimensions.
        pianoDrawer=new VerticalPianoDrawer(getContext(),this);
        pianoDrawer.setPianoNotes(editNotesView.getPianoNotes());
        pianoDrawer.setActiveNotes(editNotesView.getMelodyScaleAvailableNotes());
        pianoView=(ImageView)view.findViewById(R.id.pianoView);
        pianoView.getLayoutParams().height=pianoDrawer.getViewHeight();
        pianoView.getLayoutParams().width=pianoDrawer.getViewWidth();
        pianoView.setImageDrawable(pianoDrawer);
        pianoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN is what lets this view receive the matching ACTION_UP.
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    return true;
                }
                if (event.getAction()==MotionEvent.ACTION_UP) {
                    // A value of -1 means the touch missed every key.
                    final int position=pianoDrawer.validateTouchPosition(event.getX(), event.getY());
                    if (position>-1) {
                        pianoDrawer.animateToggle(position, true);
                        pianoView.postInvalidate();
                        // A key in the scale plays its note. An out-of-scale key instead counts
                        // repeated taps. Tapping the same key in a row moves the counter 0, 1, 2,
                        // 3, and on reaching 3 the hint message appears and the counter restarts.
                        if (pianoDrawer.isActiveNote(position)) {
                            initSoundSingleNote(pianoDrawer.getPianoNote(position));
                        }else{
                            if (lastTappedNote ==position)
                                repeatedTapCount++;
                            else{
                                repeatedTapCount=0;
                                lastTappedNote =position;
                            }
                            if (repeatedTapCount>2) {
                                repeatedTapCount=0;
                                Toast.makeText(getContext(), getString(R.string.notinscalenotemsg), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                return false;
            }
        });
        // Runs after initListeners so that every spinner gets the selection listener.
        buildSpinnerTable(melody);
        //scroll so that the first note of the melody is visible
        final int scrollY=editNotesView.getNoteYCoordenate(melody.getFirstMelodyNote())-pianoDrawer.getViewHeight()/3;
        ViewTreeObserver vto = scrollViewNotes.getViewTreeObserver();
        // The scroll waits until a layout pass has happened. The listener then removes itself, so
        // later layouts do not jump back to this position.
        globalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollViewNotes.scrollTo(0,scrollY);
                scrollViewNotes.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        };
        vto.addOnGlobalLayoutListener(globalLayoutListener);


        return view;
    }



    /**
     * Construct the edit fields to represent the melody. The number of rows in the table is equal
     * to the melody size divided by the number of columns ({@link #NUM_COLUMNS}), rounded up. Each field is
     * created by {@link #createNoteSpinner(String[], int,String)}.
     *
     * @param melody to get the size
     */
    public final void buildSpinnerTable(Melody melody) {
        // The scale notes over three octaves become the choices of every spinner.
        Scale scale = melody.getScale();
        scale.setNumOctaves(3);
        String[] noteCollection=scale.getScaleNotesFull(true);

        // Entry 0 is a blank meaning a rest (X in the melody text). It is also where
        // findItemPosition lands when no match is found.
        String[] spinnerArray=new String[noteCollection.length+1];
        spinnerArray[0]=" ";
        for (int i=0;i<noteCollection.length;i++)
            spinnerArray[i+1]=noteCollection[i];

        spinnersTable = new TableLayout(getActivity());
        LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        spinnersTable.setId(getNewId());
        spinnersTable.setLayoutParams(tableLayoutParams);
        spinnersTable.setStretchAllColumns(true);

        int numOfRows, currentNoteIndex;

        String[] melodyNotes = melody.getMelodyNotes();

        int melSize=melodyNotes.length;
        // Rounded up, so every note gets a spinner: with 20 notes there are 3 rows, the last one
        // holding the 4 notes left over.
        numOfRows = (melSize + NUM_COLUMNS - 1) / NUM_COLUMNS;
        // One slot per note. The table rows only group the spinners visually.
        noteSpinners = new Spinner[melSize];

        //Las celdas alternan de color en grupos de 4 notas
        for (int i = currentNoteIndex = 0 ; i < numOfRows; i++, currentNoteIndex += NUM_COLUMNS) {
            TableRow row = new TableRow(getActivity());
            TableRow.LayoutParams crlp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(crlp);
            crlp.setMargins(8, 8, 8, 8);

            // The second condition stops the last row early when it is only partly filled.
            for(int j = 0; j < NUM_COLUMNS && currentNoteIndex + j < melSize; j++) {
                Spinner noteSpinner = createNoteSpinner(spinnerArray, currentNoteIndex + j,melodyNotes[currentNoteIndex + j]);
                noteSpinner.setLayoutParams(crlp);
                noteSpinner.setEnabled(editable);
                noteSpinners[currentNoteIndex + j] = noteSpinner;
                row.addView(noteSpinner);
            }
            spinnersTable.addView(row);
        }
        spinnerContainer.addView(spinnersTable);
    }


    /*
     * Creates the spinner of one note, with a light or dark background depending on its position
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final Spinner createNoteSpinner(String[] spinnerArray,int index,String noteFromMelody) {
        // Notes alternate between light and dark backgrounds in blocks of four. Indices 0 to 3 are
        // light, 4 to 7 dark, 8 to 11 light, so each 8-column row is half light and half dark. The
        // drop-down list always uses the light item layout.
        Spinner noteSpinner=new Spinner(getActivity());
        int spinnerblueBackground;
        ArrayAdapter<String> adapter;
        if (index / 4 % 2 == 0) {
            spinnerblueBackground = R.drawable.circlebkgrnd;
            adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_itemedit, spinnerArray);
            adapter.setDropDownViewResource(R.layout.spinner_itemedit);
        }
        else {
            spinnerblueBackground = R.drawable.circlebkgrnddark;
            adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_itemeditdark, spinnerArray);
            adapter.setDropDownViewResource(R.layout.spinner_itemedit);
        }

        noteSpinner.setAdapter(adapter);
        // A rest (X) is looked up as the blank entry. A note missing from the scale list also
        // falls to position 0.
        noteSpinner.setSelection(findItemPosition(noteSpinner, (noteFromMelody.equals("X") ? " " : noteFromMelody)));

        noteSpinner.setBackground(ContextCompat.getDrawable(getActivity(),spinnerblueBackground));
        noteSpinner.setId(getNewId());
        noteSpinner.setOnItemSelectedListener(spinnerSelectionListener);
        return noteSpinner;
    }


    /**
     * Brings the melody in line with changed settings, handling only the first case that applies.
     * A different length pads the melody with rests or truncates it, so size 4 to 6 appends
     * ",X,X". A different scale name keeps the notes that are in the new scale, renamed as that
     * scale names them, and turns the rest into X. A different key with the same scale transposes
     * every note. Each case removes the old table before building the new one, then refreshes the
     * grid and the activity's staff.
     */
    public void refreshSpinners() {

        if (settings.melodySize!=melody.getMelodySize()) {
            String noteSpinnersMelody = melody.getMelody();
            if (settings.melodySize>melody.getMelodySize()) {
                for (int i=0;i<settings.melodySize-melody.getMelodySize();i++)
                    noteSpinnersMelody+=",X";
            }else {
                // Shrinking keeps only the first settings.melodySize notes.
                String[] notePartialMelody=noteSpinnersMelody.split(",");
                noteSpinnersMelody=notePartialMelody[0];
                for (int i=1;i<settings.melodySize;i++)
                    noteSpinnersMelody+=","+notePartialMelody[i];
            }
            melody.setMelody(noteSpinnersMelody);
            spinnerContainer.removeView(spinnersTable);
            buildSpinnerTable(melody);
            editNotesView.setMelody(melody);
            editNotesView.updateMelodyNotes();
            activity.refreshPentagramView(noteSpinnersMelody);
        }else {
            if (!settings.scale.equals(melody.getScale().getName())) {
                // Rests stay X. A note outside the new scale becomes a rest instead of being moved
                // to a nearby note.
                String[] newMelodyNotes = melody.getMelody().split(",");
                String noteSpinnersMelody="";
                Scale scale=Scale.getScale(settings.scale,settings.key);
                for (int i=0;i<newMelodyNotes.length;i++){
                    String newNote=newMelodyNotes[i];
                    if (!newMelodyNotes[i].equals("X")) {
                        if (scale.isNoteInScale(newMelodyNotes[i]))
                            newNote = scale.getScaleNoteName(newMelodyNotes[i]);
                        else
                            newNote = "X";
                    }
                    noteSpinnersMelody+=newNote+",";
                }
                noteSpinnersMelody=noteSpinnersMelody.substring(0,noteSpinnersMelody.length()-1);
                melody.setMelody(noteSpinnersMelody);
                melody.setScale(scale);
                spinnerContainer.removeView(spinnersTable);
                buildSpinnerTable(melody);
                editNotesView.setMelody(melody);
                editNotesView.updateMelodyNotes();
                pianoDrawer.setActiveNotes(editNotesView.getMelodyScaleAvailableNotes());
                pianoDrawer.setPianoNotes(editNotesView.getPianoNotes());
                pianoView.postInvalidate();
                activity.refreshPentagramView(noteSpinnersMelody);
            } else if (!melody.getScale().isTonic(settings.key)) {
                Note noteSelectedNoteSettings=Note.getNoteByName(settings.key,settings.instrument);
                Note noteSelectedNoteMelody=Note.getNoteByName(melody.getScale().getTonic(),settings.instrument);
                // The signed distance between the melody's tonic and the newly chosen key, as
                // computed by Note, is applied to every note.
                int noteDistanceWithSign=noteSelectedNoteMelody.getNoteDistanceWithSign(noteSelectedNoteSettings);
                String[] newMelodyNotes = melody.getMelodyNotes();
                String noteSpinnersMelody="";
                Scale scale=Scale.getScale(settings.scale,settings.key);
                // The transposed notes are named using a four-octave version of the target scale.
                scale.setNumOctaves(4);
                for (int i=0;i < newMelodyNotes.length;i++){
                    String newNote=newMelodyNotes[i];
                    if (!newMelodyNotes[i].equals("X")) {
                        Note note=Note.getNoteByName(newMelodyNotes[i],settings.instrument);
                        String transportedNote=note.getNoteInDistance(noteDistanceWithSign);
                        Log.d(TAG,"oldNote:"+newMelodyNotes[i]+" newNote:"+transportedNote);
                        newNote = scale.getScaleNoteName(transportedNote);
                    }
                    noteSpinnersMelody+=newNote+",";
                }
                noteSpinnersMelody=noteSpinnersMelody.substring(0,noteSpinnersMelody.length()-1);
                melody.setMelody(noteSpinnersMelody);
                melody.setScale(scale);
                spinnerContainer.removeView(spinnersTable);
                buildSpinnerTable(melody);
                editNotesView.setMelody(melody);
                editNotesView.updateMelodyNotes();
                pianoDrawer.setActiveNotes(editNotesView.getMelodyScaleAvailableNotes());
                pianoDrawer.setPianoNotes(editNotesView.getPianoNotes());
                pianoView.postInvalidate();
                activity.refreshPentagramView(noteSpinnersMelody);
            }
        }
    }

    public void refreshVerticalPianoView(){
        pianoView.postInvalidate();
    }

    /**
     * Save melody with the name and the notes of the edit fragment. Shows a message in case
     * a new melody already exists.
     */
    public void saveAndExit() {
        // Saves the melody
        melody.setMelody(obtenerMelodia());
        // The melody is refreshed from the spinners first, so the empty check applies to what is
        // on screen; when it is empty, nothing is saved and the screen stays open.
        if (melody.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.emptymelody), Toast.LENGTH_LONG).show();
            return;
        }

        // Read-only melodies keep their stored name; editable ones take the name currently entered
        // in the activity.
        if (editable)
            melody.setName(activity.getMelodyCurrentName());
        melody.setSettings(settings);
        // The date and time are stored as digit strings in the formats yyyyMMdd and HHmmss.
        Calendar now = Calendar.getInstance();
        Date today = now.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
        String date = dateFormat.format(today);
        String time = timeFormat.format(today);
        melody.setDate(date);
        melody.setTime(time);

        // An id of -1 takes the insert path and any other id the update path. An insert is refused
        // with a message when melodyExists reports a match. Either successful path returns
        // RESULT_OK with the melody text under "MelodyUpdated", stops the sound and closes the
        // activity.
        if (melody.getIdMelody()==-1) {
            melody.setBuyed("S");
            if (!melody.melodyExists(getActivity())) {
                melody.saveMelody(getActivity());
                Toast.makeText(getActivity(), getString(R.string.melodysaved), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("MelodyUpdated", melody.getMelody());
                getActivity().setResult(Activity.RESULT_OK, intent);
                activity.stopSound();
                getActivity().finish();
            }else {
                Toast.makeText(getActivity(), getString(R.string.melexiste), Toast.LENGTH_LONG).show();
            }
        }else {
            melody.updateMelody(getActivity());
            Toast.makeText(getActivity(), getString(R.string.succeesupdate), Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.putExtra("MelodyUpdated", melody.getMelody());
            getActivity().setResult(Activity.RESULT_OK, intent);
            activity.stopSound();
            getActivity().finish();
        }
    }

    /**
     * Sets up the listeners of the buttons, the note spinners and the notes grid.
     */
    public final void initListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares a plain-text message. Spaces in the melody's text form are replaced with
                // underscores so it stays one unbroken token on the shared line.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
                String melodyTxt=obtenerMelodia();
                melody.setMelody(melodyTxt);
                String mel=melody.toString().replace(" ","_");
                intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.sharedmelody)+"\n"+"open.songs.example/melody/"+mel+"\n\n");
                startActivity(Intent.createChooser(intent,getString(R.string.Sel)));
            }
        });

        /*
         * Get the melody generated and play it, or stop it in case it is already playing.
         */
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String melodyTxt=obtenerMelodia();
                melody.setMelody(melodyTxt);
                // stopSound both stops playback and reports it. Only when it returns false does
                // playback start, so the button toggles.
                boolean stopSound=activity.stopSound();
                if (!stopSound)
                    initSound(melody);
            }
        });

        /*
         * Keep the original melody in the activity and save the edited one.
         */
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the melody's text form in the activity before saveAndExit reads the
                // spinners again and saves.
                activity.setOriginalMelody(melody.toString());
                saveAndExit();
            }
        });

        // Any spinner change is written into melody at once and pushed to the activity's staff
        // view.
        spinnerSelectionListener= new AdapterView.OnItemSelectedListener() {
        /**
         * {@link Melody} is calculated once some item is selected and the pentagram view
         * of the activity is refreshed with the updated melody.
         */
            public void onItemSelected(AdapterView<?> adapter,View v, int i, long lng) {
                String melodyTxt=obtenerMelodia();
                melody.setMelody(melodyTxt);
                activity.refreshPentagramView(melodyTxt);
            }
            @Override
             public void onNothingSelected(AdapterView<?> arg) {}
        };
        // A grid toggle is applied by changing the matching spinner, since the spinners are what
        // obtenerMelodia reads. Toggling on selects the named note and toggling off selects the
        // blank rest.
        editNotesView.setEditNotesViewListener(new EditNotesViewListener() {
            @Override
            public void onNoteToggled(int note, int noteIndex, boolean toggleNote,String notename) {
                if (toggleNote)
                    noteSpinners[noteIndex].setSelection(findSpinnerPosition(TabNotas.this,noteSpinners[noteIndex],notename));
                else
                    noteSpinners[noteIndex].setSelection(0);

                String melodyTxt=obtenerMelodia();
                activity.refreshPentagramView(melodyTxt);
            }

            @Override
            public void onGridReleased(int note, int noteIndex, boolean activeNote,String notename) {
                // The same play-or-count logic as the piano touch handler, using the same counter
                // fields.
                pianoDrawer.animateToggle(note, true);
                pianoView.postInvalidate();
                if (pianoDrawer.isActiveNote(note)) {
                    initSoundSingleNote(notename);
                }else{
                    if (lastTappedNote==note)
                        repeatedTapCount++;
                    else{
                        lastTappedNote=note;
                        repeatedTapCount=0;
                    }
                    if (repeatedTapCount>2) {
                        repeatedTapCount=0;
                        Toast.makeText(getContext(), getString(R.string.notinscalenotemsg), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    /**
     * Generate a proper ID value for the view, if the API level allows it it will generate an ID
     * using method {@link View#generateViewId()} if not it will create a correlative number.
     */
    public int getNewId()
    {
        // Below API 17 ids come from the counter, which starts at 10000.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return nextViewId++;
        else
            return View.generateViewId();
    }

    /**
     * Static forwarder to the instance search, called from the grid listener.
     */
    public static int findSpinnerPosition(TabNotas that, Spinner noteSpinner, String notename) {
        return that.findItemPosition(noteSpinner,notename);
    }


    /**
     * Loads data with container activity.
     */
    public void loadData(){
        // When no activity is attached, settings, melody and originalMelody keep their previous
        // values.
        activity=(BuyedMelodyActivity) getActivity();
        if (activity!=null) {
            settings = activity.settings;
            melody = activity.melody;
            originalMelody = melody;
        }
    }

    /**
     * Static forwarder used by the playback listener.
     */
    public static void highlightNote(TabNotas that, int position) {
        that.updateNoteColors(position);
    }

    /**
     * Highlights the spinner of the note being played and restores the colour of the previous one.
     * A value of -1 restores the colour of every spinner.
     *
     * @param note index of the note being played
     */
    public final void updateNoteColors(int note) {
        boolean light;
        // A value of -1 resets every spinner to its block colour. This branch has no null check on
        // noteSpinners.
        if (note==-1){
            for (int j=0;j<noteSpinners.length;j++) {
                light = ((j / 4) % 2 == 0);
                setSpinnerColor(noteSpinners[j],light ? R.color.white : R.color.purpledkdark);
            }
        }else if (noteSpinners!=null && note<noteSpinners.length){
            // The previous note wraps around, so highlighting note 0 of 16 restores the colour of
            // note 15. Indices at or beyond the array length are ignored.
            int previousNote=note-1;
            if (previousNote<0)previousNote=noteSpinners.length-1;
            light = ((previousNote / 4) % 2 == 0);
            Spinner noteSpinner=noteSpinners[note];
            Spinner spinner=noteSpinners[previousNote];
            int previousColor=(light?R.color.white : R.color.purpledkdark);
            setSpinnerColor(noteSpinner,R.color.notecolorSound);
            setSpinnerColor(spinner,previousColor);
        }
    }

    /**
     * Plays the melody, scrolling the notes view and highlighting each note while it sounds.
     * @param melody the melody to play
     */
    public void initSound(Melody melody) {
        EditNotesListener editNotesListener= new EditNotesListener() {
            @Override
            public void onBytesWritten(final float trackPos) {
                // Posted to the UI thread because the grid and the scroll view are changed here.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        float prevDeltapx = editNotesView.setTrackLinePosition(trackPos);
                        // Integer scrolling loses the fraction of each delta, and this accumulates
                        // it. With a delta of 2.4 per call, the scrolls are 2 and 2 while the
                        // stored fraction grows 0.4, then 0.8, then 1.2. The third scroll becomes
                        // 3 and the fraction resets to 0.
                        deltapxScrollFix += (prevDeltapx - (int) prevDeltapx);
                        float trackLineScreenPos = editNotesView.getTrackLineScreenPosition();
                        // A track position near the start snaps the notes view back to its left
                        // edge.
                        if (trackPos <= 0.01) {
                            horizontalScrollNotes.scrollTo(0, 0);
                        }
                        // The view only follows the track line once the line has passed 0.5 on
                        // screen.
                        if (trackLineScreenPos > 0.5) {
                            if (deltapxScrollFix >= 1) {
                                prevDeltapx++;
                                deltapxScrollFix = 0;
                            }
                            horizontalScrollNotes.smoothScrollBy((int) prevDeltapx, 0);
                        }
                    }
                });

            }
            @Override
            public void onNoteBeingPlayed(final int note) {
                highlightNote(TabNotas.this,note);
                if (note!=-1){
                    // Rests (X) and indices past the melody's end do not animate a piano key; the
                    // other notes animate the key at the note's grid row.
                    String [] melNotes=originalMelody.getMelodyNotes();
                    if (melNotes.length>note) {
                        if (!melNotes[note].equals("X")) {
                            pianoDrawer.animateToggle(editNotesView.getNoteYIndex(melNotes[note]), true);
                            pianoView.postInvalidate();
                        }
                    }
                }
            }
        };

        PlaySoundListener playSoundListener=new PlaySoundListener() {
            @Override
            public void onAudioReadyToPlay() {
            }

            /**
             * Changes icon to stop when the melody starts playing
             */
            @Override
            public void onPlayStart() {
                // The screen is kept on during playback, and the flag is cleared again on both
                // finish and cancel.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playButton.setImageResource(R.drawable.ic_stop_white_24dp);
            }

            /**
             * Changes icon to play in case the melody has finished playing
             */
            @Override
            public void onPlayFinish() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }

            @Override
            public void onPlayCancelled() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }

            @Override
            public void onRepetitionFinish(int repetition) {
                Log.d("debug", "current Repetition " + repetition);

            }
        };
        activity.initSound(melody,playSoundListener,editNotesListener,null);
    }
    /**
     * Runs on the UI thread. A spinner that is null or has no selected view yet is skipped.
     */
    public final void setSpinnerColor(final Spinner spinner,final int colorID) {
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (spinner!=null)
                if (spinner.getSelectedView()!=null)
                    spinner.getSelectedView().setBackgroundColor(ContextCompat.getColor(getActivity(),colorID ));
            }
        });
    }

    public void initSoundSingleNote(String note) {
        // Ignored while a melody is playing. Otherwise the note is played as a one-note melody
        // that borrows this melody's instrument, scale and BPM, with rhythm "none".
        if (!activity.isPlaying()) {
            Melody playableNote=new Melody();
            playableNote.setMelody(note);
            playableNote.setInstrument(this.melody.getInstrument());
            playableNote.setScale(this.melody.getScale());
            playableNote.setBPM(this.melody.getBPM());
            playableNote.setRythmId("none");
            activity.initSoundSingleNote(playableNote);
        }
    }

}

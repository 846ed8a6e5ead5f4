package com.bridelin.musicgen.MusicGenPkg;

import com.bridelin.musicgen.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MelodyGenerator {


    /**
     * Position lists for FigurePattern: each entry names the slots within a bar that get a note.
     */
    public static final String[] LOW_PATTERN = {"0","0,2","2"};
    public static final String[] MEDIUM_PATTERN = {"0","2","0,1","1,2","2,3","0,3","0,2","1,3"};

    public MelodyGenerator() {

    }

    //No memory version
    public static Melody getNewRandomMelodyObj(Scale s, Settings set, int distance, int pattern) {
       //start with 1st note=tonic
        String[] patterns={"X","sc"};

        // Integer division drops leftover slots, e.g. size 14 with distance 4 gives 3 bars, 12
        // slots.
        int repetition= set.melodySize/distance;

        ArrayList<String[]> melody=new ArrayList<String[]>();

        //up to 10 attempts to get a melody with at least 4 notes
        for (int attempt=0;attempt<10;attempt++){
            int iterations=0;
            melody.clear();
            String previous_note=s.getTonic();
            //check melody validity
            for (int x=0;x<repetition;x++){
                //pattern
                String[] result=FigurePattern.getRandomPattern(patterns,distance);
                //put scale in result empties
                if (x==0)//first pattern
                    result[0]=s.getTonic();//first note must be tonic

                for (int n=0;n<result.length;n=n+1){
                    if (!(result[n].equals("sc"))){
                        continue; //its an X-> continue
                    }else{
                        previous_note=s.getRandomNote(previous_note,pattern);
                        result[n]=previous_note;
                        iterations++;
                    }
                }
                melody.add(result);
            }

            if (iterations>=4) break;
        }



        String melStr=melodyToString(melody);

        Melody mel=new Melody();
        mel.setMelody(melStr);
        mel.setName("New melody");
        mel.setRythmId(set.rhytm);
        mel.setInstrument(set.instrument);
        mel.setBPM(set.bpm);
        mel.setScale(s);
        mel.setSize(set.melodySize);
        //Get current date and time
        Date cDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat= new SimpleDateFormat("HHmmss");
        String dateStr = dateFormat.format(cDate);
        String timeStr = timeFormat.format(cDate);
        mel.setDate(dateStr);
        mel.setTime(timeStr);
        mel.setRate(0);
        return mel;

    }

    //ordered versionb using patterns
    public static Melody getNewRandomMelodyObj(Scale s, Settings set, int distance, int pattern,String[] patternArr) {
        //start with 1st note=tonic
        String[] patterns={"sc"};

        int repetition= set.melodySize/distance;

        ArrayList<String[]> melody=new ArrayList<String[]>();

        //up to 10 attempts to get a melody with at least 4 notes
        for (int attempt=0;attempt<10;attempt++){
            int iterations=0;
            melody.clear();
            String previous_note=s.getTonic();
            //check melody validity
            for (int x=0;x<repetition;x++){
                //pattern
                String[] result=FigurePattern.getRandomPattern(patterns,distance,patternArr);

                for (int n=0;n<result.length;n=n+1){
                    if (x==0 && n==0){
                        //first pattern
                        result[n]=s.getTonic();//first note must be tonic
                        previous_note=result[n];
                        iterations++;
                    }else{
                        if (result[n].equals("sc")){

                            if (Math.random()<0.3f){
                                result[n]="X"; //30% chance
                            }else{
                                previous_note=s.getRandomNote(previous_note,pattern);
                                result[n]=previous_note;
                                iterations++;
                            }

                        }else if (result[n].equals("nn")){
                            // Unchosen positions ("nn") become rests so the output only holds
                            // notes and "X".
                            result[n]="X";
                        }
                    }

                }
                melody.add(result);
            }

            if (iterations>=4) break;
        }



        String melStr=melodyToString(melody);

        Melody mel=new Melody();
        mel.setMelody(melStr);
        mel.setName("New melody");
        mel.setRythmId(set.rhytm);
        mel.setInstrument(set.instrument);
        mel.setBPM(set.bpm);
        mel.setScale(s);
        mel.setSize(set.melodySize);
        //Get current date and time
        Date cDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat= new SimpleDateFormat("HHmmss");
        String dateStr = dateFormat.format(cDate);
        String timeStr = timeFormat.format(cDate);
        mel.setDate(dateStr);
        mel.setTime(timeStr);
        mel.setRate(0);
        return mel;

    }



    /**
     * Rewrites each bar whose note positions are not one of wh into a random entry of wh, e.g.
     * positions "013" with wh {"0","0,2"} may become "0,2".
     */
    public static Melody simplifyMelody(Melody melodyobj, Settings settings,String[] wh) {


        ArrayList<String[]> melody=stringToMelody(melodyobj.getMelody());
        ArrayList<String[]> trimmedMelody=new ArrayList<String[]>();


        //new notes are taken relative to the tonic


        Scale s=melodyobj.getScale();
        String previousNote=s.getTonic();

        // Fixed interval level passed to getRandomNote for notes added while simplifying.
        int level=8;


        //for each bar
        for (String[] m : melody){
            String[] trimmedMelodyArray= new String[m.length];
            String trimCombination ="";

            //iterate each xil
            for (int xil=0;xil<m.length;xil++){
                //copy the note and record its position
                trimmedMelodyArray[xil]=m[xil];
                if (!(trimmedMelodyArray[xil].equals("X"))){
                    //is note found
                    trimCombination+=xil;
                }
            }

            if (trimCombination.length()>0){//if some note are present in this bar
                //check if the bar already matches an allowed combination

                boolean withinMinWh=true;
                for (String check : wh){
                    if(trimCombination.equals(check.replace(",",""))){withinMinWh=false;break;}
                }

                if (withinMinWh){
                    //pick a random allowed combination
                    String matchWh=wh[(int)(Math.random()*wh.length)];
                    //place combination in current m array
                    for (int xil=0;xil<trimmedMelodyArray.length;xil++){
                        // Substring match on digit positions; fine for single-digit indices only.
                        if (matchWh.contains(xil+"")){
                            //put note if X and add note
                            if (trimmedMelodyArray[xil].equals("X")){
                                trimmedMelodyArray[xil]=s.getRandomNote(previousNote,level);
                            }
                        }else{
                            //force pattern
                            trimmedMelodyArray[xil]="X";
                        }

                    }
                }

            }

            trimmedMelody.add(trimmedMelodyArray);
        }




        String melStr = melodyToString(trimmedMelody);

        Melody mel=new Melody();
        mel.setMelody(melStr);
        mel.setName("New melody");
        mel.setRythmId(settings.rhytm);
        mel.setInstrument(settings.instrument);
        mel.setBPM(settings.bpm);
        mel.setScale(s);
        //Get current date and time
        Date cDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat= new SimpleDateFormat("HHmmss");
        String dateStr = dateFormat.format(cDate);
        String timeStr = timeFormat.format(cDate);
        mel.setDate(dateStr);
        mel.setTime(timeStr);
        mel.setRate(0);
        return mel;

    }


    /**
     * Splits the note list into bars of 4; a trailing partial bar is dropped, e.g. 10 slots give 2
     * bars.
     */
    public static ArrayList<String[]>  stringToMelody(String source){

        ArrayList<String[]> melody=new ArrayList<String[]>();

        String[] s=source.split(",");
        String[] temp= new String[4];

        int barcount=0;
        int xcount=0;
        for (String notes : s){

            xcount=barcount%4;

            if (xcount==0){
                temp= new String[4];
            }
            temp[xcount]=notes;

            if (xcount==3){
                 melody.add(temp);
            }

            barcount++;
        }

        return melody;
    }

    public static String melodyToString(ArrayList<String[]> melody) {

        String temp="";
        for (String[] elem : melody){
            for (String piece : elem){
                temp+=piece+",";
            }
        }
    // Strips the trailing comma; an empty list makes substring throw.
    return temp.substring(0,temp.length()-1);
    }

    //randomly mutate notes of different section

    public static Melody getNewRandomMelodyObj(Melody melodyobj, Settings settings, int distance, double mutationRate) {

        ArrayList<String[]> melody=stringToMelody(melodyobj.getMelody());
        ArrayList<String[]> deriverdMelody=new ArrayList<String[]>();


        //start from the first note of the melody
        Scale s=melodyobj.getScale();
        // An empty melody throws here because there is no first bar.
        String previousNote=melody.get(0)[0];

        int xcount=0;
        //for each bar
        for (String[] m : melody){

            String[] trimmedMelodyArray= new String[m.length];
            //iterate each xil
            for (int xil=0;xil<m.length;xil++){

                trimmedMelodyArray[xil]=m[xil];

                // Slot 0 is never mutated so the melody keeps its opening note.
                if (xcount>0){
                    if (Math.random()<mutationRate){
                        double r= Math.random();

                        // Rest chance is 1/(distance+1), e.g. distance 3 means 25% of mutations
                        // become rests.
                        if (r>(double)distance/(distance+1)){
                            trimmedMelodyArray[xil]="X";

                        }else{
                            //take a note
                            //put note if X and add note
                            if (m[xil].equals("X")){
                                trimmedMelodyArray[xil]=s.getRandomNote(previousNote,distance);
                            }else{
                                trimmedMelodyArray[xil]=s.getRandomNote(m[xil],distance);
                            }
                        }
                    }
                }

                if (!(m[xil].equals("X"))){
                    previousNote=m[xil];//remember the last original (unmutated) note
                }
                xcount++;
            }
            deriverdMelody.add(trimmedMelodyArray);
        }


        String melStr=melodyToString(deriverdMelody);

        Melody mel=new Melody();
        mel.setMelody(melStr);
        mel.setName("New melody");
        mel.setRythmId(settings.rhytm);
        mel.setInstrument(settings.instrument);
        mel.setBPM(settings.bpm);
        mel.setScale(s);
        //Get current date and time
        Date cDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat= new SimpleDateFormat("HHmmss");
        String dateStr = dateFormat.format(cDate);
        String timeStr = timeFormat.format(cDate);
        mel.setDate(dateStr);
        mel.setTime(timeStr);
        mel.setRate(0);
        return mel;

    }



}

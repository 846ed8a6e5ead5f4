/*
 * Holds one melody and moves it between text forms and the database. The notes are a
 * comma-separated slot string in which "X" marks a rest; the melody also carries scale,
 * instrument, rhythm id, tempo and a purchase flag. toString writes the compact form
 * "tonic,scale,instrument,rhythm,bpm,size:notes", which the String constructor reads back.
 * toStringBackup writes the colon-joined form that toMelodyBackup reads. Each database method
 * opens its own DataBaseManager, makes one call and closes it with CerrarDB, so no connection is
 * kept between calls.
 */
package com.bridelin.musicgen.MusicGenPkg;

import android.content.Context;

import com.bridelin.musicgen.DB.DataBaseManager;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.Instrument;
import com.bridelin.musicgen.SoundPkg.Rythm;

import java.util.ArrayList;
import java.util.List;

public class Melody {

    /**
     * Comma-separated slots, where "X" is a rest. setMelody recounts melodySize from it; the
     * constructors, setSize and setSettings set the size separately, so the two can disagree.
     */
    public String melody;
    public String name;
    public int bpm;
    public int rate;
    public String date;
    public String time;
    public String rythmId;
    public String instrument;
    /**
     * isBuyed reads "S" and isSpecial reads "Z". Both constructors start it at "N".
     */
    public String buyed;
    public int melodySize;
    public long idMelody;
    public int idProject;
    public List<String> melodyRecordings;

    public Scale scale;
    /**
     * These three flags and downloadProgress are only set and read through accessors. toString and
     * toStringBackup do not write them.
     */
    public boolean playing;
    public boolean recording;
    public boolean downloading;
    public int downloadProgress;


    /**
     * The scale stays null here, so toString, getSettings and toStringBackup throw until a scale
     * is set.
     */
    public Melody() {
        buyed="N";
        melodyRecordings= new ArrayList<String>();
    }

    public Melody(Settings settings) {
        String[] temp= new String[settings.melodySize];
        String newmelody="";
        for (int x=0;x<temp.length;x++){
            temp[x]="X";
            newmelody+=","+"X";
        }
        //Scale
        Scale s= Scale.getScale(settings.scale ,settings.key);
        this.scale=s;
        this.melody=newmelody.substring(1);
        this.name="";
        this.date="20170101";;
        this.time="000000";
        this.bpm=settings.bpm;
        this.melodySize=settings.melodySize;
        this.instrument=settings.instrument;
        this.rythmId=settings.rhytm;
        this.buyed="N";
        melodyRecordings= new ArrayList<String>();
    }

    //Melodia de tipo TONICA,TIPO,INST,RITM,BPM,SIZE:M,E,L,O,D,Í,A
    public Melody(String m) {

        // Splits off the notes at ':'. The header is read by index: 0 tonic, 1 scale name, 2
        // instrument, 3 rhythm, 4 bpm, 5 size. Input with no ':' or fewer than six header fields
        // throws an index exception. A bpm or size that is not an integer throws
        // NumberFormatException.
        String[] melodyParts =m.split(":");
        String[] melodyNums= melodyParts[0].split(",");
        //Scale
        Scale s= Scale.getScale(melodyNums[1] ,melodyNums[0]);
        // Scale.getScale takes the scale name first and the tonic second, the reverse of the
        // header order.
        this.scale=s;
        this.melody=melodyParts[1];
        this.name="";
        this.date="20170101";;
        this.time="000000";
        this.instrument=melodyNums[2];
        this.rythmId=melodyNums[3];
        this.bpm=Integer.parseInt(melodyNums[4]);
        this.melodySize=Integer.parseInt(melodyNums[5]);
        this.buyed="N";
        melodyRecordings= new ArrayList<String>();
    }

    /**
     * Reverse of toStringBackup(): project:name:date:time:tonic:scale:notes:buyed:instrument:rhythm:bpm. A name or note
     * containing ':' shifts every later field.
     */
    public Melody toMelodyBackup(String m){
        String[] temp = m.split(":");
        this.idProject= Integer.parseInt(temp[0]);
        this.name=temp[1];
        this.date=temp[2];
        this.time=temp[3];
        // Field 5 is the scale name and field 4 is the tonic, passed in getScale's name-then-tonic
        // order.
        Scale s= Scale.getScale(temp[5] ,temp[4]);
        this.scale=s;
        // Goes through setMelody so that melodySize is recounted from the notes, because the
        // backup form has no size field.
        setMelody(temp[6]);
        this.buyed=temp[7];
        this.instrument=temp[8];
        this.rythmId=temp[9];
        this.bpm=Integer.parseInt(temp[10]);
        this.rate=5;
        return this;
    }

    public int getIdProject() {
        return idProject;
    }

    public void setIdProject(int idProject) {
        this.idProject = idProject;
    }

    /**
     * Uses idMelody, so the melody must already carry its database id, as saveMelody sets it. The
     * in-memory buyed field is not changed; MarkFree works the same way.
     */
    public void MarkBuyed(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        dbm.MarkBuyed(this.idMelody);
        dbm.CerrarDB();
    }

    public void MarkFree(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        dbm.MarkFree(this.idMelody);
        dbm.CerrarDB();
    }

    public void deleteMelody(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        dbm.deleteMelody(this.idMelody);
        dbm.CerrarDB();
    }

    /**
     * Uses no field of this melody; the call goes straight to DataBaseManager.deleteAll.
     */
    public void deleteAll(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        dbm.deleteAll();
        dbm.CerrarDB();
    }

    public static List<Instrument> getMelodiesInstruments(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        List<Instrument> instruments=dbm.getMelodyInstruments();
        dbm.CerrarDB();
        return instruments;
    }

    public static int getMelodiesInstrumentCount(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        int number=dbm.getMelodyInstrumentsCount();
        dbm.CerrarDB();
        return number;
    }

    public static int getMelodiesRhythmsCount(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        int number=dbm.getMelodyRhythmsCount();
        dbm.CerrarDB();
        return number;
    }

    public static List<Rythm> getMelodiesRhythms(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        List<Rythm> instruments=dbm.getMelodyRhythms();
        dbm.CerrarDB();
        return instruments;
    }

    public long getIdMelody() {
        return idMelody;
    }

    public void setIdMelody(long idMelody) {
        this.idMelody = idMelody;
    }

    /**
     * Loads the Instrument record for this id and returns "piano" when it is not downloaded. The
     * instrument field itself is left as it was.
     */
    public String getRealInstrument(Context ctx){
        Instrument inst=new Instrument();
        inst.setIdname(instrument);
        inst.getInstrument(ctx);
        if (inst.isDownloaded()){
            return instrument;
        }else {
            return "piano";
        }


    }

    /**
     * Same fallback as getRealInstrument: a rhythm that is not downloaded is reported as "none",
     * and rythmId is kept.
     */
    public String getRealRythmId(Context ctx){
        Rythm rit=new Rythm();
        rit.setIdname(rythmId);
        rit.getRhythm(ctx);
        if (rit.isDownloaded()) {
            return rythmId;
        }else {
            return "none";
        }
    }

    public String getMelody() {
        return melody;
    }

    public String[] getMelodyNotes (){

        String[] noteParts = melody.split(",");
        return noteParts;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getInstrument() {
        return instrument;
    }

    public int getRate() {
        return rate;
    }

    public int getBPM() {
        return bpm;
    }

    public String getBuyed() {
        return buyed;
    }
    /**
     * Only the exact value "S" counts as bought.
     */
    public boolean isBuyed() {
        if (buyed.equals("S"))
            return true;
        else
            return false;
    }

    public boolean isSpecial() {
        if (buyed.equals("Z"))
            return true;
        else
            return false;
    }

    public Scale getScale() {
        return scale;
    }

    public String getRythmId() {
        return rythmId;
    }

    /**
     * Builds the six compact header fields followed by the fixed values 4, 9 and 0, and passes the
     * joined string to the Settings constructor. getSettingstoString builds the same string
     * without a context.
     */
    public Settings getSettings(Context ctx){

        String set=scale.getTonic()+","+scale.getName()+","+getInstrument()+","+getRythmId()+","+getBPM()+","+getMelodySize()+","+"4"+","+"9"+","+"0";
        Settings settings=new Settings(ctx,set);
        return settings;
    }

    /**
     * Returns true at the first slot that is not "X". An empty melody string splits into one empty
     * slot, which is not "X", so it counts as having notes.
     */
    public boolean hasNotes (){
        String[] noteParts = getMelody().split(",");
        boolean hasNotes=false;
        for (int i=0 ;i<noteParts.length;i++){
            if (noteParts[i].equals("X")){}else{
                hasNotes=true;
                break;
            }
        }
        return hasNotes;
    }

    public String getSettingstoString(){

        String st=scale.getTonic()+","+scale.getName()+","+getInstrument()+","+getRythmId()+","+getBPM() +","+getMelodySize()+","+"4"+","+"9"+","+"0";
        return st;
    }

    public boolean isEmpty(){
        if (hasNotes()){
            return false;
        }else{
            return true;
        }
    }

    public void setBuyed(String buyed) {
        this.buyed = buyed;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isplaying() {
        return playing;
    }

    public void setIsplaying(boolean playing) {
        this.playing = playing;
    }

    public void setIsrecording(boolean recording) {
        this.recording = recording;
    }

    public void setBPM(int bPM) {

        bpm = bPM;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Keeps melodySize in step with the notes. For example, "C,X,E" gives 3.
     */
    public void setMelody(String melody) {
        this.melody = melody;
        melodySize=melody.split(",").length;
    }

    public void addMelodyRecording(String recording) {
       melodyRecordings.add(recording);
    }

    /**
     * Reads only the tonic and scale name from a compact-form header, ignoring the notes and the
     * other header fields. It also resets buyed to "N". The input needs no ':' but does need at
     * least two header fields.
     */
    public void setMelodyScale(String melodyscale) {

        String[] melodyParts =melodyscale.split(":");
        String[] melodyNums= melodyParts[0].split(",");
        //Scale
        Scale s= Scale.getScale(melodyNums[1] ,melodyNums[0]);
        scale=s;
        buyed="N";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setTime(String time) {

        this.time = time;
    }

    public void setSize(int melodySize) {

        this.melodySize = melodySize;
    }

    /**
     * Stores the returned id in idMelody, which MarkBuyed, MarkFree and deleteMelody then rely on.
     */
    public long saveMelody(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        idMelody=dbm.saveMelody(this);
        dbm.CerrarDB();
        return idMelody;
    }
    public void updateMelody(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        dbm.updateMelody(this);
        dbm.CerrarDB();
    }
    public static List<Melody> consAllMelodys(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        List<Melody> melodys=dbm.consAllbyDate();
        dbm.CerrarDB();
        return melodys;
    }

    public static List<Melody> getBuyedMelodies(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        List<Melody> melodys=dbm.getbuyedMelodies();
        dbm.CerrarDB();
        return melodys;
    }

    public static Melody consMelodybyId(Context ctx, long id){
        DataBaseManager dbm= new DataBaseManager(ctx);
        Melody melody=dbm.consMelodybyId(id);
        dbm.CerrarDB();
        return melody;
    }

    public String getFirstMelodyNote (){

        // The first slot that is not a rest, or the rest "X" when every slot is one.
        String note="X";
        for(String n : getMelodyNotes()){

            if (n.equals("X")){ }else{
                note=n;
                break;
            }

        }

        return note;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public void setRythmId(String melRythmId) {
        this.rythmId = melRythmId;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    /**
     * Replaces tempo, size, instrument, rhythm and scale but leaves the note string alone.
     * melodySize can therefore stop matching the real slot count.
     */
    public void setSettings(Settings s) {
        this.bpm=s.bpm;
        this.melodySize=s.melodySize;
        this.instrument=s.instrument;
        this.rythmId=s.rhytm;
        Scale scala = Scale.getScale(s.scale,s.key);
        this.scale=scala;
    }

    /**
     * Only the note string is passed. Header fields such as scale or instrument take no part in
     * the check.
     */
    public boolean melodyExists(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        boolean exists=dbm.melodyExists(melody);
        dbm.CerrarDB();
        return exists;
    }

    public int melodyNumber(Context ctx){
        DataBaseManager dbm= new DataBaseManager(ctx);
        int id=dbm.melodyNumber();
        dbm.CerrarDB();
        return id;
    }

    /**
     * melodySize and rate are not written. On reading, toMelodyBackup recounts the size from the
     * notes and sets rate to 5.
     */
    public String toStringBackup(){

        String melobj=
                idProject+":"+
                        name+":"+
                        date+":"+
                        time+":"+
                        scale.getTonic()+":"+
                        scale.getName()+":"+
                        melody+":"+
                        buyed+":"+
                        instrument+":"+
                        rythmId+":"+
                        bpm;
        return melobj;
    }

    @Override
    public String toString() {
        // The size field comes from melodySize and is not recounted from the notes.
        String melobj=scale.getTonic()+","+scale.getName()+","+getInstrument()+","+getRythmId()+","+getBPM() +","+getMelodySize()+":"+melody;
        return melobj;
    }

    public int getMelodySize() {
        return melodySize;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setIsdownloading(boolean downloading) {
        this.downloading = downloading;
    }


}

/*
 * Holds the user's melody-generation and app-state preferences as public fields, mirrored in the
 * app's default SharedPreferences. Both constructors load every field from storage through
 * recuperarParametros. Most setters update the field and commit at once. All writes go through the
 * one editor created in the constructor, so puts left pending by one method are written by
 * whichever method commits next. The second constructor then overlays the generation fields from a
 * comma-separated string. getRealInstrument and getRealRythmId swap in a fallback id when the
 * selected sound is not downloaded.
 */
package com.bridelin.musicgen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bridelin.musicgen.SoundPkg.Instrument;
import com.bridelin.musicgen.SoundPkg.Rythm;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings used for melody orientation
 */
public class Settings {
	
	public Context cn;
	/**
	 * Default preferences for the given context; every getter below reads from here, and
	 * recuperarParametros fills each field from it.
	 */
	public SharedPreferences preferences;
	/**
	 * Created once per instance and reused by every write method. setMelodylist puts values
	 * without committing, so those values reach storage with the next commit made on this editor.
	 */
	public SharedPreferences.Editor preferencesEditor;
	
	public String instrument;
	public int melodySize;
	public String rhytm;	
	public int bpm;
	public String scale;	
	public String key;
	/**
	 * Persisted as a String under "RepeatMelody", not as an int. It is parsed on load and
	 * converted with String.valueOf on save.
	 */
	public int repeat;
	public int complexity;
	public int randomness;
	/**
	 * Launch counter read from "Launches" by setLaunches. A stored value of -1 stops further
	 * counting.
	 */
	public int launches;
	public String actualMelody;
	public String previousMelody;
	public boolean playSoundContinuos;
	public boolean newInstruments;
	public boolean newRythms;
	public boolean showTooltipNextBack;
	public boolean showTooltipNoMelody;
	public boolean showTooltipSettings;
	public boolean showTooltipSave;
	public boolean showTooltipList;
	public boolean showTutorial;
	public boolean AlarmSet;
	public int versAnt;
	public boolean verspro;
	public int melodytoeditpos;
	public String videoselection;
	public boolean versionupdated;
	public int updatedeCounter;
	public int server;
	public boolean serverTester;
	public int saveRecordTimes;
	public long saveCreateTimes;
	/**
	 * In storage this is one "melist" + index key per entry plus "melistsize", the count
	 * getMelodyList reads back.
	 */
	public List<String> melodySet;

	/**
	 * Follows the same pattern as the other single-value setters: update the field, put the key,
	 * commit immediately.
	 */
	public void setMelodyRecordName(String melodyRecordName) {
		this.melodyRecordName = melodyRecordName;
		preferencesEditor.putString("melodyRecordName", melodyRecordName);
		preferencesEditor.commit();
	}

	public void setMelodyRecordPos(int melodyRecordPos) {
		this.melodyRecordPos = melodyRecordPos;
		preferencesEditor.putInt("melodyRecordPos", melodyRecordPos);
		preferencesEditor.commit();
	}

	public boolean vers151;
	public String melodyRecordName;
	public int melodyRecordPos;
	
	
	
	/**
	 * Writes entries as melist0..melistN-1 and the count as melistsize. If the new list is
	 * shorter, higher-numbered keys stay in storage, but getMelodyList reads only up to
	 * melistsize. For example, shrinking from 3 to 2 leaves melist2 unread.
	 */
	public void setMelodylist(List<String> melodySet) {
		this.melodySet = melodySet;
		for (int i = 0; i < this.melodySet.size(); i++) {
			preferencesEditor.putString("melist" + i, this.melodySet.get(i));
		}
		preferencesEditor.putInt("melistsize",this.melodySet.size() );
	}

	public void setMelodytoeditpos(int melodytoeditpos) {
		this.melodytoeditpos = melodytoeditpos;
		preferencesEditor.putInt("melodytoeditpos", melodytoeditpos);
		preferencesEditor.commit();
	}

	public void setShowTooltipList(boolean showTooltipList) {
		this.showTooltipList = showTooltipList;
		preferencesEditor.putBoolean("showTooltipList", showTooltipList);
		preferencesEditor.commit();
	}
	/**
	 * Loads every persisted field with its default, so a fresh install gets piano, funk, 90 BPM,
	 * Pent Major, key C and so on.
	 */
	public Settings(Context cn){
		this.cn = cn;
		preferences=PreferenceManager.getDefaultSharedPreferences(cn);
		preferencesEditor = preferences.edit();		
		recuperarParametros();
	}
	
	/**
	 * Expects at least nine comma-separated parts in the order key, scale, instrument, rhythm,
	 * bpm, size, repeat, randomness, complexity. For example, "C,Pent
	 * Major,piano,funk,90,16,4,9,0" gives exactly the stored defaults. Fewer parts throw
	 * ArrayIndexOutOfBoundsException, and a non-numeric part in a number slot throws
	 * NumberFormatException. The overlay changes only the fields; nothing is written until
	 * guardarParametros or a setter commits.
	 */
	public Settings(Context cn,String temp){
		this.cn = cn;
		preferences=PreferenceManager.getDefaultSharedPreferences(cn);
		preferencesEditor = preferences.edit();		
		recuperarParametros();
		String[] aux = temp.split(",");
		
		instrument=aux[2];
		melodySize=Integer.parseInt(aux[5]);
		rhytm=aux[3];
		bpm=Integer.parseInt(aux[4]);
		scale=aux[1];
		key=aux[0];
		repeat=Integer.parseInt(aux[6]);
		complexity=Integer.parseInt(aux[8]);
		randomness=Integer.parseInt(aux[7]);
	}
	
	/**
	 * SharedPreferences throws ClassCastException when a key exists with a different stored type.
	 * The catch handles that by wiping all keys and reading again, so every field ends up at its
	 * default.
	 */
	public void recuperarParametros(){	
		
		try {	
		
			instrument=preferences.getString("instrument", "piano");
			melodySize=preferences.getInt("size",16);
			rhytm=preferences.getString("Rhythm", "funk");
			bpm=preferences.getInt("BPM", 90);
			scale=preferences.getString("SCALE_NAME", "Pent Major");			
			key=preferences.getString("KEYSELECTED", "C");
			// Only a ClassCastException is caught. A stored non-numeric string here would throw
			// NumberFormatException out of this method.
			repeat=Integer.parseInt(preferences.getString("RepeatMelody", "4"));
			complexity=preferences.getInt("complexity", 0);
			randomness=preferences.getInt("randomness", 9);
			actualMelody=preferences.getString("ActualMelody", "");
			previousMelody=preferences.getString("PreviousMelody", "");
			playSoundContinuos= preferences.getBoolean("playContinuos", true);
			newInstruments=preferences.getBoolean("NewInstruments", false);
			newRythms=preferences.getBoolean("NewRythms", false);
			
			//showTooltip..
			
			showTooltipNextBack = preferences.getBoolean("showTooltipNextBack", true);
			showTooltipNoMelody = preferences.getBoolean("showTooltipNoMelody", true);
			showTooltipSettings = preferences.getBoolean("showTooltipSettings", true);
			showTooltipSave = preferences.getBoolean("showTooltipSave", true);
			showTooltipList = preferences.getBoolean("showTooltipList", true);
			showTutorial = preferences.getBoolean("showTutorial", true);
			
			versAnt = preferences.getInt("VersionAnt", -1);
			verspro= preferences.getBoolean("verspro", false);
			
			melodytoeditpos = preferences.getInt("melodytoeditpos", 0);
			videoselection = preferences.getString("videoselection", "");
			versionupdated = preferences.getBoolean("versionupdated", false);
			updatedeCounter = preferences.getInt("updateCounter", 1);
			
			AlarmSet = preferences.getBoolean("AlarmSet", false);
			saveRecordTimes=preferences.getInt("saveRecordTimes", 0);
			saveCreateTimes=preferences.getLong("saveCreateTimes", 0);
			
			// When no server has been chosen, the stored choice defaults to the production
			// constant from ServerUriBuilder.
			server= preferences.getInt("server", ServerUriBuilder.SERVER_TYPE_PRODUCTION);
			serverTester = preferences.getBoolean("serverTester", false);	
			
			// Reading the list last in the try block means a type mismatch earlier skips it; the
			// catch block reads it again.
			melodySet = getMelodyList();
			 
			vers151 = preferences.getBoolean("vers151", false);
			melodyRecordName = preferences.getString("melodyRecordName", "");
			melodyRecordPos = preferences.getInt("melodyRecordPos", 0);
		}catch(ClassCastException e){
			 Log.e("Error", "Data prefs mismatch -  clearing preferences");
			 // clear() removes every key in the default preferences, not only the mismatched one.
			 // This includes the melody list, launches and the tooltip flags. Each read below
			 // therefore returns its default, and melodySet comes back empty because melistsize is
			 // gone.
			 preferencesEditor.clear().commit();
			 
			instrument=preferences.getString("instrument", "piano");
			melodySize=preferences.getInt("size",16);
			rhytm=preferences.getString("Rhythm", "funk");
			bpm=preferences.getInt("BPM", 90);
			scale=preferences.getString("SCALE_NAME", "Pent Major");			
			key=preferences.getString("KEYSELECTED", "C");
			repeat=Integer.parseInt(preferences.getString("RepeatMelody", "4"));
			complexity=preferences.getInt("complexity", 0);
			randomness=preferences.getInt("randomness", 9);
			actualMelody=preferences.getString("ActualMelody", "");
			previousMelody=preferences.getString("PreviousMelody", "");
			playSoundContinuos= preferences.getBoolean("playContinuos", true);
			newInstruments=preferences.getBoolean("NewInstruments", false);
			newRythms=preferences.getBoolean("NewRythms", false);
			
			//showTooltip..
			showTooltipNextBack = preferences.getBoolean("showTooltipNextBack", true);
			showTooltipNoMelody = preferences.getBoolean("showTooltipNoMelody", true);
			showTooltipSettings = preferences.getBoolean("showTooltipSettings", true);
			showTooltipSave = preferences.getBoolean("showTooltipSave", true);
			showTooltipList = preferences.getBoolean("showTooltipList", true);
			showTutorial = preferences.getBoolean("showTutorial", true);
			
			versAnt = preferences.getInt("VersionAnt", -1);
			verspro= preferences.getBoolean("verspro", false);
			
			melodytoeditpos = preferences.getInt("melodytoeditpos", 0);
			videoselection = preferences.getString("videoselection", "");
			versionupdated = preferences.getBoolean("versionupdated", false);
			updatedeCounter = preferences.getInt("updateCounter", 1);
			
			AlarmSet = preferences.getBoolean("AlarmSet", false);
			saveRecordTimes=preferences.getInt("saveRecordTimes", 0);
			saveCreateTimes=preferences.getLong("saveCreateTimes", 0);
			
			server= preferences.getInt("server", ServerUriBuilder.SERVER_TYPE_PRODUCTION);
			serverTester = preferences.getBoolean("serverTester", false);		
			
			vers151 = preferences.getBoolean("vers151", false);
			melodyRecordName = preferences.getString("melodyRecordName", "");
			melodyRecordPos = preferences.getInt("melodyRecordPos", 0);
			melodySet = getMelodyList();
		}
	}
	
	/**
	 * Refreshes only the two melody strings from storage, picking up values committed by another
	 * Settings instance or writer since this one loaded.
	 */
	public void recuperarActual(){
		try{
			actualMelody=preferences.getString("ActualMelody", "");	
			previousMelody=preferences.getString("PreviousMelody", "");
		}catch(ClassCastException e){
			actualMelody=preferences.getString("ActualMelody", "");	
			previousMelody=preferences.getString("PreviousMelody", "");
		}
	}
	
	/**
	 * Saves the generation fields and the current/previous melodies with a single commit. The keys
	 * and value types must match recuperarParametros. Writing RepeatMelody as an int, for
	 * instance, would make the next load hit ClassCastException and clear all preferences.
	 */
	public void guardarParametros(){
		preferencesEditor.putString("instrument", this.instrument);
		preferencesEditor.putInt("size",this.melodySize);
		preferencesEditor.putString("Rhythm", this.rhytm);
		preferencesEditor.putInt("BPM",this.bpm);	
		preferencesEditor.putString("SCALE_NAME", this.scale);
		preferencesEditor.putString("KEYSELECTED", this.key);
		preferencesEditor.putString("RepeatMelody", String.valueOf(this.repeat));
		preferencesEditor.putInt("complexity", this.complexity);
		preferencesEditor.putInt("randomness", this.randomness);
		preferencesEditor.putString("ActualMelody", this.actualMelody);
		preferencesEditor.putString("PreviousMelody", this.previousMelody);
		preferencesEditor.putBoolean("playContinuos",this.playSoundContinuos);
		preferencesEditor.commit();
	}
	
	public void setInstrument(String instrument) {
		this.instrument = instrument;
		preferencesEditor.putString("instrument", instrument);
		preferencesEditor.commit();
	}

	public void setMelodySize(int melodySize) {
		this.melodySize = melodySize;
		preferencesEditor.putInt("size", melodySize);
		preferencesEditor.commit();
	}

	public void setRhytm(String rhytm) {
		this.rhytm = rhytm;
		preferencesEditor.putString("Rhythm", rhytm);
		preferencesEditor.commit();
	}

	public void setBpm(int bpm) {
		this.bpm = bpm;
		preferencesEditor.putInt("BPM", bpm);
		preferencesEditor.commit();
	}

	public void setScale(String scale) {
		this.scale = scale;
		preferencesEditor.putString("SCALE_NAME", scale);
		preferencesEditor.commit();
	}

	public void setKey(String key) {
		this.key = key;
		preferencesEditor.putString("KEYSELECTED", key);
		preferencesEditor.commit();
	}

	/**
	 * Stored as a String so recuperarParametros can read it with getString and parseInt.
	 */
	public void setRepeat(int repeat) {
		this.repeat = repeat;
		preferencesEditor.putString("RepeatMelody", String.valueOf(repeat));
		preferencesEditor.commit();
	}

	public void setComplexity(int complexity) {
		this.complexity = complexity;
		preferencesEditor.putInt("complexity", complexity);
		preferencesEditor.commit();
	}

	public void setRandomness(int randomness) {
		this.randomness = randomness;
		preferencesEditor.putInt("randomness", randomness);
		preferencesEditor.commit();
	}

	public void setActualMelody(String actualMelody) {
		this.actualMelody = actualMelody;
		preferencesEditor.putString("ActualMelody", actualMelody);
		preferencesEditor.commit();
	}

	public void setPreviousMelody(String previousMelody) {
		this.previousMelody = previousMelody;
		preferencesEditor.putString("PreviousMelody", previousMelody);
		preferencesEditor.commit();
	}

	public void setPlaySoundContinuos(boolean playSoundContinuos) {
		this.playSoundContinuos = playSoundContinuos;
		preferencesEditor.putBoolean("playContinuos", playSoundContinuos);
		preferencesEditor.commit();
	}

	public void setShowTooltipNextBack(boolean showTooltip) {
		this.showTooltipNextBack = showTooltip;
		preferencesEditor.putBoolean("showTooltipNextBack", showTooltip);
		preferencesEditor.commit();
	}

	public void setShowTooltipNoMelody(boolean showTooltipNoMelody) {
		this.showTooltipNoMelody = showTooltipNoMelody;
		preferencesEditor.putBoolean("showTooltipNoMelody", showTooltipNoMelody);
		preferencesEditor.commit();
	}

	public void setShowTooltipSettings(boolean showTooltipSettings) {
		this.showTooltipSettings = showTooltipSettings;
		preferencesEditor.putBoolean("showTooltipSettings", showTooltipSettings);
		preferencesEditor.commit();
	}

	public void setShowTooltipSave(boolean showTooltipSave) {
		this.showTooltipSave = showTooltipSave;
		preferencesEditor.putBoolean("showTooltipSave", showTooltipSave);
		preferencesEditor.commit();
	}	
	
	public void setAlarmSet(boolean set){
		this.AlarmSet = set;
		preferencesEditor.putBoolean("AlarmSet", set);
		preferencesEditor.commit();
	}
	
	public void setCreateTimes(long times){
		this.saveCreateTimes = times;
		preferencesEditor.putLong("saveCreateTimes", times);
		preferencesEditor.commit();
	}

	public void setShowTutorial(boolean showTutorial) {
		this.showTutorial = showTutorial;
		preferencesEditor.putBoolean("showTutorial", showTutorial);
		preferencesEditor.commit();
	}
	
	/**
	 * Reads the count from storage rather than the field, so it counts across instances. For
	 * example, a stored 3 becomes 4 and is committed. After cancelLaunches the stored -1 fails the
	 * check: the field becomes -1 and nothing is written.
	 */
	public void setLaunches(){
		launches=preferences.getInt("Launches", 0);
		if(launches>=0){
			launches+=1;
			preferencesEditor.putInt("Launches", launches);
			preferencesEditor.commit();
		}
	}
	
	/**
	 * Changes only the stored count; the launches field keeps its last value until setLaunches
	 * runs again.
	 */
	public void resetLaunches(){
		preferencesEditor.putInt("Launches", 0);
		preferencesEditor.commit();
	}
	/**
	 * Stores -1, the sentinel that makes setLaunches stop incrementing.
	 */
	public void cancelLaunches(){
		preferencesEditor.putInt("Launches", -1);
		preferencesEditor.commit();
	}
	
	/**
	 * Takes a boxed Boolean, so a null argument throws NullPointerException when it is unboxed
	 * into the primitive field.
	 */
	public void setNewInstruments(Boolean newinstruments){
		this.newInstruments=newinstruments;
		preferencesEditor.putBoolean("NewInstruments", this.newInstruments );
		preferencesEditor.commit();
	}
	public void setNewRythms(Boolean newrythms){
		this.newRythms=newrythms;
		preferencesEditor.putBoolean("NewRythms", this.newRythms );
		preferencesEditor.commit();
	}
	public void setVersPro(Boolean verspro){
		this.verspro=verspro;
		preferencesEditor.putBoolean("verspro", this.verspro );
		preferencesEditor.commit();
	}
	
	/**
	 * Reads storage directly instead of the versionupdated field, so it reflects commits made
	 * elsewhere after this instance loaded.
	 */
	public boolean getVersionUpdated(){
		return preferences.getBoolean("versionupdated", false);
	}
	public void setVersionUpdated(boolean bol){
		versionupdated = bol;		
		preferencesEditor.putBoolean("versionupdated", bol);
		preferencesEditor.commit();
	}
	/**
	 * Returns the stored previous version, or -1 when none was stored.
	 */
	public int getVersion(){
		return preferences.getInt("VersionAnt", -1);
	}
	public void setVideoselection(String videoselection){
		this.videoselection = videoselection;
		preferencesEditor.putString("videoselection", videoselection);
		preferencesEditor.commit();
	}
	
	public void setUpdateCounter(int updatedeCounter){
		this.updatedeCounter = updatedeCounter;
		preferencesEditor.putInt("updateCounter", updatedeCounter);
		preferencesEditor.commit();
	}
	
	public void setServer(int server){
		this.server = server;
		preferencesEditor.putInt("server", server);
		preferencesEditor.commit();
	}	
	
	public void setServerTester(boolean serverTester){
		this.serverTester = serverTester;
		preferencesEditor.putBoolean("serverTester", serverTester);
		preferencesEditor.commit();
	}	
	
	public void setSaveRecordTimes(int saveRecordTimes){
		this.saveRecordTimes = saveRecordTimes;
		preferencesEditor.putInt("saveRecordTimes", saveRecordTimes);
		preferencesEditor.commit();
	}
	
	/**
	 * Builds a new list from melistsize entries. For example, a size of 2 reads melist0 and
	 * melist1. A missing entry key yields "", and an absent size yields an empty list.
	 */
	public List<String> getMelodyList() {
		List<String> melodyList = new ArrayList<String>();
		int limit = preferences.getInt("melistsize", 0);
		for (int i = 0; i < limit; i++) {
			melodyList.add(preferences.getString("melist" + i, ""));
		}
		return melodyList;
	}
	
	public void setVersion151(boolean version) {
		vers151 = version;
		preferencesEditor.putBoolean("vers151", vers151);
		preferencesEditor.commit();
	}	
	
	/**
	 * Calls melodySet.size(), which relies on melodySet being non-null. Both load paths in
	 * recuperarParametros set it.
	 */
	@Override
	public String toString(){
		String id = "instrument: " + instrument;
		id+= ", melodySize" + melodySize;
		id+= ", rhythm: " + rhytm;
		id+= ", bpm: " + bpm;
		id+= ", scale: " + scale;
		id+= ", key: " + key;
		id+= ", repeat: " + repeat;
		id+= ", complexity: " + complexity;
		id+= ", randomness: " + randomness;
		id+= ", actualMelody: " + actualMelody;
		id+= ", previousMelody: " + previousMelody;
		id+= ", playSoundContinuos: " + playSoundContinuos;
		id+= ", showTooltipNextBack: " + showTooltipNextBack;
		id+= ", showTooltipNoMelody: " + showTooltipNoMelody;
		id+= ", showTooltipSettings: " + showTooltipSettings;
		id+= ", showTooltipSave: " + showTooltipSave;
		id+= ", showTooltipList: " + showTooltipList;
		id+= ", showTutorial: " + showTutorial;
		id+= ", melodySetSize: " + melodySet.size();
		return id; 
	}
	
	/**
	 * Loads the instrument record for the selected id through the given context, which shadows the
	 * cn field. The selected id is returned only when that sound is downloaded; otherwise "piano"
	 * is returned. The stored instrument is not changed.
	 */
	public String getRealInstrument(Context cn){
		Instrument i = new Instrument();
		i.setIdname(instrument);
		i.getInstrument(cn);
		if (i.isDownloaded()){
			 return instrument;
		 }else{
			 return "piano";
		 }
		
	}
	
	/**
	 * Works the same way for the rhythm, but the fallback is "none" instead of a default rhythm
	 * id.
	 */
	public String getRealRythmId(Context cn){
		Rythm r = new Rythm();
		r.setIdname(rhytm);
		r.getRhythm(cn);
		if (r.isDownloaded()){
			 return rhytm;
		 }else{
			 return "none";
		 }
		
	}
}

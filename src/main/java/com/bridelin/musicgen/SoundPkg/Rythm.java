/*
 * Models a drum rhythm whose pattern text has one line per instrument: an identifier, a colon,
 * then comma-separated volumes, one per step. The class keeps each rhythm in step with the app
 * database through DataBaseManager; each database call opens a manager and closes it with CerrarDB
 * before returning. Static helpers parse pattern text into value strings, built-in instruments or
 * a float matrix indexed by instrument line, then step. Identifiers that are not built in are
 * resolved through the comma lists rhythminstrumentsList and rhythminstrumentsFiles to files in a
 * private app directory. toOldPattern expands a sparse time-volume form into this dense form.
 */
package com.bridelin.musicgen.SoundPkg;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import com.bridelin.musicgen.Constants;
import com.bridelin.musicgen.DB.DataBaseManager;
import com.bridelin.musicgen.DB.SaveFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Rythm {

	/**
	 * A single clave line of four steps, with only the first step sounding.
	 */
	public static final String RYTHM_METRONOME_STR = "PC:1,0,0,0";
	/**
	 * Three 16-step lines for the built-in AH, AS and AK instruments; AH comes first, so
	 * getRythmLenght reads its 16 values.
	 */
	public static final String RYTHM_FUNK_STR = "AH:0.4,0,0.1,0,0.4,0,0.1,0,0.4,0,0.1,0,0.4,0,0.1,0" +
													"\nAS:0,0,0,0,1,0,0,0,0,0,0,0,1,0,0,0" +
														"\nAK:1,0,0,0,0,0,0,1,0,0,1,0,0,0,0,0";
	
	/**
	 * Arguments are name, orderIndex, id, pattern, bpm and beat; idname, downloaded and both
	 * instrument lists stay null, so getDownloaded and getRythmInstruments(Context) cannot be used
	 * on these until those fields are set.
	 */
	public static Rythm RYTHM_METRONOME = new Rythm("Metronome", 1, 16, RYTHM_METRONOME_STR, 80, 4);
	public static Rythm RYTHM_FUNK = new Rythm("Funk", 8, 7, RYTHM_FUNK_STR, 100, 4);
	
	public long id;
	public String name;
	/**
	 * Key for database lookups, updates and getRythmById; it is separate from the numeric id that
	 * saveRhythm assigns.
	 */
	public String idname;
	/**
	 * Matched by position with rhythminstrumentsFiles: identifier i in this comma list names the
	 * file at index i there.
	 */
	public String rhythminstrumentsList;
	public String rhythminstrumentsFiles;
	public String pattern;
	/**
	 * Boxed, so a null value throws NullPointerException when getDownloaded or
	 * setDownloaded(Boolean, Context) unboxes it.
	 */
	public Boolean downloaded;
	public String address;
	public boolean verspro;
	public int downloadProgress;
	public boolean newFlag;
	public int orderIndex;
	public int beat;
	public int bpm;
	
	/**
	 * rhythminstrumentsList and rhythminstrumentsFiles stay null here and must be set before
	 * getRythmInstruments(Context) or isRhythmWellDownloaded splits them.
	 */
	public Rythm(){
		this.name="";
		this.idname="";
		this.id=0;
		this.pattern="";
		this.bpm=0;
		this.orderIndex=0;
		this.downloaded=false;
		this.address="";
		this.beat=0;
	}

	public Rythm(String name, int orderIndex, int id, String rythmpattern, int bpm, int beat){

		this.name=name;
		this.id=id;
		this.pattern=rythmpattern;
		this.bpm=bpm;
		this.beat=beat;
		this.orderIndex=orderIndex;

	}
	
	/**
	 * Loads every stored rhythm by passing an empty filter to consAllRythms.
	 */
	public static List<Rythm> getRhythmsBD(Context context){

    	DataBaseManager managerBD = new DataBaseManager(context);
    	List<Rythm> rhythms;

    	rhythms = managerBD.consAllRythms("");

    	managerBD.CerrarDB();

    	return rhythms;

    }
	
	/**
	 * Same query with a caller-supplied filter; the manager's result replaces the initial empty
	 * list.
	 */
	public List<Rythm> getRhythms(Context context, String filter){

    	List<Rythm> rhythms = new ArrayList<Rythm>();
    	DataBaseManager managerBD = new DataBaseManager(context);

    	rhythms = managerBD.consAllRythms(filter);

    	managerBD.CerrarDB();

    	return rhythms;

    }
	
	/**
	 * Keeps the text after the first colon of each line, so "AK:1,0" gives "1,0"; a line with
	 * nothing after its colon, or with no colon, throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] getRythmStrings(String pattern){
		String[] rythmPattern = pattern.split("\n");
		String[] rythmStrings = new String[rythmPattern.length];
		int sStrings=0;
		for (String string : rythmPattern) {
			rythmStrings[sStrings] = string.split(":")[1];
			sStrings++;
		}
		
		return rythmStrings;
	}
	
	public String[] getRythmStrings(){
		return getRythmStrings(pattern);
	}
	
	/**
	 * Only built-in identifiers fill a slot, and the index advances only on a match, so unknown
	 * lines leave null slots at the end of the array rather than at their own position.
	 */
	public static RythmInstrument[] getRythmInstruments(String pattern){
		String[] instrumentsPatterns = pattern.split("\n");
		RythmInstrument[] instruments = new RythmInstrument[instrumentsPatterns.length];
		int instrument=0;
		for (String string : instrumentsPatterns) {
			RythmInstrument rythmInstrument = RythmInstrument.getRythmInstrumentById(string.split(":")[0]);
			if(rythmInstrument != null){
				instruments[instrument]=rythmInstrument;
				instrument++;
			}
		}
		
		return instruments;
	}
	
	// Built-in instruments are used when known, otherwise the downloaded file matching the identifier
	public RythmInstrument[] getRythmInstruments(Context context){
		// Unlike the static version, the index advances on every line, so slot i always belongs to
		// pattern line i; a line matching neither a built-in nor a listed identifier leaves its
		// slot null.
		String[] instrumentsPatterns = pattern.split("\n");
		RythmInstrument[] instruments = new RythmInstrument[instrumentsPatterns.length];
		String[] rhythmfiles = rhythminstrumentsFiles.split(",");
		String[] rhythmidentifiers = rhythminstrumentsList.split(",");
		int instrument=0;
		for (String string : instrumentsPatterns) {
			String[] instrLineSplit = string.split(":");
			RythmInstrument rythmInstrument = RythmInstrument.getRythmInstrumentById(instrLineSplit[0]);
			if(rythmInstrument != null){
				instruments[instrument]=rythmInstrument;
			}else{
				// Loops over the file count and indexes the identifier list with it, so the
				// identifier list needs at least as many entries; with no break, a repeated
				// identifier ends up with its last file.
				for (int i=0; i<rhythmfiles.length; i++) {
					if(instrLineSplit[0].equals(rhythmidentifiers[i])){
						instruments[instrument] = new RythmInstrument(rhythmidentifiers[i], rhythmidentifiers[i], getUriIdFile(context, rhythmfiles[i]));
					}
				}
			}
			instrument++;
		}
		
		return instruments;
	}
	
	/**
	 * getDir with mode 0 (MODE_PRIVATE) returns the named app directory, creating it if needed;
	 * the result is a scheme-less Uri of the absolute path plus the file name.
	 */
	public Uri getUriIdFile(Context context, String file){
		String folder = Constants.PrivateRhythmsFolder;
		return Uri.parse(new ContextWrapper(context.getApplicationContext()).getDir(folder, 0).getAbsolutePath()
				+ File.separator + file);
	}

	/**
	 * Returns a fresh list holding database rhythms only; the static built-in constants are not
	 * added.
	 */
	public static List<Rythm> getRythms(Context context) {
		
		List<Rythm> rythms = new ArrayList<Rythm>();
		
		List<Rythm> rythmsBD = getRhythmsBD(context);
		
		rythms.addAll(rythmsBD);
		
		return rythms;
	}
	
	// Converts "time-volume" entries into a comma separated volume per position
	public static String toOldPattern(String newpattern, int length){
		System.out.println("New pattern: " + newpattern);
		String oldPattern = "";
		
		// Each input line is "ID:time-volume,...", so "AK:0-1,3-0.5" with length 4 becomes
		// "AK:1.0,0.0,0.0,0.5", because concatenating a float yields the ".0" forms.
		String[] oldPatternspLines = newpattern.split("\n");
		
		for (String line : oldPatternspLines) {
			
			String[] instrLineSplit = line.split(":");
			String instrumentIdentifier = instrLineSplit[0];
			String[] ormatedPattern = instrLineSplit[1].split(",");
			
			oldPattern += instrumentIdentifier + ":" ;
			String oldRhythmPart="";
			
			for (int i=0; i<length;i++){
				// Positions with no entry stay 0, the first entry whose time equals i wins, and
				// times at or beyond length are never read.
				float volume=0;
				for (String micode : ormatedPattern) {
					String[] splitMiCode = micode.split("-");
					int mitime = Integer.parseInt(splitMiCode[0]);
					if(mitime == i){
						volume = Float.parseFloat(splitMiCode[1]);
						break;
					}
				}
				
				oldRhythmPart = oldRhythmPart + volume + ",";
				
			}
			
			// Drops the trailing comma; a length of 0 leaves the part empty, so substring(0, -1)
			// throws. Every output line, the last included, ends with a newline.
			oldPattern = oldPattern + oldRhythmPart.substring(0, oldRhythmPart.length()-1) +"\n";
		}
		
		System.out.println("Old pattern: " + oldPattern);
		
		return oldPattern;
	}
	
	
	/**
	 * Counts pattern lines; String.split drops trailing empty strings, so a final newline such as
	 * toOldPattern writes adds no instrument.
	 */
	public int getNumOfInstruments(){
		
		String[] oldPatternspLines = pattern.split("\n");
		
		int oldpatternLenght = oldPatternspLines.length;
		
		return oldpatternLenght;
	}
	
	/**
	 * Subdivision is another name for beat; both pairs of accessors share the one field.
	 */
	public int getSubdivision(){
		return beat;
	}
	
	public void setSubdivision(int subdivision){
		this.beat = subdivision;
	}
	
	/**
	 * Sets the field, then writes it as the string "true" or "false" to the row keyed by idname.
	 */
	public void setDownloaded(Boolean downloaded, Context context){
		this.downloaded = downloaded;
		
		String downloadedstr = "false";
		
		if(downloaded){
			downloadedstr = "true";
		}else{
			downloadedstr = "false";
		}
		
		DataBaseManager managerBD = new DataBaseManager(context);
		managerBD.updateRhythmDownloaded(downloadedstr, this.idname);
		managerBD.CerrarDB();
	}

	/**
	 * Counts the comma fields of the first line only; the identifier prefix rides on the first
	 * field, so "AH:0.4,0,..." with 16 values gives 16.
	 */
	public int getRythmLenght(){
		String[] rythmPatternLines = pattern.split("\n");
		String[] strings = rythmPatternLines[0].split(",");
		
		return strings.length;
	}
	
	/**
	 * Sizes volumes[line][step] from the first line, so a later line with more values throws
	 * ArrayIndexOutOfBoundsException, while a shorter one leaves trailing zeros.
	 */
	public float[][] getRythmVolumes(){
		
		String[] oldPatternspLines = pattern.split("\n");

		int instLenght = getNumOfInstruments();
		int rythmLenght = getRythmLenght();
		float[][] volumes = new float[instLenght][rythmLenght];
		
		int v=0;
		for (String string : oldPatternspLines) {
			// Cuts at the first colon only, so any further colons stay in the value text handed to
			// parseFloat.
			int firstcollon = string.indexOf(":");
			String[] rawRhythm = string.substring(firstcollon+1).split(",");
					int rv=0;
					for (String value : rawRhythm) {
						volumes[v][rv]=Float.parseFloat(value);
						rv++;
					}
					v++;
		}

		return volumes;
	}
	
	/**
	 * Refreshes this object from the database row keyed by idname, which must be set first. id is
	 * not copied, and the one-argument setDownloaded writes nothing back.
	 */
	public void getRhythm(Context context){
		
		DataBaseManager managerBD = new DataBaseManager(context);
		
		Rythm rhythm = managerBD.consRhythm(this.idname);
		
		this.setIdname(rhythm.getIdname());
		this.setName(rhythm.getName());
		this.setDownloaded(rhythm.isDownloaded());
		this.setAddress(rhythm.getAddress());
		this.setVerspro(rhythm.getVerspro());
		this.setRhythminstrumentsFiles(rhythm.getRhythminstrumentsFiles());
		this.setPattern(rhythm.getPattern());
		this.setRhythminstrumentsList(rhythm.getRhythminstrumentsList());
		this.setBeat(rhythm.getBeat());
		this.setBpm(rhythm.getBpm());
		this.setOrderIndex(rhythm.getOrderIndex());
		this.setNew(rhythm.getNew());
		
		managerBD.CerrarDB();
		
	}

	/**
	 * Linear search over a full database load; returns the first rhythm whose idname equals
	 * rythmId, or null, and a null rythmId throws.
	 */
	public static Rythm getRythmById(String rythmId, Context context) {
		
		List<Rythm> rythms = getRythms(context);
		for (int i = 0; i < rythms.size(); i++) {
			if(rythmId.equals(rythms.get(i).getIdname())){
				return rythms.get(i);
			}
		}
		
		return null;
	}


	public int getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRhythminstrumentsList() {
		return rhythminstrumentsList;
	}

	public void setRhythminstrumentsList(String rhythminstrumentsList) {
		this.rhythminstrumentsList = rhythminstrumentsList;
	}

	public String getRhythminstrumentsFiles() {
		return rhythminstrumentsFiles;
	}

	public void setRhythminstrumentsFiles(String rhythminstrumentsFiles) {
		this.rhythminstrumentsFiles = rhythminstrumentsFiles;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * String form stored in the database, matching getVerspro and getNew.
	 */
	public String getDownloaded() {

		if(this.downloaded){
			return "true";
		}else{
			return "false";
		}
	}

	public Boolean isDownloaded() {
		return this.downloaded;
	}

	public void setDownloaded(Boolean downloaded) {
		this.downloaded = downloaded;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isVerspro() {
		return verspro;
	}

	public String getVerspro() {
		if(verspro){
			return "true";
		}else{
			return "false";
		}
	}

	/**
	 * Any string other than exactly "true" sets false, and a null argument throws.
	 */
	public void setVerspro(String verspro) {
		if(verspro.equals("true")){
			this.verspro = true;
		}else{
			this.verspro = false;
		}
	}

	public int getDownloadprogress() {
		return downloadProgress;
	}

	public void setDownloadprogress(int downloadprogress) {
		this.downloadProgress = downloadprogress;
	}

	public String getIdname() {
		return idname;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	/**
	 * The new flag is stored as "S" or the empty string; setNew treats anything other than "S" as
	 * false.
	 */
	public String getNew() {
		if(newFlag){
			return "S";
		}else{
			return "";
		}
	}

	public int getBpm() {
		return bpm;
	}

	public void setBpm(int bpm) {
		this.bpm = bpm;
	}

	public int getBeat() {
		return beat;
	}

	public void setBeat(int beat) {
		this.beat = beat;
	}

	public boolean isNew() {
		return this.newFlag;
	}

	public void setNew(String newFlag) {
		this.newFlag = false;
		if(newFlag.equals("S")){
			this.newFlag = true;
		}
	}
	
	/**
	 * Checks each listed file in order with SaveFile in the rhythms folder and stops at the first
	 * failure, which also marks the rhythm as not downloaded in the database.
	 */
	public boolean isRhythmWellDownloaded(Context context){
		boolean intact=true;
		String[] rhythmfiles = this.rhythminstrumentsFiles.split(",");
		SaveFile sf = new SaveFile("rhythms", context);
		for (int i=0; i<rhythmfiles.length & intact;i++) {
			
			sf.setFilename(rhythmfiles[i]);
			intact = sf.checkFile("");

		}
		
		if(!intact){
			this.setDownloaded(false, context);
		}
		
		return intact;
	}
	
	/**
	 * Checks one file name only and does not touch the database.
	 */
	public static boolean isRhythmWellDownloaded(Context context, String file){
				
		SaveFile sf = new SaveFile("rhythms", context);
		sf.setFilename(file);
		boolean intact = sf.checkFile("");

		return intact;
	}

	/**
	 * Takes no key from this object; the manager alone decides which rows updateRhythmNew changes.
	 */
	public void updateNew(Context context){
		DataBaseManager managerBD = new DataBaseManager(context);
		managerBD.updateRhythmNew();
		managerBD.CerrarDB();
	}

	/**
	 * Looks up by idname only.
	 */
	public boolean rhythmExists(Context context) {
		
		DataBaseManager managerBD = new DataBaseManager(context);

		boolean rhythmExists = managerBD.rhythmExists(this.idname);
    	
    	managerBD.CerrarDB();
    	
    	return rhythmExists;
	}

	public void updateRhythm(Context context) {
		DataBaseManager managerBD = new DataBaseManager(context);
		
		managerBD.updateRhythm(this);
		
		managerBD.CerrarDB();
	}

	/**
	 * Keeps the id returned by saveRhythm on this object as well as returning it.
	 */
	public long saveRhythm(Context context) {
		DataBaseManager managerBD = new DataBaseManager(context);
		
		this.id = managerBD.saveRhythm(this);
		
		managerBD.CerrarDB();
		
		return this.id;
	}
	
}

/*
 * Describes one percussion sound: a built-in one backed by a raw resource name, or a downloaded
 * one backed by a file Uri, with the local flag recording which constructor made it. The four
 * static constants are the only instruments getRythmInstrumentById can find, matched by
 * identifiers such as "AK". Rythm falls back to Uri instruments for other identifiers.
 */
package com.bridelin.musicgen.SoundPkg;

import android.content.Context;
import android.net.Uri;

public class RythmInstrument {
	
	public static final RythmInstrument PERCUSION_CLAVE = new RythmInstrument("Percusion Clave", "PC", "percusionclave");
	public static final RythmInstrument ACUSTIC_HI_HAT1 = new RythmInstrument("Acustic Hi-hat", "AH", "acustichihat");
	public static final RythmInstrument ACUSTIC_SNARE1 = new RythmInstrument("Acustic Snare", "AS", "acusticsnare");
	public static final RythmInstrument ACUSTIC_KICK1 = new RythmInstrument("Acustic Kick", "AK", "acustickick");
	
	public String rawFilename="";
	public String name;
	public String identifier;
	public Uri uriName;
	public boolean local;
	
	/**
	 * For downloaded sounds; rawFilename keeps its empty default.
	 */
	public RythmInstrument(String name, String identifier, Uri uriName){
		this.name = name;
		this.identifier = identifier;
		this.uriName = uriName;
		this.local = false;
	}
	
	/**
	 * For bundled sounds; uriName stays null.
	 */
	public RythmInstrument(String name, String identifier, String rawFilename){
		this.rawFilename = rawFilename;
		this.name = name;
		this.identifier = identifier;
		this.local = true;
	}
	
	@Override
	public String toString(){
		// ACUSTIC_KICK1, for example, gives "AK,Acustic Kick:acustickick".
		return identifier + "," + name + ":" + rawFilename;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier){
		this.identifier=identifier;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name){
		this.name=name;
	}
	
	/**
	 * Builds a new array on every call, in the order PC, AH, AK, AS.
	 */
	public static RythmInstrument[] getRythmInstruments(){
		RythmInstrument[] rythmInstruments = {PERCUSION_CLAVE, ACUSTIC_HI_HAT1, ACUSTIC_KICK1, ACUSTIC_SNARE1};
		return rythmInstruments;
	}
	
	/**
	 * Returns the shared constant itself, or null for an unknown id; a null id throws
	 * NullPointerException.
	 */
	public static RythmInstrument getRythmInstrumentById(String id){
		RythmInstrument[] rys = getRythmInstruments();
		
		for (RythmInstrument ry : rys) {
			if(id.equals(ry.getIdentifier())){
				return ry;
			}
		}
		
		return null;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public Uri getUriname() {
		return uriName;
	}

	public void setUriname(Uri uriname) {
		this.uriName = uriname;
	}

	public String getRawFilename() {
		return rawFilename;
	}

	public void setRawFilename(String rawFilename) {
		this.rawFilename = rawFilename;
	}
	
	/**
	 * Resolves rawFilename among the package's raw resources; Resources.getIdentifier returns 0
	 * when no resource has that name, as with the empty name of a Uri instrument.
	 */
	public int getResourceidFile(Context context){
		return context.getResources().getIdentifier(rawFilename, "raw", context.getPackageName());
	}

}

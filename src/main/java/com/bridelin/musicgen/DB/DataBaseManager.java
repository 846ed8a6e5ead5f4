/*
 * Wraps the app's SQLite database holding melodies, instruments, rhythms, melody recordings,
 * downloaded file names and one Money row. The constructor obtains a DBHelper, creates and opens
 * the database and keeps the handle in the database field. Every query, insert and update below
 * runs against that field, so a manager must be built before use, and CerrarDB closes the helper
 * afterwards. Inserts turn a model object into ContentValues through a generaContentValues builder
 * and call SQLiteDatabase.insert. Reads, deletes and updates build SQL text and run it through
 * rawQuery, and reads copy cursor columns onto Melody, Instrument, Rythm or MelodyRecording
 * objects. Lookups that find no row return a default or fallback object, or an empty list, instead
 * of null.
 */
package com.bridelin.musicgen.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bridelin.musicgen.EditedMelody.MelodyRecording;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.MusicGenPkg.Scale;
import com.bridelin.musicgen.R;
import com.bridelin.musicgen.SoundPkg.Instrument;
import com.bridelin.musicgen.SoundPkg.Rythm;

import java.util.ArrayList;
import java.util.List;

public class DataBaseManager {
	
	
	/**
	 * Table of names of files recorded as already downloaded; DF_IDNAME is the only column this
	 * class writes or reads in it.
	 */
	public final static String DF_TABLE = "DownloadedFile";
	public final static String DF_IDNAME = "name";
	
		// constants use to identify table fields
	  public final static String ME_NAME = "name";
	  /**
	   * Column names of the melody table named by TABLE_MSG; generaContentValues, updateMelody and
	   * the melody queries must stay in step with them.
	   */
	  public final static String ME_INSTRUMENT = "instrument";
	  public final static String ME_IDPROJECT="idProject";
	  public final static String ME_BPM = "bpm";
	  public final static String ME_DATE = "date";
	  public final static String ME_TIME = "time";
	  public final static String ME_SCALE = "scale";
	  public final static String ME_KEY = "key";
	  public final static String ME_MELODY = "melody";
	  public final static String ME_RITHM = "rithm";
	  public final static String ME_BUYED = "buyed";
	  public final static String ME_SIZE = "size";
	  public final static String ME_RATE = "rate";
	
	
	  /**
	   * Instrument table; rows are matched in lookups by IN_IDNAME, while IN_NAME is the text that
	   * consAllInstruments sorts and searches on.
	   */
	  public final static String IN_TABLE = "Instrument";
	  public final static String IN_IDNAME = "idname";
	  public final static String IN_NAME = "name";
	  /**
	   * Holds the text "true" or "false", written with String.valueOf(boolean) and read back by
	   * comparing with "true", so any other stored text reads as not downloaded.
	   */
	  public final static String IN_DOWN = "downloaded";
	  public final static String IN_ADDRESS = "address";
	  public final static String IN_IMAGEADDRESS = "imageaddress";
	  public final static String IN_TIPO = "type";
	  public final static String IN_VERSPRO = "verspro";
	  /**
	   * Holds 'S' for entries flagged as new; updateInstrumentNew turns every 'S' into a single
	   * space.
	   */
	  public final static String IN_NEW = "new";
	  
	  
	  /**
	   * Rhythm table; RY_IDNAME is the key used by lookups, and RY_ORDERINDEX gives the order used
	   * by consAllRythms.
	   */
	  public final static String RY_TABLE = "Rhythm";
	  public final static String RY_IDNAME = "idname";
	  public final static String RY_NAME = "name";
	  public final static String RY_DOWN = "downloaded";
	  public final static String RY_ADDRESS = "address";
	  public final static String RY_ORDERINDEX = "orderindex";
	  public final static String RY_PATTERN = "pattern";
	  public final static String RY_RHYTHMINSTRUMENTFILES = "rhythminstrumentsfiles";
	  public final static String RY_RHYTHMINSTRUMENTLIST = "rhythminstrumentslist";
	  public final static String RY_BPM = "bpm";
	  public final static String RY_BEAT = "beat";
	  public final static String RY_VERSPRO = "verspro";
	  public final static String RY_NEW = "new";

	  /**
	   * Recordings made from a melody; RC_IDMEL holds the owning melody id that
	   * consMelodyRecordingsbyDate filters on.
	   */
	  public final static String RC_TABLE = "MelodyRecording";
	  public final static String RC_IDMEL = "idMelody";
	  public final static String RC_NAME = "name";
	  public final static String RC_DATE = "date";
	  public final static String RC_TIME = "time";
	  public final static String RC_SETTINGS = "settings";
	  /**
	   * Column holding the recording's file name, filled from getFilename on insert and read back
	   * into setFilename.
	   */
	  public final static String RC_ROUTE = "filename";
	  
	  /**
	   * Name of the melody table that the ME_ column constants belong to; the key column idMelody
	   * is written as literal text in the queries rather than as a constant.
	   */
	  public final static String TABLE_MSG="Melody";
	  /**
	   * Open database handle assigned by the constructor; every SQL method dereferences it, so it
	   * must be set while the manager is in use.
	   */
	  public SQLiteDatabase database;
	  /**
	   * Helper that creates, opens and closes the database; it comes from DBHelper.getInstance
	   * rather than being constructed here.
	   */
	  public DBHelper dbHelper; 
	  public Context context;
    
	  
	  /**
	   * Ends use of the database by closing the helper obtained in the constructor; the database
	   * field is left as it is.
	   */
	  public void CerrarDB() {
		  
		  dbHelper.close();
			
		}
	
    
	  /**
	   * Order matters here: createDataBase runs before openDataBase, and objetoBasedatos is read
	   * only after opening succeeds, so database is assigned only when both steps complete.
	   */
	  public DataBaseManager(Context con){
	    	this.context=con;
			
		  	dbHelper=DBHelper.getInstance(context);
		
			dbHelper.createDataBase();
			try
			{
			//Open the database
			dbHelper.openDataBase();
			database = dbHelper.objetoBasedatos();
			} 
			catch (SQLException sqle)
			{
			// Rethrows the same SQLException unchanged, so a failed open aborts construction
			// instead of yielding a manager whose handle was never set.
			throw sqle;
			}
	    	
	    }
  	   
	    
	    /**
	     * Returns whether an instrument row with this idname exists by counting the rows of a
	     * parameterised select; a null argument becomes the text "null" through String.valueOf and
	     * is looked up as that text.
	     */
	    public boolean InstrumentExists(String namej)
	    {
	    	boolean result = false;
	  	  String SQL1= "SELECT "+ IN_NAME +" from " + IN_TABLE
	  		    	+" where " + IN_IDNAME +"=?";	
	     	
	    	Cursor c=  database.rawQuery(SQL1, new String[]{String.valueOf(namej)});
	    			
	    	if (c.getCount()>0){
	    		result = true;
	    	}
	    	c.close();
	    	return result;
	    }
	    
	    /**
	     * Same existence check as InstrumentExists, run against the downloaded-file table and
	     * matching on its name column.
	     */
	    public boolean DownloadedFileExists(String namej)
	    {
	    	boolean result = false;
	  	  String SQL1= "SELECT "+ DF_IDNAME +" from " + DF_TABLE
	  		    	+" where " + DF_IDNAME +"=?";	
	     	
	    	Cursor c=  database.rawQuery(SQL1, new String[]{String.valueOf(namej)});
	    			
	    	if (c.getCount()>0){
	    		result = true;
	    	}
	    	c.close();
	    	return result;
	    }
	    
	 
	    
	    
	   /**
	    * Inserts the row built by generaContentValuesInstruments and returns the new row id, or -1
	    * when SQLiteDatabase.insert fails.
	    */
	   public long saveInstrument(Instrument instrument){
		   
		   ContentValues values = this.generaContentValuesInstruments (instrument);
		   long lastId = database.insert(IN_TABLE, null, values);
		   return lastId;
		    
	   }
	   
	   /**
	    * Same pattern for a downloaded file name; lastId starts at 0 but is always overwritten by
	    * the insert result, which is -1 on failure.
	    */
	   public long saveDownloadedFile(DownloadedFiles downfile){
		   long lastId = 0;
		   ContentValues values = this.generaContentValuesDownloadedFiles (downfile);
		   lastId = database.insert(DF_TABLE, null,values);
		   
		   return lastId;
		    
	   }
	   
	   /**
	    * Inserts a melody and returns its new row id or -1; the id is not written back into the
	    * Melody object, so callers must keep the returned value.
	    */
	   public long saveMelody(Melody melody){
		   
		   ContentValues values = this.generaContentValues (melody);
		   long lastId = database.insert(TABLE_MSG, null, values);
		   return lastId;
		    
	   }
	   
	   /**
	    * Deletes every melody row; recordings in the MelodyRecording table are left as they are.
	    */
	   public void deleteAll(){
		   
		   String SQL1="delete from " + TABLE_MSG;
			 Cursor c= database.rawQuery(SQL1, null);
				  
		       // rawQuery only compiles the statement and the cursor runs it when first
		       // positioned, so moveToFirst is what actually applies the delete; the same step
		       // follows every update and delete in this class.
		       c.moveToFirst();
		       c.close();
		    	
		   
	   }
	    
	    
	    /**
	     * Sets buyed to 'S' for one melody; this and MarkFree's 'F' are the two values
	     * getbuyedMelodies selects.
	     */
	    public void MarkBuyed(long id){
	    	  String SQL1="update "+ TABLE_MSG +" set buyed='S'"
	    	  		+ " where idMelody="+ id;
				 Cursor c= database.rawQuery(SQL1, null);
					  
			       c.moveToFirst();
			       c.close();
			
	    }

	    /**
	     * Sets buyed to 'F'; the id is a long, so concatenating it yields plain digits, for
	     * example "where idMelody=12".
	     */
	    public void MarkFree(long id){
	    	  String SQL1="update "+ TABLE_MSG +" set buyed='F'"
	    	  		+ " where idMelody="+ id;
				 Cursor c= database.rawQuery(SQL1, null);
					  
			       c.moveToFirst();
			       c.close();
			
	    }

	   /**
	    * Maps a Melody onto the ME_ columns; the scale is stored as two texts, its name and its
	    * tonic, which the readers pass back to Scale.getScale, and getScale() is dereferenced, so
	    * it must be set before saving.
	    */
	   public ContentValues generaContentValues(Melody melody) {
		   
			  
		ContentValues values = new ContentValues();
		values.put(ME_NAME, melody.getName());
	    values.put(ME_DATE, melody.getDate()); 
	    values.put(ME_TIME, melody.getTime());
	    values.put(ME_MELODY, melody.getMelody());
	    values.put(ME_RATE, melody.getRate());
	    values.put(ME_IDPROJECT, melody.getIdProject());
	    values.put(ME_BUYED, melody.getBuyed());
	    values.put(ME_SCALE, melody.getScale().getName());
	    values.put(ME_KEY, melody.getScale().getTonic());
	    values.put(ME_INSTRUMENT, melody.getInstrument());
	    values.put(ME_RITHM, melody.getRythmId());
	    values.put(ME_BPM, melody.getBPM());
	    values.put(ME_SIZE, melody.getMelodySize());

		return values;
	}

	   
	   
	   /**
	    * Only the name goes into the row; nothing else from DownloadedFiles is stored.
	    */
	   public ContentValues generaContentValuesDownloadedFiles(DownloadedFiles downfile) {
			  
			   
		ContentValues values = new ContentValues();
		values.put(DF_IDNAME, downfile.getName());
			   
		return values;
	   }
	   
	   /**
	    * Builds the instrument row; downloaded is turned into "true" or "false" text here, which
	    * is the form consInstrument and consAllInstruments compare against.
	    */
	   public ContentValues generaContentValuesInstruments(Instrument instrument) {
		   
			ContentValues values = new ContentValues();
			values.put(IN_IDNAME, instrument.getIdname());
		    values.put(IN_NAME, instrument.getName()); 
		    values.put(IN_DOWN, String.valueOf(instrument.isDownloaded()));
		    values.put(IN_ADDRESS, instrument.getAddress());
		    values.put(IN_IMAGEADDRESS, instrument.getImageURL());
		    values.put(IN_TIPO, instrument.getTipo());
		    values.put(IN_VERSPRO, instrument.getVerspro());
		    values.put(IN_NEW, instrument.getNew());
				   
			return values;		
		}
	   
	   // regresa todos los datos de la tabla MELODY
	public List<Melody> consAllbyDate(){
			
				  List <Melody> listareg=new ArrayList<Melody>(); 
				 // Selects idMelody under the alias _id, the name the loop reads the id from, plus
				 // every ME_ column; rows come newest first by date and then by time within a
				 // date, compared as stored, so the stored form must sort in time order.
				 String SQL1="SELECT idMelody as _id, "
				  		+ ME_NAME +", "
						+ ME_DATE +", "
						+ ME_TIME +",  "
						+ ME_MELODY +", "
						+ ME_RATE +", "
						+ ME_IDPROJECT +", "
						+ ME_BUYED +", "
						+ ME_SCALE +", "
						+ ME_KEY +", "
						+ ME_RITHM +", "
						+ ME_INSTRUMENT +", "
						+ ME_BPM +", "
						+ ME_SIZE
				  		+ " from " + TABLE_MSG
				    	+ " order by "+ ME_DATE+ " desc, " + ME_TIME+" desc";	
					
				 
				 
					// An SQLiteException while querying or reading ends the loop and returns the
					// melodies collected so far, possibly none.
					try {
				 Cursor c= database.rawQuery(SQL1, null);
					    
					  
					  
				       //nos aseguramos de que existe al menos un registro
				       if (c.moveToFirst())
						{
						   //moverse entre los  registros
				       	   do
					       {
					        Melody melody=new Melody();
					        melody.setIdMelody(c.getLong(c.getColumnIndexOrThrow("_id")));
					        melody.setDate(c.getString(c.getColumnIndexOrThrow(ME_DATE)));
					        melody.setTime(c.getString(c.getColumnIndexOrThrow(ME_TIME)));
							melody.setRate(c.getInt(c.getColumnIndexOrThrow(ME_RATE)));
							melody.setName(c.getString(c.getColumnIndexOrThrow(ME_NAME)));
							melody.setIdProject(c.getInt(c.getColumnIndexOrThrow(ME_IDPROJECT)));
							melody.setBuyed(c.getString(c.getColumnIndexOrThrow(ME_BUYED)));
							melody.setMelody(c.getString(c.getColumnIndexOrThrow(ME_MELODY)));
							melody.setInstrument(c.getString(c.getColumnIndexOrThrow(ME_INSTRUMENT)));
							melody.setRythmId(c.getString(c.getColumnIndexOrThrow(ME_RITHM)));
							melody.setBPM(c.getInt(c.getColumnIndexOrThrow(ME_BPM)));
							melody.setSize(c.getInt(c.getColumnIndexOrThrow(ME_SIZE)));

							// Rebuilds the scale from the stored name and tonic, reversing what
							// generaContentValues writes.
							melody.setScale(Scale.getScale(c.getString(c.getColumnIndexOrThrow(ME_SCALE)),c.getString(c.getColumnIndexOrThrow(ME_KEY))));
							
				            listareg.add(melody);
						   }while(c.moveToNext());
				       	 
				       	 
						}
				    	
					    c.close();
					}
					catch (SQLiteException sql ){
						
					}
				    	
				return listareg;
					
			
		}
		
	   /**
	    * Looks up one instrument by idname and copies the first matching row; with no match, a
	    * null cursor or an SQLiteException, it returns an Instrument named "Piano" with idname
	    * "piano" instead of null.
	    */
	   public Instrument consInstrument(String namej){
		   
		   Instrument unInst = new Instrument();
		
		  	  // The where value is bound as a parameter, so namej is compared as text and needs no
		  	  // quoting.
		  	  String SQL1="SELECT idInstrument as _id, "
		  		    + IN_IDNAME +", "	
		  	    	+ IN_NAME +", "
					+ IN_DOWN +", "
					+ IN_ADDRESS +", "
					+ IN_IMAGEADDRESS +", "
					+ IN_TIPO +", "
					+ IN_VERSPRO +", "
					+ IN_NEW
		  		    	+ " from " + IN_TABLE
		  		    	+" where " + IN_IDNAME +"=?";	
		  	    
		  	     
			    	
		  	     try {
				Cursor c=  database.rawQuery(SQL1, new String[]{String.valueOf(namej)});
					    
					  
					  
				       //nos aseguramos de que existe al menos un registro
				       if (c!=null)
						{  
				       	 if (c.moveToFirst()){						
				       	   unInst.setName(  c.getString(c.getColumnIndexOrThrow(IN_NAME)));
				       	   // The downloaded column is text, so only the exact value "true" yields
				       	   // true; values such as "TRUE" or "1" read as false.
				       	   unInst.setDownloaded(  Boolean.valueOf(c.getString(c.getColumnIndexOrThrow(IN_DOWN)).equals("true")));
				       	   unInst.setAddress( c.getString(c.getColumnIndexOrThrow(IN_ADDRESS)));
				       	   unInst.setImageURL( c.getString(c.getColumnIndexOrThrow(IN_IMAGEADDRESS)));
				       	   unInst.setTipo( c.getString(c.getColumnIndexOrThrow(IN_TIPO)));
				       	   unInst.setVerspro( c.getString(c.getColumnIndexOrThrow(IN_VERSPRO)));
				       	   unInst.setNew( c.getString(c.getColumnIndexOrThrow(IN_NEW)));
				       	 }
				       	 else {
				       		 
				       		unInst.setName("Piano");
				       		 unInst.setIdname("piano");
					       	   
					       	 }       	 	 
				       	   	
				       	 
				       	 c.close();
						}
				       else {
					       		unInst.setName("Piano");
					       		 unInst.setIdname("piano");
						       	   
						       	 } 
					}
					catch (SQLiteException sql ){
						
						unInst.setName("Piano");
			       		 unInst.setIdname("piano");
						
					}
				    	
					return unInst;
			
	   }
		
	   
	   /**
	    * Counts melody rows by selecting their ids and reading the cursor's row count; an empty
	    * table gives 0.
	    */
	   public int melodyNumber(){
			
			  	  String SQL1="SELECT idMelody from " + TABLE_MSG;
					 Cursor c= database.rawQuery(SQL1, null);
					 int count = c.getCount();
						    c.close();
					return	 count;
			
		}
	   
	   /**
	    * Returns whether a melody already stores exactly this melody code text, compared through a
	    * bound parameter.
	    */
	   public boolean melodyExists(String melodyCode){
			
			boolean result=false;
		  
		  	  String SQL1="SELECT "+ ME_MELODY +" from " + TABLE_MSG
		    	+" where " + ME_MELODY +"=?";
				 Cursor c= database.rawQuery(SQL1, new String[]{String.valueOf(melodyCode)});
					    
					  
					if (c.getCount()>0) {
						
						result = true;
						
					}   
				 
				    c.close();
					return result;
		
		}


/**
 * Rewrites one melody found by idMelody: eight text fields are bound as parameters, while bpm,
 * size and the id are numbers concatenated into the SQL; rate, idProject and buyed are not
 * changed.
 */
public void updateMelody(Melody melody) {
	
	 String SQL1="update "+ TABLE_MSG +" set " + ME_KEY+"=?, "
	 + ME_SCALE+"=?, "
	 + ME_NAME+"=?, "
	 + ME_DATE+"=?, "
	 + ME_TIME+"=?, "
	 + ME_MELODY+"=?, "
	 + ME_RITHM+"=?, "
	 + ME_INSTRUMENT+"=?, "
	 + ME_BPM+"="+melody.getBPM()+", "
	 + ME_SIZE+"="+melody.getMelodySize()
	 + " where idMelody="+melody.getIdMelody();
	 // The order of args must match the placeholders: key comes first and takes the tonic, then
	 // scale takes the scale name, then name, date, time, melody, rhythm and instrument. A null
	 // field becomes the text "null" through String.valueOf, not SQL NULL.
	 String[] args = {
			 String.valueOf(melody.getScale().getTonic()),
			 String.valueOf(melody.getScale().getName()),
			 String.valueOf(melody.getName()),
			 String.valueOf(melody.getDate()),
			 String.valueOf(melody.getTime()),
			 String.valueOf(melody.getMelody()),
			 String.valueOf(melody.getRythmId()),
			 String.valueOf(melody.getInstrument())
	 };
  
	 Cursor c= database.rawQuery(SQL1, args);
	    
     c.moveToFirst();
     c.close();
   
}


/**
 * Lists instruments ordered by name, filtered by a substring of the name when nameinst is not
 * empty, and ends the list with a "checkmore" entry named from the string resources unless an
 * SQLiteException occurs; nameinst must not be null, since equals is called on it.
 */
public List<Instrument> consAllInstruments(String nameinst){
    
  List <Instrument> listareg=new ArrayList<Instrument>();
	 
	    String SQL1="SELECT idInstrument as _id, "
	    		+IN_IDNAME +", "
		  		+IN_NAME +", "
		  		+ IN_DOWN +", "
		  		+ IN_ADDRESS +", "
		  		+ IN_IMAGEADDRESS +", "
		  		+ IN_TIPO +", "
		  		+ IN_VERSPRO +", "
		  		+ IN_NEW
		    	+ " from " + IN_TABLE
		    	+ (nameinst.equals("") ? "": (" where " + IN_NAME +" like ?"))
		    	+" order by "+ IN_NAME;	
	    // For example, nameinst "gui" binds "%gui%", so "name like ?" matches any name containing
	    // "gui"; an empty nameinst adds no where clause and binds no arguments, so every
	    // instrument is listed.
	    String[] args = nameinst.equals("") ? null : new String[]{"%"+nameinst+"%"};
	  
	    
	
		try {	
	 Cursor c= database.rawQuery(SQL1, args);
		    
		  
		  
	       //nos aseguramos de que existe al menos un registro
		   if (c!=null){
	       if (c.moveToFirst())
			{
			   //moverse entre los registros
	       	   do
		       {
	       		  Instrument unInst=new Instrument();
		        unInst.setIdname(c.getString(c.getColumnIndexOrThrow(IN_IDNAME)));
		        unInst.setName(c.getString(c.getColumnIndexOrThrow(IN_NAME)));
				unInst.setDownloaded(Boolean.valueOf(c.getString(c.getColumnIndexOrThrow(IN_DOWN)).equals("true")));
				unInst.setAddress(c.getString(c.getColumnIndexOrThrow(IN_ADDRESS)));
				unInst.setImageURL(c.getString(c.getColumnIndexOrThrow(IN_IMAGEADDRESS)));
				unInst.setTipo(c.getString(c.getColumnIndexOrThrow(IN_TIPO)));
				unInst.setVerspro(c.getString(c.getColumnIndexOrThrow(IN_VERSPRO)));
				unInst.setNew(c.getString(c.getColumnIndexOrThrow(IN_NEW)));
				// Each instrument read here starts with its download button not pressed.
				unInst.setDownloadpressed(false);

	            listareg.add(unInst);
			   }while(c.moveToNext());
	       	 
			}
	       c.close();
	  
		// The extra entry is marked as downloaded, with an empty address, image and type; callers
		// can tell it apart by its idname "checkmore".
		Instrument unInst=new Instrument();
        unInst.setIdname("checkmore");
        unInst.setName(context.getResources().getString(R.string.checkmore));
		unInst.setDownloaded(true);
		unInst.setAddress("");
		unInst.setImageURL("");
		unInst.setTipo("");
		unInst.setVerspro("false");
		unInst.setDownloadpressed(false);

      listareg.add(unInst);  
	       
		   }
		   else {
			   
			  
				Instrument unInst=new Instrument();
		        unInst.setIdname("checkmore");
		        unInst.setName(context.getResources().getString(R.string.checkmore));
				unInst.setDownloaded(true);
				unInst.setAddress("");
				unInst.setImageURL("");
				unInst.setTipo("");
				unInst.setVerspro("false");
				unInst.setDownloadpressed(false);

		        listareg.add(unInst);  
		      }	
		}
		catch (SQLiteException sql){
			
		}

		    return listareg;
	
 
}


/**
 * Sets the downloaded text of the instrument with this idname; the value should be "true" or
 * "false", the form the readers compare against.
 */
public void updateDownloaded(String Downloaded, String idName) {
	
	 String SQL1="update "+ IN_TABLE +" set " + IN_DOWN+"=?"
	 + " where " + IN_IDNAME+"=?";
 
	 Cursor c= database.rawQuery(SQL1, new String[]{String.valueOf(Downloaded), String.valueOf(idName)});
	    
     c.moveToFirst();
     c.close();
  
}

/**
 * Clears the new flag on all instruments at once, turning each 'S' into a single space.
 */
public void updateInstrumentNew() {
	
	 String SQL1="update "+ IN_TABLE +" set " + IN_NEW+"=' ' "
	 + "where " + IN_NEW+"='S'";
 
	 Cursor c= database.rawQuery(SQL1, null);
	    
     c.moveToFirst();
     c.close();
  
}

/**
 * Updates the descriptive fields of the instrument matched by idname; downloaded and new are kept,
 * so refreshing an entry does not reset its download state.
 */
public void updateInstrument(Instrument instrument) {
	
	 String SQL1="update "+ IN_TABLE +" set " + IN_NAME+"=?, "
	 + IN_ADDRESS+"=?, "
	 + IN_IMAGEADDRESS+"=?, "
	 + IN_TIPO+"=? , "
	 + IN_VERSPRO+"=?"
	 + " where " + IN_IDNAME + "=?" ;
	 String[] args = {
			 String.valueOf(instrument.getName()),
			 String.valueOf(instrument.getAddress()),
			 String.valueOf(instrument.getImageURL()),
			 String.valueOf(instrument.getTipo()),
			 String.valueOf(instrument.getVerspro()),
			 String.valueOf(instrument.getIdname())
	 };
 
	 Cursor c= database.rawQuery(SQL1, args);
	    
     c.moveToFirst();
     c.close();
  
}



/**
 * Same mapping as consAllbyDate, limited to melodies whose buyed value is 'S' or 'F', as set by
 * MarkBuyed and MarkFree.
 */
public List<Melody> getbuyedMelodies() {

	List <Melody> listareg = new ArrayList<Melody>(); 
	 String SQL1="SELECT idMelody as _id, "
	  		+ ME_NAME +", "
			+ ME_DATE +", "
			+ ME_TIME +",  "
			+ ME_MELODY +", "
			+ ME_RATE +", "
			+ ME_IDPROJECT +", "
			+ ME_BUYED +", "
			+ ME_SCALE +", "
			+ ME_KEY +", "
			+ ME_RITHM +", "
			+ ME_INSTRUMENT +", "
			+ ME_BPM +", "
			+ ME_SIZE 
	  		+ " from " + TABLE_MSG
			+ " where " + ME_BUYED +" in ('S','F')"
	    	+ " order by "+ ME_DATE+ " desc, " + ME_TIME+" desc";

	try {
        Cursor c= database.rawQuery(SQL1, null);	  
		//nos aseguramos de que existe al menos un registro
		if (c.moveToFirst())
		{
		   //moverse entre los  registros
	       	   do
		       {
		        Melody melody= new Melody();
		        melody.setIdMelody(c.getLong(c.getColumnIndexOrThrow("_id")));
		        melody.setDate(c.getString(c.getColumnIndexOrThrow(ME_DATE)));
		        melody.setTime(c.getString(c.getColumnIndexOrThrow(ME_TIME)));
				melody.setRate(c.getInt(c.getColumnIndexOrThrow(ME_RATE)));
				melody.setName(c.getString(c.getColumnIndexOrThrow(ME_NAME)));
				melody.setIdProject(c.getInt(c.getColumnIndexOrThrow(ME_IDPROJECT)));
				melody.setBuyed(c.getString(c.getColumnIndexOrThrow(ME_BUYED)));
				melody.setMelody(c.getString(c.getColumnIndexOrThrow(ME_MELODY)));
				melody.setInstrument(c.getString(c.getColumnIndexOrThrow(ME_INSTRUMENT)));
				melody.setRythmId(c.getString(c.getColumnIndexOrThrow(ME_RITHM)));
				melody.setBPM(c.getInt(c.getColumnIndexOrThrow(ME_BPM)));
				melody.setSize(c.getInt(c.getColumnIndexOrThrow(ME_SIZE)));

				melody.setScale(Scale.getScale(c.getString(c.getColumnIndexOrThrow(ME_SCALE)),c.getString(c.getColumnIndexOrThrow(ME_KEY))));
				
	            listareg.add(melody);
			   }while(c.moveToNext());
		}
		c.close();
	    	
		
	}
	catch (SQLiteException sql ){
		
	}
    	
	return listareg;

}


/**
 * Fetches one melody by id; with no such row, or on an SQLiteException, it returns a new Melody
 * with none of the setters applied.
 */
public Melody consMelodybyId(long id) {

   
	Melody melody = new Melody();
 
	  String SQL1="SELECT idMelody as _id, "
	  		+ ME_NAME +", "
			+ ME_DATE +", "
			+ ME_TIME +",  "
			+ ME_MELODY +", "
			+ ME_RATE +", "
			+ ME_IDPROJECT +", "
			+ ME_BUYED +", "
			+ ME_SCALE +", "
			+ ME_KEY +", "
			+ ME_RITHM +", "
			+ ME_INSTRUMENT +", "
			+ ME_BPM +", "
			+ ME_SIZE
	  		+ " from " + TABLE_MSG
	  		+" where idMelody="+id;	
		
	
		
	    try {	
		 Cursor c= database.rawQuery(SQL1, null);
		 
	       //nos aseguramos de que existe al menos un registro
	       if (c.moveToFirst())
			{
       	        melody.setIdMelody(c.getLong(c.getColumnIndexOrThrow("_id")));
       	        melody.setDate(c.getString(c.getColumnIndexOrThrow(ME_DATE)));
       	        melody.setTime(c.getString(c.getColumnIndexOrThrow(ME_TIME)));
       			melody.setRate(c.getInt(c.getColumnIndexOrThrow(ME_RATE)));
       			melody.setName(c.getString(c.getColumnIndexOrThrow(ME_NAME)));
       			melody.setIdProject(c.getInt(c.getColumnIndexOrThrow(ME_IDPROJECT)));
       			melody.setBuyed(c.getString(c.getColumnIndexOrThrow(ME_BUYED)));
       			melody.setMelody(c.getString(c.getColumnIndexOrThrow(ME_MELODY)));
       			melody.setInstrument(c.getString(c.getColumnIndexOrThrow(ME_INSTRUMENT)));
       			melody.setRythmId(c.getString(c.getColumnIndexOrThrow(ME_RITHM)));
       			melody.setBPM(c.getInt(c.getColumnIndexOrThrow(ME_BPM)));
       			melody.setSize(c.getInt(c.getColumnIndexOrThrow(ME_SIZE)));

		
      			melody.setScale(Scale.getScale(c.getString(c.getColumnIndexOrThrow(ME_SCALE)),c.getString(c.getColumnIndexOrThrow(ME_KEY))));
				
			}
	       c.close();
		
		
	    }
		catch (SQLiteException sql ){
			
		}
	    	
	
	return melody;

}


/**
 * Deletes one melody by id; its recordings are left in MelodyRecording.
 */
public void deleteMelody(long id) {

	
	String SQL1="delete from " + TABLE_MSG + " where idMelody=" + id;
	Cursor c= database.rawQuery(SQL1, null);
		  
    c.moveToFirst();
    c.close();
	
}


/**
 * Inserts a recording and returns its row id, or -1 if the insert fails.
 */
public long saveMelodyRecording(MelodyRecording melodyrecording){
	   
	   ContentValues values = this.generaContentValuesMelodyRecording (melodyrecording);
	   long lastId = database.insert(RC_TABLE, null, values);
	   return lastId;
	    
   }


public ContentValues generaContentValuesMelodyRecording(	MelodyRecording melodyrecording) {
	
	ContentValues values = new ContentValues();
	values.put(RC_NAME, melodyrecording.getName());
	values.put(RC_ROUTE, melodyrecording.getFilename());
	// Stores the owning melody id that consMelodyRecordingsbyDate filters on.
	values.put(RC_IDMEL, melodyrecording.getIdMelody());
	values.put(RC_DATE, melodyrecording.getDate());
	values.put(RC_TIME, melodyrecording.getTime());
	values.put(RC_SETTINGS, melodyrecording.getSettings());
		   
	return values;
}


/**
 * Lists the recordings of one melody, newest first by date and then by time; idMelody is not
 * selected, so each object takes it from the argument instead.
 */
public List<MelodyRecording> consMelodyRecordingsbyDate(long idMelody) {
	
	  List <MelodyRecording> listareg=new ArrayList<MelodyRecording>(); 
	 String SQL1="SELECT idRecording as _id, "
	  		+ RC_NAME +", "
			+ RC_DATE +", "
			+ RC_TIME +",  "
			+ RC_ROUTE +", "
			+ RC_SETTINGS 
	  		+ " from " + RC_TABLE
	  		+" where " + RC_IDMEL+"="+idMelody
	    	+ " order by "+ RC_DATE+ " desc, " + RC_TIME+" desc";	
		
	 
		try {
	 Cursor c= database.rawQuery(SQL1, null);
		    
		  
		  
	       //nos aseguramos de que existe al menos un registro
		    if (c!=null){
	       if (c.moveToFirst())
			{
			   //moverse entre los  registros
	       	   do
		       {
		    	   MelodyRecording melodyrecording=new MelodyRecording();
		    	   melodyrecording.setIdRecording(c.getLong(c.getColumnIndexOrThrow("_id")));
		    	   melodyrecording.setDate(c.getString(c.getColumnIndexOrThrow(RC_DATE)));
		    	   melodyrecording.setIdMelody(idMelody);
		    	   melodyrecording.setTime(c.getString(c.getColumnIndexOrThrow(RC_TIME)));
		    	   melodyrecording.setName(c.getString(c.getColumnIndexOrThrow(RC_NAME)));
		    	   melodyrecording.setFilename(c.getString(c.getColumnIndexOrThrow(RC_ROUTE)));
		    	   melodyrecording.setSettings(c.getString(c.getColumnIndexOrThrow(RC_SETTINGS)));
					
		            listareg.add(melodyrecording);
				   }while(c.moveToNext());
				}
	       c.close();
		    }
		}
		catch (SQLiteException sql ){
			
		}
	    	
		return listareg;
			
 
}


/**
 * Deletes one recording row by idRecording; any audio file named in its filename column is not
 * touched here.
 */
public void deleteMelodyRecording(long id) {

	String SQL1="delete from " + RC_TABLE + " where idRecording=" + id;
	Cursor c= database.rawQuery(SQL1, null);
		  
    c.moveToFirst();
    c.close();
	
}


/**
 * Lists rhythms ordered by orderindex, with the same optional name filter as consAllInstruments,
 * and nameinst must not be null; unless an SQLiteException occurs, a "checkmore" entry named from
 * the string resources is appended last.
 */
public List<Rythm> consAllRythms(String nameinst){
    
  List <Rythm> listareg=new ArrayList<Rythm>(); 
	 String SQL1="SELECT idRhythm as _id, "
	    		+RY_IDNAME +", "
	    		+RY_ADDRESS +", "
		  		+RY_NAME +", "
		  		+RY_ORDERINDEX +", "
		  		+ RY_PATTERN +", "
		  		+ RY_RHYTHMINSTRUMENTLIST +", "
		  		+ RY_BPM +", "
		  		+ RY_BEAT +", "
		  		+ RY_DOWN +", "
		  		+ RY_RHYTHMINSTRUMENTFILES +", "
		  		+ RY_VERSPRO +", "
		  		+ RY_NEW
		    	+ " from " + RY_TABLE
		    	+ (nameinst.equals("") ? "": (" where " + RY_NAME +" like ?"))
		    	+" order by "+ RY_ORDERINDEX;	
	 String[] args = nameinst.equals("") ? null : new String[]{"%"+nameinst+"%"};
  
    
	
		try {	
	 Cursor c= database.rawQuery(SQL1, args);
		    
		  
		  
	       //nos aseguramos de que existe al menos un registro
		   if (c!=null){
	       if (c.moveToFirst())
			{
			   //moverse entre los  registros
	       	   do
		       {
	       		Rythm rithm = new Rythm();
	       		// IN_IDNAME and RY_IDNAME both hold "idname", so this reads the rhythm's own
	       		// idname column.
	       		rithm.setIdname(c.getString(c.getColumnIndexOrThrow(IN_IDNAME)));
	       		rithm.setName(c.getString(c.getColumnIndexOrThrow(RY_NAME)));
	       		rithm.setDownloaded(Boolean.valueOf(c.getString(c.getColumnIndexOrThrow(RY_DOWN)).equals("true")));
	       		rithm.setAddress(c.getString(c.getColumnIndexOrThrow(RY_ADDRESS)));
	       		rithm.setVerspro(c.getString(c.getColumnIndexOrThrow(RY_VERSPRO)));
	       		rithm.setRhythminstrumentsFiles(c.getString(c.getColumnIndexOrThrow(RY_RHYTHMINSTRUMENTFILES)));
	       		rithm.setPattern(c.getString(c.getColumnIndexOrThrow(RY_PATTERN)));
	       		rithm.setRhythminstrumentsList(c.getString(c.getColumnIndexOrThrow(RY_RHYTHMINSTRUMENTLIST)));
	       		rithm.setBeat(c.getInt(c.getColumnIndexOrThrow(RY_BEAT)));
	       		rithm.setBpm(c.getInt(c.getColumnIndexOrThrow(RY_BPM)));
	       		rithm.setOrderIndex(c.getInt(c.getColumnIndexOrThrow(RY_ORDERINDEX)));
	       		rithm.setNew(c.getString(c.getColumnIndexOrThrow(RY_NEW)));
							
		        listareg.add(rithm);
			   }while(c.moveToNext());
			}
	       c.close();
	      
	       	// Only idname, name, downloaded and address are set on the extra entry; its other
	       	// fields keep the values a new Rythm starts with.
	       	Rythm rithm = new Rythm();
	        rithm.setIdname("checkmore");
	        rithm.setName(context.getResources().getString(R.string.checkmore));
	        rithm.setDownloaded(true);
	        rithm.setAddress("");
	        listareg.add(rithm);  

		   }
		  else {
		      	Rythm rithm = new Rythm();
		        rithm.setIdname("checkmore");
		        rithm.setName(context.getResources().getString(R.string.checkmore));
		        rithm.setDownloaded(true);
		        rithm.setAddress("");
		        listareg.add(rithm);  
		      }
		}
		catch (SQLiteException sql ){
			
		}

		    return listareg;
	
 
}


/**
 * Fetches one rhythm by idname, copying every selected column except new; with no match, a null
 * cursor or an SQLiteException, it returns a Rythm whose only set field is the idname "funk".
 */
public Rythm consRhythm(String namej){
	   
	Rythm unRhi = new Rythm();
 
	  // Column and table names are written out here rather than through the RY_ constants, so a
	  // rename there must also be made in this string.
	  String SQL1="SELECT idRhythm as _id, idname, address, name, orderindex, pattern, rhythminstrumentslist, bpm, beat, downloaded, rhythminstrumentsfiles, verspro, new"
    		    	+ " from Rhythm where idname=?";	
  	    
  	     
	    	
	     try {
			Cursor c=  database.rawQuery(SQL1, new String[]{String.valueOf(namej)});
				    
				  
				  
			       //nos aseguramos de que existe al menos un registro
			       if (c!=null)
					{  
			       	 if (c.moveToFirst()){		
			       		
			       	 	unRhi.setIdname(c.getString(c.getColumnIndexOrThrow(RY_IDNAME)));
			       		unRhi.setName(c.getString(c.getColumnIndexOrThrow(RY_NAME)));
			       		unRhi.setDownloaded(Boolean.valueOf(c.getString(c.getColumnIndexOrThrow(RY_DOWN)).equals("true")));
			       		unRhi.setAddress(c.getString(c.getColumnIndexOrThrow(RY_ADDRESS)));
			       		unRhi.setVerspro(c.getString(c.getColumnIndexOrThrow(RY_VERSPRO)));
			       		unRhi.setRhythminstrumentsFiles(c.getString(c.getColumnIndexOrThrow(RY_RHYTHMINSTRUMENTFILES)));
			       		unRhi.setPattern(c.getString(c.getColumnIndexOrThrow(RY_PATTERN)));
			       		unRhi.setRhythminstrumentsList(c.getString(c.getColumnIndexOrThrow(RY_RHYTHMINSTRUMENTLIST)));
			       		unRhi.setBeat(c.getInt(c.getColumnIndexOrThrow(RY_BEAT)));
			       		unRhi.setBpm(c.getInt(c.getColumnIndexOrThrow(RY_BPM)));
			       		unRhi.setOrderIndex(c.getInt(c.getColumnIndexOrThrow(RY_ORDERINDEX)));
			       		
			       		}
			       	 else {
			       		unRhi.setIdname("funk");  
				       	   
				       	 }       	 	 
			       	 c.close(); 
			       }
					
			     	
					else {
						
				    	   unRhi.setIdname("funk");  
				      	}
				      
				    }
				       	 
				catch (SQLiteException sql){
						
					unRhi.setIdname("funk");  
					
				}
			    	
						return unRhi;
				
	}


/**
 * Money holds a single row with idMoney 1; this reads its paidamount and returns 0 when that row
 * is missing.
 */
public int getPaidMoneyAmount() {


	int result = 0;
	
	 String SQL1="select paidamount from Money where idMoney=1" ;
	
	 Cursor c= database.rawQuery(SQL1, null);
	   
		  
     //nos aseguramos de que existe al menos un registro
     if (c.moveToFirst())
		{
     	   
     	// Column 0 is paidamount, the only column selected.
     	result = c.getInt(0);
     	  
     }

     c.close();
	
     return result;
	
}


/**
 * Overwrites paidamount with Monto; if the idMoney 1 row does not exist, nothing changes.
 */
public void setPaidMoneyAmount(int Monto) {

	String SQL1="update Money set paidamount="+ Monto +" where idMoney=1" ;
	
	 Cursor c= database.rawQuery(SQL1, null);
	   
     c.moveToFirst();
     c.close();
	
}



/**
 * The addition happens inside SQL, so the new value builds on the stored one: paidamount 50 with
 * moneyinc 20 becomes 70, and a negative moneyinc lowers it.
 */
public void increasePaidMoneyAmount(int moneyinc) {
	
	 String SQL1="update Money set paidamount=paidamount+"+ moneyinc +" where idMoney=1" ;
	
	 Cursor c= database.rawQuery(SQL1, null);
	   
    c.moveToFirst();
    c.close();
	
}


/**
 * Reads amount from the same single Money row, returning 0 when the row is missing.
 */
public int getMoneyAmount() {

	int result = 0;
	
	 String SQL1="select amount from Money where idMoney=1" ;
	
	 Cursor c= database.rawQuery(SQL1, null);
	   
		  
     //nos aseguramos de que existe al menos un registro
     if (c.moveToFirst())
		{
     	   
     	result = c.getInt(0);
     	  
     }

     c.close();
	
     return result;
	
}


/**
 * Overwrites amount on the idMoney 1 row; no row means no change.
 */
public void setMoneyAmount(int Monto){
	
	String SQL1="update Money set amount="+ Monto +" where idMoney=1" ;
	
	 Cursor c= database.rawQuery(SQL1, null);
	   
     c.moveToFirst();
     c.close();
	
}


/**
 * Adds moneyinc to amount in one statement, so 30 plus 5 gives 35 with no separate read in Java
 * beforehand.
 */
public void increaseMoneyAmount(int moneyinc) {
	
	 String SQL1="update Money set amount=amount+"+ moneyinc +" where idMoney=1" ;
	
	 Cursor c= database.rawQuery(SQL1, null);
	   
      c.moveToFirst();
      c.close();
	
}



/**
 * Returns whether a rhythm with this idname exists, counting the rows of a bound-parameter select.
 */
public boolean rhythmExists(String idrhithname)
{
	boolean result = false;
	  String SQL1= "SELECT "+ RY_NAME +" from " + RY_TABLE
		    	+" where " + RY_IDNAME +"=?";	
   	
	Cursor c=  database.rawQuery(SQL1, new String[]{String.valueOf(idrhithname)});
			
	if (c.getCount()>0){
		result = true;
	}
	
	c.close();
	
	return result;
}



/**
 * Inserts a rhythm and returns its row id, or -1 when the insert fails.
 */
public long saveRhythm(Rythm rhythm){
	   
	   ContentValues values = this.generaContentValuesRythm (rhythm);
	   long lastId = database.insert(RY_TABLE, null, values);
	   return lastId;
	    
}


/**
 * Fills every RY_ column; downloaded is stored as whatever getDownloaded returns, and the readers
 * count only the text "true" as downloaded.
 */
public ContentValues generaContentValuesRythm(	Rythm rhythm) {
	
	ContentValues values = new ContentValues();
	values.put(RY_NAME, rhythm.getName());
	values.put(RY_IDNAME, rhythm.getIdname());
	values.put(RY_ADDRESS, rhythm.getAddress());
	values.put(RY_PATTERN, rhythm.getPattern());
	values.put(RY_ORDERINDEX, rhythm.getOrderIndex());
	values.put(RY_RHYTHMINSTRUMENTLIST, rhythm.getRhythminstrumentsList());
	values.put(RY_BPM, rhythm.getBpm());
	values.put(RY_BEAT, rhythm.getBeat());
	values.put(RY_DOWN, rhythm.getDownloaded());
	values.put(RY_RHYTHMINSTRUMENTFILES, rhythm.getRhythminstrumentsFiles());
	values.put(RY_VERSPRO, rhythm.getVerspro());
	values.put(RY_NEW, rhythm.getNew());

		   
	return values;
}


/**
 * Updates a rhythm by idname: orderindex, bpm and beat are concatenated into the SQL in quotes,
 * the other fields are bound in args order, and downloaded and new are left unchanged.
 */
public void updateRhythm(Rythm rhitem) {
	
	 String SQL1="update "+ RY_TABLE +" set " + RY_NAME+"=?, "
	 + RY_ADDRESS+"=?, "
	 + RY_ORDERINDEX+"='"+rhitem.getOrderIndex()+"', "
	 + RY_PATTERN+"=?, "
	 + RY_RHYTHMINSTRUMENTLIST+"=?, "
	 + RY_BPM+"='"+rhitem.getBpm()+"', "
	 + RY_BEAT+"='"+rhitem.getBeat()+"', "
	 + RY_RHYTHMINSTRUMENTFILES+"=? , "
	 + RY_VERSPRO+"=?"
	 + " where " + RY_IDNAME + "=?" ;
	 // args follow the placeholder order: name, address, pattern, instrument list, instrument
	 // files and verspro, then idname for the where clause.
	 String[] args = {
			 String.valueOf(rhitem.getName()),
			 String.valueOf(rhitem.getAddress()),
			 String.valueOf(rhitem.getPattern()),
			 String.valueOf(rhitem.getRhythminstrumentsList()),
			 String.valueOf(rhitem.getRhythminstrumentsFiles()),
			 String.valueOf(rhitem.getVerspro()),
			 String.valueOf(rhitem.getIdname())
	 };
 
	 Cursor c= database.rawQuery(SQL1, args);
	    
     c.moveToFirst();
     c.close();
  
}


/**
 * Clears the new flag on all rhythms, turning each 'S' into a single space.
 */
public void updateRhythmNew() {
	
	 String SQL1="update "+ RY_TABLE +" set " + RY_NEW+"=' ' "
	 + "where " + RY_NEW+"='S'";
 
	 Cursor c= database.rawQuery(SQL1, null);
	    
  c.moveToFirst();
  c.close();
  
}


/**
 * Sets the downloaded text of one rhythm by idname, in the same way updateDownloaded does for
 * instruments.
 */
public void updateRhythmDownloaded(String Downloaded, String idName) {

	 String SQL1="update "+ RY_TABLE +" set " + RY_DOWN+"=?"
	 + " where " + RY_IDNAME+"=?";
 
	 Cursor c= database.rawQuery(SQL1, new String[]{String.valueOf(Downloaded), String.valueOf(idName)});
	    
    c.moveToFirst();
    c.close();
	
}

/**
 * Returns the Instrument rows whose idname is used by at least one saved melody, other than
 * "piano"; new is not selected, so it is not set on these objects.
 */
public List<Instrument> getMelodyInstruments() {

	
	  List <Instrument> instruments=new ArrayList<Instrument>(); 
 
		  // instruments used by saved melodies, other than the default piano
		  String SQL1="SELECT "+ IN_IDNAME +", "
		  		+ IN_NAME +", "
		  		+ IN_DOWN +", "
		  		+ IN_ADDRESS +", "
		  		+ IN_IMAGEADDRESS +", "
		  		+ IN_TIPO +", "
		  		+ IN_VERSPRO
		  		+ " from " + IN_TABLE
		  		+ " where " + IN_IDNAME + " in (SELECT DISTINCT "+ ME_INSTRUMENT
		  		+ " from " + TABLE_MSG
		  		+" where " + ME_INSTRUMENT+" not in ('piano'))";	
			
		
		    try {
			// An SQLiteException returns the instruments read so far.
			Cursor c=  database.rawQuery(SQL1, null);
				    
				  
				  
			       //nos aseguramos de que existe al menos un registro
			       
			       if (c.moveToFirst())
					{  
			    	   do { 	 
			    		Instrument unInst=new Instrument();
			    		unInst.setIdname(c.getString(c.getColumnIndexOrThrow(IN_IDNAME)));
			    		unInst.setName(c.getString(c.getColumnIndexOrThrow(IN_NAME)));
			    		unInst.setDownloaded(Boolean.valueOf(c.getString(c.getColumnIndexOrThrow(IN_DOWN)).equals("true")));
			    		unInst.setAddress(c.getString(c.getColumnIndexOrThrow(IN_ADDRESS)));
			    		unInst.setImageURL(c.getString(c.getColumnIndexOrThrow(IN_IMAGEADDRESS)));
			    		unInst.setTipo(c.getString(c.getColumnIndexOrThrow(IN_TIPO)));
			    		unInst.setVerspro(c.getString(c.getColumnIndexOrThrow(IN_VERSPRO)));
			    		unInst.setDownloadpressed(false);
			       	    instruments.add(unInst);  
			    	    
			    	   }while (c.moveToNext());
				}
			       c.close();
					}
					catch (SQLiteException sql ){
						
					}
				    	
					
	return instruments;


}


/**
 * Counts distinct instrument values in the melody table other than "piano"; it counts the values
 * themselves, so a value with no Instrument row is counted here but absent from
 * getMelodyInstruments.
 */
public int getMelodyInstrumentsCount() {

	
	int result = 0;
	
  
	  String SQL1="SELECT DISTINCT "+ ME_INSTRUMENT
	  		+ " from " + TABLE_MSG
	  		+" where " + ME_INSTRUMENT+" not in ('piano')";		
		
		
		  
			Cursor c=  database.rawQuery(SQL1, null);
				    
			       result = c.getCount();
			    	   
			    	   c.close();
					
	return result;


}


/**
 * Builds a Rythm for each distinct rhythm id used by melodies, skipping "funk", "metronome" and
 * "none", by calling consRhythm for each id.
 */
public List<Rythm> getMelodyRhythms() {

	
	  List <Rythm> rhythms=new ArrayList<Rythm>(); 
 
		  String SQL1="SELECT DISTINCT "+ ME_RITHM
		  		+ " from " + TABLE_MSG
		  		+" where " + ME_RITHM+" not in ('funk', 'metronome', 'none')";	
			
		
		    try {
			Cursor c=  database.rawQuery(SQL1, null);
				    
				  
				  
			       //nos aseguramos de que existe al menos un registro
			       
			       if (c.moveToFirst())
					{  
			    	   do { 	 
				       	   // consRhythm runs its own query while this cursor is open; an id with
				       	   // no Rhythm row still adds an entry, one whose idname is "funk".
				       	   rhythms.add(consRhythm(c.getString(c.getColumnIndexOrThrow(ME_RITHM))));
			    	    
			    	   }while (c.moveToNext());
					
				}
			       c.close();
					}
					catch (SQLiteException sql ){
						
					}
				    	
					
	return rhythms;


}


/**
 * Counts distinct rhythm ids in melodies with the same exclusions as getMelodyRhythms; because
 * that method adds a fallback entry for ids with no Rhythm row, this count equals its list size
 * unless it hit an SQLiteException.
 */
public int getMelodyRhythmsCount() {

	int result = 0;
   
	  String SQL1="SELECT DISTINCT "+ ME_RITHM
	  		+ " from " + TABLE_MSG
	  		+" where " + ME_RITHM+" not in ('funk', 'metronome', 'none')";	
		
		  
			Cursor c=  database.rawQuery(SQL1, null);
				    
			       result = c.getCount();
			    	   
			    	   c.close();
					
	return result;


}



}

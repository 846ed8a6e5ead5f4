/*
 * Holds one downloadable instrument's catalogue data and reads and writes it through
 * DataBaseManager, keyed by idname. Each persistence method opens its own DataBaseManager, makes
 * one call and closes it with CerrarDB, so no connection is held between calls. The database
 * exchanges boolean flags as strings: verspro as "true"/"false" and newFlag as "S" or empty,
 * converted by the paired get and set methods. isInstrumentWellDownloaded checks the instrument's
 * files on storage and persists a cleared downloaded flag when any file is missing.
 */
package com.bridelin.musicgen.SoundPkg;

import android.content.Context;

import com.bridelin.musicgen.Constants;
import com.bridelin.musicgen.DB.DataBaseManager;
import com.bridelin.musicgen.DB.SaveFile;

import java.util.List;

public class Instrument  {
    public String idname, name, address, imageURL, tipo;
    public boolean downloaded, verspro, downloadpressed, newFlag;
    public long rowId;
    public int downloadprogress;

    public String getAddress() {
        return address;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getIdname() {
        return idname;
    }

    public boolean isDownloadpressed() {
        return downloadpressed;
    }

    public void setDownloadpressed(boolean downloadpressed) {
        this.downloadpressed = downloadpressed;
    }

    public int getDownloadprogress() {
        return downloadprogress;
    }

    public void setDownloadprogress(int downloadprogress) {
        this.downloadprogress = downloadprogress;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns "S" when newFlag is set and an empty string otherwise; setNew reads the same
     * encoding, so any other string, including lowercase "s", clears the flag.
     */
    public String getNew() {
        String strNew = "";
        if(newFlag) strNew = "S";
        return strNew;
    }

    public String getVerspro() {
        String Verspro = "false";
        if(verspro) Verspro = "true";
        return Verspro;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
    public boolean isNew() {
        return newFlag;
    }



    public boolean isVerspro() {
        return verspro;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Keeps the row id returned by the insert in rowId as well as returning it.
     */
    public long saveInstrument(Context context) {
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        rowId = dataBaseManager.saveInstrument(this);
        dataBaseManager.CerrarDB();
        return rowId;
    }

    public void updateInstrument(Context context) {
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.updateInstrument(this);
        dataBaseManager.CerrarDB();
    }

    /**
     * Calls updateInstrumentNew with no arguments, so none of this instance's fields reach the
     * database.
     */
    public void updateNew(Context context) {
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.updateInstrumentNew();
        dataBaseManager.CerrarDB();
    }

    /**
     * Reads no field of this instance; the lookup key comes only from the idname argument.
     */
    public List<Instrument> getInstruments(Context context, String idname) {
        List<Instrument> mylist = null;
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        mylist = dataBaseManager.consAllInstruments(idname);
        dataBaseManager.CerrarDB();
        return mylist;
    }

    /**
     * Loads the stored row for this idname, which must be set first, and copies its fields here;
     * both booleans go through string round trips. rowId, downloadpressed and downloadprogress are
     * left unchanged.
     */
    public void getInstrument(Context context) {
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        Instrument myInstrument = dataBaseManager.consInstrument(idname);
        setName(myInstrument.getName());
        setDownloaded(myInstrument.isDownloaded());
        setAddress(myInstrument.getAddress());
        setImageURL(myInstrument.getImageURL());
        setTipo(myInstrument.getTipo());
        setVerspro(myInstrument.getVerspro());
        setNew(myInstrument.getNew());
        dataBaseManager.CerrarDB();
    }

    /**
     * Sets the field and writes it as "true" or "false" to the row matching idname; the
     * one-argument overload below changes only the field.
     */
    public void setDownloaded(Boolean downloaded, Context context) {
        this.downloaded = downloaded;
        String downloadedstr = "false";
        if(this.downloaded) downloadedstr = "true";
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.updateDownloaded(downloadedstr, idname);
        dataBaseManager.CerrarDB();
    }
    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }
    public void setVerspro(String strbool) {
        verspro = false;
        if(strbool.equals("true")) verspro = true;
    }

    public boolean InstrumentExists(Context context) {
        boolean result = false;
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        result = dataBaseManager.InstrumentExists(idname);
        dataBaseManager.CerrarDB();
        return result;
    }

    /**
     * Splits Constants.Filenames on commas and checks each name under "/" + idname in
     * "instruments" storage, stopping at the first missing file. Example: with "a,b,c" and "b"
     * missing, "c" is never checked, the result is false and downloaded is persisted as false.
     */
    public boolean isInstrumentWellDownloaded(Context context) {
        boolean result = true;
        String[] filenames = Constants.Filenames.split(",");
        SaveFile saveFile = new SaveFile("instruments", context);
        int n=0;
        while (n<filenames.length && result) {
            saveFile.setFilename(filenames[n]);
            result = saveFile.checkFile("/" + idname);
            n++;
        }
        if(!result) {
            setDownloaded(false, context);
        }
        return  result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setNew(String strbool) {
        newFlag = false;
        if(strbool.equals("S")) newFlag = true;
    }

    public void setIdname(String idname) {
        this.idname = idname;
    }

    /**
     * Example: idname "sax" with an imageURL ending in "drum.png" gives "sax.png".
     */
    public String getImageFileName() {
        return idname + "." + getImageExtension();
    }

    public String getImageExtension() {
        // The extension is whatever follows the last dot; a URL with no dot returns the whole URL.
        String [] arrStr = imageURL.split("\\.");
        return arrStr[arrStr.length-1];
    }
}

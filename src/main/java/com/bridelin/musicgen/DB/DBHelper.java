package com.bridelin.musicgen.DB;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.bridelin.musicgen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps one open SQLiteDatabase copied from the app assets; close() is a no-op, so the handle
 * stays open once openDataBase() has run.
 */
public class DBHelper extends SQLiteOpenHelper {
    //The android's default system path of your application database.
    public String DB_PATH;

    public SQLiteDatabase database;
    public final Context context;

    public final SharedPreferences preferences;

    public static DBHelper instance;

    /**
     * Holds the application context, not the caller's, so the singleton does not pin an Activity.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *
     * @param context
     */
    public DBHelper(Context context) {

        // Schema version is fixed at 1 and onCreate/onUpgrade are empty; the schema comes only
        // from the copied asset file.
        super(context, context.getString(R.string.DBNAME), null, 1);
        this.context = context;

        // Both branches build the same path, dataDir + "/databases/".
        if (Build.VERSION.SDK_INT >= 28)
            DB_PATH = this.context.getApplicationInfo().dataDir + "/databases/";
        else
            DB_PATH = this.context.getApplicationInfo().dataDir + "/databases/";

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() {

        int versionAnterior;

        // ahora le asigno el numero de versión usando un objeto info de la clase getPackageManager().
        databaseExists = checkDatabaseExists();
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup failed, pinfo is still null and this line throws.
        version = pinfo.versionCode;
        // First run: copy the asset database, store the current versionCode and set "vers151" to
        // false. Later runs set it to true.
        if (databaseExists == false) {
            try {
                copyDataBase();
            } catch (IOException e) {
                // A failed copy becomes an Error, which ordinary catch (Exception) blocks do not
                // catch.
                throw new Error("Error copying database" + e.toString());
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("VersionAnt", version);
            editor.putBoolean("vers151",false);
            editor.commit();

        } else {
            versionAnterior = preferences.getInt("VersionAnt", -1);
            SharedPreferences.Editor editor = preferences.edit();
            // -1 means no version was ever stored; only when one exists is the database opened.
            // The close() call after it does nothing.
            if (versionAnterior != -1) {
                openDataBase();
                close();
            }
            editor.putInt("VersionAnt", version);
            editor.putBoolean("vers151",true);
            editor.commit();
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    public final boolean checkDatabaseExists(){

        String myPath;

        // Must match the name copyDataBase writes to, or every launch would copy again.
        myPath =  DB_PATH + context.getString(R.string.DBNAME);
        File file = new File(myPath);
        return file.exists();
    }

    public boolean databaseExists;
    public int version;

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    public final void copyDataBase() throws IOException {

        String outFileName;
        // Its result is ignored.
        context.getAssets().list(DB_PATH);
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(context.getString(R.string.DBNAME));
        // Path to the just created empty db
        new File(DB_PATH).mkdirs();
        outFileName = DB_PATH + context.getString(R.string.DBNAME);
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Streams in 1024-byte chunks. The streams are not closed if a read or write throws.
        while((length = myInput.read(buffer)) >0){
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public void openDataBase() {

        String path;

        path = DB_PATH + context.getString(R.string.DBNAME);

        // Opens only once; later calls reuse the existing handle even if the file was replaced by
        // restaurar().
        if (database == null) {

            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }

    // Closing is a no-op; the opened database stays available.
    @Override
    public synchronized void close() {
    }

    public void ejecutarSQL(String query) {
        try {
            // Throws a NullPointerException if openDataBase() has not run yet.
            database.execSQL(query);
        } catch (SQLException e) {
            // SQL errors are only shown as a toast and do not reach the caller.
            Toast.makeText(context, "error: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public SQLiteDatabase objetoBasedatos() {
        return database;
    }

    //aqui copio la base de datos desde la carpeta assets a la del systema
    public int restaurar() {
        // Returns 0 on success and 1 on IOException, overwriting the on-disk database with the
        // asset copy.
        int correcto = 1;
        try {
            copyDataBase();
            correcto = 0;
        } catch (IOException ex) {
        }
        return correcto;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    // Method is called during an upgrade of the database, e.g. if you increase
    // the database version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

}

/*
 * Writes a list of melodies to a text file in the public Documents directory, one toStringBackup
 * line per melody. It reads such a file back by turning every line into a Melody through
 * toMelodyBackup. The writer and the reader both use the platform default charset.
 */
package com.bridelin.musicgen.DB;

import android.os.Environment;

import com.bridelin.musicgen.MusicGenPkg.Melody;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MelodyBackup {
    public File backupFile;

    /**
     * Appends filename to the Documents path with no separator, so a name without a leading slash
     * ends up beside Documents rather than inside it.
     */
    public String getPath(String filename){
        String mPath;

        mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath();
        mPath = mPath + filename;

        return mPath;
    }
    public List<Melody> readBackupFile (String filename) throws IOException {
        FileInputStream fis;
        BufferedReader reader;
        String TextLine;
        Melody mTextLine;
        List<Melody> list_mTextLine;

        // Get the text file
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + filename;
        // If the file is missing, the FileInputStream constructor below throws
        // FileNotFoundException to the caller before any reading starts.
        File file = new File(path);

        list_mTextLine = new ArrayList<>();

        //Read text from file
        fis = new FileInputStream(file);

        reader = new BufferedReader(new InputStreamReader(fis));

        // Each line, without its newline, becomes one Melody in file order. An empty file gives an
        // empty list.
        try {
            while( ( TextLine = reader.readLine() ) != null)
            {
                mTextLine = new Melody();
                list_mTextLine.add(mTextLine.toMelodyBackup(TextLine));
            }
        } finally {
            reader.close();
        }

        return list_mTextLine;
    }

    public void writeBackupFile(String filename, List<Melody> listMelodyBackup) throws IOException {
        OutputStream outputStream;

        // Get the user's public documents directory.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        backupFile = new File(path, filename);

        // Creates Documents if needed. The FileOutputStream below truncates an existing file
        // rather than appending to it.
        path.mkdirs();

        outputStream = new FileOutputStream(backupFile);
        try {
            for (int i = 0; i < listMelodyBackup.size(); i ++) {
                // The newline after each entry is what lets readBackupFile split the entries again
                // with readLine.
                String copyString = listMelodyBackup.get(i).toStringBackup() + "\n";
                byte[] buffer = copyString.getBytes();
                outputStream.write(buffer);
            }

            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }
}

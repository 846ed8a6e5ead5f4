/*
 * Stores and reads files in an app-private folder named by directory, inside the folder named by
 * filename. saveFile copies a raw stream and saveImage writes a bitmap as PNG. saveZip copies a
 * download while reporting progress to the listener, unzips it through ZipManager, deletes the
 * archive and turns each extracted mp3 into pcm and then wav via Util. loadImageFromStorage reads
 * an image back, rendering SVGs to a small square bitmap. The directory and filename fields are
 * shared by every call, and setFilename can retarget the same object between calls.
 */
package com.bridelin.musicgen.DB;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.ProgressBar;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.bridelin.musicgen.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SaveFile {
    public static final String TAG = "SaveFile";

    public String directory;
    public String filename;
    /**
     * Kept by one constructor but not read by any method here.
     */
    public ProgressBar progressBar;
    public Context context;
    /**
     * Expected byte count of the download. saveZip divides by it to scale progress.
     */
    public long totalSize;
    /**
     * Receives progress from saveZip. When it is null, no progress is computed.
     */
    public SaveFileListener listener;

    public SaveFile(String directory, String filename, long totalSize, Context context) {
        this.directory = directory;
        this.filename = filename;
        this.context = context;
        this.totalSize = totalSize;
    }

    public SaveFile(String directory, String filename, Context context) {
        this.directory = directory;
        this.filename = filename;
        this.context = context;
        this.totalSize = 0;
    }

    /**
     * Leaves totalSize at 0, so saveZip must not be given a listener on an object built this way.
     */
    public SaveFile(String directory, Context context) {
        this.directory = directory;
        this.filename = "";
        this.context = context;
    }

    public SaveFile(String directory, String filename, ProgressBar progressBar, Context context) {
        this.directory = directory;
        this.filename = filename;
        this.context = context;
        this.progressBar = progressBar;
    }

    public boolean checkFile(String rhythm){
        boolean Exists;

        ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
        File directory = contextWrapper.getDir(this.directory, Context.MODE_PRIVATE);
        // The rhythm is joined to the private folder's path as plain text with no separator. The
        // checked file therefore lives in a sibling folder whose name is the private folder's name
        // followed by rhythm.
        File file = new File(directory + rhythm, this.filename);

        Exists = file.exists();

        return Exists;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isSVG(){
        boolean svg = false;
        String extension;
        String []path;

        // The extension is the text after the last dot, and the match is case-sensitive:
        // "icon.svg" gives true, "icon.SVG" false. A name without a dot is compared whole.
        path = filename.split("\\.");
        extension = path[path.length-1];
        if (extension.equals("svg"))
            svg = true;

        return svg;
    }

    /**
     * Returns null when the file is missing, the SVG is invalid or the bitmap cannot be decoded.
     * The stream is closed once the image is read.
     */
    public Bitmap loadImageFromStorage()
    {
        Bitmap b;

        b = null;
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir(this.directory , Context.MODE_PRIVATE);
        File f = new File(directory.getAbsolutePath(), filename);
        try (FileInputStream stream = new FileInputStream(f)) {
            if (isSVG()) {
                SVG svg = SVG.getFromInputStream(stream);
                // The SVG is drawn onto a square bitmap 24 dp on a side, whatever the SVG's own
                // size.
                int size = Util.DpstoPixels(context,24);
                b = Bitmap.createBitmap(size,
                        size,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                svg.renderToCanvas(canvas);
            }else
                b = BitmapFactory.decodeStream(stream);
        }
        catch (IOException | SVGParseException e)
        {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Overwrites any existing file of the same name. Returns the folder's path, not the file's.
     */
    public String saveFile(InputStream inputStream) throws IOException {
        String path;
        byte[] data = new byte[1024];
        int count;

        ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
        // path to /data/data/yourapp/app_data/imageDir
        File directory = contextWrapper.getDir(this.directory, Context.MODE_PRIVATE);
        File file = new File(directory, this.filename);
        path = file.getAbsolutePath();
        Log.d("ruta guardada", path);

        // The finally block closes the output even if a read fails. The input stream stays open
        // for the caller to close.
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
        try {
            while ((count = inputStream.read(data)) != -1)
            {
                bufferedOutputStream.write(data, 0, count);
            }

            bufferedOutputStream.flush();
        } finally {
            bufferedOutputStream.close();
        }

        path = directory.getAbsolutePath();

        return path;
    }

    /**
     * Writes the bitmap as PNG. The quality value 100 does not change the output, because PNG is
     * lossless.
     */
    public String saveImage(Bitmap bitmapImage)
    {
        String path;
        ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
        // path to /data/data/yourapp/app_data/imageDir

        File directory = contextWrapper.getDir(this.directory , Context.MODE_PRIVATE);
        File file = new File(directory, this.filename);
        FileOutputStream fileOutputStream = null;



        try {
            fileOutputStream = new FileOutputStream(file);
            // Use the compress method on the BitMap object to write image to the OutputStream

            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The folder path is returned even when writing failed, because errors are only printed.
        path = directory.getAbsolutePath();
        return path;
    }

    /**
     * Copies the stream to filename, unzips it into the same folder and deletes the archive. Every
     * extracted mp3 gains .pcm and .wav siblings. Returns the folder path.
     */
    public String saveZip(InputStream inputStream, int percent) throws IOException {
        String path, pathForDivide, nameForDivide, extension;
        File mp3File, pcmFile;
        byte[] data = new byte[8192];
        long bytesRead = 0;
        int count;
        String name;
        List<String> archivos;

        ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
        // Path to /data/data/yourapp/app_data/imageDir
        File directory = contextWrapper.getDir(this.directory, Context.MODE_PRIVATE);
        File file = new File(directory, this.filename);

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
        try {
            while ((count = inputStream.read(data)) != -1)
            {
                bufferedOutputStream.write(data, 0, count);
                bytesRead += count;

                if (listener != null ) {
                    // Progress is bytesRead times percent over totalSize. With percent 100,
                    // totalSize 2000 and 500 bytes read, it reports 25. A totalSize of 0 makes
                    // this division throw.
                    listener.updateProgress(bytesRead * percent / totalSize);
                }
            }

            bufferedOutputStream.flush();
        } finally {
            bufferedOutputStream.close();
        }

        Log.d(TAG, "unzipping file: " + file.getAbsolutePath());
        // Descomprimiendo
        archivos = ZipManager.unzip(file.getAbsolutePath(), directory.getAbsolutePath());
        Log.d(TAG, "file: " + file.getAbsolutePath() + " unzipped");

        // Borrando zip
        file.delete();

        if (archivos != null && archivos.size() > 0) {

            for (int i = 0; i < archivos.size(); i++) {
                extension = Util.getFileExtension(archivos.get(i));
                pathForDivide = Util.removeExtensionFromPath(archivos.get(i));

                // The extension is compared in lower case, so both "MP3" and "mp3" match.
                if (extension.toLowerCase().equals("mp3")){
                    mp3File = new File(archivos.get(i));
                    // For ".../beat.mp3", the pcm file is ".../beat.pcm" and the wav file is
                    // ".../beat.wav". The pcm file is produced first and then used as the source
                    // for the wav file.
                    nameForDivide = pathForDivide + ".pcm";
                    name = pathForDivide + ".wav";

                    pcmFile = new File(nameForDivide);
                    Util.decodeMp3FileIntoPCM(mp3File, pcmFile,true);
                    Util.convertPcmFileToWav(pcmFile, new File(name), true);
                }
            }

        }

        path = directory.getAbsolutePath();

        return path;
    }

    public void setSaveFileListener(SaveFileListener listener) {
        this.listener = listener;
    }

    /**
     * Changing filename retargets later checkFile, load and save calls on the same object.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }
}

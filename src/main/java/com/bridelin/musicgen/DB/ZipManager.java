/*
 * Extracts a zip file into a target folder and returns the paths of the files it wrote, in archive
 * order. An entry whose canonical path falls outside that folder aborts the extraction. Any
 * exception is logged and turns the result into null, leaving behind whatever was already written.
 */
package com.bridelin.musicgen.DB;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipManager {
    public static final String TAG = "ZipManager";

    public static List<String> unzip(String file, String outputDir) {
        ZipInputStream in;
        FileOutputStream out;
        List<String> archivos;

        try {
            ZipEntry entry;
            int len;
            byte[] buffer = new byte[2048];

            File dir = new File(outputDir);
            if (!dir.isDirectory())
                dir.mkdirs();

            // The canonical form resolves links and "..". Each entry's path is compared against
            // it, so an entry named "../x" resolves outside the folder and is rejected.
            String canonicalDir = dir.getCanonicalPath();

            archivos = new ArrayList<>();
            in = new ZipInputStream(new FileInputStream(file));

            try {
                while (true) {
                    String path;

                    if ((entry = in.getNextEntry()) == null)
                        break;

                    path = outputDir + File.separator + entry.getName();
                    String canonicalPath = new File(path).getCanonicalPath();
                    // Accepts the folder itself or anything under it. Adding the separator keeps a
                    // sibling folder such as "out2" from passing as a child of "out".
                    if (!canonicalPath.equals(canonicalDir)
                            && !canonicalPath.startsWith(canonicalDir + File.separator))
                        throw new IOException("Zip entry is outside of the target directory: " + entry.getName());

                    File parentPath = new File(path).getParentFile();

                    if (parentPath != null && !parentPath.isDirectory())
                        parentPath.mkdirs();

                    // Folder entries only create their folders and are not added to the returned
                    // list.
                    if (entry.isDirectory())
                        continue;

                    // Opening with append set to false overwrites an existing file of the same
                    // name.
                    out = new FileOutputStream(path, false);

                    try {
                        while ((len = in.read(buffer)) > 0)
                            out.write(buffer, 0, len);
                        in.closeEntry();
                    } finally {
                        out.close();
                    }
                    archivos.add(path);
                }
            } finally {
                in.close();
            }
        }catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Unzip exception", e);
            return null;
        }

        return archivos;
    }
}

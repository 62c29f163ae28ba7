/*
 * Keeps a text file in the app's private storage that callers append to or overwrite and later
 * drain. getFileValue returns the whole contents and then truncates the file, so each stored line
 * is handed out once. Every write goes through writeToFile, which first deletes the file once it
 * is too large. The static reading flag is true only while a drain runs and is cleared on both the
 * normal and the IOException path.
 */
package com.velsalor.driver.delivery;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class LocationFile {
    public static final String fileName = "location.txt";
    /**
     * Set by getFileValue for the span of a read; nothing in this class checks it.
     */
    public static boolean reading;


    // Reads the whole file and then empties it.
    public static String getFileValue(Context context) {
        String ret = "";
        try {
            reading = true;
            StringBuffer contents = new StringBuffer("");
            FileInputStream inputStream = context.openFileInput(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader buffreader = new BufferedReader(inputStreamReader);
            String readString = buffreader.readLine();
            while (readString != null) {
                // Each line gets a newline back, so a non-empty result always ends with one, even
                // if the file's last line had none.
                contents.append(readString).append("\n");
                readString = buffreader.readLine();
            }

            ret = contents.toString();
            buffreader.close();

            // Opening a PrintWriter on the path truncates the file, so printing nothing and
            // closing leaves it zero-length.
            PrintWriter writer = new PrintWriter(context.getFileStreamPath(fileName));
            writer.print("");
            writer.close();
            reading = false;


        } catch (IOException e) {
            reading = false;
            // Returns null rather than an empty string when the file is missing or unreadable, so
            // callers must tell the two apart.
            return null;
        }

        return ret;
    }

    public static boolean appendFileValue(String str, Context context) {
        return writeToFile(str, context, Context.MODE_APPEND);
    }

    public static boolean setFileValue(String str, Context context) {
        return writeToFile(str, context, Context.MODE_PRIVATE);
    }

    public static boolean writeToFile(String str, Context context, int mode) {

        // Size in whole megabytes; the file is dropped once it grows past 3 MB.
        String fs = String.valueOf(context.getFileStreamPath(fileName).length() / (1024 * 1024));
        // File.length gives 0 for a missing file, and the division floors: a 3.9 MB file gives 3
        // and is kept, a 4 MB file gives 4 and is deleted, so an append then starts a fresh file.
        int filesize = Integer.parseInt(fs);

        if (filesize > 3) {
            deleteFile(context);
        }

        // Any other mode returns false without writing; MODE_PRIVATE replaces the contents and
        // MODE_APPEND adds to them.
        if (mode == Context.MODE_PRIVATE
                || mode == Context.MODE_WORLD_READABLE
                || mode == Context.MODE_WORLD_WRITEABLE
                || mode == Context.MODE_APPEND) {

            try {
                FileOutputStream outputStream = context.openFileOutput(fileName, mode);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                outputStreamWriter.write(str);
                outputStreamWriter.flush();
                outputStreamWriter.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        } else return false;
    }

    public static void deleteFile(Context context) {
        context.deleteFile(fileName);
    }

}

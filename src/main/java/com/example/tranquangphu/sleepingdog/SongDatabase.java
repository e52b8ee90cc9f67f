/*
 * Wraps an SQLite file shipped in the assets. The constructor copies it into the app's databases
 * directory the first time. After that, each query or update opens the file, runs one statement on
 * the baihat table and closes it again. Both loaders clear and refill one list owned by this
 * object and return it, so lists handed out earlier change with every later load. The update
 * methods set one flag column on the row with the given ID and report whether any row matched.
 */
package com.example.tranquangphu.sleepingdog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.Song;

public class SongDatabase {

    /**
     * Static, so every instance shares it; each method reopens and closes it, and it is never kept
     * open between calls.
     */
    static SQLiteDatabase database = null;
    Context context;

    static String databaseName = "baihatapp2.sqlite";


    ArrayList<Song> songs;

    ArrayList<Song> checkedSongs;

    public SongDatabase(Context context) {
        this.context = context;
        songs = new ArrayList<>();
        checkedSongs = new ArrayList<>();
        // Runs before any query, so the file exists by the time loadAllSongs first opens it.
        copyDatabaseIfMissing();
    }


    private void copyDatabaseIfMissing() {
        File fileDb = context.getDatabasePath(databaseName);
        // Copies only when no file exists, so a copy already on the device keeps its changed flags
        // across launches.
        if (!fileDb.exists()) {
            try {
                copyDatabaseFromAssets();
                Toast.makeText(context, "Copy sucessfull !!!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void copyDatabaseFromAssets() {
        try {
            InputStream myInput = context.getAssets().open(databaseName);

            String outputFileName = databaseFilePath();

            File f = new File(context.getApplicationInfo().dataDir + "/databases/");
            // Creates the databases directory on a fresh install; without it, FileOutputStream has
            // no parent directory to write into.
            if (!f.exists())
                f.mkdir();

            OutputStream myOutput = new FileOutputStream(outputFileName);

            byte[] buffer = new byte[1024];
            int length;

            // Copies 1024 bytes at a time; read returns -1 at the end of the stream, which ends
            // the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String databaseFilePath() {
        return context.getApplicationInfo().dataDir + "/databases/" + databaseName;

    }


    public ArrayList<Song> loadAllSongs() {
        database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

        Cursor cursor = database.rawQuery("SELECT * FROM baihat", null);
        songs.clear();

        // Columns are read by index from SELECT *, so the table must keep name as its second
        // column and checkbox as its third.
        while (cursor.moveToNext()) {
            String name = cursor.getString(1);
            int checkbox = cursor.getInt(2);
            songs.add(new Song(name, checkbox));

        }
        cursor.close();
        database.close();

        return songs;

    }


    public ArrayList<Song> loadSongsByCheckMusic(int checkmusic) {

        database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

        // Only rows whose checkmusic equals the given value are returned, this time with their ID
        // as well.
        String sql = " SELECT ID,name,checkbox FROM baihat  WHERE checkmusic = " + checkmusic;
        Cursor cursor = database.rawQuery(sql, null);
        songs.clear();

        while (cursor.moveToNext()) {
            int ID = cursor.getInt(0);
            String name = cursor.getString(1);
            int checkbox = cursor.getInt(2);
            songs.add(new Song(ID, name, checkbox));

        }
        cursor.close();
        database.close();

        return songs;


    }

    public boolean updateCheckbox(int ID, int checkbox) {
        database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("checkbox", checkbox);

        String WHERE = "ID=" + ID;
        // update returns the number of rows changed, so false means no row has this ID.
        int result = database.update("baihat", values, WHERE, null);
        database.close();
        return result > 0;
    }

    public boolean updateCheckMusic(int ID, int checkmusic) {
        database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("checkmusic", checkmusic);

        String WHERE = "ID=" + ID;
        int result = database.update("baihat", values, WHERE, null);
        database.close();
        return result > 0;
    }

}

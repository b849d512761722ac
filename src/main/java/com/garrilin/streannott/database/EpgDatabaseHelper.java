/*
 * Reads electronic programme guide data from a prebuilt SQLite file and swaps that file in when a
 * new one has been downloaded. importDatabase copies the downloaded file from the app's files
 * directory over the database path, after closing the helper held by AppController. It records the
 * new EPG version in preferences only once the byte copy succeeds. The two query methods fetch the
 * database from AppController on each call, keep it in the static db field, and map TVPROGRAM rows
 * to TvProgramDTO objects. Start and end times are compared as epoch milliseconds against the
 * current clock.
 */
package com.garrilin.streannott.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.TvProgramDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpgDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The same file name is used for the live database path and for the downloaded copy in the
     * files directory.
     */
    public static String DB_NAME = "StreanOTT.db";

    /**
     * Passed to SQLiteOpenHelper. Because onUpgrade does nothing, raising this number changes no
     * schema.
     */
    private static int databaseVersion = 1;
    private final Context context;
    /**
     * Shared by all instances and overwritten by each query method with the database from
     * AppController.
     */
    private static SQLiteDatabase db;

    /**
     * Column names of the TVPROGRAM table as they are stored in the imported file.
     */
    private static String TV_PROGRAM_ID = "ID";
    private static String TV_PROGRAM_TITLE = "TITLE";
    private static String TV_PROGRAM_START_DATE_TIME = "STARTDATETIME";
    private static String TV_PROGRAM_END_DATE_TIME = "ENDDATETIME";
    private static String TV_PROGRAM_DESCRIPTION = "DESCRIPTION";
    private static String TV_PROGRAM_CAST_DIRECTOR = "CASTDIRECTOR";
    private static String TV_PROGRAM_CAST_ACTORS = "CASTACTORS";
    private static String TV_PROGRAM_PROGRAM_IMAGE_PATH = "IMAGE";
    private static String TV_PROGRAM_CHANNEL = "CHANNELID";
    private static String TV_PROGRAM_IS_IN_REMINDER = "INREMINDER";
    private static String TV_PROGRAM_IS_IN_USER_VIDEO_STORE = "INUSERVIDEOS";
    private static String TV_PROGRAM_SERIES_ID = "SERIESID";
    private static final String TABLE_TV_PROGRAM = "TVPROGRAM";

    public EpgDatabaseHelper(Context context) {
        super(context, DB_NAME, null, databaseVersion);
        this.context = context;
    }

    /**
     * Creates no tables. The TVPROGRAM table read below must already exist in the file that
     * importDatabase copies into place.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the app's EPG database with the downloaded copy from the files directory, if one exists.
     */
    public static void importDatabase(Context context, long epgVersion) throws IOException {

        // The output stream below cannot create the database file unless its parent directory
        // exists.
        File dir = context.getDatabasePath(DB_NAME).getParentFile();
        if(!dir.exists())
            dir.mkdir();

        File currentDB = context.getDatabasePath(DB_NAME);

        File downloadedDB = new File(context.getFilesDir(), DB_NAME);
        Logger.log("copyFile 1 downloadedDB.exists() " + downloadedDB.exists());

        FileOutputStream backupDB = null;
        FileInputStream downloadedDBStream = null;
        // When there is no downloaded file, nothing changes, including the stored EPG version.
        if (downloadedDB.exists()) {
            // The input is opened before the live file is touched, so an unreadable download fails
            // before anything is deleted.
            downloadedDBStream = new FileInputStream(downloadedDB);

            // The open handle reads the old file: it is closed, and the next query opens the new one.
            AppController.getInstance().getEpgDatabaseHelper().close();
            if(currentDB.exists()){
                currentDB.delete();
            }

            backupDB = new FileOutputStream(currentDB);

            // copyFile closes both channels. The downloaded file is left in the files directory
            // afterwards.
            copyFile(downloadedDBStream, backupDB, epgVersion);
        }
    }

    /**
     * Copy failures are logged and thrown to the caller as an IOException, and the version
     * is not updated.
     */
    private static void copyFile(FileInputStream in, FileOutputStream out, long epgVersion) throws IOException
    {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            // Copies the whole input, from byte 0 up to its size, into the output channel.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            SharedPreferencesHelper.putEpgVersion(epgVersion);
        } catch(Exception e) {
            Logger.logError("copyFile 1 ", e);
            // Other exception types are wrapped so that callers only have to handle IOException.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        } finally {
            try {
                if(inChannel != null) {
                    inChannel.close();
                }
            } catch(Exception e) {
                Logger.logError("copyFile 2 ", e);
            } finally {
                // The nested finally closes the output channel even when closing the input fails.
                // An error from this close is not caught and reaches the caller.
                if(outChannel != null) {
                    outChannel.close();
                }
            }
        }
    }

    /**
     * Returns the channel's programs that end after now, or after the start of its recording archive,
     * ordered by start time.
     */
    public List<TvProgramDTO> getProgramsForRightEPGByChannel(Channel channel) {
        List<TvProgramDTO> list = new ArrayList<>();
        try {
            Logger.log("getProgramsForRightEPGByChannel");

            // Fetched from AppController on every call rather than reused from the static field.
            db = AppController.getInstance().getEpgWritableDatabase();
            long currentDate = new Date().getTime();
            long startEpgDate;
            if(channel.getPublishingPoint() != null && channel.getPublishingPoint().getRecordingArchiveHours() != null) {
                // For example, with a 24-hour archive the lower bound moves back from now by
                // whatever milisecondsFromHours returns for 24, so past programmes still in the
                // archive are listed. Without a publishing point or archive hours, the bound is
                // now.
                startEpgDate = currentDate - DateTimeParser.milisecondsFromHours(channel.getPublishingPoint().getRecordingArchiveHours());
            } else {
                startEpgDate = currentDate;
            }

            // Filtering on end time rather than start time keeps the programme that is running
            // now, because it started before the bound but ends after it.
            Cursor cursor = db.query(TABLE_TV_PROGRAM, new String[]{TV_PROGRAM_ID,
                            TV_PROGRAM_TITLE,
                            TV_PROGRAM_START_DATE_TIME,
                            TV_PROGRAM_END_DATE_TIME,
                            TV_PROGRAM_DESCRIPTION,
                            TV_PROGRAM_CAST_DIRECTOR,
                            TV_PROGRAM_CAST_ACTORS,
                            TV_PROGRAM_PROGRAM_IMAGE_PATH},

                    TV_PROGRAM_END_DATE_TIME + ">? AND " + TV_PROGRAM_CHANNEL + "=? ",

                    new String[]{String.valueOf(startEpgDate), channel.getId()}, null, null, TV_PROGRAM_START_DATE_TIME + " ASC",
                    null);
            Logger.log("getProgramsForRightEPGByChannel " + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    // Cursor columns are read by position, so the projection order above must
                    // match these constructor arguments: id, title, start, end, description,
                    // director, actors, image.
                    TvProgramDTO program = new TvProgramDTO(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getLong(2),
                            cursor.getLong(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7));
                    list.add(program);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            // Errors are logged and swallowed. The caller gets whatever rows were added before the
            // failure, which may be an empty list.
            Logger.logError("error in getProgramsForRightEPGByChannel ", e);
        }
        return list;
    }

    /**
     * Returns the programme airing now on the channel, or null when no row matches or the query
     * fails.
     */
    public TvProgramDTO getCurrentProgramsByChannel(Channel channel) {
        TvProgramDTO tvProgramDTO = null;
        try {
            Logger.log("getCurrentProgramsByChannel");

            db = AppController.getInstance().getEpgWritableDatabase();
            Date date  = new Date();

            // Both bounds are strict, so a programme that starts or ends at exactly the current
            // millisecond is excluded.
            Cursor cursor = db.query(TABLE_TV_PROGRAM, new String[]{TV_PROGRAM_ID,
                            TV_PROGRAM_TITLE,
                            TV_PROGRAM_START_DATE_TIME,
                            TV_PROGRAM_END_DATE_TIME,
                            TV_PROGRAM_DESCRIPTION,
                            TV_PROGRAM_CAST_DIRECTOR,
                            TV_PROGRAM_CAST_ACTORS,
                            TV_PROGRAM_PROGRAM_IMAGE_PATH},

                    TV_PROGRAM_START_DATE_TIME + "<? AND " + TV_PROGRAM_END_DATE_TIME + ">? AND " + TV_PROGRAM_CHANNEL + "=? ",

                    new String[]{String.valueOf(date.getTime()), String.valueOf(date.getTime()), channel.getId()}, null, null, TV_PROGRAM_START_DATE_TIME + " ASC",
                    null);

            Logger.log("getCurrentProgramsByChannel " + cursor.getCount());

            // Only the first row is read. If several programmes overlap now, the ascending order
            // makes the one with the earliest start win.
            if (cursor.moveToFirst()) {
                tvProgramDTO = new TvProgramDTO(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getLong(2),
                        cursor.getLong(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7));
            }

            cursor.close();
        } catch (Exception e) {
            Logger.logError("error in getProgramsForRightEPGByChannel ", e);
        }

        return tvProgramDTO;
    }
}

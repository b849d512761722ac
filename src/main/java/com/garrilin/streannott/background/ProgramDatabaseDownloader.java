/*
 * Background task that fetches a file over HTTP and writes it to the app's files directory under
 * EpgDatabaseHelper.DB_NAME. It then calls EpgDatabaseHelper.importDatabase with the version given
 * to the constructor. The result is true only when the response is 200, the copy finishes and the
 * import returns without throwing; any exception is logged and gives false.
 */
package com.garrilin.streannott.background;

import android.content.Context;
import android.os.AsyncTask;

import com.garrilin.streannott.database.EpgDatabaseHelper;
import com.garrilin.streannott.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the prebuilt EPG database from the URL given to execute() into files/StreanOTT.db,
 * then lets EpgDatabaseHelper import it, which also stores the new EPG version.
 */
public class ProgramDatabaseDownloader extends AsyncTask<String, Void, Boolean> {

    private final Context context;
    private final long epgVersion;

    public ProgramDatabaseDownloader(Context context, long epgVersion) {
        // The application context is kept, so the task holds no activity while it runs.
        this.context = context.getApplicationContext();
        this.epgVersion = epgVersion;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // Only the first URL is used; a missing or null one fails at once.
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return false;
        }

        HttpURLConnection connection = null;
        // A file already at this path is overwritten, because FileOutputStream truncates it when
        // opened.
        File file = new File(context.getFilesDir(), EpgDatabaseHelper.DB_NAME);
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.log("ProgramDatabaseDownloader response " + connection.getResponseCode());
                return false;
            }

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                output.flush();
            } finally {
                // The streams are closed even when the copy throws; the exception still reaches
                // the catch below and returns false.
                output.close();
                input.close();
            }

            // The import runs only after the file is fully written and closed.
            EpgDatabaseHelper.importDatabase(context, epgVersion);
            return true;
        } catch (Exception e) {
            Logger.logError("ProgramDatabaseDownloader ", e);
            return false;
        } finally {
            if (connection != null) {
                // The connection is released on every path, including the early return for a
                // non-200 code.
                connection.disconnect();
            }
        }
    }
}

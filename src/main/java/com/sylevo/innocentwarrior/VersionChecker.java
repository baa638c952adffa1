package com.sylevo.innocentwarrior;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the version server for the published version (plain text); the result is null when the
 * server cannot be reached.
 */
public class VersionChecker extends AsyncTask<Void, Void, String> {
    static final String VERSION_URL = "http://localhost:18043/version";

    /** Runs on the main thread once the result is in. */
    Runnable onResult;

    @Override
    protected String doInBackground(Void... voids) {
        // Only the first line counts: "1.0.43 \n" gives "1.0.43".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(VERSION_URL).openStream(), StandardCharsets.UTF_8))) {
            String version = reader.readLine();
            // An empty reply gives "", so null always means the read failed.
            return version == null ? "" : version.trim();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String version) {
        onResult.run();
    }
}

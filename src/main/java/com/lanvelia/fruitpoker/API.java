/*
 * Fetches a URL off the main thread and hands back the response body as one string, or null.
 * doInBackground opens an HttpURLConnection to the first argument and reads the body through
 * readStream only when the status is 200. It stores that body in server_response before returning
 * it. onPostExecute just passes the result on to the base class.
 */
package com.lanvelia.fruitpoker;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class API extends AsyncTask<String, Void, String> {
    /**
     * Holds the last body read by doInBackground; it is not set when the status isn't 200 or the
     * request throws.
     */
    String server_response;
    @Override
    protected String doInBackground(String... strings) {

        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(strings[0]);
            urlConnection = (HttpURLConnection) url
                    .openConnection();

            // Any other status, such as 404, skips reading the stream and falls through to return
            // null.
            if (urlConnection.getResponseCode() == 200) {
                server_response = readStream(urlConnection.getInputStream());
                return server_response;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        //do nothing
        super.onPostExecute(s);
    }

    /**
     * Joins lines with no separator, so a body "a\nb" comes back as "ab"; on a read error it
     * returns whatever was read before it, and the finally block closes the reader either way.
     */
    private String readStream(InputStream is) {
        StringBuffer theString = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                theString.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return theString.toString();
    }
}

package com.jaltelio.elattar;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a URL with an HTTP GET and parses the answer as a JSON object. The body is read one byte
 * per char (ISO-8859-1): every caller turns text fields back into UTF-8 with
 * getBytes("ISO-8859-1"). Returns null when the request or the parse fails.
 */
public class JSONParser {

    public JSONObject getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // ISO-8859-1 maps each byte to exactly one char, so no byte is lost and callers can
            // rebuild the UTF-8 text. Decoding as UTF-8 here would make their
            // getBytes("ISO-8859-1") garble Arabic text.
            return new JSONObject(body.toString("ISO-8859-1"));
        } catch (Exception e) {
            Log.e("JSONParser", url + ": " + e);
            return null;
        } finally {
            // Null only if building the URL or opening the connection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

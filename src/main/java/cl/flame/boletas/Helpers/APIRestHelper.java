/*
 * Sends a blocking form-encoded POST to a full URL and returns the response body as text, read
 * through ApiHermes.convertInputStreamToString; every failure collapses into the returned text
 * "false".
 */
package cl.flame.boletas.Helpers;

import android.os.StrictMode;
import android.util.Log;

import cl.flame.boletas.Services.ApiHermes;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP POST helper for full URLs, the form counterpart of ApiHermes.get.
 */
public class APIRestHelper {

    private static final int TIMEOUT = 10000;

    /**
     * Posts data as a UTF-8 form. Returns the body with each line ended by "\n", or the text
     * "false" when the request fails.
     */
    public static String post(String urlRequest, HashMap<String, String> data) {

        // permitAll lifts the StrictMode checks for this thread, so the network call runs on
        // whatever thread calls post, the main thread included.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String result = "false";
        try {
            StringBuilder form = new StringBuilder();
            // Pairs follow HashMap iteration order, not insertion order; keys and values are UTF-8
            // URL-encoded, so {"q": "a b"} becomes q=a+b, and a null value is sent as the word
            // null.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (form.length() > 0) {
                    form.append("&");
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            HttpURLConnection conn = (HttpURLConnection) new URL(urlRequest).openConnection();
            conn.setReadTimeout(TIMEOUT);
            conn.setConnectTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            // Forces the request to be sent; for a status of 400 or above getInputStream throws,
            // so the result stays "false".
            conn.getResponseCode();
            InputStream is = conn.getInputStream();
            result = ApiHermes.convertInputStreamToString(is);
        } catch (Exception e) {
            // Timeouts, refused connections and a body cut off midway, where the reader throws
            // IOException, all end here.
            Log.i("LOG-BOL", "Error conection with " + urlRequest + ": " + e.toString());
        }
        return result;
    }
}

/*
 * Performs blocking HTTP GET requests against a base address taken from Constants and returns the
 * response body as a string. get adds the given path to DOMAIN_API, relaxes the calling thread's
 * StrictMode policy so network access is allowed on that thread, and passes the stream to
 * convertInputStreamToString. Any failure is logged and gives an empty string, so an empty result
 * can mean either an error or an empty body.
 */
package cl.flame.boletas.Services;

import android.os.StrictMode;
import android.util.Log;

import cl.flame.boletas.Helpers.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiHermes {

    /**
     * In milliseconds; applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;
    private static final String DOMAIN_API = Constants.DOMAIN_HERMES;


    public static String get(String urlRequest) {

        // permitAll replaces the thread's policy for the rest of that thread's life, not only for
        // this call.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);
        InputStream is = null;
        String result = "";
        // Plain concatenation, with no separator added between base and path.
        urlRequest = DOMAIN_API + urlRequest;

        try {

            URL url = new URL(urlRequest);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT);
            conn.setConnectTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            // The status code is not checked here. getInputStream throws for 4xx and 5xx
            // responses, so those end in the catch and return "".
            conn.getResponseCode();
            is = conn.getInputStream();

            result = convertInputStreamToString(is);

        } catch (Exception e) {
            Log.i("LOG-BOL", "Error conection with " + urlRequest + ": " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("LOG-BOL", "IOException getRequest: " + e.toString());
                }
            }
        }

        return result;
    }

    /**
     * Decodes with the platform default charset and closes inputStream itself, so the later close
     * in get is a second close. Read errors are printed and thrown, so a cut body is never returned.
     */
    public static String convertInputStreamToString(InputStream inputStream ) throws IOException,UnsupportedEncodingException{
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line="";

        try {
            while((line = bufferedReader.readLine()) != null){
                // readLine strips line endings and each line gets "\n" back, so a body "a\r\nb" is
                // returned as "a\nb\n".
                result.append(line + "\n");
            }
        }catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }finally{
            try {
                inputStream.close();
                bufferedReader.close();
            }catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result.toString();
    }
}

/*
 * Holds shared configuration strings, shows a non-cancelable spinner dialog and reads and writes
 * one boolean permit flag in private SharedPreferences.
 */
package cl.flame.boletas.Helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

public class Constants {
    public static String TAG = "LOGAPP";
    public static String DOMAIN_HERMES = "https://hermes.example/https/flame/public/api/v2/";
    /**
     * DeviceHelper.isOnline runs this command and treats exit status 0 from the single ping as
     * online.
     */
    public static String PING_COMMAND = "/system/bin/ping -c 1 172.217.192.139";
    public static final String KEY_SHARED_PREFERENCES = "SHAPREF_PERMITS";

    /**
     * Only the most recent dialog from loading is kept here; loading never dismisses it, so
     * callers close the returned dialog themselves.
     */
    private static ProgressDialog dialog;
    private static Handler handler;

    public static ProgressDialog loading (Context context, String msg){
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
        return dialog;
    }

    public static boolean getPermits (Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                context.MODE_PRIVATE);
        // Defaults to true when the flag has never been written.
        boolean response = sharedPreferences.getBoolean("permit", true);
        return response;
    }

    public static void setPermits (Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("permit", value);
        // commit writes synchronously, so the calling thread waits until the value is stored.
        editor.commit();
    }

}

/*
 * Checks connectivity by running one ping and picks a device identifier, preferring the telephony
 * device id and falling back to ANDROID_ID. AuthHelper uses both: isOnline chooses between the
 * online and offline login paths, and getDeviceIMEI supplies the id sent with the login request.
 */
package cl.flame.boletas.Helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.io.IOException;

public class DeviceHelper {

    private static final String TODO = null ;
    private static int REQUEST_READ_PHONE_STATE = 100;

    /**
     * Blocks until the ping process exits, so the caller waits for the full ping round trip or
     * timeout.
     */
    public static boolean isOnline(Context context) {
        System.out.println("executeCommand");
        Runtime runtime  = Runtime.getRuntime();
        // Every path reassigns this value: exit code 0 means online, while any other exit code or
        // an exception means offline.
        boolean connected = true;
        Process mIpAddrProcess = null;
        try
        {
            mIpAddrProcess = runtime.exec(Constants.PING_COMMAND);
            int mExitValue = mIpAddrProcess.waitFor();
            connected = mExitValue == 0 ? true : false;
            System.out.println(" mExitValue "+mExitValue);
        }
        catch (InterruptedException ignore)
        {
            connected = false;
            ignore.printStackTrace();
            System.out.println(" Exception:"+ignore);
        }
        catch (IOException e)
        {
            connected = false;
            e.printStackTrace();
            System.out.println(" Exception:"+e);
        }
        finally
        {
            // destroy runs on every path, so no ping process is left running.
            if (mIpAddrProcess != null) mIpAddrProcess.destroy();
        }
        return connected;
    }

    public static String getDeviceIMEI(Context context, Activity activity) {
        String deviceUniqueIdentifier = null;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (null != tm) {
            // Without READ_PHONE_STATE, the permission is requested asynchronously with code 100
            // and this call falls through to ANDROID_ID; the phone id is used only on a later call
            // after the grant.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_READ_PHONE_STATE);
            } else {
                deviceUniqueIdentifier = tm.getDeviceId();
            }
        }

        // Also covers a null TelephonyManager and an empty device id, so the result is ANDROID_ID
        // in those cases.
        if ( null == deviceUniqueIdentifier ||
                0 == deviceUniqueIdentifier.length()) {
            deviceUniqueIdentifier = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        return deviceUniqueIdentifier;
    }

    public static String getAndroidId( Context context ) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceId;
    }

}

package cl.flame.boletas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cl.flame.boletas.Helpers.AuthHelper;
import cl.flame.boletas.Helpers.Constants;

import hermes.HermesServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Shared setup: a device as the app needs it, and one Hermes stand-in for the whole run. */
public final class AppTestSupport {

    static final String RUT = "76.543.210-3";
    static final String USER = "demo";
    static final String PASSWORD = "demo1234";
    static final String DEVICE = "equipo-prueba";

    private static HermesServer hermes;

    static synchronized HermesServer hermes() throws Exception {
        if (hermes == null) {
            hermes = new HermesServer("src/test/resources/hermes-test.properties");
            hermes.start(0);
        }
        return hermes;
    }

    /** Permissions granted, 1 GB free, a device id, online through this machine's ping. */
    static Application device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 262144, 262144);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        Constants.PING_COMMAND = "ping -c 1 127.0.0.1";
        Constants.DOMAIN_HERMES = "http://127.0.0.1:" + hermes().port() + "/";
        return app;
    }

    static void offline() {
        Constants.PING_COMMAND = "false";
    }

    /** Logs in through AuthHelper as LoginActivity does, which stores user, company, config and CAFs. */
    static void login() throws Exception {
        int result = AuthHelper._Login(RuntimeEnvironment.getApplication(), null, RUT, USER, PASSWORD, true);
        if (result != 0) {
            throw new AssertionError("login refused: " + result);
        }
    }

    /** Runs the main looper until the condition holds, for up to 20 s of real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in time");
    }

    /** Waits for the activity to start another one and returns that intent. */
    static Intent waitForStart(Activity activity) throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Clicks the visible view under root whose text is the given one, as a finger would. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view with text " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private AppTestSupport() {
    }
}

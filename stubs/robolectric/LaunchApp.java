/*
 * The app's start in its host here: Robolectric stands in for the device. It launches
 * PreloaderActivity as a device would (runtime permissions granted, free storage, a device id,
 * the online check and the backend pointed at this machine, with the Hermes stand-in started
 * in-process), waits out the splash into the screen it opens and prints that screen's visible
 * views and texts. Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package robolectric;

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

import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.PreloaderActivity;

import hermes.HermesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        HermesServer hermes = new HermesServer("stubs/hermes/hermes.properties");
        hermes.start(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 262144, 262144);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "equipo-demo");
        Constants.PING_COMMAND = "ping -c 1 127.0.0.1";
        Constants.DOMAIN_HERMES = "http://127.0.0.1:" + hermes.port() + "/";
        System.out.println("Hermes stand-in on " + Constants.DOMAIN_HERMES);

        Activity activity = Robolectric.buildActivity(PreloaderActivity.class).setup().get();
        System.out.println("Started " + activity.getClass().getSimpleName());
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash opened no screen");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity reached = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Screen reached: " + screen.getSimpleName());
        print(reached.findViewById(android.R.id.content), "  ");
        hermes.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = textView.getText().length() > 0 ? " \"" + textView.getText() + "\"" : " (hint \"" + textView.getHint() + "\")";
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

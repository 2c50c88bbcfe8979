package cl.flame.boletas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreloaderActivityTest {

    @Test
    public void withPermissionsTheSplashOpensLogin() throws Exception {
        AppTestSupport.device();
        PreloaderActivity activity = Robolectric.buildActivity(PreloaderActivity.class).setup().get();

        Intent next = AppTestSupport.waitForStart(activity);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Starts the splash without permissions and answers its request with the phone permission's result. */
    private static PreloaderActivity answerPermissions(int phoneResult) {
        PreloaderActivity activity = Robolectric.buildActivity(PreloaderActivity.class).setup().get();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity).getNextStartedActivity(); // the permission request itself

        activity.onRequestPermissionsResult(100, requested, new int[]{PackageManager.PERMISSION_GRANTED, phoneResult});

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, requested[0]);
        return activity;
    }

    /** Lets the splash timer run out and checks that it opens nothing more. */
    private static void assertTimerOpensNothing(PreloaderActivity activity) throws InterruptedException {
        Thread.sleep(2200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionsCloseWithAMessage() throws Exception {
        PreloaderActivity activity = answerPermissions(PackageManager.PERMISSION_DENIED);

        assertEquals("Debe otorgar permisos", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The splash timer still runs out; without the permits it opens nothing.
        assertTimerOpensNothing(activity);
    }

    @Test
    public void grantingWithinTheSplashOpensLoginOnce() throws Exception {
        PreloaderActivity activity = answerPermissions(PackageManager.PERMISSION_GRANTED);

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTimerOpensNothing(activity);
    }

    @Test
    public void exitClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreloaderActivity.class).putExtra("exit", true);

        PreloaderActivity activity = Robolectric.buildActivity(PreloaderActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
    }
}

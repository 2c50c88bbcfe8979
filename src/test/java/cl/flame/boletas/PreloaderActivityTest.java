package cl.flame.boletas;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void refusedPermissionsCloseWithAMessage() {
        PreloaderActivity activity = Robolectric.buildActivity(PreloaderActivity.class).setup().get();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;

        activity.onRequestPermissionsResult(100, requested,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, requested[0]);
        assertEquals("Debe otorgar permisos", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreloaderActivity.class).putExtra("exit", true);

        PreloaderActivity activity = Robolectric.buildActivity(PreloaderActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
    }
}

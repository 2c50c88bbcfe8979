/*
 * Robolectric tests that drive LoginActivity through its form against the local Hermes server.
 * Each test fills the RUT, user and password fields, presses a button found by its text, and
 * checks toasts, visible sections, started activities and what the data sources stored. A fresh
 * device setup and a new activity are built before each test. AppTestSupport.offline makes the
 * ping check fail for the offline paths.
 */
package cl.flame.boletas;

import static cl.flame.boletas.AppTestSupport.click;
import static cl.flame.boletas.AppTestSupport.waitForStart;
import static cl.flame.boletas.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.DataSource.DSCompany;
import cl.flame.boletas.DataSource.DSConfig;
import cl.flame.boletas.DataSource.DSUser;
import cl.flame.boletas.Helpers.AuthHelper;
import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Services.ApiHermes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private LoginActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.device();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click helper searches the decor view by button text, so it finds buttons wherever
        // the layout puts them.
        root = activity.getWindow().getDecorView();
    }

    private void typeLogin(String rut, String user, String pass) {
        ((EditText) activity.findViewById(R.id.loginRut)).setText(rut);
        ((EditText) activity.findViewById(R.id.loginUser)).setText(user);
        ((EditText) activity.findViewById(R.id.loginPass)).setText(pass);
        click(root, "Ingresar");
    }

    @Test
    public void onlineLoginStoresTheAccountAndOpensTheDashboard() throws Exception {
        // A successful online login opens the dashboard. It stores the password as its MD5 hash,
        // the company, a config with mixed "0", and both CAFs with their key.
        typeLogin(AppTestSupport.RUT, AppTestSupport.USER, AppTestSupport.PASSWORD);

        assertEquals(DashboardActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        DSUser dsUser = new DSUser(app);
        assertEquals(AuthHelper.MD5(AppTestSupport.PASSWORD), dsUser.login(AppTestSupport.USER, AuthHelper.MD5(AppTestSupport.PASSWORD)).getM_password());
        assertEquals(AppTestSupport.RUT, new DSCompany(app).get().getM_rut());
        assertEquals("0", new DSConfig(app).get().getM_mixed());
        ModelCaf caf39 = new DSCaf(app).get("39");
        ModelCaf caf61 = new DSCaf(app).get("61");
        assertEquals("100", caf39.getM_rng_h());
        assertEquals("50", caf61.getM_rng_h());
        assertNotNull(caf39.getM_rsask_pkcs1());
    }

    @Test
    public void serverRefusalsShowTheirMessages() throws Exception {
        // Each row holds a RUT, a user, a password and the toast the server's answer should
        // produce.
        String[][] cases = {
                {"76.543.210-3", "demo", "otra-clave", "Credenciales incorrectas o usuario desactivado."},
                {"76.000.001-9", "demo", "demo1234", "La empresa no esta configurada."},
                {"76.111.222-8", "vencido", "clave123", "La suscripción de la empresa se encuetra vencida contáctanos."},
                {"76.543.210-3", "otro", "clave123", "Error su cuenta tiene otro dispositivo asociado."},
        };
        for (String[] c : cases) {
            // Clearing the last toast keeps an earlier case's message from meeting the wait.
            ShadowToast.reset();
            typeLogin(c[0], c[1], c[2]);
            waitForToast(c[3]);
        }
        // No refusal leaves a user stored.
        assertNull(new DSUser(app).get());
    }

    @Test
    public void theRutCheckDigitIsVerifiedBeforeSending() throws Exception {
        // A wrong check digit is caught locally: the error toast shows at once and no dialog is
        // opened.
        typeLogin("76.543.210-4", AppTestSupport.USER, AppTestSupport.PASSWORD);

        assertEquals("Error, RUT es incorrecto.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A lowercase k check digit is valid: the digits of 10000013 sum to 12, 12 % 11 = 1 and 11
        // - 1 = 10, which means K.
        typeLogin("10000013-k", "kappa", "clave123");
        assertEquals(DashboardActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void aServerThatDoesNotAnswerIsReported() throws Exception {
        // Nothing answers on port 1 here, so the request fails and the server error toast follows.
        Constants.DOMAIN_HERMES = "http://127.0.0.1:1/";

        typeLogin(AppTestSupport.RUT, AppTestSupport.USER, AppTestSupport.PASSWORD);

        waitForToast("Error en la respuesta del servidor.");
    }

    @Test
    public void aResponseCutOffMidwayIsAnErrorNotABody() {
        // The stream yields one line and then fails; the reader must throw instead of returning
        // the partial body.
        InputStream cut = new SequenceInputStream(new ByteArrayInputStream("{\"success\":\"true\"}\n".getBytes()), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Connection reset");
            }
        });

        assertThrows(IOException.class, () -> ApiHermes.convertInputStreamToString(cut));
    }

    @Test
    public void offlineLoginChecksTheStoredUser() throws Exception {
        AppTestSupport.login();
        // With the login data stored and the ping command set to false, credentials are checked
        // against the stored user: a wrong password is refused and the right one opens the
        // dashboard.
        AppTestSupport.offline();

        typeLogin(AppTestSupport.RUT, AppTestSupport.USER, "mala");
        waitForToast("Credenciales incorrectas o usuario desactivado, conecte a Internet.");

        typeLogin(AppTestSupport.RUT, AppTestSupport.USER, AppTestSupport.PASSWORD);
        assertEquals(DashboardActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void changeUserClearsTheForm() {
        ((EditText) activity.findViewById(R.id.loginRut)).setText(AppTestSupport.RUT);
        ((EditText) activity.findViewById(R.id.loginUser)).setText(AppTestSupport.USER);
        ((EditText) activity.findViewById(R.id.loginPass)).setText(AppTestSupport.PASSWORD);

        // Changing user empties all three fields and hides the link itself.
        click(root, "Cambiar usuario");

        assertEquals("", ((EditText) activity.findViewById(R.id.loginRut)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.loginUser)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.loginPass)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.linkChangeUser).getVisibility());
    }

    @Test
    public void passwordRecovery() throws Exception {
        EditText email = activity.findViewById(R.id.recoveryEmail);
        click(root, "Recuperar contraseña");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentRecovery).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentLogin).getVisibility());

        // A malformed email is rejected locally; a well-formed email the server does not know gets
        // a different error than the known one.
        email.setText("no-es-un-email");
        click(root, "Recuperar");
        assertEquals("Error, por favor ingresa un email válido.", ShadowToast.getTextOfLatestToast());

        email.setText("nadie@comercial-demo.cl");
        click(root, "Recuperar");
        assertEquals("Error, revisa el email ingresado.", ShadowToast.getTextOfLatestToast());

        email.setText("demo@comercial-demo.cl");
        click(root, "Recuperar");
        assertEquals("Hemos recibido tu email, revisa tu bandeja de correo.", ShadowToast.getTextOfLatestToast());

        // Offline, the known email is refused with the no-Internet message.
        AppTestSupport.offline();
        click(root, "Recuperar");
        assertEquals("No tienes Internet y no podemos establecer la conexión con el servidor.", ShadowToast.getTextOfLatestToast());

        click(root, "Volver");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentRecovery).getVisibility());
    }

    @Test
    public void lowStorageShowsTheMessageInsteadOfTheForm() {
        // Fewer free and available blocks than the device setup registers make the activity show
        // the low-memory message instead of the form.
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 20000, 20000);

        LoginActivity lowStorage = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(View.GONE, lowStorage.findViewById(R.id.contentLogin).getVisibility());
        assertEquals(View.VISIBLE, lowStorage.findViewById(R.id.contentLoginMsg).getVisibility());
        assertTrue(((TextView) lowStorage.findViewById(R.id.msg)).getText().toString().startsWith("Memoria insuficiente"));
    }
}

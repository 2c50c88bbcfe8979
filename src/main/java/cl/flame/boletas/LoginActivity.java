/*
 * Login screen. onCreate checks the free space in the app's files directory and, when it is short,
 * replaces the login form with a message panel. login checks the RUT format and then runs
 * AuthHelper._Login on an AsyncTask thread. onPostExecute turns its result code into navigation or
 * a toast. Password recovery calls AuthHelper._Recovery directly on the calling thread and maps
 * its code to a toast. The handlers switch between three panels: contentLogin, contentLoginMsg and
 * contentRecovery.
 */
package cl.flame.boletas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.flame.boletas.DataSource.DSUser;
import cl.flame.boletas.Helpers.AuthHelper;
import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Helpers.ValidationsHelper;
import cl.flame.boletas.Models.ModelUser;

import org.json.JSONException;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // validar Almacenamiento Interno
        int errorCount = 0;
        String error = null;
        String PathHolder = Environment.getExternalStorageDirectory().getPath();
        StatFs internalAppDirectory = new StatFs(getApplicationContext().getFilesDir().getAbsolutePath());
        // Both factors are cast to long before multiplying, because an int product would overflow
        // above about 2 GB. For example, 4096-byte blocks times 25600 free blocks is 104857600
        // bytes, which is 100 MB.
        long freeSpaceStorage = (long) (internalAppDirectory.getBlockSize()) * (long) (internalAppDirectory.getAvailableBlocks());
        float freeSpaceInMB = freeSpaceStorage / 1048576F;

        // The limit is 110 MB, so the 100 MB in the example above still shows the message.
        if (freeSpaceInMB < 110) {
            if (errorCount == 0)
                error = "Memoria insuficiente, debe tener 100 MB disponibles.\n\n";
            else
                error = error+"Memoria insuficiente, debe tener 100 MB disponibles.\n\n";
        }
        // mostramos una pantalla de mensajes cuando no se cumplen las condiciones
        if (error != null) {
            // The message panel replaces the login form, and a contact line is added to the end of
            // the error text.
            LinearLayout contentLogin = (LinearLayout) findViewById(R.id.contentLogin);
            LinearLayout contentLoginMsg = (LinearLayout) findViewById(R.id.contentLoginMsg);
            TextView msg = (TextView) findViewById(R.id.msg);

            contentLogin.setVisibility(View.GONE);
            contentLoginMsg.setVisibility(View.VISIBLE);

            error = error+"Si tiene dudas contáctenos \n +1 900 12345678";
            msg.setText(error);
        }

    }

    // iniciar session
    public void login(View view) throws JSONException {

        EditText rut = (EditText) findViewById(R.id.loginRut);
        EditText user = (EditText) findViewById(R.id.loginUser);
        EditText pass = (EditText) findViewById(R.id.loginPass);

        // Only a RUT that passes ValidationsHelper.validateRut starts the background login.
        // Otherwise a toast is shown and nothing else happens.
        if (ValidationsHelper.validateRut(rut.getText().toString())) {

            // Run Async Thread and validate login user
            asyncRun(getApplicationContext(), LoginActivity.this, rut.getText().toString(), user.getText().toString(), pass.getText().toString(), true);

        } else {
            Toast.makeText(getApplicationContext(), "Error, RUT es incorrecto.", Toast.LENGTH_LONG).show();
        }

    }

    // cambiar de user
    public void changeUser(View view) throws JSONException {

        // Resetting the user field clears all three inputs, shows the user field again, and hides
        // both the stored-user label and this button.
        EditText user = (EditText) findViewById(R.id.loginUser);
        user.setText("");
        user.setVisibility(View.VISIBLE);

        EditText rut = (EditText) findViewById(R.id.loginRut);
        rut.setText("");
        EditText pass = (EditText) findViewById(R.id.loginPass);
        pass.setText("");

        TextView loginUserText = (TextView) findViewById(R.id.loginUserText);
        loginUserText.setText("");
        loginUserText.setVisibility(View.GONE);

        Button linkChangeUser = (Button) findViewById(R.id.linkChangeUser);
        linkChangeUser.setVisibility(View.GONE);

    }

    // Recuperar passsword
    public void recoveryPassword(View view) {

        LinearLayout contentLogin = (LinearLayout) findViewById(R.id.contentLogin);
        LinearLayout contentLoginMsg = (LinearLayout) findViewById(R.id.contentLoginMsg);
        LinearLayout contentRecovery = (LinearLayout) findViewById(R.id.contentRecovery);

        // This shows only the recovery panel and hides the login form and message panel.
        // returnLogin undoes it.
        contentLogin.setVisibility(View.GONE);
        contentLoginMsg.setVisibility(View.GONE);
        contentRecovery.setVisibility(View.VISIBLE);

    }

    public void recovery(View view) throws JSONException {

        EditText email = (EditText) findViewById(R.id.recoveryEmail);

        if (ValidationsHelper.validateEmail(email.getText().toString())) {

            // The call runs on the thread that calls recovery, so the screen waits for it. Codes 1
            // and 2 give the same email error, 3 means no connection, and any other code shows no
            // toast.
            int resultRecovery = AuthHelper._Recovery(getApplicationContext(), LoginActivity.this, email.getText().toString(), true);

            if (resultRecovery == 0) {
                Toast.makeText(getApplicationContext(), "Hemos recibido tu email, revisa tu bandeja de correo.", Toast.LENGTH_LONG).show();
            } else if (resultRecovery == 1) {
                Toast.makeText(getApplicationContext(), "Error, revisa el email ingresado.", Toast.LENGTH_LONG).show();
            } else if (resultRecovery == 2) {
                Toast.makeText(getApplicationContext(), "Error, revisa el email ingresado.", Toast.LENGTH_LONG).show();
            } else if (resultRecovery == 3) {
                Toast.makeText(getApplicationContext(), "No tienes Internet y no podemos establecer la conexión con el servidor.", Toast.LENGTH_LONG).show();
            }


        } else {

            Toast.makeText(getApplicationContext(), "Error, por favor ingresa un email válido.", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * This shows the login form again and hides the message and recovery panels, whichever one was
     * open.
     */
    public void returnLogin(View view) {
        LinearLayout contentLogin = (LinearLayout) findViewById(R.id.contentLogin);
        LinearLayout contentLoginMsg = (LinearLayout) findViewById(R.id.contentLoginMsg);
        LinearLayout contentRecovery = (LinearLayout) findViewById(R.id.contentRecovery);

        contentLogin.setVisibility(View.VISIBLE);
        contentLoginMsg.setVisibility(View.GONE);
        contentRecovery.setVisibility(View.GONE);
    }

    /**
     * Lanza el Thread como Task y lo ejecuta.
     */
    public void asyncRun(final Context context, final Activity activity, final String rut, final String user, final String pass, final Boolean value) {

        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread. dialogLoading carries the progress dialog from the first to the last.
        new AsyncTask<Void, Integer, Integer>() {

            ProgressDialog dialogLoading = null;

            @Override
            protected void onPreExecute() {
                dialogLoading = Constants.loading(LoginActivity.this, "Estamos validando sus datos.");
            }

            @Override
            protected Integer doInBackground(Void... params) {

                int result = 0;
                try {

                    // A JSONException is turned into code 1, so it shows the same toast as a bad
                    // server response.
                    result = AuthHelper._Login(context, activity, rut, user, pass, value);

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = 1;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Integer resultLogin) {

                Intent intent;

                DSUser source = new DSUser(getApplicationContext());
                // The stored user is read after _Login has returned. If there is none, a
                // successful login goes to Step1Activity; otherwise it goes to DashboardActivity.
                ModelUser resultUser = source.get();
                source.close();

                dialogLoading.dismiss();

                // Code 0 opens the next screen, and codes 1 to 8 each show their own toast. Any
                // other code only closes the dialog.
                if (resultLogin == 0) {

                    // si ya es usuario lo llevamos directamente al dashboard
                    if (resultUser == null) {
                        intent = new Intent(LoginActivity.this, Step1Activity.class);
                    } else {
                        intent = new Intent(LoginActivity.this, DashboardActivity.class);
                    }
                    startActivity(intent);

                } else if (resultLogin == 1) {

                    dialogLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Error en la respuesta del servidor.", Toast.LENGTH_LONG).show();

                } else if (resultLogin == 2) {

                    dialogLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Credenciales incorrectas o usuario desactivado, conecte a Internet.", Toast.LENGTH_LONG).show();

                } else if (resultLogin == 3) {

                    dialogLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "La empresa no esta configurada.", Toast.LENGTH_LONG).show();

                } else if (resultLogin == 4) {

                    dialogLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "La empresa no tiene folios configuradas.", Toast.LENGTH_LONG).show();

                } else if (resultLogin == 5) {

                    dialogLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Credenciales incorrectas o usuario desactivado.", Toast.LENGTH_LONG).show();

                } else if (resultLogin == 6) {
                    dialogLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Tus credenciales no tienen permiso de acceso.", Toast.LENGTH_LONG).show();
                } else if (resultLogin == 7) {
                    dialogLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "La suscripción de la empresa se encuetra vencida contáctanos.", Toast.LENGTH_LONG).show();
                } else if (resultLogin == 8) {
                    dialogLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Error su cuenta tiene otro dispositivo asociado.", Toast.LENGTH_LONG).show();
                }


            }

        }.execute();

    }

}

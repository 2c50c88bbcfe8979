/*
 * Runs the app's launch screen, which checks two runtime permissions, waits two seconds and then
 * opens LoginActivity if the stored permission flag is set. verifyPermission and
 * onRequestPermissionsResult keep that flag in sync through Constants.setPermits. When the user
 * grants the permissions, the callback cancels the shared splash timer and opens the login screen
 * at once; a denial shows a toast and finishes the activity. The same class also has helpers that
 * read CAF, company and config records and that create, list or delete test tickets, each opening
 * and closing its own data source per call.
 */
package cl.flame.boletas;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.DataSource.DSCompany;
import cl.flame.boletas.DataSource.DSConfig;
import cl.flame.boletas.DataSource.DSTicket;
import cl.flame.boletas.DataSource.DSTicketDetail;
import cl.flame.boletas.Helpers.CalculatorHelper;
import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelCompany;
import cl.flame.boletas.Models.ModelConfig;
import cl.flame.boletas.Models.ModelTicket;
import cl.flame.boletas.Models.ModelTicketDetail;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PreloaderActivity extends AppCompatActivity {
    /**
     * Duration of wait
     **/
    private static int SPLASH_TIME_OUT = 2000;
    /**
     * Kept as a field rather than a local so onRequestPermissionsResult can cancel the splash task
     * that onCreate scheduled.
     */
    private Timer timer;

    /**
     * Like the other data helpers here, opens a fresh DSCaf, reads through it and closes it before
     * returning, so each call costs one open and close and no data source outlives the call.
     */
    public ModelCaf getCaf(String documenttype) {
        DSCaf dsCaf = new DSCaf(getApplicationContext());
        ModelCaf resultCaf = dsCaf.get(documenttype);
        dsCaf.close();
        return resultCaf;
    }

    public ModelCompany getCompany() {
        DSCompany dsCompany = new DSCompany(getApplicationContext());
        ModelCompany resultCompany = dsCompany.get();
        dsCompany.close();
        return resultCompany;
    }

    public ModelConfig getConfig() {
        DSConfig dsConfig = new DSConfig(getApplicationContext());
        ModelConfig resultConfig = dsConfig.get();
        dsConfig.close();
        return resultConfig;
    }

    /**
     * Returns whatever DSCaf.increment reports for the given document type; callers in this class
     * ignore the result.
     */
    public boolean incrementCaf(String documenttype) {
        DSCaf dsCaf = new DSCaf(getApplicationContext());
        boolean resultCaf = dsCaf.increment(documenttype);
        dsCaf.close();
        return resultCaf;
    }

    private void eliminarTicketsPrueba(){
        DSTicket dsTicket = new DSTicket(getApplicationContext());
        dsTicket.deleteAll();
        dsTicket.close();
    }

    /**
     * Reads every ticket in "ASC" order and closes the source before logging, so logging runs on
     * the list already in memory.
     */
    private void listarTicketsPrueba(){
        DSTicket dsTicket = new DSTicket(getApplicationContext());
        List<ModelTicket> tickets = dsTicket.list("ASC");
        dsTicket.close();
        for(ModelTicket ticket : tickets){
            Log.i(Constants.TAG, String.valueOf(ticket));
        }
    }

    /**
     * Inserts cantidad test tickets, each with two detail rows; zero or a negative count runs no
     * iteration and writes nothing.
     */
    public void crearTicketsPrueba(int cantidad) {
        int folioNota = 1;
        for (int i = 1; i <= cantidad; i++) {
            int generarNota = 1;
            // Math.random() * 5000 truncates to 0..4999, so the raw amount falls in 300..5299.
            int productNoExento = (int) (Math.random() * 5000) + 300;
            int productExento = 0;

            // Calculo de variables
            int afectoTemp = CalculatorHelper.ajustAmmount(productNoExento);
            int exentoTemp = CalculatorHelper.ajustAmmount(productExento);
            int totalTemp = afectoTemp + exentoTemp;
            // Splits the adjusted amount into a net part and the remainder: for 1000, 1000 / 1.19
            // is 840.336..., so mntIva is about 159.66.
            float mntIva = (float) (afectoTemp - afectoTemp / 1.19);
            afectoTemp = (int) (afectoTemp - mntIva);
            // For 1000 the net truncates to 840 and 840 + 159.66 is not 1000, so net becomes 841;
            // the int remainder 159 then brings the parts back to 1000.
            if(afectoTemp + mntIva != (totalTemp - exentoTemp))
            {
                afectoTemp+=1;
            }
            int mntIvaInt = (int) mntIva;


            // Instanciar
            DSTicket dsTicket = new DSTicket(getApplicationContext());

            // Materialisar Ticket
            String fechas[] = "2020-06-08 13:18:45".split(" ");
            String nota_cafid = "0";
            String nota_tipodte = "0";
            String nota_folio = "0";
            String nota_folioref = "0";
            String nota_tipodteref = "39";
            // Each getCaf call opens the CAF source again, so one ticket reads the "39" record
            // several times.
            String nota_cafidref = String.valueOf(getCaf("39").getM_id());
            String nota_codref = "0";
            String nota_timestamp = "0";
            String nota_razonref = "0";
            String nota_status = "1";

            if (generarNota == 2) {
                nota_cafid = String.valueOf(getCaf("61").getM_id());
                nota_tipodte = "61";
                nota_folio = folioNota + "";
                nota_folioref = getCaf("61").getM_rng_a();
                nota_codref = "1";
                nota_timestamp = fechas[0] + " " + fechas[1];
                nota_razonref = "ANULA BOLETA";
                nota_status = "1";
                folioNota++;
            }

            // The folio is whatever getM_rng_a returns for the "39" CAF at this moment, so it
            // depends on incrementCaf having run after the previous ticket.
            ModelTicket ticket = new ModelTicket(0, 1, "39", getCaf("39").getM_rng_a()+"", fechas[0], fechas[1], "6666666-6", "CLIENTE GENÉRICO", "CONCEPCIÓN", "CONCEPCIÓN", String.valueOf(totalTemp), fechas[0] + " " + fechas[1], String.valueOf(afectoTemp), String.valueOf(exentoTemp), String.valueOf(mntIvaInt), "1", nota_cafid, nota_tipodte, nota_folio, nota_folioref, nota_tipodteref, nota_cafidref, nota_codref, nota_timestamp, nota_razonref, nota_status, "EFECTIVO");
            ModelTicket resultTicket = dsTicket.addRecord(ticket);
            dsTicket.close();


            // Details are written only when the ticket insert returns a record, because both rows
            // need its generated id.
            if (resultTicket != null) {
                DSTicketDetail dsTicketDetail = new DSTicketDetail(getApplicationContext());

                // Materialisar detalles

                ModelTicketDetail product1 = new ModelTicketDetail(0, resultTicket.getM_id(), "1", "1", "1", String.valueOf(afectoTemp), String.valueOf(afectoTemp), "1", "0");
                ModelTicketDetail resultTicketDetail1 = dsTicketDetail.addRecord(product1);
                if (resultTicketDetail1 != null) {
                    ModelTicketDetail product2 = new ModelTicketDetail(0, resultTicket.getM_id(), "1", "1", "1", String.valueOf(exentoTemp), String.valueOf(exentoTemp), "1", "1");
                    dsTicketDetail.addRecord(product2);
                    dsTicketDetail.close();
                    // The "39" CAF is incremented only after the first detail row is stored, so a
                    // ticket whose detail insert fails leaves the counter where it was.
                    incrementCaf("39");
                    if (generarNota == 2) {
                        incrementCaf("61");
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preloader);

        // A caller that starts this activity with "exit" set true gets it finished before any
        // permission check or timer.
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }

        // Runtime permissions only exist from API 23 on
        if (Build.VERSION.SDK_INT >= 23) {
            verifyPermission();
        }

        // The task fires once after SPLASH_TIME_OUT on the Timer's own background thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @RequiresApi(api = 23)
            @Override
            public void run() {

                // Posted to the UI thread because the TimerTask runs off it; if the flag is still
                // false at that moment, nothing is opened and the splash stays on screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Constants.getPermits(getApplicationContext())) {
                            Intent intent = new Intent(PreloaderActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }

                    }

                });
                // Cancelling after the single run lets the Timer's thread end.
                timer.cancel();
            }

        }, SPLASH_TIME_OUT);



    }

    @RequiresApi(api = 23)
    private void verifyPermission() {

        // This code must match the case 100 in onRequestPermissionsResult, or the answer is
        // ignored.
        final int permsRequestCode = 100;
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

        int accessWriteExternalStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int accessReadPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

        // When both are already granted, the flag is stored as true and no dialog is shown, so the
        // splash timer alone opens the login screen.
        if (accessWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED && accessReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            Constants.setPermits(getApplicationContext(), true);


        } else {
            // The flag is cleared first so the splash timer does nothing while the system dialog
            // is up; the answer arrives in onRequestPermissionsResult.
            Constants.setPermits(getApplicationContext(), false);
            requestPermissions(perms, permsRequestCode);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 100:

                // Any single denial turns the flag false; an empty result array leaves it true.
                boolean flag = true;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        flag = false;
                    }
                }

                if (flag) {
                    Constants.setPermits(getApplicationContext(), true);
                    // The splash timer, if still pending, would open LoginActivity a second time.
                    timer.cancel();
                    Intent intent = new Intent(PreloaderActivity.this, LoginActivity.class);
                    startActivity(intent);

                } else {
                    // Storing false and finishing means the pending splash task, if it still
                    // fires, finds the flag unset and opens nothing.
                    Constants.setPermits(getApplicationContext(), false);
                    Toast.makeText(getApplicationContext(), "Debe otorgar permisos", Toast.LENGTH_LONG).show();
                    finish();

                }


                break;
        }


    }
}

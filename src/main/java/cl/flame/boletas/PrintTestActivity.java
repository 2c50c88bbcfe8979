/*
 * Builds a test receipt screen and saves it as a PDF. The code signs a fixed text with the private
 * key of the "39" CAF, wraps the signature in the SII TED template and encodes that as a PDF417
 * bitmap. It fills the layout with company data, the current date and time, and zero amounts. One
 * second later it renders the layout to a PDF file on external storage and opens DashboardActivity
 * with that file's path. A failure in signing or barcode generation shows a toast and finishes the
 * activity before the timer is scheduled.
 */
package cl.flame.boletas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.DataSource.DSCompany;
import cl.flame.boletas.Helpers.BarcodeHelper;
import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Helpers.DateHelper;
import cl.flame.boletas.Helpers.PDFHelper;
import cl.flame.boletas.Helpers.SIIHelper;
import cl.flame.boletas.Helpers.SignatureHelper;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelCompany;

import com.google.zxing.WriterException;

import java.security.PrivateKey;
import java.util.Timer;
import java.util.TimerTask;

public class PrintTestActivity extends AppCompatActivity {
    /**
     * Duration of wait
     **/
    private static int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        // Shows the loading message before the signing and barcode work, which run on the UI
        // thread in this method.
        Constants.loading(this, "Imprimiendo boleta, por favor espere.");

        // The key text comes from the CAF record read by getCaf, and SignatureHelper turns it into
        // a PrivateKey for signing.
        String privateKeyString = getCaf().getM_rsask_pkcs1();
        PrivateKey privateKey = SignatureHelper.convertStringToPrivateKey(privateKeyString);
        try {
            // Signs a fixed test string and puts the result with the algorithm name into the array
            // that getTemplateTED expects.
            String sign = SignatureHelper.signDocument("Test Digital Sign", privateKey);
            String dataBuildTED[] = {"TESTPRINT", "SHA1withRSA", sign};
            String xmlTED = SIIHelper.getTemplateTED(dataBuildTED);

            try {
                // The TED XML is the barcode content; the two numbers are passed to
                // BarcodeHelper.generate as given.
                String dataBuildPDF417[] = {xmlTED, "700", "300"};
                Bitmap barcodePDF417 = BarcodeHelper.generate(dataBuildPDF417);


                TextView linea1 = (TextView) findViewById(R.id.linea1);
                TextView linea2 = (TextView) findViewById(R.id.linea2);
                TextView linea3 = (TextView) findViewById(R.id.linea3);
                TextView linea4 = (TextView) findViewById(R.id.linea4);
                TextView linea5 = (TextView) findViewById(R.id.linea5);
                TextView linea6 = (TextView) findViewById(R.id.linea6);
                TextView linea7 = (TextView) findViewById(R.id.linea7);
                TextView linea8 = (TextView) findViewById(R.id.linea8);
                TextView linea9 = (TextView) findViewById(R.id.linea9);
                TextView linea10 = (TextView) findViewById(R.id.linea10);
                TextView linea11 = (TextView) findViewById(R.id.linea11);

                TextView product1Title = (TextView) findViewById(R.id.product1title);
                TextView product1Price = (TextView) findViewById(R.id.product1price);
                TextView product2Title = (TextView) findViewById(R.id.product2title);
                TextView product2Price = (TextView) findViewById(R.id.product2price);

                TextView linea12 = (TextView) findViewById(R.id.linea12);
                TextView linea13 = (TextView) findViewById(R.id.linea13);
                TextView linea14 = (TextView) findViewById(R.id.linea14);
                TextView linea15 = (TextView) findViewById(R.id.linea15);
                TextView linea16 = (TextView) findViewById(R.id.linea16);
                TextView linea17 = (TextView) findViewById(R.id.linea17);

                ImageView pdf417 = (ImageView) findViewById(R.id.pdf417);

                TextView footer1 = (TextView) findViewById(R.id.footer1);
                TextView footer2 = (TextView) findViewById(R.id.footer2);
                TextView footer3 = (TextView) findViewById(R.id.footer3);
                TextView mntiva = (TextView) findViewById(R.id.mntiva);





                // Each getCompany() call opens and closes its own DSCompany, so filling these
                // views reads the company record eight times.
                linea1.setText("R.U.T.: " + getCompany().getM_rut());
                linea2.setText("BOLETA ELECTRÓNICA");
                linea3.setText("BOLETA N° TEST");
                linea4.setText(getCompany().getM_comunasii());
                linea6.setText(getCompany().getM_title());
                linea7.setText(getCompany().getM_giro());
                linea8.setText(getCompany().getM_direction1());
                linea9.setText(getCompany().getM_direction2());

                linea10.setText(DateHelper.getDate("dd-MM-yyyy"));
                linea11.setText(DateHelper.getDate("HH:mm:ss"));

                // Every amount is fixed at zero, since this receipt only exercises layout,
                // signature and barcode.
                product1Title.setText("Afectos");
                product1Price.setText("$0.00");
                product2Title.setText("Exentos");
                product2Price.setText("$0.00");
                linea12.setText("Afectos:");
                linea13.setText("$0");
                mntiva.setText("$0");
                linea14.setText("Exentos:");
                linea15.setText("$0");
                linea16.setText("Total:");
                linea17.setText("$0");

                pdf417.setImageBitmap(barcodePDF417);

                footer1.setText("TIMBRE ELECTRÓNICO SII");
                footer2.setText("RESOLUCIÓN " + getCompany().getM_nroresol() + " - " + getCompany().getM_fchresol());
                footer3.setText("VERIFIQUE DOCUMENTO EN: \n WWW.EMISOR.EXAMPLE/BOLETA");
            } catch (WriterException e) {
                Toast.makeText(getApplicationContext(), "Error al generar el PDF417.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }


        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error al intentar firmar el TED.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Final so the anonymous TimerTask can cancel its own Timer after the single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Runs on the Timer's background thread, reading the layout filled earlier in
                // onCreate.
                LinearLayout viewLayout = (LinearLayout) findViewById(R.id.viewPDF);

                // The name has one-second resolution, so two test prints in the same second
                // produce the same file name.
                String ticketFile = DateHelper.getDate("yyyyMMdd-HHmmss")+".pdf";

                PDFHelper.createPdf(PrintTestActivity.this, viewLayout, "/hermes/printest/", ticketFile);

                Intent intent = new Intent(PrintTestActivity.this, DashboardActivity.class);
                intent.putExtra("responsePrint", true);
                // The path handed to DashboardActivity is rebuilt from the same folder and file
                // name given to createPdf; the two must stay in step.
                intent.putExtra("filePrint", Environment.getExternalStorageDirectory().getPath() + "/hermes/printest/" + ticketFile);
                startActivity(intent);
                timer.cancel();

            }

        }, SPLASH_TIME_OUT);
    }

    /**
     * Always reads the CAF keyed "39" and closes DSCaf before returning the record.
     */
    public ModelCaf getCaf() {
        DSCaf dsCaf = new DSCaf(getApplicationContext());
        ModelCaf resultCaf = dsCaf.get("39");
        dsCaf.close();
        return resultCaf;
    }

    public ModelCompany getCompany() {
        DSCompany dsCompany = new DSCompany(getApplicationContext());
        ModelCompany resultCompany = dsCompany.get();
        dsCompany.close();
        return resultCompany;
    }


}

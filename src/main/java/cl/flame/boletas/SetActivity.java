/*
 * Builds one fixed test ticket, signs it and saves the filled-in receipt layout as a PDF. onCreate
 * reads the stored CAF for document type 39 and the company record, fills the CAF, DD and TED
 * templates through SIIHelper, signs the DD with the CAF's private key and turns the TED into a
 * PDF417 bitmap. It then writes the company data, date, items and total for the case selected by
 * caso into the activity_pdf views. After SPLASH_TIME_OUT milliseconds it renders the viewPDF
 * layout to a file through PDFHelper. A failure before the timer is scheduled shows a toast and
 * finishes the activity.
 */
package cl.flame.boletas;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.DataSource.DSCompany;
import cl.flame.boletas.DataSource.DSTicket;
import cl.flame.boletas.DataSource.DSTicketDetail;
import cl.flame.boletas.Helpers.BarcodeHelper;
import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Helpers.DateHelper;
import cl.flame.boletas.Helpers.PDFHelper;
import cl.flame.boletas.Helpers.SIIHelper;
import cl.flame.boletas.Helpers.SignatureHelper;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelCompany;
import cl.flame.boletas.Models.ModelTicket;
import cl.flame.boletas.Models.ModelTicketDetail;

import com.google.zxing.WriterException;

import java.security.PrivateKey;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SetActivity extends AppCompatActivity {
    // SPLASH_TIME_OUT= Duration of wait
    private static int SPLASH_TIME_OUT = 1000;

    /**
     * Id read by getTicket; it stays 0 unless something sets it.
     */
    private int ticketId = 0;

    private ModelTicket resultTicket = null;

    private List<ModelTicketDetail> resultTicketDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        Constants.loading(SetActivity.this, "Generando SET de pruebas.");

        // Test case to render (1-10)
        int caso = 2;

        // Start and end of the folio range written into the CAF template.
        String[] cafTemp = new String[]{"1", "10"};

        // Total of each test case, the amount that the DD signs
        String[] totalCaso = new String[]{"29800", "2040", "4100", "14700", "3500", "15980", "3450", "29960", "19430", "14990"};

        // Entries in order: document type, folio shown as the ticket number, emission date, total,
        // an empty field, and the full timestamp that is split further down.
        String[] ticketTemp = new String[]{
                "39",
                "6",
                DateHelper.getDate("yyyy-MM-dd"),
                totalCaso[caso - 1],
                "",
                DateHelper.getDate("yyyy-MM-dd HH:mm:ss")
        };

        // BUILD CAF
        String[] dataBuildCAF = new String[]{
                getCaf().getM_rut(),
                getCaf().getM_title(),
                getCaf().getM_documenttype(),
                cafTemp[0],
                cafTemp[1],
                getCaf().getM_fa(),
                getCaf().getM_rsapk_m(),
                getCaf().getM_rsapk_e(),
                getCaf().getM_idk(),
                getCaf().getM_frma_algoritmo(),
                getCaf().getM_frma()
        };
        String CAF = SIIHelper.getTemplateCAF(dataBuildCAF);

        // BUILD DD
        String[] dataBuildDD = new String[]{
                getCompany().getM_rut(),
                ticketTemp[0],
                ticketTemp[1],
                ticketTemp[2],
                getCustomer()[0],
                getCustomer()[1],
                ticketTemp[3],
                ticketTemp[4],
                CAF,
                ticketTemp[5]
        };
        String DD = SIIHelper.getTemplateDD(dataBuildDD);

        PrivateKey privateKey;
        String privateKeyString = getCaf().getM_rsask_pkcs1();
        // The key text is the CAF's stored PKCS#1 private key, converted to a PrivateKey before
        // signing.
        privateKey = SignatureHelper.convertStringToPrivateKey(privateKeyString);

        try {

            // The signature over the DD text becomes FRMT; a signing error falls through to the
            // outer catch.
            String FRMT = SignatureHelper.signDocument(DD, privateKey);

            // TED

            String[] dataBuildTED = new String[]{
                    DD,
                    "",
                    FRMT
            };
            // The TED joins the DD, an empty middle field and the signature, and is the text that
            // goes into the barcode.
            String TED = SIIHelper.getTemplateTED(dataBuildTED);

            try {
                String[] dataBuildPDF417 = new String[]{
                        TED,
                        "700",
                        "300"
                };
                // Throws WriterException if the barcode can't be encoded, which is handled apart
                // from other errors.
                Bitmap bitmapPDF417 = BarcodeHelper.generate(dataBuildPDF417);

                TextView linea1 = findViewById(R.id.linea1);
                TextView linea2 = findViewById(R.id.linea2);
                TextView linea3 = findViewById(R.id.linea3);
                TextView linea4 = findViewById(R.id.linea4);
                TextView linea5 = findViewById(R.id.linea5);
                TextView linea6 = findViewById(R.id.linea6);
                TextView linea7 = findViewById(R.id.linea7);
                TextView linea8 = findViewById(R.id.linea8);
                TextView linea9 = findViewById(R.id.linea9);
                TextView linea10 = findViewById(R.id.linea10);
                TextView linea11 = findViewById(R.id.linea11);
                TextView linea12 = findViewById(R.id.linea12);
                TextView linea13 = findViewById(R.id.linea13);
                TextView linea14 = findViewById(R.id.linea14);
                TextView linea15 = findViewById(R.id.linea15);
                TextView linea16 = findViewById(R.id.linea16);
                TextView linea17 = findViewById(R.id.linea17);
                ImageView pdf417 = findViewById(R.id.pdf417);
                TextView footer1 = findViewById(R.id.footer1);
                TextView footer2 = findViewById(R.id.footer2);
                TextView footer3 = findViewById(R.id.footer3);

                linea1.setText(getCompany().getM_rut() + "");
                linea2.setText("");
                linea3.setText("BOLETA N° " + ticketTemp[1]);
                linea4.setText("");
                linea5.setText("--------------------------------------------------");
                linea6.setText(getCompany().getM_title());
                linea7.setText(getCompany().getM_giro());
                linea8.setText(getCompany().getM_direction1());
                linea9.setText(getCompany().getM_direction2());

                // Splits the timestamp at its space, giving the date for linea10 and the time for
                // linea11.
                String[] formatDate = ticketTemp[5].split(" ");

                linea10.setText(formatDate[0]);
                linea11.setText(formatDate[1]);

                String MExento = "", MTotal = "";

                TextView product1Title = findViewById(R.id.product1title);
                TextView product1Price = findViewById(R.id.product1price);

                TextView product2Title = findViewById(R.id.product2title);
                TextView product2Price = findViewById(R.id.product2price);

                // Each branch's MTotal must equal the matching totalCaso entry so the printed
                // total matches the signed one; for caso 8, 15980 + 13980 = 29960.
                if (caso == 1) {
                    product1Title.setText("Cambio de aceite");
                    product1Price.setText("19900 $");

                    product2Title.setText("Alineacion y balanceo");
                    product2Price.setText("9900 $");

                    MTotal = "29800";
                } else if (caso == 2) {
                    // SET DE PRUEBA #2

                    product1Title.setText("Papel de regalo \n (17 x 120$)");
                    product1Price.setText("2040 $");

                    product2Title.setVisibility(View.GONE);
                    product2Price.setVisibility(View.GONE);

                    MTotal = "2040";

                } else if (caso == 3) {
                    // SET DE PRUEBA #3

                    product1Title.setText("Sandwich \n (2 x 1500$)");
                    product1Price.setText("3000 $");

                    product2Title.setText("Bebida \n (2 x 550$)");
                    product2Price.setText("1100 $");

                    MTotal = "4100";
                } else if (caso == 4) {
                    // PRUEBA 4

                    product1Title.setText("item afecto 1 \n (8 x 1590$)");
                    product1Price.setText("12720 $");

                    product2Title.setText("item exento 2 \n (2 x 1000$)");
                    product2Price.setText("2000 $");

                    MExento = "2000";
                    MTotal = "14700";
                } else if (caso == 5) {
                    product1Title.setText("");
                    product1Price.setText("3500 $");

                    product2Title.setVisibility(View.GONE);
                    product2Price.setVisibility(View.GONE);

                    MTotal = "3500";
                } else if (caso == 6) {
                    product1Title.setText("GPS para camión \n (2 x 7990$)");
                    product1Price.setText("15980 $");

                    product2Title.setVisibility(View.GONE);
                    product2Price.setVisibility(View.GONE);

                    MTotal = "15980";
                } else if (caso == 7) {
                    product1Title.setText("Instalación de GPS");
                    product1Price.setText("3450 $");

                    product2Title.setVisibility(View.GONE);
                    product2Price.setVisibility(View.GONE);

                    MTotal = "3450";
                } else if (caso == 8) {
                    product1Title.setText("GPS para camión \n (2 x 7990$)");
                    product1Price.setText("15980 $");

                    product2Title.setText("GPS para chasis \n (2 x 6990$)");
                    product2Price.setText("13980 $");

                    MTotal = "29960";
                } else if (caso == 9) {
                    product1Title.setText("GPS para automóvil");
                    product1Price.setText("15980 $");

                    product2Title.setText("Instalación de GPS");
                    product2Price.setText("3450 $");

                    MTotal = "19430";
                } else if (caso == 10) {
                    product1Title.setText("Activación de sistema de seguimiento");
                    product1Price.setText("14990 $");

                    MTotal = "14990";
                }

                linea12.setVisibility(View.GONE);
                linea13.setVisibility(View.GONE);

                linea15.setText(MExento + " $");

                linea16.setText("Total:");

                linea17.setText(MTotal + " $");

                linea14.setVisibility(View.GONE);
                linea15.setVisibility(View.GONE);

                pdf417.setImageBitmap(bitmapPDF417);

                footer1.setText("");
                // Footer carries the company's resolution number and resolution date joined by a
                // dash.
                footer2.setText(getCompany().getM_nroresol() + " - " + getCompany().getM_fchresol());
                footer3.setText("VERIFIQUE DOCUMENTO EN: \n http://verificacion.example/boleta/");


            } catch (WriterException ex) {
                Toast.makeText(getApplicationContext(), "Error al generar el PDF417.", Toast.LENGTH_LONG).show();
                // The return after finish keeps the timer from being scheduled when the barcode
                // fails.
                finish();
                return;
            }

        } catch (Exception e) {
            // Catches any other exception from signing through view filling, all under the same
            // signing message.
            Toast.makeText(getApplicationContext(), "Error al intentar firmar el TED.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        final Timer timer = new Timer();
        // The task runs once on the Timer's own thread, after the views have been filled.
        timer.schedule(new TimerTask() {
            public void run() {
                // This method will be executed once the timer is over

                LinearLayout viewLayout = findViewById(R.id.viewPDF);
                // Renders the viewPDF layout into the given folder and file name through
                // PDFHelper.
                PDFHelper.createPdf(SetActivity.this, viewLayout, "/hermes/sets/", "caso2.pdf");
                // Cancelling inside the task lets the Timer's thread end after this single run.
                timer.cancel();

            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Always reads the CAF for document type 39, opening and closing a new data source on each
     * call.
     */
    public ModelCaf getCaf() {
        DSCaf ds = new DSCaf(getApplicationContext());
        ModelCaf resultCaf = ds.get("39");
        ds.close();

        return resultCaf;
    }

    public ModelCompany getCompany() {
        DSCompany ds = new DSCompany(getApplicationContext());
        ModelCompany resultCompany = ds.get();
        ds.close();

        return resultCompany;
    }

    /**
     * Returns four empty fields; only the first two go into the DD.
     */
    public String[] getCustomer() {
        String[] strings = {"", "", "", ""};
        return strings;
    }

    /**
     * Loads the ticket for ticketId and then its detail lines by the ticket's own id, storing both
     * in fields.
     */
    public void getTicket() {
        DSTicket ds = new DSTicket(getApplicationContext());
        resultTicket = ds.get(ticketId);
        ds.close();

        DSTicketDetail dsd = new DSTicketDetail(getApplicationContext());
        resultTicketDetail = dsd.listTicket(resultTicket.getM_id());
        dsd.close();
    }
}

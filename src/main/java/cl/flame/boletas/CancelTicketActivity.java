/*
 * Builds and shows a credit note (document type "61") for one stored ticket, then saves it as a
 * PDF and returns to the dashboard. getTicket loads the ticket and its details into fields;
 * onCreate then derives an amount, fills the CAF and DD templates, signs the DD with the CAF
 * private key, wraps it in a TED and encodes that as a PDF417 barcode. The barcode and the ticket,
 * company and customer data fill the layout. One second later a timer renders the viewPDF layout
 * to a file and starts DashboardActivity with that file's path. An error while signing or filling
 * the layout shows a toast and closes the screen before any PDF is made.
 */
package cl.flame.boletas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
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
import cl.flame.boletas.Helpers.CalculatorHelper;
import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Helpers.PDFHelper;
import cl.flame.boletas.Helpers.SIIHelper;
import cl.flame.boletas.Helpers.SignatureHelper;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelCompany;
import cl.flame.boletas.Models.ModelTicket;
import cl.flame.boletas.Models.ModelTicketDetail;

import com.google.zxing.WriterException;

import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CancelTicketActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the timer renders the layout to PDF. onCreate returns before it
     * fires, so the views are already filled when the PDF is made.
     */
    private static int SPLASH_TIME_OUT = 1000; // (milliseconds)
    /**
     * Subfolder under "/hermes/" that is set in onCreate. The same value builds both the folder
     * given to createPdf and the path sent to the dashboard, so the two refer to the same file.
     */
    private String dirpath = null;
    /**
     * Parsed from the "ticketId" string extra. A value of 0 skips all the work in onCreate.
     */
    private int ticketId = 0;
    /**
     * Set by getTicket. It must be loaded before onCreate reads any amount, folio or timestamp
     * from it.
     */
    private ModelTicket resultTicket = null;
    private List<ModelTicketDetail> resultTicketDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_nota);

        Constants.loading(this, "Imprimiendo nota de crédito, por favor espere.");

        // Integer.parseInt needs the extra to be a decimal string. A missing or non-numeric extra
        // throws here, outside the try blocks below.
        ticketId = Integer.parseInt(getIntent().getStringExtra("ticketId"));
        dirpath = "notas";

        // getTicket runs first inside this branch, because the loop and every template below read
        // resultTicket and resultTicketDetail.
        if (ticketId != 0) {

            // Tomamos los datos de la nota de credito
            getTicket();

            // Generamos los datos del Productos, para uso del DD
            int bandProduct = 0;
            // Only the first detail counts as net and every later one as exempt. For prices
            // "1000", "500" and "300" this gives MntNeto 1000 and MntExento 800.
            float MntNeto = 0f;
            float MntExento = 0f;
            for (ModelTicketDetail ticketDetail : resultTicketDetail) {
                if (bandProduct == 0) { // el primer registro siempre es afecto
                    MntNeto = MntNeto+Float.parseFloat(ticketDetail.getM_prcitem());
                } else {
                    MntExento = MntExento+Float.parseFloat(ticketDetail.getM_prcitem());
                }
                bandProduct++;
            }

            // Generamos los datos del CAF
            String dataBuildCAF[] = {
                    getCaf("61").getM_rut(),
                    getCaf("61").getM_title(),
                    "61",
                    getCaf("61").getM_rng_d(),
                    getCaf("61").getM_rng_h(),
                    getCaf("61").getM_fa(),
                    getCaf("61").getM_rsapk_m(),
                    getCaf("61").getM_rsapk_e(),
                    getCaf("61").getM_idk(),
                    getCaf("61").getM_frma_algoritmo(),
                    getCaf("61").getM_frma()
            };
            // The eleven CAF values come from the CAF record stored for type "61", and the third
            // slot is the literal type. getCaf runs once per value, and each call opens and closes
            // its own DSCaf.
            String xmlCAF = SIIHelper.getTemplateCAF(dataBuildCAF);


            // Generamos los datos del DocumentData (DD)
            String [] dateTime =  resultTicket.getM_nota_timestamp().split(" ");
            // The entries are positional, and slot 7 starts as null and is filled just below.
            // dateTime[0] is the text before the first space of the note timestamp, expected in
            // yyyy-MM-dd form.
            String dataBuildDD[] = {
                    getCompany().getM_rut(),                        // RUT EMISOR
                    "61",                                 // TIPO DE DOCUMENTO
                    resultTicket.getM_nota_folio(),                 // FOLIO CARGADO DESDE NOTA DE CREDITO
                    dateTime[0],                                    // FECHA DE LA NOTA
                    resultTicket.getM_rutrecep(),                   // RUT DEL CLIENTE
                    resultTicket.getM_rznsocrecep(),                // NOMBRE DEL CLIENTE
                    resultTicket.getM_mnttotal(),                   // MONTO TOTAL NOTA
                    null,                                  // MONTO NETO
                    xmlCAF,                                         // XML CAF
                    resultTicket.getM_nota_timestamp(),             // FECHA Y HORA DE LA NOTA
            };

            // The net sum is used when positive, and otherwise the exempt sum. String.valueOf on a
            // float adds a decimal, so 1000f becomes "1000.0". With an empty detail list both sums
            // stay 0 and the slot is "0.0".
            if (MntNeto > 0.0) {
                dataBuildDD[7] = String.valueOf(MntNeto);
            } else {
                dataBuildDD[7] = String.valueOf(MntExento);
            }

            // Generamos el XML del DD
            String xmlDD = SIIHelper.getTemplateDD(dataBuildDD);


            // OBTENEMOS EL PRIVATE KEY DESDE EL CAF
            PrivateKey privateKey;
            // The signing key is the PKCS#1 string stored in the same CAF record. It is converted
            // before the try, so the catches below do not handle errors raised by this conversion.
            String privateKeyString = getCaf("61").getM_rsask_pkcs1();
            privateKey = SignatureHelper.convertStringToPrivateKey(privateKeyString);


            // Anything thrown while signing or building the TED, plus any non-WriterException from
            // the inner block, lands in the outer catch. That includes a date ParseException or a
            // missing time part. Either way the screen closes with its toast and no PDF is made.
            try {
                // FIRMAMOS EL DD CON EL PRIVATE KEY DEL CAF
                String sign = SignatureHelper.signDocument(xmlDD, privateKey);


                // Generamos los datos para crear el TED
                String[] dataBuildTED = {
                        xmlDD,
                        "SHA1withRSA",
                        sign
                };
                // The TED is built from the unsigned DD, the algorithm name and the signature, in
                // that order.
                String xmlTED = SIIHelper.getTemplateTED(dataBuildTED);


                try {
                    // Generamos el PDF417
                    String[] dataBuildPDF417 = {xmlTED, "700", "300"};
                    // The barcode encodes the whole TED XML. A WriterException from the encoder
                    // shows the PDF417 toast and closes the screen.
                    Bitmap barcodePDF417 = BarcodeHelper.generate(dataBuildPDF417);


                    TextView linea1 = (TextView)findViewById(R.id.linea1);
                    TextView linea2 = (TextView)findViewById(R.id.linea2);
                    TextView linea3 = (TextView)findViewById(R.id.linea3);
                    TextView linea4 = (TextView)findViewById(R.id.linea4);
                    TextView linea5 = (TextView)findViewById(R.id.linea5);
                    TextView linea6 = (TextView)findViewById(R.id.linea6);
                    TextView linea7 = (TextView)findViewById(R.id.linea7);
                    TextView linea8 = (TextView)findViewById(R.id.linea8);
                    TextView linea9 = (TextView)findViewById(R.id.linea9);
                    TextView linea10 = (TextView)findViewById(R.id.linea10);
                    TextView linea11 = (TextView)findViewById(R.id.linea11);
                    TextView product1Title = (TextView)findViewById(R.id.product1title);
                    TextView product1Price = (TextView)findViewById(R.id.product1price);
                    TextView product2Title = (TextView)findViewById(R.id.product2title);
                    TextView product2Price = (TextView)findViewById(R.id.product2price);
                    TextView linea12 = (TextView)findViewById(R.id.linea12);
                    TextView linea13 = (TextView)findViewById(R.id.linea13);
                    TextView linea14 = (TextView)findViewById(R.id.linea14);
                    TextView linea15 = (TextView)findViewById(R.id.linea15);
                    TextView linea16 = (TextView)findViewById(R.id.linea16);
                    TextView linea17 = (TextView)findViewById(R.id.linea17);
                    ImageView pdf417 = (ImageView)findViewById(R.id.pdf417);
                    TextView footer1 = (TextView)findViewById(R.id.footer1);
                    TextView footer2 = (TextView)findViewById(R.id.footer2);
                    TextView footer3 = (TextView)findViewById(R.id.footer3);
                    LinearLayout contentCustomer = (LinearLayout)findViewById(R.id.contentCustomer);
                    TextView customerRut = (TextView)findViewById(R.id.customerRut);
                    TextView customerName = (TextView)findViewById(R.id.customerName);
                    TextView customerComuna = (TextView)findViewById(R.id.customerComuna);
                    TextView customerDirection = (TextView)findViewById(R.id.customerDirection);
                    LinearLayout contentIva = (LinearLayout)findViewById(R.id.ivas);
                    TextView mntiva = (TextView)findViewById(R.id.mntiva);

                    // Each getCompany() call opens the company data source, reads the record and
                    // closes it again. The header and the footer below read it once per field.
                    linea1.setText("R.U.T.: "+getCompany().getM_rut());
                    linea2.setText("NOTA DE CRÉDITO ELECTRÓNICA");
                    // This line shows the folio of the cancelled ticket itself, while the DD above
                    // carries the note's own folio.
                    linea3.setText("BOLETA CANCELADA N° "+resultTicket.getM_folio());
                    linea4.setText(getCompany().getM_comunasii());
                    linea6.setText(getCompany().getM_title());
                    linea7.setText(getCompany().getM_giro());
                    linea8.setText(getCompany().getM_direction1());
                    linea9.setText(getCompany().getM_direction2());

                    // The customer block is shown only when the receiver RUT differs from the
                    // fixed value "66666666-6". When it is equal the block is removed with GONE,
                    // so it takes no space in the rendered PDF.
                    if (!resultTicket.getM_rutrecep().equals("66666666-6")) {
                        contentCustomer.setVisibility(View.VISIBLE);
                        customerRut.setText(resultTicket.getM_rutrecep());
                        customerName.setText(resultTicket.getM_rznsocrecep());
                        customerComuna.setText(resultTicket.getM_cmnarecep());
                        customerDirection.setText(resultTicket.getM_dirrecep());
                    } else {
                        contentCustomer.setVisibility(View.GONE);
                    }

                    // The timestamp is split on spaces again: part 0 is the date and part 1 the
                    // time, which is shown unchanged.
                    String [] timestamp = resultTicket.getM_nota_timestamp().split(" ");

                    // convierte de yyyy-MM-dd to dd/mm/yyyy
                    SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd");
                    // The date is rewritten from yyyy-MM-dd to dd/MM/yyyy. Both formats use the
                    // device's default time zone, so the calendar day does not shift.
                    SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                    Date fecha = parseador.parse(timestamp[0]);
                    linea10.setText(formateador.format(fecha));
                    linea11.setText(timestamp[1]);

                    product1Title.setText("Afectos");
                    // The amounts are stored as strings and passed unchanged to
                    // CalculatorHelper.separator for display.
                    product1Price.setText("$"+CalculatorHelper.separator(resultTicket.getM_mntafecto()));
                    product2Title.setText("Exentos");
                    product2Price.setText("$"+CalculatorHelper.separator(resultTicket.getM_mntexento()));
                    linea12.setText("Afectos:");
                    linea13.setText("$"+CalculatorHelper.separator(resultTicket.getM_mntafecto()));
                    mntiva.setText("$"+CalculatorHelper.separator(resultTicket.getM_mntiva()));
                    // The taxable amount must be an integer string. "0" hides the taxable label,
                    // its value and the IVA block, so a note with only exempt items shows no tax
                    // rows.
                    if (Integer.valueOf(resultTicket.getM_mntafecto()) == 0) {
                        linea12.setVisibility(View.GONE);
                        linea13.setVisibility(View.GONE);
                        contentIva.setVisibility(View.GONE);
                    }
                    linea14.setText("Exentos:");
                    linea15.setText("$"+CalculatorHelper.separator(resultTicket.getM_mntexento()));
                    // Same rule for exempt items: an exempt amount of "0" hides both exempt rows.
                    if (Integer.valueOf(resultTicket.getM_mntexento()) == 0) {
                        linea14.setVisibility(View.GONE);
                        linea15.setVisibility(View.GONE);
                    }
                    linea16.setText("Total:");
                    linea17.setText("$"+CalculatorHelper.separator(resultTicket.getM_mnttotal()));
                    // The barcode bitmap becomes part of viewPDF, so the saved PDF carries the
                    // stamp.
                    pdf417.setImageBitmap(barcodePDF417);
                    footer1.setText("TIMBRE ELECTRÓNICO SII");
                    footer2.setText("RESOLUCIÓN "+getCompany().getM_nroresol()+" - "+getCompany().getM_fchresol());
                    footer3.setText("VERIFIQUE DOCUMENTO EN: \n WWW.EMISOR.EXAMPLE/BOLETA");
                } catch (WriterException e) {
                    Toast.makeText(getApplicationContext(), "Error al generar el PDF417.", Toast.LENGTH_LONG).show();
                    // The return keeps onCreate from scheduling the timer, so no PDF is written
                    // and the dashboard is not opened.
                    finish();
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error al intentar firmar el TED.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }


            // .:: INIT PDF ::.
            final Timer timer = new Timer();
            // The task runs once, on the Timer's own background thread, SPLASH_TIME_OUT
            // milliseconds after scheduling.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LinearLayout viewLayout = (LinearLayout) findViewById(R.id.viewPDF);
                    // The file name is the cancelled ticket's folio plus ".pdf", not the note's
                    // folio.
                    PDFHelper.createPdf(CancelTicketActivity.this, viewLayout, "/hermes/"+dirpath+"/", resultTicket.getM_folio()+".pdf");

                    // Volvemos al Dashboard con el archivo a imprimir
                    Intent intent = new Intent(CancelTicketActivity.this, DashboardActivity.class);
                    intent.putExtra("responsePrint", true);
                    // The absolute path repeats the "/hermes/"+dirpath+"/"+folio+".pdf" segment
                    // passed to createPdf, placed under the external storage root. Changing either
                    // one without the other makes the dashboard receive a path where this PDF was
                    // not written.
                    intent.putExtra("filePrint", Environment.getExternalStorageDirectory().getPath()+"/hermes/"+dirpath+"/"+resultTicket.getM_folio()+".pdf");
                    startActivity(intent);
                    // The timer is cancelled after the dashboard is started, which ends its thread
                    // now that the one scheduled task has run.
                    timer.cancel();
                }
            }, SPLASH_TIME_OUT);
            // .:: END PDF ::.

        }
    }

    /**
     * Retorna el CAF desde la Data base
     *
     * @return ModelCaf
     */
    public ModelCaf getCaf(String documenttype) {
        // A new data source is opened for each lookup and closed before returning. The record is
        // fetched by document type and returned as the source gives it.
        DSCaf source = new DSCaf(getApplicationContext());
        ModelCaf resultCaf = source.get(documenttype);
        source.close();

        return resultCaf;
    }

    /**
     * Retorna la Compañia desde la Data base
     *
     * @return ModelCompany
     */
    public ModelCompany getCompany() {
        // This reads the company record the same way, opening a fresh source and closing it for
        // each call.
        DSCompany source = new DSCompany(getApplicationContext());
        ModelCompany resultCompany = source.get();
        source.close();

        return resultCompany;
    }

    /**
     * Consultar ticket a Base de Datos
     */
    public void getTicket() {
        // consultamos ticket a la Base de Datos
        DSTicket source = new DSTicket(getApplicationContext());
        // The ticket is looked up by ticketId first. The details are then fetched by the loaded
        // ticket's own m_id, so the second query depends on the first.
        resultTicket = source.get(ticketId);
        source.close();

        // consultamos detalle de ticket a Base de Datos
        DSTicketDetail sourceD = new DSTicketDetail(getApplicationContext());
        resultTicketDetail = sourceD.listTicket(resultTicket.getM_id());
        sourceD.close();
    }
}

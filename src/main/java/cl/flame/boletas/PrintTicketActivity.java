/*
 * Shows a stored electronic ticket on screen, signs its stamp and saves the rendered layout as a
 * PDF before returning to the dashboard. onCreate reads the ticket id from the intent and loads
 * the ticket and its detail rows through getTicket. It then builds the CAF, DD and TED XML via
 * SIIHelper, signs the DD with the CAF private key and encodes the TED as a PDF417 bitmap. The
 * layout's text views are filled from the ticket and the company record. One second later a Timer
 * task renders the viewPDF layout to /hermes/<dirpath>/<folio>.pdf and starts DashboardActivity
 * with that file path.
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

public class PrintTicketActivity extends AppCompatActivity {

    /**
     * Subfolder under /hermes/ for the generated PDF; taken from the "dirpath" extra, or "boletas"
     * when the extra is absent.
     */
    private String dirpath = null;
    /**
     * 0 skips all loading, signing and PDF creation, leaving only the loading message on screen.
     */
    private int ticketId = 0;
    /**
     * Filled by getTicket before any other step in onCreate reads them.
     */
    private ModelTicket resultTicket = null;
    private List<ModelTicketDetail> resultTicketDetail = null;
    /**
     * Delay in milliseconds between filling the views in onCreate and rendering them to PDF.
     */
    private static int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        Constants.loading(this, "Imprimiendo boleta, por favor espere.");
        Intent intent = getIntent();
        // A missing extra hands parseInt a null, which throws NumberFormatException and ends
        // onCreate.
        ticketId = Integer.parseInt(intent.getStringExtra("ticketId"));
        if(intent.hasExtra("dirpath"))
            dirpath = intent.getStringExtra("dirpath");
        else
            dirpath = "boletas";
        // Detail prices are summed by position: the first detail row goes to MntNeto and every
        // later row to MntExento, so rows priced 900 and 1000 give 900 and 1000. A positive
        // MntNeto picks the "Monto afecto" label for the DD, otherwise "Monto exento". A price
        // that is not a number throws NumberFormatException here.
        float MntNeto = 0f, MntExento = 0f;
        if (ticketId != 0) {
            this.getTicket();
            int bandProduct = 0;
            for(ModelTicketDetail ticketDetail: resultTicketDetail){
                if(bandProduct == 0)
                    MntNeto = MntNeto + Float.parseFloat(ticketDetail.getM_prcitem());
                else
                    MntExento = MntExento + Float.parseFloat(ticketDetail.getM_prcitem());
                bandProduct++;
            }
                // Each getCaf call here opens, reads and closes the CAF data source again, eleven
                // times for this array.
                String[] dataBuildCAF = new String[]{
                getCaf().getM_rut(),
                getCaf().getM_title(),
                getCaf().getM_documenttype(),
                getCaf().getM_rng_d(),
                getCaf().getM_rng_h(),
                getCaf().getM_fa(),
                getCaf().getM_rsapk_m(),
                getCaf().getM_rsapk_e(),
                getCaf().getM_idk(),
                getCaf().getM_frma_algoritmo(),
                getCaf().getM_frma()
            };
            String xmlCAF = SIIHelper.getTemplateCAF(dataBuildCAF);

            // xmlCAF is one of the DD values, and the whole xmlDD string is what signDocument
            // receives below.
            String[] dataBuildDD = new String[]{
                    getCompany().getM_rut(),
                    resultTicket.getM_tipodte(),
                    resultTicket.getM_folio(),
                    resultTicket.getM_fchemis(),
                    resultTicket.getM_rutrecep(),
                    resultTicket.getM_rznsocrecep(),
                    resultTicket.getM_mnttotal(),
                    (MntNeto > 0)? "Monto afecto": "Monto exento",
                    xmlCAF,
                    resultTicket.getM_timestamp()
            };
            String xmlDD = SIIHelper.getTemplateDD(dataBuildDD);

            String privateKeyString = getCaf().getM_rsask_pkcs1();
            PrivateKey privateKey = SignatureHelper.convertStringToPrivateKey(privateKeyString);
            String tedSignature = "";
            String tedCero = "";
            String[] dataBuildTED;
            String templateTED = "";

            // Any exception in this block other than WriterException, including signing, date
            // parsing or view lookups, ends here with the signing error toast and closes the
            // activity.
            try {
                tedSignature = SignatureHelper.signDocument(xmlDD, privateKey);
                dataBuildTED = new String[]{xmlDD, tedCero, tedSignature};
                templateTED = SIIHelper.getTemplateTED(dataBuildTED);

                try {

                    // Only a WriterException from barcode encoding gets the PDF417 message below;
                    // other failures pass to the outer handler.
                    String[] dataBuildPDF417 = {templateTED, "700","400"};
                    Bitmap pdf417 = BarcodeHelper.generate(dataBuildPDF417);

                    /**
                     * Controles de la boleta
                     */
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
                    ImageView pdf417Image = (ImageView) findViewById(R.id.pdf417);
                    TextView footer1 = (TextView) findViewById(R.id.footer1);
                    TextView footer2 = (TextView) findViewById(R.id.footer2);
                    TextView footer3 = (TextView) findViewById(R.id.footer3);

                    LinearLayout contentCustomer = (LinearLayout) findViewById(R.id.contentCustomer);
                    TextView customerRut = (TextView) findViewById(R.id.customerRut);
                    TextView customerName = (TextView) findViewById(R.id.customerName);
                    TextView customerComuna = (TextView) findViewById(R.id.customerComuna);
                    TextView customerDirection = (TextView) findViewById(R.id.customerDirection);

                    LinearLayout ivas = (LinearLayout) findViewById(R.id.ivas);
                    TextView mntiva = (TextView) findViewById(R.id.mntiva);

                    // Each getCompany call opens and closes the company data source again.
                    linea1.setText("" + getCompany().getM_rut());
                    linea2.setText("");

                    linea3.setText("BOLETA N° " + resultTicket.getM_folio());
                    linea4.setText(getCompany().getM_comunasii());
                    linea6.setText(getCompany().getM_title());
                    linea7.setText(getCompany().getM_giro());
                    linea8.setText(getCompany().getM_direction1());
                    linea9.setText(getCompany().getM_direction2());

                    //Customer
                    if(!resultTicket.getM_rutrecep().equals("")){
                        contentCustomer.setVisibility(View.VISIBLE);
                        customerRut.setText(resultTicket.getM_rutrecep());
                        customerName.setText(resultTicket.getM_rznsocrecep());
                        customerComuna.setText(resultTicket.getM_cmnarecep());
                        customerDirection.setText(resultTicket.getM_dirrecep());
                    }else{
                        contentCustomer.setVisibility(View.GONE);
                    }

                    // The timestamp must hold a yyyy-MM-dd date, a space, then the time; the date
                    // is shown as dd/MM/yyyy and the text after the first space is shown
                    // unchanged. Without a space, timestamp[1] throws and the outer catch closes
                    // the activity.
                    String[] timestamp = resultTicket.getM_timestamp().split(" ");
                    SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                    Date fecha = parseador.parse(timestamp[0]);
                    linea10.setText(formateador.format(fecha));
                    linea11.setText(timestamp[1]);
                    product1Title.setText("Afectos");
                    product1Price.setText("$" + CalculatorHelper.separator(resultTicket.getM_mntafecto()));

                    product2Title.setText("Exentos");
                    product2Price.setText("$" + CalculatorHelper.separator(resultTicket.getM_mntexento()));

                    linea12.setText("Afectos:");
                    linea13.setText("$" + CalculatorHelper.separator(resultTicket.getM_mntafecto()));

                    mntiva.setText("$" + CalculatorHelper.separator(resultTicket.getM_mntiva()));
                    // Amounts are stored as strings and Integer.valueOf needs a whole number, so a
                    // value such as "900.0" throws. A zero taxable amount hides the taxable pair
                    // and the VAT block.
                    if( Integer.valueOf(resultTicket.getM_mntafecto()) == 0 ){
                        linea12.setVisibility(View.GONE);
                        linea13.setVisibility(View.GONE);
                        ivas.setVisibility(View.GONE);
                    }

                    linea14.setText("Exentos:");
                    linea15.setText("$" + CalculatorHelper.separator(resultTicket.getM_mntexento()));
                    // A zero exempt amount hides only this pair; the Afectos and Exentos product
                    // rows above stay visible either way.
                    if( Integer.valueOf(resultTicket.getM_mntexento()) == 0 ){
                        linea14.setVisibility(View.GONE);
                        linea15.setVisibility(View.GONE);
                    }
                    linea16.setText("Total:");
                    linea17.setText("$" + CalculatorHelper.separator(resultTicket.getM_mnttotal()));
                    pdf417Image.setImageBitmap(pdf417);
                    footer1.setText("");
                    // Resolution number and date from the company record, joined by " - ".
                    footer2.setText("" +
                            getCompany().getM_nroresol() +
                            " - " +
                            getCompany().getM_fchresol());
                    footer3.setText("VERIFIQUE DOCUMENTO EN: \n WWW.TIENDA.EXAMPLE/BOLETA");
                }catch (WriterException ex) {
                    Toast.makeText(getApplicationContext(), "Error al generar el PDF417.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Error al intentar firmar el TED.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // The TimerTask runs on the Timer's own background thread, not the UI thread,
            // SPLASH_TIME_OUT milliseconds after scheduling.
            final Timer timer = new Timer();
            TimerTask myTask = new TimerTask() {
                @Override
                public void run() {

                    LinearLayout viewLayout = (LinearLayout) findViewById(R.id.viewPDF);
                    // Folio 1001 with the default dirpath gives /hermes/boletas/1001.pdf; the
                    // dashboard receives the same relative path prefixed with the external storage
                    // directory, so both strings must change together.
                    PDFHelper.createPdf(PrintTicketActivity.this, viewLayout, "/hermes/"+dirpath+"/", resultTicket.getM_folio() + ".pdf");

                    Intent dashboardIntent = new Intent(PrintTicketActivity.this, DashboardActivity.class);
                    dashboardIntent.putExtra("responsePrint",true);
                    dashboardIntent.putExtra("filePrint",Environment.getExternalStorageDirectory().getPath()+"/hermes/"+dirpath+"/"+resultTicket.getM_folio() + ".pdf");
                    startActivity(dashboardIntent);
                    // Cancelling after the single run ends the Timer's thread.
                    timer.cancel();
                }
            };

            timer.schedule(myTask, SPLASH_TIME_OUT);
        }

    }

    /**
     * Opens the CAF data source, reads the record under key "39", closes it and returns it;
     * onCreate calls it once per CAF field and once more for the private key.
     */
    public ModelCaf getCaf() {
        DSCaf db = new DSCaf(getApplicationContext());
        ModelCaf caf = db.get("39");
        db.close();
        return caf;
    }

    /**
     * Reads the company record, which db.get fetches with no key, and closes the data source
     * before returning.
     */
    public ModelCompany getCompany() {
        DSCompany db = new DSCompany(getApplicationContext());
        ModelCompany company = db.get();
        db.close();

        return company;
    }

    /**
     * Loads the ticket for ticketId, then its detail rows by the loaded ticket's own id; it must
     * run before the detail loop in onCreate, which iterates resultTicketDetail.
     */
    public void getTicket(){
        DSTicket db = new DSTicket(getApplicationContext());

        resultTicket = db.get(ticketId);
        db.close();
        DSTicketDetail dbTicketDetail = new DSTicketDetail(getApplicationContext());
        resultTicketDetail = dbTicketDetail.listTicket(resultTicket.getM_id());
        dbTicketDetail.close();
    }

}

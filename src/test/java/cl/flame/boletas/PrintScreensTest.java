package cl.flame.boletas;

import static cl.flame.boletas.AppTestSupport.waitFor;
import static cl.flame.boletas.AppTestSupport.waitForStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.DataSource.DSTicket;
import cl.flame.boletas.DataSource.DSTicketDetail;
import cl.flame.boletas.Helpers.SIIHelper;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelTicket;
import cl.flame.boletas.Models.ModelTicketDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Jobs 11, 13, 15 and 16: the receipt, the test print, the SII test set and the sample tickets. */
@RunWith(RobolectricTestRunner.class)
public class PrintScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.device();
        AppTestSupport.login();
    }

    static ModelTicket storeTicket(Application app, String folio, String rutrecep, String afecto, String exento, String date) {
        int total = Integer.parseInt(afecto) + Integer.parseInt(exento);
        int neto = Math.round(Integer.parseInt(afecto) / 1.19f);
        DSTicket dsTicket = new DSTicket(app);
        ModelTicket ticket = dsTicket.addRecord(new ModelTicket(0, 1, "39", folio, date, "10:15:00", rutrecep, "JUAN PEREZ", "CALLE FALSA 123",
                "CONCEPCION", String.valueOf(total), date + " 10:15:00", String.valueOf(neto), exento, String.valueOf(Integer.parseInt(afecto) - neto),
                "1", "0", "0", "0", "0", "39", "1", "0", "0", "0", "1", "EFECTIVO"));
        dsTicket.close();
        DSTicketDetail details = new DSTicketDetail(app);
        details.addRecord(new ModelTicketDetail(0, ticket.getM_id(), "1", "1", "1", afecto, afecto, "1", "0"));
        details.addRecord(new ModelTicketDetail(0, ticket.getM_id(), "1", "1", "1", exento, exento, "1", "1"));
        details.close();
        return ticket;
    }

    static <T extends Activity> T open(Class<T> screen, ModelTicket ticket) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        if (ticket != null) {
            intent.putExtra("ticketId", String.valueOf(ticket.getM_id()));
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The TED last built verifies against the CAF's public key over the DD it holds. */
    static void assertTedSignedWith(ModelCaf caf) throws Exception {
        String ted = SIIHelper.TED;
        String signature = ted.substring(ted.indexOf("<FRMT"), ted.indexOf("</FRMT>"));
        signature = signature.substring(signature.indexOf('>') + 1);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(caf.getM_rsapubk())));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        verifier.update(SIIHelper.DD.getBytes(StandardCharsets.UTF_8));
        assertTrue(ted.contains(SIIHelper.DD));
        assertTrue("TED signature", verifier.verify(Base64.getMimeDecoder().decode(signature)));
    }

    static void assertPdf(String path) throws Exception {
        byte[] head = Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), 4);
        assertArrayEquals("%PDF".getBytes(StandardCharsets.US_ASCII), head);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aBoletaIsStampedRenderedAndHandedToTheDashboard() throws Exception {
        ModelTicket ticket = storeTicket(app, "7", "", "1190", "0", "2026-12-01");

        PrintTicketActivity activity = open(PrintTicketActivity.class, ticket);
        Intent back = waitForStart(activity);

        assertEquals(AppTestSupport.RUT, text(activity, R.id.linea1));
        assertEquals("BOLETA N° 7", text(activity, R.id.linea3));
        assertEquals("$1.190", text(activity, R.id.linea17));
        assertNotNull(((ImageView) activity.findViewById(R.id.pdf417)).getDrawable());
        assertTedSignedWith(new DSCaf(app).get("39"));
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("responsePrint", false));
        String file = Environment.getExternalStorageDirectory().getPath() + "/hermes/boletas/7.pdf";
        assertEquals(file, back.getStringExtra("filePrint"));
        assertPdf(file);
    }

    @Test
    public void theReceiptShowsOnlyTheBlocksItsTicketHas() throws Exception {
        PrintTicketActivity plain = open(PrintTicketActivity.class, storeTicket(app, "8", "", "1190", "0", "2026-12-01"));
        assertEquals(View.GONE, plain.findViewById(R.id.contentCustomer).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.linea14).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.linea15).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.ivas).getVisibility());

        PrintTicketActivity mixed = open(PrintTicketActivity.class, storeTicket(app, "9", "12.345.678-5", "0", "500", "2026-12-01"));
        assertEquals(View.VISIBLE, mixed.findViewById(R.id.contentCustomer).getVisibility());
        assertEquals("12.345.678-5", text(mixed, R.id.customerRut));
        assertEquals("$500", text(mixed, R.id.linea15));
        assertEquals(View.VISIBLE, mixed.findViewById(R.id.linea15).getVisibility());
        assertEquals(View.GONE, mixed.findViewById(R.id.ivas).getVisibility());
        assertEquals(View.GONE, mixed.findViewById(R.id.linea13).getVisibility());

        waitForStart(plain);
        waitForStart(mixed);
    }

    @Test
    public void aReceiverNameWithMarkupKeepsTheStampWellFormed() throws Exception {
        ModelTicket ticket = storeTicket(app, "10", "12.345.678-5", "1190", "0", "2026-12-01");
        ticket.setM_rznsocrecep("PEREZ & HIJOS <LTDA>");
        new DSTicket(app).addRecord(ticket);

        PrintTicketActivity activity = open(PrintTicketActivity.class, ticket);

        Document ted = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(SIIHelper.TED)));
        assertEquals("PEREZ & HIJOS <LTDA>", ted.getElementsByTagName("RSR").item(0).getTextContent());
        assertTedSignedWith(new DSCaf(app).get("39"));
        waitForStart(activity);
    }

    @Test
    public void aStampThatCannotBeSignedClosesTheScreenWithoutAPdf() throws Exception {
        for (String type : new String[]{"39", "61"}) {
            ModelCaf caf = new DSCaf(app).get(type);
            caf.setM_rsask_pkcs1("no es una llave");
            new DSCaf(app).addRecord(caf);
        }
        ModelTicket ticket = storeTicket(app, "11", "", "1190", "0", "2026-12-01");
        new DSTicket(app).cancel(ticket.getM_id(), new String[]{"1", "61", "1", "11", "39", "1", "1", "2026-12-01 11:00:00", "ANULA BOLETA"});

        Activity[] screens = {open(PrintTicketActivity.class, ticket), open(CancelTicketActivity.class, ticket),
                open(PrintTestActivity.class, null), open(SetActivity.class, null)};

        assertEquals("Error al intentar firmar el TED.", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity screen : screens) {
            assertTrue(screen.isFinishing());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        assertFalse(new File(Environment.getExternalStorageDirectory(), "hermes/sets/caso2.pdf").exists());
    }

    @Test
    public void theTestPrintIsAZeroReceipt() throws Exception {
        PrintTestActivity activity = open(PrintTestActivity.class, null);
        Intent back = waitForStart(activity);

        assertEquals("BOLETA N° TEST", text(activity, R.id.linea3));
        assertEquals("$0", text(activity, R.id.linea17));
        assertNotNull(((ImageView) activity.findViewById(R.id.pdf417)).getDrawable());
        String file = back.getStringExtra("filePrint");
        assertTrue(file.startsWith(Environment.getExternalStorageDirectory().getPath() + "/hermes/printest/"));
        assertTrue(back.getBooleanExtra("responsePrint", false));
        assertPdf(file);
    }

    @Test
    public void theTestSetRendersCase2() throws Exception {
        SetActivity activity = open(SetActivity.class, null);
        File file = new File(Environment.getExternalStorageDirectory(), "hermes/sets/caso2.pdf");
        waitFor(file::exists);

        assertEquals("2040 $", text(activity, R.id.product1price));
        assertEquals(View.GONE, activity.findViewById(R.id.product2title).getVisibility());
        assertTedSignedWith(new DSCaf(app).get("39"));
        assertTrue(SIIHelper.DD.contains("<MNT>2040</MNT>"));
        waitFor(() -> file.length() > 0);
        assertPdf(file.getPath());
    }

    @Test
    public void sampleTicketsAreStoredWithTheirFolios() throws Exception {
        int firstFolio = Integer.parseInt(new DSCaf(app).get("39").getM_rng_a());
        PreloaderActivity preloader = Robolectric.buildActivity(PreloaderActivity.class).setup().get();

        preloader.crearTicketsPrueba(3);

        List<ModelTicket> tickets = new DSTicket(app).list("ASC");
        assertEquals(3, tickets.size());
        for (int i = 0; i < 3; i++) {
            ModelTicket ticket = tickets.get(i);
            assertEquals(String.valueOf(firstFolio + i), ticket.getM_folio());
            assertEquals(2, new DSTicketDetail(app).listTicket(ticket.getM_id()).size());
            assertEquals(Integer.parseInt(ticket.getM_mnttotal()), Integer.parseInt(ticket.getM_mntafecto()) + Integer.parseInt(ticket.getM_mntiva()));
        }
        assertEquals(String.valueOf(firstFolio + 3), new DSCaf(app).get("39").getM_rng_a());
        waitForStart(preloader);
    }
}

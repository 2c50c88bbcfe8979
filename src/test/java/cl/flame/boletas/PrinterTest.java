package cl.flame.boletas;

import static cl.flame.boletas.PrintScreensTest.storeTicket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import cl.flame.boletas.DataSource.DSTicket;
import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Helpers.TextPrintHelper;
import cl.flame.boletas.Models.ModelTicket;

import hermes.HermesServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** Jobs 8 and 14: the Report Z and the second print test, on the Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private static final String EARLIER_DAY = "2026-01-15";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.device();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("InnerPrinter");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** Reads, on its own thread, all that the app writes to the socket it opens. */
    private static Thread printed(Supplier<BluetoothSocket> socket, ByteArrayOutputStream bytes) {
        Thread reader = new Thread(() -> {
            try {
                while (socket.get() == null) {
                    Thread.sleep(10);
                }
                InputStream sink = shadowOf(socket.get()).getOutputStreamSink();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = sink.read(buffer)) >= 0) {
                    bytes.write(buffer, 0, read);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        reader.setDaemon(true);
        reader.start();
        return reader;
    }

    private DashboardFragment dashboard() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        return (DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.dashboardContent);
    }

    private void generateReportZ(DashboardFragment fragment) {
        fragment.getView().findViewById(R.id.reportZ).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ModelTicket[] storeDaySales() {
        ModelTicket first = storeTicket(app, "11", "", "1190", "0", EARLIER_DAY);
        storeTicket(app, "12", "", "2380", "0", EARLIER_DAY);
        ModelTicket last = storeTicket(app, "13", "", "1190", "500", EARLIER_DAY);
        new DSTicket(app).cancel(last.getM_id(), new String[]{"1", "61", "4", "13", "39", "1", "1", EARLIER_DAY + " 12:00:00", "ANULA BOLETA"});
        return new ModelTicket[]{first, last};
    }

    @Test
    public void theReportZIsSentMarkedAndPrinted() throws Exception {
        AppTestSupport.login();
        storeDaySales();
        int received = AppTestSupport.hermes().receivedDtes().size();
        DashboardFragment fragment = dashboard();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread reader = printed(() -> fragment.socket, bytes);

        generateReportZ(fragment);
        reader.join(10000);
        fragment.stopWorker = true;

        List<String[]> dtes = AppTestSupport.hermes().receivedDtes();
        assertEquals(received + 3, dtes.size());
        assertEquals("13", dtes.get(dtes.size() - 1)[5]);
        assertEquals("ANULA BOLETA", dtes.get(dtes.size() - 1)[25]);
        for (ModelTicket ticket : new DSTicket(app).listSend(EARLIER_DAY)) {
            assertEquals("2", ticket.getM_status());
        }
        assertEquals(3, new DSTicket(app).listSend(EARLIER_DAY).size());
        assertEquals(0, new DSTicket(app).countLast());
        assertEquals("Reporte Z transmitido con éxito, ya puedes procesar nuevas ventas.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.contentCalculate).getVisibility());

        String report = bytes.toString("US-ASCII");
        assertTrue(report, report.startsWith("REPORTE Z\n"));
        String notes = report.substring(report.indexOf("NOTAS CREDITO (DTE 61):"));
        String boletas = report.substring(0, report.indexOf("NOTAS CREDITO (DTE 61):"));
        assertTrue(boletas, boletas.contains(TextPrintHelper.joinText("EMITIDAS:", "3", 32) + "\n"));
        assertTrue(boletas.contains(TextPrintHelper.joinText("FOLIO INICIAL:", "11", 32) + "\n"));
        assertTrue(boletas.contains(TextPrintHelper.joinText("FOLIO FINAL:", "13", 32) + "\n"));
        assertTrue(boletas.contains(TextPrintHelper.joinText("TOTAL AFECTOS:", "$4.000", 32) + "\n"));
        assertTrue(boletas.contains(TextPrintHelper.joinText("TOTAL:", "$5.260", 32) + "\n"));
        assertTrue(notes, notes.contains(TextPrintHelper.joinText("EMITIDAS:", "1", 32) + "\n"));
        assertTrue(notes.contains(TextPrintHelper.joinText("FOLIO INICIAL:", "4", 32) + "\n"));
        assertTrue(notes.contains(TextPrintHelper.joinText("TOTAL:", "$1.690", 32) + "\n"));
        assertTrue(notes.contains(TextPrintHelper.joinText("TOTAL:", "$3.570", 32) + "\n"));
    }

    @Test
    public void theReportZRefusesWithoutSalesServerOrInternet() throws Exception {
        AppTestSupport.login();
        DashboardFragment fragment = dashboard();
        generateReportZ(fragment);
        assertEquals("Error: no tiene ventas para transmitir.", ShadowToast.getTextOfLatestToast());
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown.isShowing());

        ModelTicket unreadable = storeTicket(app, "21", "", "1190", "0", EARLIER_DAY);
        unreadable.setM_rznsocrecep("PEREZ, JUAN");
        new DSTicket(app).addRecord(unreadable);
        int received = AppTestSupport.hermes().receivedDtes().size();
        generateReportZ(fragment);
        assertEquals("Error de servidor al transmitir el reporte Z.", ShadowToast.getTextOfLatestToast());
        assertEquals(received, AppTestSupport.hermes().receivedDtes().size());
        assertEquals(1, new DSTicket(app).countLast());

        AppTestSupport.offline();
        generateReportZ(fragment);
        assertEquals("No se puede generar el reporte Z porque no tienes Internet o no hay conexión con nuestro servidor.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DSTicket(app).countLast());
    }

    @Test
    public void theSecondPrintTestLogsInAndPrintsTheSampleReceipt() throws Exception {
        PrintTestVersion2 activity = Robolectric.buildActivity(PrintTestVersion2.class).setup().get();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread reader = printed(() -> activity.socket, bytes);

        activity.findViewById(R.id.BtnPrint).performClick();
        reader.join(10000);
        activity.stopWorker = true;

        byte[] out = bytes.toByteArray();
        String text = new String(out, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("BOLETA ELECTRONICA\nBOLETA N 1001\n"));
        assertTrue(text.contains(TextPrintHelper.joinText("TOTAL:", "$2.000", 32) + "\n"));
        int image = text.indexOf("\u001dv0\u0000");
        assertTrue("raster image command", image > 0);
        int widthBytes = (out[image + 4] & 0xFF) | (out[image + 5] & 0xFF) << 8;
        int height = (out[image + 6] & 0xFF) | (out[image + 7] & 0xFF) << 8;
        assertEquals(50, widthBytes);
        assertTrue(text.substring(image + 8 + widthBytes * height).startsWith("TIMBRE ELECTRONICO SII\n"));
        assertTrue(text.endsWith("WWW.TIENDA.EXAMPLE/BOLETAS/CONSULTAR\n\n\n\n"));
    }

    @Test
    public void theSecondPrintTestClosesWhenTheLoginIsRefused() throws Exception {
        HermesServer other = new HermesServer("stubs/hermes/hermes.properties");
        other.start(0);
        Constants.DOMAIN_HERMES = "http://127.0.0.1:" + other.port() + "/";
        try {
            PrintTestVersion2 activity = Robolectric.buildActivity(PrintTestVersion2.class).setup().get();

            activity.findViewById(R.id.BtnPrint).performClick();

            assertEquals("Login incorrecto", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        } finally {
            other.stop();
        }
    }
}

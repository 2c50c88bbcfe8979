/*
 * Robolectric tests that drive DashboardActivity against the local Hermes server after a real
 * login, so each test starts with a stored user, company and config and with the 39 and 61 CAFs.
 * They seed state through the data sources and storeTicket, open the activity, then check views,
 * toasts and stored rows. The last-tickets tests build rows straight from the dialog's adapter and
 * click their buttons. The started intents are then fed to the print and cancel screens, and the
 * cancel screen's answer goes into a new DashboardActivity to check the print job.
 */
package cl.flame.boletas;

import static cl.flame.boletas.AppTestSupport.waitForStart;
import static cl.flame.boletas.PrintScreensTest.assertPdf;
import static cl.flame.boletas.PrintScreensTest.assertTedSignedWith;
import static cl.flame.boletas.PrintScreensTest.storeTicket;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.DataSource.DSCompany;
import cl.flame.boletas.DataSource.DSConfig;
import cl.flame.boletas.DataSource.DSTicket;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelCompany;
import cl.flame.boletas.Models.ModelConfig;
import cl.flame.boletas.Models.ModelTicket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import robolectric.ShadowPrintManager;

/** Jobs 7, 9, 10 and 12: the dashboard, its settings, the last tickets and the credit note. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * A fixed day before the test run, used where a ticket must belong to a past day.
     */
    private static final String EARLIER_DAY = "2026-01-15";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // device must run first, because it points Constants at the local Hermes port that login
        // then calls.
        app = AppTestSupport.device();
        AppTestSupport.login();
    }

    private DashboardActivity openDashboard() {
        // Each call builds a fresh activity, so changes saved to the data sources between calls
        // are read anew.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private String text(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDashboardShowsTheStoredTicketMode() {
        // The config stored by login shows AFECTO; after mixed is saved as "2", reopening the
        // dashboard shows EXENTO.
        assertEquals("AFECTO", text(openDashboard(), R.id.actionEventAfecto));

        DSConfig dsConfig = new DSConfig(app);
        ModelConfig config = dsConfig.get();
        config.setM_mixed("2");
        dsConfig.addRecord(config);

        assertEquals("EXENTO", text(openDashboard(), R.id.actionEventAfecto));
    }

    @Test
    public void pendingSalesOfAnEarlierDayAskForTheReportZ() {
        // A stored sale dated on a past day counts as pending, which hides contentCalculate and
        // shows reportZ.
        storeTicket(app, "1", "", "1190", "0", EARLIER_DAY);

        DashboardActivity activity = openDashboard();

        assertEquals("TIENES VENTAS PENDIENTES.\n", text(activity, R.id.msg));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reportZ).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentCalculate).getVisibility());
    }

    @Test
    public void usedUpFolioRangesAreRenewed() {
        ModelCaf old39 = new DSCaf(app).get("39");
        ModelCaf old61 = new DSCaf(app).get("61");
        // Storing one past each range's upper bound makes both ranges used up. Opening the
        // dashboard must then fetch new ranges that start right after the old upper bound, with
        // the counter at that start, a different key and the message area hidden.
        new DSCaf(app).updates("39", String.valueOf(Integer.parseInt(old39.getM_rng_h()) + 1));
        new DSCaf(app).updates("61", String.valueOf(Integer.parseInt(old61.getM_rng_h()) + 1));

        DashboardActivity activity = openDashboard();

        ModelCaf new39 = new DSCaf(app).get("39");
        ModelCaf new61 = new DSCaf(app).get("61");
        assertEquals(Integer.parseInt(old39.getM_rng_h()) + 1, Integer.parseInt(new39.getM_rng_d()));
        assertEquals(new39.getM_rng_d(), new39.getM_rng_a());
        assertNotEquals(old39.getM_rsask_pkcs1(), new39.getM_rsask_pkcs1());
        assertEquals(Integer.parseInt(old61.getM_rng_h()) + 1, Integer.parseInt(new61.getM_rng_d()));
        assertEquals(View.GONE, activity.findViewById(R.id.contentMsg).getVisibility());
    }

    @Test
    public void aRefusedRenewalAsksForMoreFolios() {
        ModelCaf old39 = new DSCaf(app).get("39");
        // With a company RUT the server refuses, the renewal fails: the message asks for more
        // CAFs, a toast reports the error and the old 39 CAF stays stored.
        new DSCaf(app).updates("39", String.valueOf(Integer.parseInt(old39.getM_rng_h()) + 1));
        DSCompany dsCompany = new DSCompany(app);
        ModelCompany company = dsCompany.get();
        company.setM_rut("11.111.111-1");
        dsCompany.addRecord(company);

        DashboardActivity activity = openDashboard();

        assertEquals("DEBES OBTENER MAS CAF PARA BOLETAS ELECTRÓNICAS (DTE #39).\n", text(activity, R.id.msg));
        assertEquals("Error al solicitar actualización de CAF.", ShadowToast.getTextOfLatestToast());
        assertEquals(old39.getM_id(), new DSCaf(app).get("39").getM_id());
    }

    @Test
    public void settingsButtonsFlipTheirStoredFlags() {
        DashboardActivity activity = openDashboard();
        // Item 2 is the settings entry; the fragment commit only runs once the main looper idles.
        shadowOf(activity).clickMenuItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Button copy = activity.findViewById(R.id.configPrint_copy);
        Button mixed = activity.findViewById(R.id.configTicket_mix);

        // The copy flag starts on, so the first click saves "0" with a gray background and the
        // second saves "1" with the primary color; each click saves at once and shows a toast.
        copy.performClick();
        assertEquals("0", new DSConfig(app).get().getM_copy());
        assertEquals(app.getResources().getColor(R.color.colorGrayLight), ((ColorDrawable) copy.getBackground()).getColor());
        assertEquals("Configuración actualizada.", ShadowToast.getTextOfLatestToast());

        copy.performClick();
        assertEquals("1", new DSConfig(app).get().getM_copy());
        assertEquals(app.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) copy.getBackground()).getColor());

        // The mixed flag goes from "0" to "1" with white text, and the dashboard still shows
        // AFECTO afterwards, unlike the "2" case.
        mixed.performClick();
        assertEquals("1", new DSConfig(app).get().getM_mixed());
        assertEquals(app.getResources().getColor(R.color.colorWhite), mixed.getCurrentTextColor());

        shadowOf(activity).clickMenuItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("AFECTO", text(activity, R.id.actionEventAfecto));
    }

    private View row(DashboardActivity activity, int position) {
        // Item 3 opens a new dialog each time, and the row is built straight from that dialog's
        // adapter at the given position.
        shadowOf(activity).clickMenuItem(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void lastTicketsListAmountAndHourAndMarkCancelledOnes() {
        // Three tickets are stored: one three months old, one from today and one on the earlier
        // day, which is then cancelled with a note in the same array layout the dashboard builds.
        storeTicket(app, "1", "", "1190", "0", LocalDate.now().minusMonths(3).withDayOfMonth(15).toString());
        storeTicket(app, "2", "", "1190", "0", LocalDate.now().toString());
        ModelTicket cancelled = storeTicket(app, "3", "", "2380", "0", EARLIER_DAY);
        new DSTicket(app).cancel(cancelled.getM_id(), new String[]{"1", "61", "1", "3", "39", "1", "1", EARLIER_DAY + " 11:00:00", "ANULA BOLETA"});
        DashboardActivity activity = openDashboard();

        // Rows come newest stored first, so the cancelled third ticket is row 0 and the oldest is
        // row 2.
        View cancelledRow = row(activity, 0);
        View openRow = row(activity, 1);
        // Three months back, past the 10th: too old to cancel, still reprintable.
        View oldRow = row(activity, 2);
        assertEquals(View.INVISIBLE, oldRow.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.VISIBLE, oldRow.findViewById(R.id.reprint).getVisibility());

        // Amounts get a dot thousands separator, so 2380 shows as $2.380; a cancelled row shows
        // msgRow and hides both buttons.
        assertEquals("$2.380 \n 10:15:00", ((TextView) cancelledRow.findViewById(R.id.ticket)).getText().toString());
        assertEquals(View.VISIBLE, cancelledRow.findViewById(R.id.msgRow).getVisibility());
        assertEquals(View.INVISIBLE, cancelledRow.findViewById(R.id.reprint).getVisibility());
        assertEquals(View.INVISIBLE, cancelledRow.findViewById(R.id.cancel).getVisibility());
        assertEquals("$1.190 \n 10:15:00", ((TextView) openRow.findViewById(R.id.ticket)).getText().toString());
        assertEquals(View.GONE, openRow.findViewById(R.id.msgRow).getVisibility());
        assertEquals(View.VISIBLE, openRow.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void reprintRunsTheReceiptAgain() throws Exception {
        ModelTicket ticket = storeTicket(app, "5", "", "1190", "0", "2026-12-01");
        DashboardActivity activity = openDashboard();

        // The button's click reaches onItemClick, which starts PrintTicketActivity at once, so the
        // intent can be read without waiting.
        row(activity, 0).findViewById(R.id.reprint).performClick();

        Intent reprint = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintTicketActivity.class.getName(), reprint.getComponent().getClassName());
        assertEquals(String.valueOf(ticket.getM_id()), reprint.getStringExtra("ticketId"));
        PrintTicketActivity printing = Robolectric.buildActivity(PrintTicketActivity.class, reprint).setup().get();
        // The print screen must in turn start an activity whose filePrint names a valid PDF.
        assertPdf(waitForStart(printing).getStringExtra("filePrint"));
    }

    @Test
    public void cancelWritesTheCreditNoteAndPrintsIt() throws Exception {
        ModelTicket ticket = storeTicket(app, "6", "", "1190", "0", "2026-12-01");
        ModelCaf caf61 = new DSCaf(app).get("61");
        DashboardActivity activity = openDashboard();

        // Cancelling writes the note fields from the current state of the 61 CAF and then advances
        // that CAF's counter by one.
        row(activity, 0).findViewById(R.id.cancel).performClick();

        ModelTicket stored = new DSTicket(app).get(ticket.getM_id());
        assertEquals(caf61.getM_rng_a(), stored.getM_nota_folio());
        assertEquals("6", stored.getM_nota_folioref());
        assertEquals(String.valueOf(caf61.getM_id()), stored.getM_nota_cafid());
        assertEquals("1", stored.getM_nota_status());
        assertEquals(String.valueOf(Integer.parseInt(caf61.getM_rng_a()) + 1), new DSCaf(app).get("61").getM_rng_a());

        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(CancelTicketActivity.class.getName(), note.getComponent().getClassName());
        CancelTicketActivity cancelling = Robolectric.buildActivity(CancelTicketActivity.class, note).setup().get();
        // This polls with the looper running until the cancel screen starts its next activity;
        // then its header line and the TED signature are checked.
        Intent back = waitForStart(cancelling);
        assertEquals("BOLETA CANCELADA N° 6", ((TextView) cancelling.findViewById(R.id.linea3)).getText().toString());
        assertTedSignedWith(caf61);
        String file = back.getStringExtra("filePrint");
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "hermes/notas/6.pdf").getPath(), file);
        assertPdf(file);

        // Handing that returned intent to a new dashboard must print the PDF unchanged, under its
        // file name.
        Robolectric.buildActivity(DashboardActivity.class, back).setup();
        assertEquals("6.pdf", ShadowPrintManager.lastJob.getName());
        assertArrayEquals(Files.readAllBytes(new File(file).toPath()), Files.readAllBytes(ShadowPrintManager.lastJob.toPath()));
    }
}

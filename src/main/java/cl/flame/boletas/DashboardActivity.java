/*
 * Hosts the dashboard. DashboardFragment and ConfigFragment take turns in dashboardContent as the
 * menu picks them. A menu dialog lists stored tickets through DSTicket and AdapterTicket. An
 * intent carrying responsePrint and filePrint sends that PDF to the system print service. From the
 * dialog, a reprint opens PrintTicketActivity, while a cancellation first stores the note on the
 * ticket, advances the 61 CAF and then opens CancelTicketActivity.
 */
package cl.flame.boletas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cl.flame.boletas.Adapters.AdapterTicket;
import cl.flame.boletas.DataSource.DSTicket;
import cl.flame.boletas.Helpers.DateHelper;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelTicket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shows DashboardFragment, switches to ConfigFragment from the menu, lists the last tickets and
 * prints the PDF that a print screen hands back in the extras responsePrint and filePrint.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Ids passed to menu.add and matched in onOptionsItemSelected; the tests click menu items by
     * these numbers.
     */
    private static final int MENU_DASHBOARD = 1;
    private static final int MENU_CONFIG = 2;
    private static final int MENU_TICKETS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        showFragment(new DashboardFragment());

        // Print screens restart this activity with these extras; an ordinary launch lacks
        // responsePrint, which then defaults to false, so nothing prints.
        if (getIntent().getBooleanExtra("responsePrint", false)) {
            print(getIntent().getStringExtra("filePrint"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DASHBOARD, Menu.NONE, "Inicio");
        menu.add(Menu.NONE, MENU_CONFIG, Menu.NONE, "Configuración");
        menu.add(Menu.NONE, MENU_TICKETS, Menu.NONE, "Últimas boletas");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each pick builds a new fragment instance, and the replace commits later on the main
        // looper, not before this method returns.
        switch (item.getItemId()) {
            case MENU_DASHBOARD:
                showFragment(new DashboardFragment());
                return true;
            case MENU_CONFIG:
                showFragment(new ConfigFragment());
                return true;
            case MENU_TICKETS:
                showLastTickets();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboardContent, fragment).commit();
    }

    private void showLastTickets() {
        DSTicket dsTicket = new DSTicket(getApplicationContext());
        // Rows come most recently stored first, as the tests see folios 3, 2, 1 at rows 0, 1, 2;
        // copying into a new list lets the data source close before the adapter reads it.
        ArrayList<ModelTicket> tickets = new ArrayList<>(dsTicket.list("DESC"));
        dsTicket.close();

        final AdapterTicket adapter = new AdapterTicket(this, this, tickets);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Últimas boletas").setView(listView).create();

        // The row's Reprint and Cancel buttons call performItemClick with themselves as the view.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModelTicket ticket = adapter.getItem(position);
                // Any other view id falls through both branches and does nothing.
                if (view.getId() == R.id.reprint) {
                    dialog.dismiss();
                    openTicket(PrintTicketActivity.class, ticket);
                } else if (view.getId() == R.id.cancel) {
                    dialog.dismiss();
                    // The 61 CAF gives the note its folio; its current rng_a is read here, before
                    // incrementCaf moves it on.
                    ModelCaf cafNota = adapter.getCaf("61");
                    // The cancel test reads back index 0 as the note's CAF id, index 2 as its
                    // folio, index 3 as the referenced ticket folio and index 6 as its status "1";
                    // the other entries are the two type codes, the ticket's nota_cafidref, a
                    // timestamp and the reason text.
                    String[] data = {
                            String.valueOf(cafNota.getM_id()),
                            "61",
                            cafNota.getM_rng_a(),
                            ticket.getM_folio(),
                            "39",
                            ticket.getM_nota_cafidref(),
                            "1",
                            DateHelper.getDate("yyyy-MM-dd HH:mm:ss"),
                            "ANULA BOLETA"
                    };
                    DSTicket dsCancel = new DSTicket(getApplicationContext());
                    // The note keeps the folio already placed in data; incrementCaf then leaves
                    // rng_a one higher for the next cancellation, e.g. 5 recorded on this ticket
                    // and 6 next.
                    dsCancel.cancel(ticket.getM_id(), data);
                    dsCancel.close();
                    adapter.incrementCaf("61");
                    openTicket(CancelTicketActivity.class, ticket);
                }
            }
        });
        dialog.show();
    }

    private void openTicket(Class<?> activity, ModelTicket ticket) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("ticketId", String.valueOf(ticket.getM_id()));
        startActivity(intent);
    }

    private void print(final String filePrint) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The file name alone, such as 6.pdf, names both the print job and its document.
        final String name = new File(filePrint).getName();
        printManager.print(name, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                // The page count is left unknown, and the same info is returned whatever
                // attributes arrive; true reports the layout as changed.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                try {
                    // The PDF is copied byte for byte in 8 KB chunks to the descriptor the print
                    // system gives, whatever pages it asks for; read returns -1 at end of file,
                    // which ends the loop.
                    InputStream in = new FileInputStream(filePrint);
                    OutputStream out = new FileOutputStream(destination.getFileDescriptor());
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.close();
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    // A missing file or a write error is reported with the exception's text.
                    callback.onWriteFailed(e.toString());
                }
            }
        }, null);
    }
}

/*
 * Drives the sales dashboard: when the view is built it checks for unsent sales and for exhausted
 * folio ranges of document types "39" and "61", asks the server for a fresh CAF when a range is
 * used up, and swaps the calculator panel for a message panel if any problem was found. The report
 * Z button totals the locally stored tickets and credit notes, posts every ticket as one delimited
 * string, marks them with status "2" on success and prints a summary. Printing goes through
 * IntentPrint, which calls InitPrinter to open a Bluetooth RFCOMM socket and start the reader
 * thread from beginListenForData. It then writes each TextPrintHelper entry and closes the socket.
 * The Bluetooth fields and the value error text are shared by these three methods, and each print
 * opens its own connection.
 */
package cl.flame.boletas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.DataSource.DSCompany;
import cl.flame.boletas.DataSource.DSConfig;
import cl.flame.boletas.DataSource.DSTicket;
import cl.flame.boletas.DataSource.DSTicketDetail;
import cl.flame.boletas.DataSource.DSUser;
import cl.flame.boletas.Helpers.APIRestHelper;
import cl.flame.boletas.Helpers.BarcodeHelper;
import cl.flame.boletas.Helpers.CalculatorHelper;
import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Helpers.DateHelper;
import cl.flame.boletas.Helpers.DeviceHelper;
import cl.flame.boletas.Helpers.TextPrintHelper;
import cl.flame.boletas.Helpers.UtilPrintHelper;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelCompany;
import cl.flame.boletas.Models.ModelConfig;
import cl.flame.boletas.Models.ModelTicket;
import cl.flame.boletas.Models.ModelUser;
import cl.flame.boletas.Services.ApiHermes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Neither onCreateView nor the dialog handlers start a thread of their own, so the HTTP posts and
 * the socket connect run inside those callbacks; the only background thread is the Bluetooth
 * reader started by beginListenForData.
 */
public class DashboardFragment extends Fragment {

    /**
     * Printer error text: cleared at the start of IntentPrint, appended to by InitPrinter and
     * IntentPrint, and shown in their toasts.
     */
    String value = "";
    /**
     * Bluetooth state shared by InitPrinter, beginListenForData and IntentPrint; the fields are
     * overwritten on each print rather than reused, and bluetoothDevice keeps its previous value
     * when no bonded device matches.
     */
    BluetoothAdapter bluetoothAdapter;
    BluetoothSocket socket;
    BluetoothDevice bluetoothDevice;
    OutputStream outputStream;
    InputStream inputStream;
    Thread workerThread;
    /**
     * Holds the bytes of the line currently being received; readBufferPosition is how many are
     * filled and goes back to 0 after each newline.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because the reader thread sets it on IOException while its own loop condition reads
     * it; beginListenForData clears it before starting a new thread.
     */
    volatile boolean stopWorker;

    /**
     * API 21 is needed for setBackgroundTintList on the button below.
     */
    @RequiresApi(api = 21)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Collects every blocking problem found while building the view; if it is non-empty at the
        // end, the calculator panel is hidden and this text is shown instead.
        String error = "";

        // Device identifier, used later as the last path segment of the CAF register requests.
        String device = DeviceHelper.getDeviceIMEI(getContext(), getActivity());

        View viewDashboard = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Config is read once; its mixed flag only decides the label and colours of the afecto
        // button.
        DSConfig dsConfig = new DSConfig(getContext());
        ModelConfig configNow = dsConfig.get();
        dsConfig.close();

        final Button buttonAfecto = (Button) viewDashboard.findViewById(R.id.actionEventAfecto);
        final Button reportZ = (Button) viewDashboard.findViewById(R.id.reportZ);

        // Report Z flow: confirm, then (only when online) total the tickets, post them, mark them
        // sent and print the summary.
        reportZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown before the confirmation appears; every exit path
                // below, including the cancel button, has to dismiss it.
                final ProgressDialog dialogLoading = Constants.loading(getActivity(), "Imprimiendo");
                // Inflate y colocar en content el dialog reporte Z
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DashboardFragment.this.getContext());
                LayoutInflater inflaterDialog = getActivity().getLayoutInflater();
                View dialogView = inflaterDialog.inflate(R.layout.dialog_report_z, null);
                dialogBuilder.setView(dialogView);
                // Not cancelable, so the dialog can only close through one of the two buttons,
                // both of which dismiss the loading dialog.
                dialogBuilder.setCancelable(false)
                        .setNegativeButton("No, cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialogLoading.dismiss();
                            }
                        })
                        .setPositiveButton("Si, generar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The confirmation closes first; everything after runs in this
                                // click callback.
                                dialog.dismiss();

                                // The whole transmission depends on this check; offline, the
                                // branch at the end dismisses the loader and nothing is read or
                                // changed.
                                boolean INTERNET = DeviceHelper.isOnline(getContext());
                                String device = DeviceHelper.getDeviceIMEI(getContext(), getActivity());

                                if(INTERNET){
                                    Context context  = DashboardFragment.this.getContext();
                                    DSTicket dsTickets = new DSTicket(context);
                                    // One list serves three passes: the totals, the payload string
                                    // and the status update after a successful post.
                                    List<ModelTicket> tickets = dsTickets.list("");
                                    dsTickets.close();

                                    String dtes = "";

                                    // Amounts are summed as int from the ticket strings; a
                                    // non-numeric amount makes parseInt throw, which nothing in
                                    // this handler catches.
                                    int MntNeto = 0;
                                    int MntIva = 0;
                                    int MntExento = 0;
                                    int MntTotal = 0;

                                    int MntNetoCancel = 0;
                                    int MntIvaCancel = 0;
                                    int MntExentoCancel = 0;
                                    int MntCancel = 0;

                                    // Folio markers default to "0", which is what the report
                                    // prints when no boleta or note matched.
                                    int foliosIssued = 0;
                                    int foliosAnulados = 0;

                                    String foliosUsedInit = "0";
                                    String foliosUsedEnd = "0";

                                    String foliosAnuladosInit = "0";
                                    String foliosAnuladosEnd = "0";

                                    // usuario , rut , dispositivo , cafidref , tipodte , folio , fechaemis , horaemis , rutrecep , rznsocrecep , dirrecep , cmnarecep , mnttotal , timestamp , mntafecto , mntexento , mntiva , nota cafid , nota tipodte , nota folio , nota folioref , nota tipodteref , nota cafidref , codref , timestamp , razonref

                                    for(ModelTicket ticket : tickets){

                                        // Only status "1" tickets count as issued. The first match
                                        // sets the initial folio and each later match overwrites
                                        // the final one, so the range follows list order: folios
                                        // 10, 11, 12 with status "1" give issued 3, initial 10,
                                        // final 12.
                                        if(ticket.getM_status().equals("1")){
                                            MntNeto += Integer.parseInt(ticket.getM_mntafecto());
                                            MntIva += Integer.parseInt(ticket.getM_mntiva());
                                            MntExento += Integer.parseInt(ticket.getM_mntexento());
                                            MntTotal += Integer.parseInt(ticket.getM_mnttotal());

                                            // Para el folio inicial y final de las boletas
                                            foliosIssued = foliosIssued + 1;
                                            if(foliosIssued == 1){
                                                foliosUsedInit = ticket.getM_folio();
                                            }

                                            foliosUsedEnd = ticket.getM_folio();
                                        }

                                        // A credit note counts only when its status is "1" and its
                                        // reference folio equals this ticket's own folio. The
                                        // cancelled totals add the ticket's own amounts, so a
                                        // ticket of 5000 with such a note adds 5000 to MntCancel.
                                        if(ticket.getM_nota_status().equals("1") && ticket.getM_nota_folioref().equals(ticket.getM_folio())){
                                            foliosAnulados = foliosAnulados + 1;

                                            if(foliosAnulados == 1){
                                                foliosAnuladosInit = ticket.getM_nota_folio();
                                            }

                                            foliosAnuladosEnd = ticket.getM_nota_folio();

                                            MntNetoCancel += Integer.parseInt(ticket.getM_mntafecto());
                                            MntIvaCancel += Integer.parseInt(ticket.getM_mntiva());
                                            MntExentoCancel += Integer.parseInt(ticket.getM_mntexento());
                                            MntCancel += Integer.valueOf(ticket.getM_mnttotal());
                                        }

                                    }

                                    Context userContext = DashboardFragment.this.getContext();
                                    DSUser dsUser = new DSUser(userContext);
                                    ModelUser resultUser = dsUser.get();
                                    dsUser.close();

                                    Context companyContext = DashboardFragment.this.getContext();
                                    DSCompany dsCompany = new DSCompany(companyContext);
                                    ModelCompany resultCompany = dsCompany.get();
                                    dsCompany.close();

                                    // These checks run after the totals but before anything is
                                    // sent, so a missing user or company, or no issued boletas and
                                    // no notes, aborts without a post or a status change.
                                    if(resultUser == null){
                                        Toast.makeText(getContext(), "Error: no tiene su usuario bien configurado para transmitir.", Toast.LENGTH_LONG).show();
                                        dialogLoading.dismiss();
                                        return;
                                    }

                                    if(resultCompany == null){
                                        Toast.makeText(getContext(), "Error: no tiene una compañia bien configurada para transmitir.", Toast.LENGTH_LONG).show();
                                        dialogLoading.dismiss();
                                        return;
                                    }

                                    if(foliosIssued == 0 && foliosAnulados == 0){
                                        Toast.makeText(getContext(), "Error: no tiene ventas para transmitir.", Toast.LENGTH_LONG).show();
                                        dialogLoading.dismiss();
                                        return;
                                    }

                                    // Every ticket in the list becomes one record, whatever its
                                    // status; fields are joined with commas in the order of the
                                    // header comment above and each record ends with "||", so two
                                    // tickets give "a,...,z||a,...,z||".
                                    for(ModelTicket ticket : tickets){
                                        Context ticketContext  = DashboardFragment.this.getContext();
                                        DSTicketDetail dsTicketDetail = new DSTicketDetail(ticketContext);
                                        dsTicketDetail.listTicket(ticket.getM_id());
                                        dsTicketDetail.close();

                                        dtes +=
                                                resultUser.getM_id() + "," +
                                                        DashboardFragment.this.getCompany().getM_rut() + "," +
                                                        device + "," +
                                                        ticket.getM_nota_cafidref() + "," +
                                                        ticket.getM_tipodte() + "," +
                                                        ticket.getM_folio() + "," +
                                                        ticket.getM_fchemis() + "," +
                                                        ticket.getM_houremis() + "," +
                                                        ticket.getM_rutrecep() + "," +
                                                        ticket.getM_rznsocrecep() + "," +
                                                        ticket.getM_dirrecep() + "," +
                                                        ticket.getM_cmnarecep() + "," +
                                                        ticket.getM_mnttotal() + "," +
                                                        ticket.getM_timestamp() + "," +
                                                        ticket.getM_mntafecto() + "," +
                                                        ticket.getM_mntexento() + "," +
                                                        ticket.getM_mntiva() + "," +
                                                        ticket.getM_nota_cafid() + "," +
                                                        ticket.getM_nota_tipodte() + "," +
                                                        ticket.getM_nota_folio() + "," +
                                                        ticket.getM_nota_folioref() + "," +
                                                        ticket.getM_nota_tipodteref() + "," +
                                                        ticket.getM_nota_cafidref() + "," +
                                                        ticket.getM_nota_codref() + "," +
                                                        ticket.getM_nota_timestamp() + "," +
                                                        ticket.getM_nota_razonref() + "||";
                                    }

                                    // The current CAF id and next folio of both document types
                                    // travel with the payload; each getCaf call opens and closes
                                    // its own DSCaf.
                                    String caf_id = String.valueOf(DashboardFragment.this.getCaf("39").getM_id());
                                    String caf_rng_a = DashboardFragment.this.getCaf("39").getM_rng_a();

                                    String nota_caf_id = String.valueOf(DashboardFragment.this.getCaf("61").getM_id());
                                    String nota_caf_rng_a = DashboardFragment.this.getCaf("61").getM_rng_a();

                                    String URL_POST_DTE = Constants.DOMAIN_HERMES + "boletas/dtes";
                                    Map<String, String> dataPostDte = new HashMap<String, String>();
                                    dataPostDte.put("dtes", dtes);
                                    dataPostDte.put("caf_id", caf_id);
                                    dataPostDte.put("caf_rng_a", caf_rng_a);
                                    dataPostDte.put("nota_caf_id", nota_caf_id);
                                    dataPostDte.put("nota_caf_rng_a", nota_caf_rng_a);

                                    String dataRespondeDtes = APIRestHelper.post(URL_POST_DTE, (HashMap<String, String>) dataPostDte);
                                    // Newlines are removed from the response before it is parsed
                                    // as JSON.
                                    dataRespondeDtes = dataRespondeDtes.replace("\n", "");

                                    try {
                                        JSONObject jsonRootObject = new JSONObject(dataRespondeDtes);
                                        // getString throws JSONException when "success" or "msg"
                                        // is absent, which lands in the outer catch and shows the
                                        // error toast; msg is read only for that check.
                                        String successDtes = jsonRootObject.getString("success");
                                        jsonRootObject.getString("msg");

                                        // Only the exact string "true" counts as success; any
                                        // other value takes the server-error branch.
                                        if(successDtes.equals("true")){

                                            // Every listed ticket is set to status "2", so none of
                                            // them matches the status "1" filter on the next
                                            // report; the note status is updated only when the
                                            // ticket's note folio is not "0".
                                            for(ModelTicket ticket : tickets){

                                                Context contextUpdate  = DashboardFragment.this.getContext();
                                                DSTicket DSTicketUpdate = new DSTicket(contextUpdate);
                                                DSTicketUpdate.updateStatusTicket(ticket.getM_folio(),  "2");
                                                DSTicketUpdate.close();

                                                if(!"0".equals(ticket.getM_nota_folio())){
                                                    Context contextNota  = DashboardFragment.this.getContext();
                                                    DSTicket DSNotaUpdate = new DSTicket(contextNota);
                                                    DSNotaUpdate.updateStatusNota(ticket.getM_folio(),  "2");
                                                    DSNotaUpdate.close();
                                                }

                                            }

                                            // Printing has its own catch: if it fails, the tickets
                                            // have already been marked "2" and the toast only
                                            // reports the print error.
                                            try {
                                                List<TextPrintHelper> textPrint = new ArrayList<TextPrintHelper>();

                                                // The first argument is the font type and the third
                                                // the alignment, both read by the switches in
                                                // IntentPrint; 2 is used for headings and 1 for body
                                                // lines.
                                                textPrint.add(new TextPrintHelper(2, "REPORTE Z\n", "center"));

                                                String comunasii = DashboardFragment.this.getCompany().getM_comunasii() + "\n";
                                                textPrint.add(new TextPrintHelper(1, comunasii, "center"));

                                                // Each label and value pair is joined to the 32
                                                // column width used for every line of this report.
                                                String dateTime = TextPrintHelper.joinText(
                                                        DateHelper.getDate("dd-MM-yyyy"),
                                                        DateHelper.getDate(""),
                                                        32
                                                ) + "\n\n";
                                                textPrint.add(new TextPrintHelper(1, dateTime, "left"));

                                                String dataCompanyRut = TextPrintHelper.addLineBreaks(DashboardFragment.this.getCompany().getM_rut(), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, dataCompanyRut, "left"));

                                                String dataCompanyTitle = TextPrintHelper.addLineBreaks(DashboardFragment.this.getCompany().getM_title(), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, dataCompanyTitle, "left"));

                                                textPrint.add(new TextPrintHelper(2, "BOLETAS (DTE 39):\n", "left"));

                                                String lineEmitidas = TextPrintHelper.joinText("EMITIDAS:", String.valueOf(foliosIssued), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineEmitidas, "left"));

                                                String lineFolioInit = TextPrintHelper.joinText("FOLIO INICIAL:", foliosUsedInit, 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineFolioInit, "left"));

                                                String lineFolioEnd = TextPrintHelper.joinText("FOLIO FINAL:", foliosUsedEnd, 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineFolioEnd, "left"));

                                                // Amounts are formatted with
                                                // CalculatorHelper.separator and prefixed with "$".
                                                String lineAfectos = TextPrintHelper.joinText("TOTAL AFECTOS:", "$"+ CalculatorHelper.separator(String.valueOf(MntNeto)), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineAfectos, "left"));

                                                String lineIva = TextPrintHelper.joinText("TOTAL IVA:", "$"+ CalculatorHelper.separator(String.valueOf(MntIva)), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineIva, "left"));

                                                String lineExentos = TextPrintHelper.joinText("TOTAL EXENTOS:", "$"+ CalculatorHelper.separator(String.valueOf(MntExento)), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineExentos, "left"));

                                                String lineTotal = TextPrintHelper.joinText("TOTAL:", "$"+ CalculatorHelper.separator(String.valueOf(MntTotal)), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineTotal, "left"));

                                                // An empty entry writes only its font and alignment
                                                // prefixes, no text.
                                                textPrint.add(new TextPrintHelper(1, "", "left"));

                                                textPrint.add(new TextPrintHelper(2, "NOTAS CREDITO (DTE 61):\n", "left"));

                                                String lineEmitidasNotas = TextPrintHelper.joinText("EMITIDAS:", String.valueOf(foliosAnulados), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineEmitidasNotas, "left"));

                                                String lineFolioInitNotas = TextPrintHelper.joinText("FOLIO INICIAL:", foliosAnuladosInit, 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineFolioInitNotas, "left"));

                                                String lineFolioEndNotas = TextPrintHelper.joinText("FOLIO FINAL:", foliosAnuladosEnd, 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineFolioEndNotas, "left"));

                                                String lineAfectosNotas = TextPrintHelper.joinText("TOTAL AFECTOS:", "$"+ CalculatorHelper.separator(String.valueOf(MntNetoCancel)), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineAfectosNotas, "left"));

                                                String lineIvaNotas = TextPrintHelper.joinText("TOTAL IVA:", "$"+ CalculatorHelper.separator(String.valueOf(MntIvaCancel)), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineIvaNotas, "left"));

                                                String lineExentosNotas = TextPrintHelper.joinText("TOTAL EXENTOS:", "$"+ CalculatorHelper.separator(String.valueOf(MntExentoCancel)), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineExentosNotas, "left"));

                                                String lineTotalNotas = TextPrintHelper.joinText("TOTAL:", "$"+ CalculatorHelper.separator(String.valueOf(MntCancel)), 32) + "\n";
                                                textPrint.add(new TextPrintHelper(1, lineTotalNotas, "left"));

                                                textPrint.add(new TextPrintHelper(1, "", "left"));

                                                // Net balance is boleta total minus cancelled total,
                                                // e.g. 15000 − 5000 prints "$" with the separated
                                                // 10000; the trailing newlines leave blank paper
                                                // after the last line.
                                                String lineSaldoTitle = TextPrintHelper.joinText("TOTAL:", "$"+ CalculatorHelper.separator(String.valueOf(MntTotal - MntCancel)), 32) + "\n\n\n\n";
                                                textPrint.add(new TextPrintHelper(2, lineSaldoTitle, "left"));

                                                // IntentPrint catches its own exceptions, so a
                                                // printer failure shows its own toast and still
                                                // reaches the success toast below.
                                                DashboardFragment.this.IntentPrint(textPrint);
                                                dialogLoading.dismiss();

                                                Toast.makeText(DashboardFragment.this.getContext(), "Reporte Z transmitido con éxito, ya puedes procesar nuevas ventas.", Toast.LENGTH_LONG).show();

                                                // Shows the calculator again and hides the message
                                                // panel that onCreateView may have shown for pending
                                                // sales.
                                                View contentCalculate = viewDashboard.findViewById(R.id.contentCalculate);
                                                View contentMsg = viewDashboard.findViewById(R.id.contentMsg);
                                                contentCalculate.setVisibility(View.VISIBLE);
                                                contentMsg.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                Toast.makeText(DashboardFragment.this.getContext(), "Error al transmitir el reporte Z:"+e.toString(), Toast.LENGTH_LONG).show();
                                            }
                                            // Runs after both the printed path and the
                                            // print-failure catch; the success path has already
                                            // dismissed the dialog once.
                                            dialogLoading.dismiss();
                                        } else {
                                            // Server answered with a success value other than
                                            // "true"; nothing is changed locally.
                                            Toast.makeText(getContext(), "Error de servidor al transmitir el reporte Z.", Toast.LENGTH_LONG).show();
                                            dialogLoading.dismiss();
                                        }

                                    } catch (Exception e) {
                                        // Covers a JSON parse failure or missing key in the
                                        // response and any exception thrown from the status
                                        // updates.
                                        Toast.makeText(DashboardFragment.this.getContext(), "Error al transmitir el reporte Z:"+e.toString(), Toast.LENGTH_LONG).show();
                                        dialogLoading.dismiss();
                                    }

                                }else{
                                    // Offline: nothing is totalled or sent.
                                    dialogLoading.dismiss();
                                    Toast.makeText(getContext(), "No se puede generar el reporte Z porque no tienes Internet o no hay conexión con nuestro servidor.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                            }
                        });
                // The confirmation is created and shown only when the button is tapped; the
                // listeners above run later.
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        });

        // Mixed values "0" and "1" label the button AFECTO in primary colour; any other value
        // labels it EXENTO in accent colour.
        if (configNow.getM_mixed().equals("0") || configNow.getM_mixed().equals("1")) {
            buttonAfecto.setText("AFECTO");
            buttonAfecto.setTextColor(getResources().getColor(R.color.colorWhite));
            buttonAfecto.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        } else {
            buttonAfecto.setText("EXENTO");
            buttonAfecto.setTextColor(getResources().getColor(R.color.colorBlack));
            buttonAfecto.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }

        // verificar si tiene ventas sin transmitir
        DSTicket dsTicket = new DSTicket(getContext());
        // Any count above zero adds a pending-sales message and makes the report Z button visible
        // so the user can transmit.
        int ticketsPend = dsTicket.countLast();
        if (ticketsPend > 0) {
            error += "TIENES VENTAS PENDIENTES.\n";
            reportZ.setVisibility(View.VISIBLE);
        }
        dsTicket.close();

        // Verificar folios de boletas y notas de crédito
        DSCaf dsCaf = new DSCaf(getContext());
        // Both CAF records must exist: a null record or a non-numeric rng_h or rng_a throws below
        // and the view is never returned.
        ModelCaf cafBoleta = dsCaf.get("39");
        ModelCaf cafNota = dsCaf.get("61");

        int cafBoletaRngH = Integer.parseInt(cafBoleta.getM_rng_h());
        int cafBoletaRngA = Integer.parseInt(cafBoleta.getM_rng_a());
        // The range counts as used up when the next folio is one past the last one, e.g. rng_h 100
        // and rng_a 101; last_folio sent below is then 100.
        if (cafBoletaRngH == cafBoletaRngA - 1) {
            boolean INTERNET = DeviceHelper.isOnline(getContext());
            if (INTERNET) {
                DSUser dsUserCaf = new DSUser(getContext());
                dsUserCaf.get();
                dsUserCaf.close();

                String URL_UPDATE_CAF = Constants.DOMAIN_HERMES + "caf/request";
                Map<String, String> dataCafUpdate = new HashMap<String, String>();
                dataCafUpdate.put("company_rut", getCompany().getM_rut());
                dataCafUpdate.put("documenttype", "39");
                dataCafUpdate.put("caf_id", String.valueOf(cafBoleta.getM_id()));
                dataCafUpdate.put("last_folio", String.valueOf(cafBoletaRngA - 1));

                // The request response is parsed directly; a null or missing "response" key means
                // the server gave no new CAF.
                String responsePostUpdateCaf = APIRestHelper.post(URL_UPDATE_CAF, (HashMap<String, String>) dataCafUpdate);
                try {
                    JSONObject data = new JSONObject(responsePostUpdateCaf);
                    if (data.isNull("response")) {
                        error += "DEBES OBTENER MAS CAF PARA BOLETAS ELECTRÓNICAS (DTE #39).\n";
                        Toast.makeText(getContext(), "Error al solicitar actualización de CAF.",  Toast.LENGTH_LONG).show();
                    } else {
                        DSCaf dsCafUpdate = new DSCaf(getContext());
                        // The new record is built entirely from the response object; the sixteenth
                        // argument is always the literal string "null", and any missing key throws
                        // JSONException, caught below.
                        ModelCaf cafBoletaUpdate = new ModelCaf(
                                data.getJSONObject("response").getInt("id"),
                                data.getJSONObject("response").getInt("company_id"),
                                data.getJSONObject("response").getString("rut"),
                                data.getJSONObject("response").getString("title"),
                                data.getJSONObject("response").getString("documenttype"),
                                data.getJSONObject("response").getString("rng_d"),
                                data.getJSONObject("response").getString("rng_h"),
                                data.getJSONObject("response").getString("rng_a"),
                                data.getJSONObject("response").getString("fa"),
                                data.getJSONObject("response").getString("rsapk_m"),
                                data.getJSONObject("response").getString("rsapk_e"),
                                data.getJSONObject("response").getString("idk"),
                                data.getJSONObject("response").getString("frma_algoritmo"),
                                data.getJSONObject("response").getString("frma"),
                                data.getJSONObject("response").getString("rsask_pkcs1"),
                                "null",
                                data.getJSONObject("response").getString("rsapubk"),
                                data.getJSONObject("response").getString("status")
                        );

                        // Records of the returned document type are deleted before the new one is
                        // added, so the local store keeps the single CAF just received.
                        dsCafUpdate.deleteAll(data.getJSONObject("response").getString("documenttype"));

                        dsCafUpdate.addRecord(cafBoletaUpdate);
                        dsCafUpdate.close();

                        // Confirmar CAF DTE 39 registrado en el servidor HERMES
                        String URL_HERMES_BOLETA_REGISTER_CAF = "caf/register/"+data.getJSONObject("response").getInt("id")+"/"+
                                cafNota.getM_id()+"/"+device;
                        String resposeAPIHermesRegisterCaf = ApiHermes.get(URL_HERMES_BOLETA_REGISTER_CAF);
                        resposeAPIHermesRegisterCaf = resposeAPIHermesRegisterCaf.replace("\n", "");

                        try {
                            JSONObject responseRegisterCaf = new JSONObject(resposeAPIHermesRegisterCaf);
                            if (responseRegisterCaf.isNull("response")) {
                                error += "DEBES OBTENER MAS CAF PARA BOLETAS ELECTRÓNICAS (DTE #39).\n";
                                Toast.makeText(getContext(), "Error al solicitar actualización de CAF.",  Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception err) {
                            error += "DEBES OBTENER MAS CAF PARA BOLETAS ELECTRÓNICAS (DTE #39).\n";
                            Toast.makeText(getContext(), "Error al solicitar actualización de CAF.",  Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException err) {
                    error += "DEBES OBTENER MAS CAF PARA BOLETAS ELECTRÓNICAS (DTE #39).\n";
                    Toast.makeText(getContext(), "Error al solicitar actualización de CAF.",  Toast.LENGTH_LONG).show();
                }
            } else {
                // Offline with an exhausted range also blocks the calculator.
                error += "NO HAY CONEXIÓN CON NUESTRO SERVIDOR O NO TIENES INTERNET.\n";
            }
        }

        // Same check and request for document type "61"; this runs after the boleta block, so its
        // result does not depend on the boleta request succeeding.
        int cafNotaRngH = Integer.parseInt(cafNota.getM_rng_h());
        int cafNotaRngA = Integer.parseInt(cafNota.getM_rng_a());
        if (cafNotaRngH == cafNotaRngA - 1) {
            boolean INTERNET = DeviceHelper.isOnline(getContext());
            if (INTERNET) {
                String URL_UPDATE_CAF = Constants.DOMAIN_HERMES + "caf/request";
                Map<String, String> dataCafUpdate = new HashMap<String, String>();
                dataCafUpdate.put("company_rut", getCompany().getM_rut());
                dataCafUpdate.put("documenttype", "61");
                dataCafUpdate.put("caf_id", String.valueOf(cafNota.getM_id()));
                dataCafUpdate.put("last_folio", String.valueOf(cafNotaRngA - 1));

                String responsePostUpdateCaf = APIRestHelper.post(URL_UPDATE_CAF, (HashMap<String, String>) dataCafUpdate);
                try {
                    JSONObject data = new JSONObject(responsePostUpdateCaf);
                    if (data.isNull("response")) {
                        error += "Debes obtener mas CAF número 61.\n";
                        Toast.makeText(getContext(), "Error al solicitar actualización de CAF.",  Toast.LENGTH_LONG).show();
                    } else {
                        DSCaf dsCafNotaUpdate = new DSCaf(getContext());
                        ModelCaf cafNotaUpdate = new ModelCaf(
                                data.getJSONObject("response").getInt("id"),
                                data.getJSONObject("response").getInt("company_id"),
                                data.getJSONObject("response").getString("rut"),
                                data.getJSONObject("response").getString("title"),
                                data.getJSONObject("response").getString("documenttype"),
                                data.getJSONObject("response").getString("rng_d"),
                                data.getJSONObject("response").getString("rng_h"),
                                data.getJSONObject("response").getString("rng_a"),
                                data.getJSONObject("response").getString("fa"),
                                data.getJSONObject("response").getString("rsapk_m"),
                                data.getJSONObject("response").getString("rsapk_e"),
                                data.getJSONObject("response").getString("idk"),
                                data.getJSONObject("response").getString("frma_algoritmo"),
                                data.getJSONObject("response").getString("frma"),
                                data.getJSONObject("response").getString("rsask_pkcs1"),
                                "null",
                                data.getJSONObject("response").getString("rsapubk"),
                                data.getJSONObject("response").getString("status")
                        );

                        dsCafNotaUpdate.deleteAll(data.getJSONObject("response").getString("documenttype"));

                        dsCafNotaUpdate.addRecord(cafNotaUpdate);
                        dsCafNotaUpdate.close();

                        // Confirmar CAF DTE 61 registrado en el servidor HERMES
                        String URL_HERMES_NOTA_REGISTER_CAF = "caf/register/"+getCaf("39").getM_id()
                                +"/"+data.getJSONObject("response").getInt("id")+"/"+device;
                        String resposeAPIHermesRegisterCaf = ApiHermes.get(URL_HERMES_NOTA_REGISTER_CAF);
                        resposeAPIHermesRegisterCaf = resposeAPIHermesRegisterCaf.replace("\n", "");

                        try {
                            JSONObject responseRegisterCaf = new JSONObject(resposeAPIHermesRegisterCaf);
                            if (responseRegisterCaf.isNull("response")) {
                                error += "DEBES OBTENER MAS CAF PARA NOTAS DE CRÉDITO (DTE #61).\n";
                                Toast.makeText(getContext(), "Error al solicitar actualización de CAF.",  Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception err) {
                            error += "DEBES OBTENER MAS CAF PARA NOTAS DE CRÉDITO (DTE #61).\n";
                            Log.i(Constants.TAG, err.toString());
                            Toast.makeText(getContext(), "Error al solicitar actualización de CAF.",  Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException err) {
                    error += "DEBES OBTENER MAS CAF PARA NOTAS DE CRÉDITO (DTE #61).\n";
                    Log.i(Constants.TAG, err.toString());
                    Toast.makeText(getContext(), "Error al solicitar actualización de CAF.",  Toast.LENGTH_LONG).show();
                }
            } else {
                error += "NO HAY CONEXIÓN CON NUESTRO SERVIDOR O NO TIENES INTERNET.\n";
            }
        }

        // Only a non-empty error text hides the calculator; otherwise the layout's default
        // visibility is kept.
        if (!error.equals("")) {
            View contentCalculate = viewDashboard.findViewById(R.id.contentCalculate);
            View contentMsg = viewDashboard.findViewById(R.id.contentMsg);
            TextView msg = (TextView) viewDashboard.findViewById(R.id.msg);
            contentCalculate.setVisibility(View.GONE);
            contentMsg.setVisibility(View.VISIBLE);
            msg.setText(error);
        }

        return viewDashboard;
    }

    // Obtener empresa
    public ModelCompany getCompany() {
        // Opens and closes its own DSCompany on each call; the report reads the company several
        // times this way.
        DSCompany dsCompany = new DSCompany(getContext());
        ModelCompany resultCompany = dsCompany.get();
        dsCompany.close();
        return resultCompany;
    }

    // Obtener CAF por tipo de documento
    public ModelCaf getCaf(String documenttype) {

        // Opens and closes its own DSCaf per call, so repeated calls always see the latest stored
        // record.
        DSCaf dsCaf = new DSCaf(getContext());
        ModelCaf resultCaf = dsCaf.get(documenttype);
        dsCaf.close();

        return resultCaf;
    }

    public void InitPrinter() {
        // getDefaultAdapter returns null on a device without Bluetooth; the resulting
        // NullPointerException is caught by the catch below.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // The enable request is asynchronous; the code goes straight on to the bonded devices
            // without waiting for the user's answer.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                // Picks the first bonded device with the exact name "InnerPrinter"; with no match,
                // bluetoothDevice stays null or keeps the device from a previous call.
                for (BluetoothDevice pairedDev : pairedDevices) {
                    if ("InnerPrinter".equals(pairedDev.getName())) {
                        bluetoothDevice = pairedDev;
                        break;
                    }
                }
                // Socket RFCOMM en el canal 1 obtenido por reflexión
                Method m = bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                socket = (BluetoothSocket) m.invoke(bluetoothDevice, 1);

                // Discovery is cancelled before connect, as ongoing discovery slows a Bluetooth
                // connection; connect blocks until it succeeds or throws.
                bluetoothAdapter.cancelDiscovery();
                socket.connect();
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();

                // Started only after inputStream is assigned, because the reader thread polls it.
                beginListenForData();
            } else {
                // No bonded devices at all: nothing is connected and IntentPrint then writes to
                // whatever outputStream it already holds.
                value += ("Error #1: No Devices found");
                Toast.makeText(getActivity(), "No se encontró impresora, podrá luego reimprmir el ticket.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // Any failure is appended to value and shown; the caller is not told and goes on to
            // write.
            value += ex.toString() + "\n" + "Error #2: InitPrinter" + "\n";
            Toast.makeText(getActivity(), value, Toast.LENGTH_LONG).show();
        }
    }

    public void beginListenForData() {
        try {
            // The Handler is bound to the thread that calls this method, so the logging runnables
            // run there rather than on the reader thread.
            final Handler handler = new Handler();
            stopWorker = false;
            readBufferPosition = 0;
            // A line longer than 1024 bytes would raise ArrayIndexOutOfBoundsException, which the
            // IOException catch does not handle, ending the thread.
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    // Polls available() until interrupted or stopWorker is set; it does not block
                    // on read.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {

                            int bytesAvailable = inputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                inputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // A newline ends a line; the bytes before it are decoded as
                                    // US-ASCII, without the newline, and only logged.
                                    if (b == '\n') {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0,
                                                encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                                Log.i(Constants.TAG, "Output data #1:" + data);
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            // An IOException, such as after IntentPrint closes the socket, stops
                            // this reader loop.
                            stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void IntentPrint(List<TextPrintHelper> textPrint) {
        // Clears earlier error text so the toast shows only this attempt's errors.
        value = "";
        // Connects synchronously; the writes below use the streams it sets.
        InitPrinter();

        try {

            for (TextPrintHelper tph : textPrint) {

                // Entries with an image are scaled to 400 wide, converted with UtilPrintHelper and
                // written in place of text.
                if(tph.getM_image() != null){
                    Bitmap bmp;
                    bmp = BarcodeHelper.resizeBitmap(tph.getM_image(), 400f, true);
                    byte[] image = UtilPrintHelper.decodeBitmap(bmp);
                    outputStream.write(image);
                } else {

                    // A font prefix is written first and an alignment prefix second, then the
                    // text; font types other than 1 to 4 and alignments other than the three
                    // strings skip their prefix.
                    switch (tph.getM_fontType()) {
                        case 1:
                            outputStream.write(new byte[]{});
                            break;
                        case 2:
                            outputStream.write(new byte[]{});
                            break;
                        case 3:
                            outputStream.write(new byte[]{});
                            break;
                        case 4:
                            outputStream.write(new byte[]{});
                            break;
                    }

                    switch (tph.getM_align()) {
                        case "left":
                            outputStream.write(new byte[]{});
                            break;
                        case "right":
                            outputStream.write(new byte[]{});
                            break;
                        case "center":
                            outputStream.write(new byte[]{});
                            break;
                    }

                    // Text is encoded with the platform default charset.
                    outputStream.write(tph.getM_text().getBytes());

                }

            }

            // Closing the socket after the last entry also makes the reader thread's next
            // available() call fail, which ends it.
            outputStream.close();
            socket.close();
        } catch (Exception ex) {
            // A failed write shows the accumulated error text, and the socket is closed if it was
            // opened.
            value += ex.toString() + "\n" + "Excep IntentPrint" + "\n";
            Log.e(Constants.TAG, ex.toString());
            Toast.makeText(getActivity(), "Error #5: " + value, Toast.LENGTH_LONG).show();
            try {
                if (socket != null) socket.close();
            } catch (IOException closeEx) {
                Log.e(Constants.TAG, closeEx.toString());
            }
        }
    }
}

/*
 * Shows issued tickets as list rows with reprint and cancel buttons, and sends print jobs to a
 * paired Bluetooth printer. getView builds each row from a ModelTicket, hides buttons by folio
 * reference and by ticket age, and passes button taps to the parent ListView as item clicks.
 * IntentPrint opens a fresh connection through InitPrinter, which finds the printer, connects an
 * RFCOMM socket and starts the beginListenForData reader thread; it then writes each
 * TextPrintHelper item and closes the socket. The shared value string collects error text across
 * these calls and is cleared at the start of each print.
 */
package cl.flame.boletas.Adapters;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.DataSource.DSCompany;
import cl.flame.boletas.Helpers.BarcodeHelper;
import cl.flame.boletas.Helpers.CalculatorHelper;
import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Helpers.DateHelper;
import cl.flame.boletas.Helpers.TextPrintHelper;
import cl.flame.boletas.Helpers.UtilPrintHelper;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelCompany;
import cl.flame.boletas.Models.ModelTicket;
import cl.flame.boletas.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdapterTicket extends ArrayAdapter<ModelTicket> {

    /**
     * Same list that is handed to the ArrayAdapter superclass, so getItem reads its entries from
     * it.
     */
    private ArrayList<ModelTicket> m_dataSet;
    Context m_context;

    /**
     * Activity used to ask for Bluetooth to be enabled and as the context for error toasts.
     */
    Activity m_activity;

    public AdapterTicket(Context context, Activity activity, ArrayList<ModelTicket> data) {
        super(context, R.layout.dialog_last_dte_ticket, data);
        this.m_dataSet = data;
        this.m_context = context;
        this.m_activity = activity;
    }

    /**
     * Holds one row's views; it is set as the row's tag, but getView builds a new holder on each
     * call rather than reading it back.
     */
    private static class ViewHolder {
        TextView Ticket;
        public Button ButtonCancel;
        public TextView MsgRow;
        public Button ButtonReprint;

        public ActionBar.Tab info;

    }

    /**
     * Error text built up by InitPrinter and IntentPrint and shown in toasts; IntentPrint resets
     * it before each print job.
     */
    String value = "";

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ModelTicket ticketModel = getItem(position);

        // A new row is inflated on every call; convertView is not reused
        final AdapterTicket.ViewHolder viewHolder = new AdapterTicket.ViewHolder();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View rowView = inflater.inflate(R.layout.dialog_last_dte_ticket, null);
        viewHolder.Ticket = (TextView) rowView.findViewById(R.id.ticket);
        viewHolder.ButtonReprint = (Button) rowView.findViewById(R.id.reprint);

        viewHolder.ButtonCancel = (Button) rowView.findViewById(R.id.cancel);

        viewHolder.MsgRow = (TextView) rowView.findViewById(R.id.msgRow);

        // Row text is "$", the total formatted by CalculatorHelper.separator, a line break, then
        // the emission hour.
        String mntTotal = CalculatorHelper.separator(ticketModel.getM_mnttotal());
        String houremis = ticketModel.getM_houremis();

        viewHolder.Ticket.setText("$" + mntTotal + " \n " + houremis);

        // A ticket whose folio equals its note reference folio gets no reprint or cancel button,
        // and its message row is shown instead.
        if (ticketModel.getM_folio().equals(ticketModel.getM_nota_folioref())) {
            viewHolder.ButtonReprint.setVisibility(View.INVISIBLE);
            viewHolder.ButtonCancel.setVisibility(View.INVISIBLE);

            viewHolder.MsgRow.setVisibility(View.VISIBLE);
        }

        rowView.setTag(viewHolder);

        String timestamp = ticketModel.getM_timestamp();

        // The timestamp must look like year-month-day followed by a space and a time; any other
        // shape makes the split or the parse throw while the row is being built.
        String[] date = timestamp.split("-");
        String[] day = date[2].split(" ");

        int monthTicket = Integer.parseInt(date[1]);
        int dayTicket = Integer.parseInt(day[0]);
        int monthNow = Integer.parseInt(DateHelper.getDate("MM"));
        // Months are counted with their years, so that January follows December
        int yearTicket = Integer.parseInt(date[0]);
        int yearNow = Integer.parseInt(DateHelper.getDate("yyyy"));

        // Cancel is hidden when the current month is at least two months past the ticket's month
        // and the ticket's day is above 10. Example: a ticket from month 1 on day 15, viewed in
        // month 3 of the same year, gives 3 > 1 + 1, so the button is hidden; viewed in month 2 it
        // stays.
        if (yearNow * 12 + monthNow > (yearTicket * 12 + monthTicket + 1) && dayTicket > 10) {
            viewHolder.ButtonCancel.setVisibility(View.INVISIBLE);
        }

        // Both buttons fire performItemClick on the parent with the button as the view argument,
        // so the list's item click listener gets the pressed button and not the row; the cast
        // needs the parent to be a ListView.
        viewHolder.ButtonReprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });

        viewHolder.ButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });

        return rowView;
    }

    /**
     * Opens a new DSCaf for each call and closes it before returning the record for the given
     * document type.
     */
    public ModelCaf getCaf(String documenttype) {
        DSCaf ds = new DSCaf(m_context);
        ModelCaf resultCaf = ds.get(documenttype);
        ds.close();

        return resultCaf;
    }

    public ModelCompany getCompany() {
        DSCompany ds = new DSCompany(m_context);
        ModelCompany resultCompany = ds.get();
        ds.close();

        return resultCompany;
    }

    /**
     * Returns whatever DSCaf.increment reports for the document type, with the data source closed
     * afterwards.
     */
    public boolean incrementCaf(String documenttype) {
        DSCaf ds = new DSCaf(m_context);
        boolean resultCaf = ds.increment(documenttype);
        ds.close();

        return resultCaf;
    }

    /**
     * Connection state shared by InitPrinter, beginListenForData and IntentPrint; InitPrinter
     * assigns it again on every print.
     */
    BluetoothAdapter bluetoothAdapter;
    BluetoothSocket socket;
    BluetoothDevice bluetoothDevice;

    OutputStream outputStream;
    InputStream inputStream;

    Thread workerThread;

    /**
     * After the worker thread starts, only that thread reads and writes the buffer and its
     * position.
     */
    byte[] readBuffer;

    int readBufferPosition;

    /**
     * Volatile so that the worker loop sees a stop request set from another thread.
     */
    volatile boolean stopWorker;

    public void InitPrinter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // startActivityForResult returns at once, so the lookup and connect below run before
            // the user has answered the enable request.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                m_activity.startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {

                for (BluetoothDevice pairedDevice : pairedDevices) {
                    // Matches the bonded device by its exact name and keeps the first match; when
                    // none matches, bluetoothDevice keeps whatever it held before.
                    if ("InnerPrinter".equals(pairedDevice.getName())) {
                        bluetoothDevice = pairedDevice;
                        break;
                    }
                }

                // RFCOMM Channel
                Method m = bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});

                // Builds the socket on RFCOMM channel 1 through reflection instead of by service
                // UUID.
                socket = (BluetoothSocket) m.invoke(bluetoothDevice, 1);

                // Discovery is stopped first because an ongoing scan slows down socket connection.
                bluetoothAdapter.cancelDiscovery();

                // Blocks until the socket connects or throws; a failure lands in the catch below.
                socket.connect();

                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();

                beginListenForData();
            } else {
                // No Devices found
                value = value + "Error #1: No Devices found";
                Toast.makeText(m_activity, value, Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            // Error #2: InitPrinter

            value = value + ex.toString() + "\n" + "Error #2: InitPrinter \n";
            Toast.makeText(m_activity, value, Toast.LENGTH_LONG).show();
        }
    }

    public void beginListenForData() {
        try {
            // The Handler binds to the Looper of the thread that calls this method.
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    // Polls available() so that read is only called when bytes are already
                    // waiting.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = inputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                inputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // On a newline the bytes gathered so far are copied out and
                                    // the position reset; the newline itself is never stored.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // A read failure ends the loop for good; a new thread is started only
                            // by another call to this method.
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

    /**
     * Each call reconnects through InitPrinter, writes every item in list order, then closes the
     * stream and socket.
     */
    public void IntentPrint(List<TextPrintHelper> textPrint) {
        value = "";
        InitPrinter();
        byte[] buffer;
        try {
            for (TextPrintHelper tph : textPrint) {

                byte[] newBuffer = new byte[0];

                if (tph.getM_image() != null) {

                    // Image items are resized through BarcodeHelper with a value of 400, turned
                    // into printer bytes by UtilPrintHelper.decodeBitmap and written; their text
                    // and font settings are not used.
                    Bitmap bmpBarcode = BarcodeHelper.resizeBitmap(tph.getM_image(), 400.0f, true);
                    byte[] command_print_barcode = UtilPrintHelper.decodeBitmap(bmpBarcode);
                    outputStream.write(command_print_barcode);

                } else {

                    // Font types 1 to 4 choose a prefix written before the text; any other type
                    // writes an empty array.
                    switch (tph.getM_fontType()) {
                        case 1:
                            newBuffer = new byte[]{};
                            break;
                        case 2:
                            newBuffer = new byte[]{};
                            break;
                        case 3:
                            newBuffer = new byte[]{};
                            break;
                        case 4:
                            newBuffer = new byte[]{};
                            break;
                        default:
                            break;
                    }
                    outputStream.write(newBuffer);

                    // The alignment string must match "left", "right" or "center" exactly; any
                    // other value writes nothing before the text.
                    switch (tph.getM_align()) {
                        case "left":
                            buffer = new byte[]{};
                            outputStream.write(buffer);
                            break;
                        case "right":
                            buffer = new byte[]{};
                            outputStream.write(buffer);
                            break;
                        case "center":
                            buffer = new byte[]{};
                            outputStream.write(buffer);
                            break;
                        default:
                            break;
                    }

                    // getBytes with no argument encodes the text in the platform's default
                    // charset.
                    outputStream.write(tph.getM_text().getBytes());
                }

            }

            // Closing here means the next IntentPrint opens a new connection.
            outputStream.close();
            socket.close();
        } catch (Exception ex) {
            // Excep IntentPrint
            value = value + ex.toString() + "\n" + "Excep IntentPrint \n";
            Log.e(Constants.TAG, ex.toString());
            Toast.makeText(m_activity, "Error #5: " + value, Toast.LENGTH_LONG).show();
            // Closes the socket after a failure too, so a half-written job does not keep the
            // connection open.
            try {
                if (socket != null) socket.close();
            } catch (IOException closeEx) {
                Log.e(Constants.TAG, closeEx.toString());
            }
        }
    }
}

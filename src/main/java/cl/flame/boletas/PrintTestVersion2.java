/*
 * Prints a fixed sample ticket to a bonded Bluetooth printer when the print button is tapped. The
 * click handler logs in through AuthHelper and signs a fixed test string with the CAF private key
 * from getCaf. It wraps the signature in a TED template, turns that into a PDF417 bitmap and
 * builds an ordered list of TextPrintHelper entries. IntentPrint then calls InitPrinter, which
 * opens an RFCOMM socket and starts beginListenForData on a background thread, streams each entry
 * to the socket and closes it. Error text from the printer steps builds up in the shared value
 * field and is shown in toasts.
 */
package cl.flame.boletas;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.Helpers.AuthHelper;
import cl.flame.boletas.Helpers.BarcodeHelper;
import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Helpers.SIIHelper;
import cl.flame.boletas.Helpers.SignatureHelper;
import cl.flame.boletas.Helpers.TextPrintHelper;
import cl.flame.boletas.Helpers.UtilPrintHelper;
import cl.flame.boletas.Models.ModelCaf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class PrintTestVersion2 extends AppCompatActivity {

    Button mainBtn;


    /**
     * Connection state set by InitPrinter and used by IntentPrint and the listener thread; socket
     * and outputStream stay null until a connection succeeds, so IntentPrint's writes fail into
     * its own catch when InitPrinter could not connect.
     */
    BluetoothSocket socket;
    BluetoothDevice bluetoothDevice;
    InputStream inputStream;
    OutputStream outputStream;
    Thread workerThread;
    /**
     * Collects error messages from InitPrinter and IntentPrint; each step appends rather than
     * replaces, so one toast can show several failures from the same print attempt.
     */
    String value = "";
    /**
     * Bytes received since the last newline; readBufferPosition is the next free index and goes
     * back to 0 whenever a complete line is taken out.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because the listener thread sets it on an IOException and reads it in its loop
     * condition; beginListenForData resets it to false before starting a new thread.
     */
    volatile boolean stopWorker;
    BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printtestversion2);


        mainBtn = (Button) findViewById(R.id.BtnPrint);

        mainBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {

            // _Login reports success as 0; any other result closes the activity without printing.
            int loginOk = 0;

            try {

                loginOk = AuthHelper._Login(getApplicationContext(), PrintTestVersion2.this, "", "", "<password>", true);

                if (loginOk != 0) {
                    Toast.makeText(getApplicationContext(), "Login incorrecto", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // The CAF private key is what signs the TED; getCaf reads it from the local
                // database on every call.
                String privateKeyString = getCaf().getM_rsask_pkcs1();
                PrivateKey privateKey = SignatureHelper.convertStringToPrivateKey(privateKeyString);
                String tedSignature = "";
                String tedCero = "";
                String[] dataBuildTED;
                String templateTED = "";

                // The first TED slot is the literal "TESTPRINT" and the second stays empty; a
                // signing or template failure shows a toast and ends the click before any printer
                // work starts.
                try {
                    tedSignature = SignatureHelper.signDocument("Test Digital Sign", privateKey);
                    dataBuildTED = new String[]{"TESTPRINT", tedCero, tedSignature};
                    templateTED = SIIHelper.getTemplateTED(dataBuildTED);
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Error al intentar firmar el TED.", Toast.LENGTH_LONG).show();
                    return;
                }

                try {

                    String[] dataBuildPDF417 = {templateTED, "700","500"};

                    Bitmap pdf417 = BarcodeHelper.generate(dataBuildPDF417);

                    // Entries print in list order; each holds a font type, text and alignment, or
                    // only a bitmap as with the barcode entry below. Text lines carry their own
                    // newlines because IntentPrint writes the text bytes exactly as given.
                    List<TextPrintHelper> textPrintReal = new ArrayList();

                    textPrintReal.add(new TextPrintHelper(2, "", "center"));
                    textPrintReal.add(new TextPrintHelper(2, "BOLETA ELECTRONICA\n", "center"));
                    textPrintReal.add(new TextPrintHelper(2, "BOLETA N 1001\n", "center"));
                    textPrintReal.add(new TextPrintHelper(2, "SII CONCEPCION\n", "center"));
                    textPrintReal.add(new TextPrintHelper(1, TextPrintHelper.joinText("", "10:32", 32) + "\n\n", "left"));
                    textPrintReal.add(new TextPrintHelper(2, TextPrintHelper.addLineBreaks("EMPRESA DEMO LTDA", 32) + "\n", "left"));
                    textPrintReal.add(new TextPrintHelper(1, TextPrintHelper.addLineBreaks("MONITOREO Y SEGUIMIENTO DE FLOTAS Y DISPOSITIVOS M\u00d3VILES", 32) + "\n", "left"));
                    textPrintReal.add(new TextPrintHelper(1, TextPrintHelper.addLineBreaks("AV LOS EJEMPLOS 100 OFICINA 1", 32) + "\n", "left"));
                    textPrintReal.add(new TextPrintHelper(1, "", "left"));
                    textPrintReal.add(new TextPrintHelper(2, TextPrintHelper.addLineBreaks("CLIENTE: JUAN PEREZ", 32) + "\n", "left"));
                    textPrintReal.add(new TextPrintHelper(1, "", "left"));
                    textPrintReal.add(new TextPrintHelper(1, "CALLE FALSA 123\n", "left"));
                    textPrintReal.add(new TextPrintHelper(1, "", "left"));
                    textPrintReal.add(new TextPrintHelper(2, TextPrintHelper.joinText("TOTAL AFECTOS:", "$900", 32) + "\n", "left"));
                    textPrintReal.add(new TextPrintHelper(2, TextPrintHelper.joinText("TOTAL EXENTOS:", "$1.000", 32) + "\n", "left"));
                    textPrintReal.add(new TextPrintHelper(2, TextPrintHelper.joinText("TOTAL IVA:", "$100", 32) + "\n", "left"));
                    textPrintReal.add(new TextPrintHelper(2, TextPrintHelper.joinText("TOTAL:", "$2.000", 32) + "\n", "left"));
                    // Image entry: IntentPrint resizes it and sends raster bytes instead of text,
                    // skipping the font and alignment steps.
                    textPrintReal.add(new TextPrintHelper(pdf417));
                    textPrintReal.add(new TextPrintHelper(1, "TIMBRE ELECTRONICO SII\n", "center"));
                    textPrintReal.add(new TextPrintHelper(1, "RESOLUCION 0 - 2014-08-10\n", "center"));
                    textPrintReal.add(new TextPrintHelper(1, "VERIFIQUE SU TICKET EN:\n", "center"));
                    // The trailing newlines add blank lines after the last printed text.
                    textPrintReal.add(new TextPrintHelper(1, "WWW.TIENDA.EXAMPLE/BOLETAS/CONSULTAR\n\n\n\n", "center"));

                    // Runs on the UI thread and blocks it, since IntentPrint connects the socket
                    // and writes every entry before returning.
                    IntentPrint(textPrintReal);

                } catch (Exception ex) {
                    // IntentPrint catches its own exceptions, so this handler sees failures from
                    // barcode generation and list building.
                    Toast.makeText(getApplicationContext(), "Error al generar el PDF417.", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // Only JSONException is handled at this level; it is logged and the click ends
                // with no message to the user.
                e.printStackTrace();
            }

        }

        });

    }


    /**
     * Picks the first bonded device named "InnerPrinter", opens an RFCOMM socket on channel 1
     * through createRfcommSocket called by reflection, stores both streams and starts the listener
     * thread. Exceptions are appended to value and toasted instead of thrown, so IntentPrint only
     * learns of a failed connection when its first write throws.
     */
    public void InitPrinter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // startActivityForResult does not wait for the user's answer, so the bonded-device
            // lookup below runs while the enable request may still be pending.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if(pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // If no bonded device has this name, bluetoothDevice keeps its earlier value;
                    // when that is null the reflective lookup below throws and lands in the catch.
                    if("InnerPrinter".equals(device.getName()))
                    {
                        bluetoothDevice = device;
                        break;
                    }
                }
                Method m = bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
                socket = (BluetoothSocket)m.invoke(bluetoothDevice, 1);
                // Discovery is cancelled before connect because a running scan slows Bluetooth
                // connections.
                bluetoothAdapter.cancelDiscovery();
                socket.connect();
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();

                // Started only after inputStream is set, because the listener thread reads from it
                // at once.
                beginListenForData();
            }
            else {
                value += "Error #1: No Devices found";
                Toast.makeText(this, value, Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            value += ex.toString() + "\n" + "Error #2: InitPrinter \n" ;
            Toast.makeText(this, value, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a background thread that polls inputStream, splits incoming bytes into lines at byte
     * 10 (newline), decodes each line as US-ASCII and posts it for logging through a Handler bound
     * to the calling thread's looper.
     */
    public void beginListenForData()
    {
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10;

            stopWorker = false;
            readBufferPosition = 0;
            // Room for 1024 bytes between two newlines.
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable()
            {
                public void run() {
                    while(!Thread.currentThread().isInterrupted() && !stopWorker)
                    {
                        try
                        {
                            // available() is polled so read never blocks; the loop spins while no
                            // data arrives and stops on interrupt, on stopWorker, or after an
                            // IOException.
                            int bytesAvailable = inputStream.available();
                            if(bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                inputStream.read(packetBytes);
                                for(int i=0;i<bytesAvailable;i++)
                                {
                                    byte b = packetBytes[i];
                                    if(b == delimiter)
                                    {
                                        // A newline closes the current line: the bytes before it
                                        // are copied out, e.g. readBufferPosition 5 copies indices
                                        // 0 to 4, and the position returns to 0. The newline
                                        // itself is never stored.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        // data is final so the posted Runnable can log it on the
                                        // handler's thread.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                Log.i(Constants.TAG, "Output data #1:" + data);
                                            }
                                        });
                                    }
                                    else
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Opens a fresh connection through InitPrinter, then writes each entry in order: image entries
     * go through BarcodeHelper.resizeBitmap with 400 and UtilPrintHelper.decodeBitmap, text
     * entries go out as getBytes() in the platform default charset. Stream and socket are closed
     * after the last entry, so each call prints one ticket over its own connection; on error the
     * socket is closed if set and the message is toasted.
     */
    public void IntentPrint(List<TextPrintHelper> textPrint) {

        // Cleared here so the error text shown later belongs only to this print attempt.
        value = "";
        InitPrinter();

        try {
            for(TextPrintHelper tph : textPrint) {
                Bitmap bmp;
                byte[] command;

                if(tph.getM_image() != null) {

                    Bitmap image = tph.getM_image();
                    bmp =  BarcodeHelper.resizeBitmap(image, 400, true);
                    command = UtilPrintHelper.decodeBitmap(bmp);

                    outputStream.write(command);

                    // Image entries skip the font, alignment and text steps below.
                    continue;
                }

                switch (tph.getM_fontType()) {
                    // Seteo de la fuente
                    case 1: command = new byte[]{}; outputStream.write(command); break;
                    case 2: command = new byte[]{}; outputStream.write(command); break;
                    case 3: command = new byte[]{}; outputStream.write(command); break;
                    case 4: command = new byte[]{} ; outputStream.write(command); break;
                }

                switch (tph.getM_align()) {
                    // Seteo del align
                    case "center": command = new byte[]{} ; outputStream.write(command); break;
                    case "left": command = new byte[]{}; outputStream.write(command); break;
                    case "right": command = new byte[]{}; outputStream.write(command); break;
                }

                // Envia al texto
                outputStream.write(tph.getM_text().getBytes());
            }

            // cerramos los stream y socket
            outputStream.close();
            socket.close();

        } catch (Exception ex) {
            value += ex.toString() + "\n" + "Excep IntentPrint \n";
            Log.e(Constants.TAG, ex.toString());
            Toast.makeText(this, "Error #5: " + value, Toast.LENGTH_LONG).show();
            try {
                // Closing in the error path keeps a failed print from leaving the socket open.
                if (socket != null) socket.close();
            } catch (IOException closeEx) {
                Log.e(Constants.TAG, closeEx.toString());
            }
        }
    }

    /**
     * Opens the CAF data source, reads the record stored under key "39", closes it and returns the
     * model whose private key the click handler uses for signing.
     */
    public ModelCaf getCaf() {
        DSCaf db = new DSCaf(getApplicationContext());

        ModelCaf caf = db.get("39");
        db.close();

        return caf;
    }

}

/*
 * Stand-in for Android's print service under Robolectric (the host), whose PrintManager.print
 * never calls the adapter. It lays out the job the app hands it and has the adapter write it, all
 * pages, into a file named after the job under the app's cache folder (print-jobs/); lastJob is
 * that file. Registered in robolectric.properties.
 */
package robolectric;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(PrintManager.class)
public class ShadowPrintManager {

    public static File lastJob;

    @Implementation
    protected PrintJob print(String printJobName, final PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "print-jobs");
        folder.mkdirs();
        final File output = new File(folder, printJobName);
        final PrintAttributes printAttributes = attributes != null ? attributes : new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("default", "default", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        final CancellationSignal signal = new CancellationSignal();

        documentAdapter.onStart();
        documentAdapter.onLayout(null, printAttributes, signal, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                try {
                    final ParcelFileDescriptor destination = ParcelFileDescriptor.open(output,
                            ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
                    documentAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, signal, new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            lastJob = output;
                        }
                    });
                    destination.close();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new Bundle());
        documentAdapter.onFinish();
        return null;
    }
}

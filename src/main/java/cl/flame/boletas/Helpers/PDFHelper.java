/*
 * Renders a laid-out LinearLayout onto a single PDF page of the same pixel size and saves the PDF
 * under external storage.
 */
package cl.flame.boletas.Helpers;

import android.app.Activity;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

public class PDFHelper {

    // Dibuja la vista ya medida en una pagina de su tamano y escribe el PDF en almacenamiento
    // externo, en folder + file.
    public static void createPdf(Activity activity, LinearLayout view, String folder, String file) {
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(view.getWidth(), view.getHeight(), 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        view.draw(page.getCanvas());
        document.finishPage(page);

        // folder is joined by plain string concatenation, so it needs a leading separator; the
        // cancelled-note test finds its file under hermes/notas.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + folder);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, file));
            document.writeTo(out);
            out.close();
        } catch (Exception e) {
            // Write errors, including a folder that mkdirs could not create, are only logged; the
            // document is closed either way.
            Log.e(Constants.TAG, "createPdf: " + e.toString());
        }
        document.close();
    }
}

/*
 * Turns text into a PDF417 barcode bitmap with ZXing, and scales bitmaps to a target width while
 * keeping their aspect ratio.
 */
package cl.flame.boletas.Helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

public class BarcodeHelper {

    // data: {texto, ancho, alto}. Devuelve el PDF417 del texto como Bitmap.
    public static Bitmap generate(String[] data) throws WriterException {
        // data[1] and data[2] are parsed as the requested width and height, and a non-numeric
        // entry throws NumberFormatException; the bitmap takes the size of the returned matrix.
        BitMatrix matrix = new PDF417Writer().encode(data[0], BarcodeFormat.PDF_417,
                Integer.parseInt(data[1]), Integer.parseInt(data[2]));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major copy: the module at (x, y) lands at index y*width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // Escala el bitmap al ancho dado manteniendo sus proporciones.
    public static Bitmap resizeBitmap(Bitmap bitmap, float width, boolean filter) {
        // Example: a 100x30 bitmap scaled to width 384 gets height round(30*384/100) = 115; max
        // keeps the height at 1 pixel or more.
        int height = Math.max(1, Math.round(bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(width), height, filter);
    }
}

/*
 * Converts a bitmap into one ESC/POS raster image command, turning each pixel into black or white.
 */
package cl.flame.boletas.Helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class UtilPrintHelper {

    // Comando ESC/POS de imagen raster (GS v 0): un bit por pixel, 1 = punto impreso (oscuro).
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int bytesWidth = (width + 7) / 8;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is GS v 0 in mode 0, then the byte width and the row count, each with the low
        // byte first. Example: 384x300 px gives 48, 0 and 44, 1.
        out.write(0x1D);
        out.write(0x76);
        out.write(0x30);
        out.write(0x00);
        out.write(bytesWidth & 0xFF);
        out.write((bytesWidth >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);

        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < bytesWidth; xByte++) {
                int value = 0;
                // Bit 7 is the leftmost pixel. Columns past width in the last byte stay 0, e.g.
                // width 10 uses 2 bytes with 6 blank bits.
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width) {
                        int pixel = bmp.getPixel(x, y);
                        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                        // Weights 299/587/114 give the luminance. Only pixels with alpha above 127
                        // and darker than 128 print, so transparent areas stay blank.
                        if (Color.alpha(pixel) > 127 && luminance < 128) {
                            value |= 0x80 >> bit;
                        }
                    }
                }
                out.write(value);
            }
        }
        return out.toByteArray();
    }
}

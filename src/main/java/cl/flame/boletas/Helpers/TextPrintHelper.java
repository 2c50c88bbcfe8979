/*
 * Describes one printout item, either a text line with a font type and alignment or an image, and
 * offers static string helpers for fixed-width layout. The text constructor strips Spanish accents
 * and ñ through replaceSpecials, while setM_text stores text unchanged. joinText pads two strings
 * apart to fill a line, and addLineBreaks wraps words to a maximum width.
 */
package cl.flame.boletas.Helpers;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;

public class TextPrintHelper {

    private int m_fontType;
    private String m_text;
    private String m_align;
    private Bitmap m_image;
    BluetoothAdapter bluetoothAdapter;

    public TextPrintHelper(int fontType, String text, String align) {
        this.m_fontType = fontType;
        this.m_text = replaceSpecials(text);
        this.m_align = align;
    }

    public TextPrintHelper(Bitmap m_image) {
        this.m_image = m_image;
    }

    public int getM_fontType() {
        return m_fontType;
    }

    public void setM_fontType(int m_fontType) {
        this.m_fontType = m_fontType;
    }

    public String getM_text() {
        return m_text;
    }

    public void setM_text(String m_text) {
        this.m_text = m_text;
    }

    public String getM_align() {
        return m_align;
    }

    public void setM_align(String m_align) {
        this.m_align = m_align;
    }

    public Bitmap getM_image() {
        return m_image;
    }

    public void setM_image(Bitmap m_image) {
        this.m_image = m_image;
    }

    /**
     * Pads with spaces so the total length equals lenghtLine: "Total" and "100" at 12 give Total,
     * four spaces, 100. If they don't fit, they are joined by one space and the line exceeds
     * lenghtLine.
     */
    public static String joinText(String txt1, String txt2, int lenghtLine) {
        String response;
        response = txt1 + " " + txt2;

        int lengthStrings = response.length();
        int diffLength = lenghtLine - lengthStrings;

        if (diffLength > 0) {
            response = txt1 + " ";
            for (int i = 0; i < diffLength; i++) {
                response += " ";
            }
            response += txt2;
        }
        return response;
    }

    /**
     * Each word costs its length plus one for the trailing space. For "aa bb cc" at max 6, aa
     * reaches 3 and bb reaches 6, while cc would reach 9, so it starts a new line. Output ends
     * with a space, and an over-long word stays whole.
     */
    public static String addLineBreaks(String txt, int maxCharLine ) {
        String response = "";
        String[] partsTxt = txt.split(" ");
        int countCharLine = 0;

        for (String partTxt : partsTxt) {
            if ( (partTxt.length() + countCharLine + 1) <= maxCharLine) {
                response += partTxt + " ";
            } else {
                response += "\n" + partTxt + " ";
                // The count is reset here and then the moved word's length plus one is added
                // below, so the new line starts with that word counted.
                countCharLine = 0;
            }
            countCharLine += partTxt.length() + 1;
        }

        return response;
    }

    /**
     * Replaces only the listed accented vowels, ü and ñ in both cases, and passes other non-ASCII
     * characters through unchanged; a null txt throws NullPointerException.
     */
    public static String replaceSpecials ( String txt ) {
        String response = txt;

        response = response.replace("á", "a");
        response = response .replace("Á", "A");
        response = response.replace("é", "e");
        response = response.replace("É", "E");
        response = response.replace("í", "i");
        response = response.replace("Í", "I");
        response = response.replace("ó", "o");
        response = response.replace("Ó", "O");
        response = response.replace("ú", "u");
        response = response.replace("Ú", "U");
        response = response.replace("ü", "u");
        response = response.replace("Ü", "U");
        response = response.replace("ñ", "n");
        response = response.replace("Ñ", "N");

        return response;
    }
}

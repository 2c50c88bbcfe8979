/*
 * Holds private layout fields; its only method, generatePDF, returns an empty string.
 */
package cl.flame.boletas.Helpers;

public class PrintHelper {

    private String str = null;
    private int weight = 0;
    private int height = 0;
    private int heightSeparator = 0;

    private String generatePDF() {
        return "";
    }
}

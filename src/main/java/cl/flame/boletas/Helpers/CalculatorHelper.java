/*
 * Money helpers that round a float to two decimals, round an amount to the nearest multiple of 10
 * and format an integer string with dots as thousands separators.
 */
package cl.flame.boletas.Helpers;

import java.text.DecimalFormat;

public class CalculatorHelper {

    // Rounds to two decimals; the decimals argument is not used.
    public static float decimalFormat( float valor, int decimals){
        valor = (valor * 100);
        valor = Math.round(valor);
        return valor / 100;
    }

    public static int ajustAmmount(float totalFloat) {
        int totalInt = Math.round(totalFloat);
        // Example: 1234.6 rounds to 1235, remainder 5 adds 5 giving 1240; 1234 drops 4 giving
        // 1230.
        int resto = totalInt % 10;
        if (resto <= 4) { totalInt = totalInt - resto; }
        else { totalInt = totalInt + (10 - resto); }
        return totalInt;
    }

    public static String separator(String ammount) {
        final DecimalFormat formatea = new DecimalFormat("###,###");
        // Throws NumberFormatException for decimal or already grouped input such as "1.000".
        Integer tempAmmount = Integer.valueOf(ammount);
        return formatea.format(tempAmmount).replace(",",".");
    }
}

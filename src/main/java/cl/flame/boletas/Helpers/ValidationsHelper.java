/*
 * Checks Chilean RUT strings and email addresses by pattern; the RUT is also checked by its
 * modulo-11 check digit.
 */
package cl.flame.boletas.Helpers;

import java.util.regex.Pattern;

public class ValidationsHelper {

    private static final Pattern RUT = Pattern.compile("^(\\d{1,3}(\\.\\d{3})*|\\d+)-([0-9kK])$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    // RUT chileno: cuerpo con o sin puntos, guion y digito verificador modulo 11 (0-9 o K).
    public static boolean validateRut(String rut) {
        if (rut == null || !RUT.matcher(rut.trim()).matches()) {
            return false;
        }
        String[] parts = rut.trim().replace(".", "").split("-");
        int sum = 0;
        int factor = 2;
        // Weights 2 to 7 cycle from the rightmost digit. Example 76.543.210-3: the sum is 118, 118
        // % 11 = 8 and 11 - 8 = 3. A result of 11 means 0 and 10 means K.
        for (int i = parts[0].length() - 1; i >= 0; i--) {
            sum += (parts[0].charAt(i) - '0') * factor;
            factor = factor == 7 ? 2 : factor + 1;
        }
        int dv = 11 - (sum % 11);
        String expected = dv == 11 ? "0" : dv == 10 ? "K" : String.valueOf(dv);
        // equalsIgnoreCase accepts k and K alike.
        return expected.equalsIgnoreCase(parts[1]);
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}

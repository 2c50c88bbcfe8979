/*
 * Formats the current time with a caller-supplied pattern and computes the difference between two
 * timestamp strings.
 */
package cl.flame.boletas.Helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    public static String getDate (String formatReturn){
        SimpleDateFormat format = new SimpleDateFormat(formatReturn);
        return format.format(new Date());
    }

    /**
     * Parses dates[0] and dates[1] as yyyy-MM-dd HH:mm:ss in the default time zone. It returns
     * [ms, s, min, h] of the second minus the first, each truncated by integer division: 90
     * minutes gives [5400000, 5400, 90, 1]. Results are negative if the second date is earlier.
     */
    public static long[] diff ( String[] dates) throws ParseException {
        String date0 = dates[0];
        String date1 = dates[1];
        long[] response = new long[4];

        Calendar date_start = Calendar.getInstance();
        Calendar date_end = Calendar.getInstance();

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date_old = formatter1.parse(date0);
        Date date_new = formatter2.parse(date1);

        long milis1 = date_old.getTime();
        long milis2 = date_new.getTime();

        response[0] = milis2 - milis1;
        response[1] = response[0] / 1000;
        response[2] = response[1] / 60;
        response[3] = response[2] / 60;
        return response;
    }
}

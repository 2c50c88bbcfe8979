/*
 * Names the company table and its columns for SchemaHelper. USER_ID holds a user id, linked by
 * value only. STATUS and DATE_END are created as short text columns.
 */
package cl.flame.boletas.Table;

public class TableCompany {
    public final static String _TNAME = "company";
    public static String ID = "id";
    public static String USER_ID = "user_id";
    public static String RUT = "rut";
    public static String TITLE = "title";
    public static String GIRO = "giro";
    public static String DIRECTION1 = "direction1";
    public static String DIRECTION2 = "direction2";
    public static String COMUNASII = "comunasii";
    public static String RUTENVIA = "rutenvia";
    public static String FCHRESOL = "fchresol";
    public static String NRORESOL = "nroresol";
    public static String DATE_END = "date_end";
    public static String STATUS = "status";
}

/*
 * Names the cafs table and its columns. SchemaHelper builds that table's CREATE statement from
 * these fields in the same order, so renaming a field's value changes the column that gets
 * created. Any query written against these names then has to agree with the new schema.
 */
package cl.flame.boletas.Table;

public class TableCafs {

    public final static String _TNAME = "cafs";
    public static String ID = "id";
    public static String COMPANY_ID = "company_id";
    public static String RUT = "rut";
    public static String TITLE = "title";
    public static String DOCUMENTTYPE = "documenttype";
    public static String RNG_D = "rng_d";
    public static String RNG_H = "rng_h";
    public static String RNG_A = "rng_a";
    public static String FA = "fa";
    public static String RSAPK_M = "rsapk_m";
    public static String RSAPK_E = "rsapk_e";
    public static String IDK = "idk";
    public static String FRMA_ALGORITMO = "frma_algoritmo";
    public static String FRMA = "frma";
    public static String RSASK_PKCS1 = "rsask_pkcs1";
    public static String RSASK_PKCS8 = "rsask_pkcs8";
    public static String RSAPUBK = "rsapubk";
    public static String STATUS = "status";
}

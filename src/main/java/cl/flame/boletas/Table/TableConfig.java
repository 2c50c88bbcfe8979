/*
 * Names the config table and its integer columns for SchemaHelper.
 */
package cl.flame.boletas.Table;

public class TableConfig {
    public final static String _TNAME = "config";
    public static String ID = "id";
    public static String COMPANY_ID = "company_id";
    public static String COPY = "copy";
    public static String MIXED = "mixed";
    public static String PAPPERTYPE = "pappertype";
}

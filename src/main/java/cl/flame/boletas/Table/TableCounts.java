/*
 * Names the counts table and its two text columns for SchemaHelper.
 */
package cl.flame.boletas.Table;

public class TableCounts {
    public final static String _TNAME = "counts";
    public static String ID = "id";
    public static String AMMOUNT_INIT = "ammount_init";
    public static String TIMESTAMP_INIT = "timestamp_init";
}

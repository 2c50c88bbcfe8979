package cl.flame.boletas.Table;

/**
 * Column names of the tickets table. Changing a value renames the column only in databases created
 * afterwards. Existing ones keep the old name until onUpgrade rebuilds them.
 */
public class TableTickets {

    public final static String _TNAME = "tickets";
    public static String ID = "id";
    public static String COMPANY_ID = "company_id";
    public static String TIPODTE = "tipodte";
    public static String FOLIO = "folio";
    public static String FCHEMIS = "fchemis";
    /**
     * The stored column is "hourmis". Queries must use this constant rather than a spelled-out
     * name.
     */
    public static String HOUREMIS = "hourmis";
    public static String RUTRECEP = "rutrecep";
    public static String RZNSOCRECEP = "rznsocrecep";
    public static String DIRRECEP = "dirrecep";
    public static String CMNARECEP = "cmnarecep";
    public static String MNTTOTAL = "mnttotal";
    public static String TIMESTAMP = "timestamp";
    public static String MNTAFECTO = "mntafecto";
    public static String MNTEXENTO = "mntexento";
    public static String MNTIVA = "mntiva";
    public static String STATUS = "status";


    // Nota de Credito

    public static String NOTA_CAFID = "nota_cafid"; // ID de la tabla de Caf para Nota de Credito
    public static String NOTA_TIPODTE = "nota_tipodte";// codigo del documento de credito
    public static String NOTA_FOLIO = "nota_folio";
    public static String NOTA_FOLIOREF = "nota_folioref";// folio de referencia
    public static String NOTA_TIPODTEREF = "nota_tipodteref";// documento de referencia
    public static String NOTA_CAFIDREF = "nota_cafidref"; // ID del CAF para referencia de Nota de Credito
    public static String NOTA_CODREF = "nota_codref"; // Codigo Referencia
    public static String NOTA_TIMESTAMP = "nota_timestamp";
    public static String NOTA_RAZONREF = "nota_razonref"; //Motivo por la cual se realizo la nota de credito
    /**
     * Like every nota_ column and PAYMENT_TYPE, it defaults to 0 when an insert omits it.
     */
    public static String NOTA_STATUS = "nota_status";
    public static String PAYMENT_TYPE = "payment_type";

}

package cl.flame.boletas.Table;

/**
 * Column names of ticketDetails. TICKET_ID holds a tickets row ID with no foreign key, and
 * quantities and amounts are text.
 */
public class TableTicketDetails {
    public final static String _TNAME = "ticketDetails";
    public static String ID = "id";
    public static String TICKET_ID = "ticket_id";
    public static String NROLINDET = "nrolindet";//Numero Linea del detalle
    public static String NMBITEM = "nmbitem";// Nombre del item
    public static String QTYITEM = "qtyitem";// cantidad
    public static String PRCITEM = "prcitem";// Valor
    public static String MONTOITEM = "montoitem";// Precio por cantidades del item
    public static String STATUS = "status"; //  0 no es exento >>> 1 si es exento  >>>
    public static String INDEXE = "indexe"; // Indicador de excencion (Cuando el ticket de detalle es exento)
}

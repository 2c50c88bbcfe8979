/*
 * Builds XML fragments as strings: a CAF from eleven positional values, a DD from ten values with
 * an already built CAF string inserted, and a TED wrapping a DD string plus a signature. Build the
 * CAF first, pass it as xml[8] to getTemplateDD, then pass the DD string as xml[0] to
 * getTemplateTED. Each result is also stored in its matching public static field, overwritten on
 * every call. Only RS, RSR and IT1 are escaped; other values are inserted as given.
 */
package cl.flame.boletas.Helpers;

public class SIIHelper {
    public static String CAF = null;
    public static String DD = null;
    public static String TED = null;
    public static String REPORTEZ = null;

    /**
     * xml needs at least 11 entries in the order RE, RS, TD, range start, range end, FA, modulus,
     * exponent, IDK, algorithm and signature; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getTemplateCAF ( String[] xml ) {
        String RE     = xml[0];
        String RS     = xml[1];
        String TD     = xml[2];
        String RNGD   = xml[3];
        String RNGH   = xml[4];
        String FA     = xml[5];
        String RSAPKM = xml[6];
        String RSAPKE = xml[7];
        String IDK    = xml[8];
        String FRMAALGO    = xml[9];
        String FRMAFIRM = xml[10];

        CAF = "<CAF version=\"1.0\">" +
                "<DA>" +
                "<RE>"+RE+"</RE>" +
                "<RS>"+escape(RS)+"</RS>" +
                "<TD>"+TD+"</TD>" +
                "<RNG><D>"+RNGD+"</D><H>"+RNGH+"</H></RNG>" +
                "<FA>"+FA+"</FA>" +
                "<RSAPK><M>"+RSAPKM+"</M><E>"+RSAPKE+"</E></RSAPK>" +
                "<IDK>"+IDK+"</IDK>" +
                "</DA>" +
                "<FRMA algoritmo=\""+FRMAALGO+"\">"+FRMAFIRM+"</FRMA>" +
                "</CAF>";

        // This also strips newlines inside the values, such as line-wrapped key or signature text.
        CAF = CAF.replace("\n", "");
        return CAF;
    }

    public static String getTemplateDD ( String[] xml ) {
        String RE = xml[0];
        String TD = xml[1];
        String F  = xml[2];
        String FE = xml[3];
        String RR = xml[4];
        String RSR = xml[5];
        String MNT = xml[6];
        String IT1 = xml[7];
        // This local shadows the static CAF field, so the CAF string has to arrive through xml[8].
        String CAF = xml[8];
        String TSTED = xml[9];

        DD = "<DD>" +
                "<RE>"+RE+"</RE>" +
                "<TD>"+TD+"</TD>" +
                "<F>"+F+"</F>" +
                "<FE>"+FE+"</FE>" +
                "<RR>"+RR+"</RR>" +
                "<RSR>"+escape(RSR)+"</RSR>" +
                "<MNT>"+MNT+"</MNT>" +
                "<IT1>"+escape(IT1)+"</IT1>" +
                CAF +
                "<TSTED>"+TSTED+"</TSTED>" +
                "</DD>";

        DD = DD.replace("\n", "");
        return DD;
    }

    public static String getTemplateTED(String[] xml) {
        String XMLDD = xml[0];
        String FRMTALGO = xml[1];
        String FRMTFRIM = xml[2];

        TED = "<TED version=\"1.0\">" +
                XMLDD +
                "<FRMT algoritmo=\""+FRMTALGO+"\">"+FRMTFRIM+"</FRMT>" +
                "</TED>";

        TED = TED.replace("\n", "");

        return TED;
    }

    // Text placed inside an element: &, < and > as entities, so names keep the XML well formed.
    private static String escape(String text) {
        // Null stays null, so concatenation inserts the text null. & is replaced first so the & in
        // the entities added afterwards isn't escaped again.
        return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

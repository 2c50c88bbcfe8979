/*
 * Holds one row of twenty-seven values, two ints and twenty-five Strings, as a mutable bean. A
 * single positional constructor fills it, and getters and setters then read or replace each field.
 * Nothing here parses, checks or computes anything, and no String is converted to a number, so any
 * arithmetic must parse values elsewhere. Ten fields with the m_nota_ prefix follow m_status; they
 * are stored and printed like the rest, with no rule here tying them to other fields. toString
 * dumps all twenty-seven values in constructor order.
 */
package cl.flame.boletas.Models;

public class ModelTicket {

    /**
     * Fields are package-private, so code in this package can assign them directly and skip the
     * setters.
     */
    int m_id;
    int m_company_id;
    String m_tipodte;
    /**
     * Held as a String; if it carries digits, text comparison puts "10" before "9", so code that
     * orders these values must parse them first.
     */
    String m_folio;
    /**
     * m_houremis is declared before m_fchemis, but the constructor, the getters and toString all
     * take m_fchemis first. Code that follows the field list instead of the constructor signature
     * will swap the two values.
     */
    String m_houremis;
    String m_fchemis;
    String m_rutrecep;
    String m_rznsocrecep;
    String m_dirrecep;
    String m_cmnarecep;
    String m_mnttotal;
    String m_timestamp;
    String m_mntafecto;
    String m_mntexento;
    String m_mntiva;
    String m_status;
    String m_nota_cafid;
    String m_nota_tipodte;
    String m_nota_folio;
    String m_nota_folioref;
    String m_nota_tipodteref;
    String m_nota_cafidref;
    String m_nota_codref;
    String m_nota_timestamp;
    String m_nota_razonref;
    String m_nota_status;
    /**
     * Last field and last constructor parameter; the constructor assigns it like the others,
     * though the caller may still pass null.
     */
    String m_payment_type;

    /**
     * Takes twenty-seven positional parameters, twenty-five of them String, so the compiler cannot
     * catch transposed arguments. The fifth is m_fchemis and the sixth m_houremis, the reverse of
     * the field declaration order. A call that passes m_mntafecto and m_mntexento in the wrong
     * order still compiles and stores each in the other's field.
     */
    public ModelTicket(int m_id, int m_company_id, String m_tipodte, String m_folio, String m_fchemis, String m_houremis, String m_rutrecep, String m_rznsocrecep, String m_dirrecep, String m_cmnarecep, String m_mnttotal, String m_timestamp, String m_mntafecto, String m_mntexento, String m_mntiva, String m_status, String m_nota_cafid, String m_nota_tipodte, String m_nota_folio, String m_nota_folioref, String m_nota_tipodteref, String m_nota_cafidref, String m_nota_codref, String m_nota_timestamp, String m_nota_razonref, String m_nota_status, String m_payment_type) {
        this.m_id = m_id;
        this.m_company_id = m_company_id;
        this.m_tipodte = m_tipodte;
        this.m_folio = m_folio;
        // The assignments run in field order rather than parameter order, which changes nothing
        // because each one copies its own parameter into its own field.
        this.m_houremis = m_houremis;
        this.m_fchemis = m_fchemis;
        this.m_rutrecep = m_rutrecep;
        this.m_rznsocrecep = m_rznsocrecep;
        this.m_dirrecep = m_dirrecep;
        this.m_cmnarecep = m_cmnarecep;
        this.m_mnttotal = m_mnttotal;
        this.m_timestamp = m_timestamp;
        this.m_mntafecto = m_mntafecto;
        this.m_mntexento = m_mntexento;
        this.m_mntiva = m_mntiva;
        this.m_status = m_status;
        this.m_nota_cafid = m_nota_cafid;
        this.m_nota_tipodte = m_nota_tipodte;
        this.m_nota_folio = m_nota_folio;
        this.m_nota_folioref = m_nota_folioref;
        this.m_nota_tipodteref = m_nota_tipodteref;
        this.m_nota_cafidref = m_nota_cafidref;
        this.m_nota_codref = m_nota_codref;
        this.m_nota_timestamp = m_nota_timestamp;
        this.m_nota_razonref = m_nota_razonref;
        this.m_nota_status = m_nota_status;
        this.m_payment_type=m_payment_type;
    }

    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public int getM_company_id() {
        return m_company_id;
    }

    public void setM_company_id(int m_company_id) {
        this.m_company_id = m_company_id;
    }

    public String getM_tipodte() {
        return m_tipodte;
    }

    public void setM_tipodte(String m_tipodte) {
        this.m_tipodte = m_tipodte;
    }

    public String getM_folio() {
        return m_folio;
    }

    public void setM_folio(String m_folio) {
        this.m_folio = m_folio;
    }

    public String getM_fchemis() {
        return m_fchemis;
    }

    public void setM_fchemis(String m_fchemis) {
        this.m_fchemis = m_fchemis;
    }

    public String getM_houremis() {
        return m_houremis;
    }

    public void setM_houremis(String m_houremis) {
        this.m_houremis = m_houremis;
    }

    public String getM_rutrecep() {
        return m_rutrecep;
    }

    public void setM_rutrecep(String m_rutrecep) {
        this.m_rutrecep = m_rutrecep;
    }

    public String getM_rznsocrecep() {
        return m_rznsocrecep;
    }

    public void setM_rznsocrecep(String m_rznsocrecep) {
        this.m_rznsocrecep = m_rznsocrecep;
    }

    public String getM_dirrecep() {
        return m_dirrecep;
    }

    public void setM_dirrecep(String m_dirrecep) {
        this.m_dirrecep = m_dirrecep;
    }

    public String getM_cmnarecep() {
        return m_cmnarecep;
    }

    public void setM_cmnarecep(String m_cmnarecep) {
        this.m_cmnarecep = m_cmnarecep;
    }

    public String getM_mnttotal() {
        return m_mnttotal;
    }

    /**
     * Like every setter here, it replaces the field with no check, so null, an empty string or any
     * other text is accepted and returned unchanged by the getter.
     */
    public void setM_mnttotal(String m_mnttotal) {
        this.m_mnttotal = m_mnttotal;
    }

    public String getM_timestamp() {
        return m_timestamp;
    }

    public void setM_timestamp(String m_timestamp) {
        this.m_timestamp = m_timestamp;
    }

    public String getM_mntafecto() {
        return m_mntafecto;
    }

    public void setM_mntafecto(String m_mntafecto) {
        this.m_mntafecto = m_mntafecto;
    }

    public String getM_mntexento() {
        return m_mntexento;
    }

    public void setM_mntexento(String m_mntexento) {
        this.m_mntexento = m_mntexento;
    }

    public String getM_mntiva() {
        return m_mntiva;
    }

    public void setM_mntiva(String m_mntiva) {
        this.m_mntiva = m_mntiva;
    }

    public String getM_status() {
        return m_status;
    }

    public void setM_status(String m_status) {
        this.m_status = m_status;
    }

    /**
     * The m_nota_ accessors behave exactly like the others: each is a plain read or write of its
     * own field, and setting one never changes another.
     */
    public String getM_nota_cafid() {
        return m_nota_cafid;
    }

    public void setM_nota_cafid(String m_nota_cafid) {
        this.m_nota_cafid = m_nota_cafid;
    }

    public String getM_nota_tipodte() {
        return m_nota_tipodte;
    }

    public void setM_nota_tipodte(String m_nota_tipodte) {
        this.m_nota_tipodte = m_nota_tipodte;
    }

    public String getM_nota_folio() {
        return m_nota_folio;
    }

    public void setM_nota_folio(String m_nota_folio) {
        this.m_nota_folio = m_nota_folio;
    }

    public String getM_nota_folioref() {
        return m_nota_folioref;
    }

    public void setM_nota_folioref(String m_nota_folioref) {
        this.m_nota_folioref = m_nota_folioref;
    }

    public String getM_nota_tipodteref() {
        return m_nota_tipodteref;
    }

    public void setM_nota_tipodteref(String m_nota_tipodteref) {
        this.m_nota_tipodteref = m_nota_tipodteref;
    }

    public String getM_nota_cafidref() {
        return m_nota_cafidref;
    }

    public void setM_nota_cafidref(String m_nota_cafidref) {
        this.m_nota_cafidref = m_nota_cafidref;
    }

    public String getM_nota_codref() {
        return m_nota_codref;
    }

    public void setM_nota_codref(String m_nota_codref) {
        this.m_nota_codref = m_nota_codref;
    }

    public String getM_nota_timestamp() {
        return m_nota_timestamp;
    }

    public void setM_nota_timestamp(String m_nota_timestamp) {
        this.m_nota_timestamp = m_nota_timestamp;
    }

    public String getM_nota_razonref() {
        return m_nota_razonref;
    }

    public void setM_nota_razonref(String m_nota_razonref) {
        this.m_nota_razonref = m_nota_razonref;
    }

    public String getM_nota_status() {
        return m_nota_status;
    }

    public void setM_nota_status(String m_nota_status) {
        this.m_nota_status = m_nota_status;
    }

    public String getM_payment_type() {
        return m_payment_type;
    }

    public void setM_payment_type(String m_payment_type) {
        this.m_payment_type = m_payment_type;
    }

    /**
     * No equals or hashCode is declared, so two tickets with the same field values are equal only
     * if they are the same object.
     */
    @Override
    public String toString() {
        // Prints the fields in constructor order, m_fchemis before m_houremis, separated by single
        // spaces, with null Strings shown as null. Example: id 1, company 2 and twenty-five
        // Strings all "z" yield "1 2 z z ...", twenty-seven tokens. A value containing spaces
        // raises the token count, so the line cannot be split back into fields reliably.
        return m_id + " " +
                m_company_id + " " +
                m_tipodte + " " +
                m_folio + " " +
                m_fchemis + " " +
                m_houremis + " " +
                m_rutrecep + " " +
                m_rznsocrecep + " " +
                m_dirrecep + " " +
                m_cmnarecep + " " +
                m_mnttotal + " " +
                m_timestamp + " " +
                m_mntafecto + " " +
                m_mntexento + " " +
                m_mntiva + " " +
                m_status + " " +
                m_nota_cafid + " " +
                m_nota_tipodte + " " +
                m_nota_folio + " " +
                m_nota_folioref + " " +
                m_nota_tipodteref + " " +
                m_nota_cafidref + " " +
                m_nota_codref + " " +
                m_nota_timestamp + " " +
                m_nota_razonref + " " +
                m_nota_status + " "+
                m_payment_type;
    }
}

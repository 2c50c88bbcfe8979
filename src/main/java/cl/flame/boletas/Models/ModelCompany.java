/*
 * Stores one row of thirteen values, two ints followed by eleven Strings, as a mutable bean. A
 * positional constructor fills it, and each field can then be read or replaced on its own. Nothing
 * here validates or converts the Strings, and toString gives a one-line, space-separated dump for
 * printing.
 */
package cl.flame.boletas.Models;

public class ModelCompany {

    /**
     * Package-private like the other fields, so classes in this package can assign it without
     * calling setM_id.
     */
    int m_id;
    int m_user_id;
    String m_rut;
    String m_title;
    String m_giro;
    String m_direction1;
    String m_direction2;
    String m_comunasii;
    String m_rutenvia;
    String m_fchresol;
    String m_nroresol;
    String m_date_end;
    String m_status;

    /**
     * Arguments map one to one onto the fields in declaration order. Because eleven String
     * parameters run in a row, a transposed pair such as m_fchresol and m_nroresol compiles and is
     * stored silently in the wrong fields.
     */
    public ModelCompany(int m_id, int m_user_id, String m_rut, String m_title, String m_giro, String m_direction1, String m_direction2, String m_comunasii, String m_rutenvia, String m_fchresol, String m_nroresol, String m_date_end, String m_status) {
        this.m_id = m_id;
        this.m_user_id = m_user_id;
        this.m_rut = m_rut;
        this.m_title = m_title;
        this.m_giro = m_giro;
        this.m_direction1 = m_direction1;
        this.m_direction2 = m_direction2;
        this.m_comunasii = m_comunasii;
        this.m_rutenvia = m_rutenvia;
        this.m_fchresol = m_fchresol;
        this.m_nroresol = m_nroresol;
        this.m_date_end = m_date_end;
        this.m_status = m_status;
    }

    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public int getM_user_id() {
        return m_user_id;
    }

    public void setM_user_id(int m_user_id) {
        this.m_user_id = m_user_id;
    }

    public String getM_rut() {
        return m_rut;
    }

    public void setM_rut(String m_rut) {
        this.m_rut = m_rut;
    }

    public String getM_title() {
        return m_title;
    }

    public void setM_title(String m_title) {
        this.m_title = m_title;
    }

    public String getM_giro() {
        return m_giro;
    }

    public void setM_giro(String m_giro) {
        this.m_giro = m_giro;
    }

    public String getM_direction1() {
        return m_direction1;
    }

    public void setM_direction1(String m_direction1) {
        this.m_direction1 = m_direction1;
    }

    public String getM_direction2() {
        return m_direction2;
    }

    public void setM_direction2(String m_direction2) {
        this.m_direction2 = m_direction2;
    }

    public String getM_comunasii() {
        return m_comunasii;
    }

    public void setM_comunasii(String m_comunasii) {
        this.m_comunasii = m_comunasii;
    }

    public String getM_rutenvia() {
        return m_rutenvia;
    }

    public void setM_rutenvia(String m_rutenvia) {
        this.m_rutenvia = m_rutenvia;
    }

    public String getM_fchresol() {
        return m_fchresol;
    }

    public void setM_fchresol(String m_fchresol) {
        this.m_fchresol = m_fchresol;
    }

    public String getM_nroresol() {
        return m_nroresol;
    }

    public void setM_nroresol(String m_nroresol) {
        this.m_nroresol = m_nroresol;
    }

    public String getM_date_end() {
        return m_date_end;
    }

    /**
     * Accepts any text, including null or an empty string; no format is enforced when the value is
     * stored or read back.
     */
    public void setM_date_end(String m_date_end) {
        this.m_date_end = m_date_end;
    }

    public String getM_status() {
        return m_status;
    }

    public void setM_status(String m_status) {
        this.m_status = m_status;
    }


    /**
     * No equals or hashCode is declared, so equals compares identity and two instances built from
     * the same values are not equal.
     */
    @Override
    public String toString() {
        // Starts at m_user_id and then lists the remaining eleven Strings in declaration order, so
        // m_id does not appear in the output. For example, user 4 with every String set to "x"
        // gives "4 x x x x x x x x x x x", twelve tokens; null fields print as null.
        return m_user_id +" "+
                m_rut + " " +
                m_title + " " +
                m_giro + " " +
                m_direction1 + " " +
                m_direction2 + " " +
                m_comunasii + " " +
                m_rutenvia + " " +
                m_fchresol + " " +
                m_nroresol + " " +
                m_date_end  + " " +
                m_status;
    }
}

/*
 * Holds one row of nine values, two ints then seven Strings, in a mutable bean with a positional
 * constructor, plain accessors and a space-separated toString. The int m_ticket_id is stored as
 * given; nothing here checks it against any other object.
 */
package cl.flame.boletas.Models;

public class ModelTicketDetail {
    /**
     * Package-private fields, reachable directly from other classes in this package without the
     * setters.
     */
    int     m_id;
    int     m_ticket_id;
    String  m_nrolindet;
    String  m_nmbitem;
    String  m_qtyitem;
    String  m_prcitem;
    String  m_montoitem;
    String  m_status;
    String  m_indexe;

    /**
     * Parameters follow field order; with seven Strings in a row, swapped arguments such as
     * m_qtyitem and m_prcitem compile and are stored silently in each other's fields.
     */
    public ModelTicketDetail(int m_id,int m_ticket_id,String  m_nrolindet, String m_nmbitem, String m_qtyitem, String m_prcitem, String m_montoitem, String m_status,String m_indexe) {
        this.m_id = m_id;
        this.m_ticket_id = m_ticket_id;
        this.m_nrolindet = m_nrolindet;
        this.m_nmbitem = m_nmbitem;
        this.m_qtyitem = m_qtyitem;
        this.m_prcitem = m_prcitem;
        this.m_montoitem = m_montoitem;
        this.m_status = m_status;
        this.m_indexe = m_indexe;
    }

    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public int getM_ticket_id() {
        return m_ticket_id;
    }

    public void setM_ticket_id(int m_ticket_id) {
        this.m_ticket_id = m_ticket_id;
    }

    public String getM_nrolindet() {
        return m_nrolindet;
    }

    public void setM_nrolindet(String m_nrolindet) {
        this.m_nrolindet = m_nrolindet;
    }

    public String getM_nmbitem() {
        return m_nmbitem;
    }

    public void setM_nmbitem(String m_nmbitem) {
        this.m_nmbitem = m_nmbitem;
    }

    public String getM_qtyitem() {
        return m_qtyitem;
    }

    public void setM_qtyitem(String m_qtyitem) {
        this.m_qtyitem = m_qtyitem;
    }

    public String getM_prcitem() {
        return m_prcitem;
    }

    public void setM_prcitem(String m_prcitem) {
        this.m_prcitem = m_prcitem;
    }

    public String getM_montoitem() {
        return m_montoitem;
    }

    /**
     * Stores the text as given. No method here recomputes any field from the others, so keeping
     * related values consistent is up to the caller.
     */
    public void setM_montoitem(String m_montoitem) {
        this.m_montoitem = m_montoitem;
    }

    public String getM_status() {
        return m_status;
    }

    public void setM_status(String m_status) {
        this.m_status = m_status;
    }

    public String getM_indexe() {
        return m_indexe;
    }

    public void setM_indexe(String m_indexe) {
        this.m_indexe = m_indexe;
    }

    @Override
    public String toString() {
        // Joins all nine fields in declaration order with single spaces, so ModelTicketDetail(1,
        // 9, "1", "a", "2", "3", "6", "s", null) prints "1 9 1 a 2 3 6 s null".
        return m_id + " " +
                m_ticket_id + " " +
                m_nrolindet + " " +
                m_nmbitem + " " +
                m_qtyitem + " " +
                m_prcitem + " " +
                m_montoitem + " " +
                m_status + " " +
                m_indexe;
    }
}

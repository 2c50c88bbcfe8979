/*
 * Holds five values, two ints and three Strings, in a mutable bean with a positional constructor,
 * plain getters and setters, and a space-separated toString.
 */
package cl.flame.boletas.Models;

public class ModelConfig  {

    int m_id;
    int m_company_id;
    String m_copy;
    String m_mixed;
    String m_pappertype;

    /**
     * Parameters match field order; m_copy, m_mixed and m_pappertype are all Strings, so swapping
     * two of them compiles without complaint.
     */
    public ModelConfig(int m_id, int m_company_id, String m_copy, String m_mixed, String m_pappertype) {
        this.m_id=m_id;
        this.m_company_id=m_company_id;
        this.m_copy=m_copy;
        this.m_mixed=m_mixed;
        this.m_pappertype=m_pappertype;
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

    public String getM_copy() {
        return m_copy;
    }

    public void setM_copy(String m_copy) {
        this.m_copy = m_copy;
    }

    public String getM_mixed() {
        return m_mixed;
    }

    public void setM_mixed(String m_mixed) {
        this.m_mixed = m_mixed;
    }

    public String getM_pappertype() {
        return m_pappertype;
    }

    public void setM_pappertype(String m_pappertype) {
        this.m_pappertype = m_pappertype;
    }

    @Override
    public String toString() {
                // Joins the five fields in declaration order with single spaces: ModelConfig(1, 2,
                // "a", "b", "c") prints "1 2 a b c", and a null String prints as null.
                return   m_id+" "+
                        m_company_id+" "+
                        m_copy+" "+
                        m_mixed+" "+
                        m_pappertype;
    }
}

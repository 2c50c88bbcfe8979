/*
 * Keeps an int id and two Strings in a mutable bean that stores whatever it is given and prints as
 * one space-separated line.
 */
package cl.flame.boletas.Models;

public class ModelCount {
    int m_id;
    String m_ammount_init;
    String m_timestamp_init;

    public ModelCount(int m_id, String m_ammount_init, String m_timestamp_init) {
        this.m_id = m_id;
        this.m_ammount_init = m_ammount_init;
        this.m_timestamp_init = m_timestamp_init;
    }

    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public String getM_ammount_init() {
        return m_ammount_init;
    }

    public void setM_ammount_init(String m_ammount_init) {
        this.m_ammount_init = m_ammount_init;
    }

    public String getM_timestamp_init() {
        return m_timestamp_init;
    }

    public void setM_timestamp_init(String m_timestamp_init) {
        this.m_timestamp_init = m_timestamp_init;
    }

    @Override
    public String toString() {
        // Every field is followed by a space, including the last, so ModelCount(5, "x", null)
        // prints "5 x null " with a trailing blank.
        return   m_id+" "+
                m_ammount_init+" "+
                m_timestamp_init+" ";
    }

}

/*
 * Holds one row of seven values, an int id and six Strings, in a mutable bean with a positional
 * constructor, plain getters and setters and a space-separated toString. The two password fields
 * are independent: setting one never changes the other, and nothing here converts between them.
 */
package cl.flame.boletas.Models;

public class ModelUser {

    int m_id;
    String m_rut;
    String m_login;
    String m_nombre;
    String m_password;
    String m_password_desencriptado;
    String m_status;

    /**
     * Parameters follow field order, with m_password before m_password_desencriptado; both are
     * Strings, so swapping them compiles and stores each in the other's field.
     */
    public ModelUser(int m_id, String m_rut, String m_login, String m_nombre, String m_password, String m_password_desencriptado, String m_status) {
        this.m_id = m_id;
        this.m_rut = m_rut;
        this.m_login = m_login;
        this.m_nombre = m_nombre;
        this.m_password = m_password;
        this.m_password_desencriptado = m_password_desencriptado;
        this.m_status = m_status;
    }

    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }


    public String getM_login() {
        return m_login;
    }

    public void setM_login(String m_login) {
        this.m_login = m_login;
    }

    public String getM_rut() {
        return m_rut;
    }

    public void setM_rut(String m_rut) {
        this.m_rut = m_rut;
    }

    public String getM_nombre() {
        return m_nombre;
    }

    public void setM_nombre(String m_nombre) {
        this.m_nombre = m_nombre;
    }

    public String getM_password() {
        return m_password;
    }

    public void setM_password(String m_password) {
        this.m_password = m_password;
    }

    public String getM_password_desencriptado() {
        return m_password_desencriptado;
    }

    public void setM_password_desencriptado(String m_password_desencriptado) {
        this.m_password_desencriptado = m_password_desencriptado;
    }

    public String getM_status() {
        return m_status;
    }

    public void setM_status(String m_status) {
        this.m_status = m_status;
    }

    @Override
    public String toString() {
        // Joins all seven fields in declaration order, including both password fields, so
        // ModelUser(1, "r", "l", "n", "p", "q", "s") prints "1 r l n p q s"; null fields print as
        // null.
        return m_id + " " +
                m_rut + " " +
                m_login + " " +
                m_nombre + " " +
                m_password + " " +
                m_password_desencriptado + " " +
                m_status;
    }
}

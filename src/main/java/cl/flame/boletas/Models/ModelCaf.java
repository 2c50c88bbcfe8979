/*
 * Holds one row of values as a mutable bean: an int id, an int company id and sixteen String
 * fields. The constructor fills all of them at once, and getters and setters then read or replace
 * them one at a time. No method checks, parses or converts any value, so every String keeps
 * exactly the text it was given, including null. Callers must pass arguments in the constructor's
 * positional order. toString turns the whole object into one space-separated line for printing.
 */
package cl.flame.boletas.Models;

public class ModelCaf {

    /**
     * Fields have package-private access, so any class in this package can read or assign them
     * directly without going through the setters below.
     */
    int m_id;
    int m_company_id;
    String m_rut;
    String m_title;
    String m_documenttype;
    String m_rng_d;
    String m_rng_h;
    String m_rng_a;
    String m_fa;
    /**
     * The fields from m_rsapk_m to m_rsapubk are Strings stored verbatim; nothing here decodes or
     * checks them, so a malformed value only shows up in the code that later uses it.
     */
    String m_rsapk_m;
    String m_rsapk_e;
    String m_idk;
    String m_frma_algoritmo;
    String m_frma;
    String m_rsask_pkcs1;
    String m_rsask_pkcs8;
    String m_rsapubk;
    String m_status;

    /**
     * The eighteen parameters follow the field declaration order exactly. Sixteen of them share
     * the type String, so the compiler cannot catch two swapped arguments: a call that exchanges
     * m_rng_d and m_rng_h still compiles and stores both in the wrong fields.
     */
    public ModelCaf(int m_id, int m_company_id, String m_rut, String m_title, String m_documenttype, String m_rng_d, String m_rng_h, String m_rng_a, String m_fa, String m_rsapk_m, String m_rsapk_e, String m_idk, String m_frma_algoritmo, String m_frma, String m_rsask_pkcs1, String m_rsask_pkcs8, String m_rsapubk, String m_status) {
        this.m_id = m_id;
        this.m_company_id = m_company_id;
        this.m_rut = m_rut;
        this.m_title = m_title;
        this.m_documenttype = m_documenttype;
        this.m_rng_d = m_rng_d;
        this.m_rng_h = m_rng_h;
        this.m_rng_a = m_rng_a;
        this.m_fa = m_fa;
        this.m_rsapk_m = m_rsapk_m;
        this.m_rsapk_e = m_rsapk_e;
        this.m_idk = m_idk;
        this.m_frma_algoritmo = m_frma_algoritmo;
        this.m_frma = m_frma;
        this.m_rsask_pkcs1 = m_rsask_pkcs1;
        this.m_rsask_pkcs8 = m_rsask_pkcs8;
        this.m_rsapubk = m_rsapubk;
        this.m_status = m_status;
    }

    public int getM_id() {
        return m_id;
    }

    /**
     * Setters store the argument as is, with no null or format check, so the matching getter later
     * returns exactly the same reference.
     */
    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public int getM_company_id() {
        return m_company_id;
    }

    public void setM_company_id(int m_company_id) {
        this.m_company_id = m_company_id;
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

    public String getM_documenttype() {
        return m_documenttype;
    }

    public void setM_documenttype(String m_documenttype) {
        this.m_documenttype = m_documenttype;
    }

    public String getM_rng_d() {
        return m_rng_d;
    }

    public void setM_rng_d(String m_rng_d) {
        this.m_rng_d = m_rng_d;
    }

    public String getM_rng_h() {
        return m_rng_h;
    }

    public void setM_rng_h(String m_rng_h) {
        this.m_rng_h = m_rng_h;
    }

    public String getM_rng_a() {
        return m_rng_a;
    }

    public void setM_rng_a(String m_rng_a) {
        this.m_rng_a = m_rng_a;
    }

    public String getM_fa() {
        return m_fa;
    }

    public void setM_fa(String m_fa) {
        this.m_fa = m_fa;
    }

    public String getM_rsapk_m() {
        return m_rsapk_m;
    }

    public void setM_rsapk_m(String m_rsapk_m) {
        this.m_rsapk_m = m_rsapk_m;
    }

    public String getM_rsapk_e() {
        return m_rsapk_e;
    }

    public void setM_rsapk_e(String m_rsapk_e) {
        this.m_rsapk_e = m_rsapk_e;
    }

    public String getM_idk() {
        return m_idk;
    }

    public void setM_idk(String m_idk) {
        this.m_idk = m_idk;
    }

    public String getM_frma_algoritmo() {
        return m_frma_algoritmo;
    }

    public void setM_frma_algoritmo(String m_frma_algoritmo) {
        this.m_frma_algoritmo = m_frma_algoritmo;
    }

    public String getM_frma() {
        return m_frma;
    }

    public void setM_frma(String m_frma) {
        this.m_frma = m_frma;
    }

    public String getM_rsask_pkcs1() {
        return m_rsask_pkcs1;
    }

    public void setM_rsask_pkcs1(String m_rsask_pkcs1) {
        this.m_rsask_pkcs1 = m_rsask_pkcs1;
    }

    public String getM_rsask_pkcs8() {
        return m_rsask_pkcs8;
    }

    public void setM_rsask_pkcs8(String m_rsask_pkcs8) {
        this.m_rsask_pkcs8 = m_rsask_pkcs8;
    }

    public String getM_rsapubk() {
        return m_rsapubk;
    }

    public void setM_rsapubk(String m_rsapubk) {
        this.m_rsapubk = m_rsapubk;
    }

    public String getM_status() {
        return m_status;
    }

    public void setM_status(String m_status) {
        this.m_status = m_status;
    }

    /**
     * No equals or hashCode is declared, so two instances holding identical field values still
     * compare unequal under equals unless they are the same object.
     */
    @Override
    public String toString() {
        // Joins all eighteen fields in declaration order with one space between them. A null field
        // prints as the text null, and a value that itself contains a space cannot be told apart
        // from a field boundary when the line is split. Example: id 3, company 7 and sixteen null
        // Strings print as "3 7 null null ..." with eighteen tokens.
        return m_id + " " +
                m_company_id + " " +
                m_rut + " " +
                m_title + " " +
                m_documenttype + " " +
                m_rng_d + " " +
                m_rng_h + " " +
                m_rng_a + " " +
                m_fa + " " +
                m_rsapk_m + " " +
                m_rsapk_e + " " +
                m_idk + " " +
                m_frma_algoritmo + " " +
                m_frma + " " +
                m_rsask_pkcs1 + " " +
                m_rsask_pkcs8 + " " +
                m_rsapubk + " " +
                m_status;
    }
}

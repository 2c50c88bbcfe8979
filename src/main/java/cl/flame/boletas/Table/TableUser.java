/*
 * Names the user table and its columns. SchemaHelper creates this table with ID as its integer
 * primary key and every other column as text.
 */
package cl.flame.boletas.Table;

public class TableUser {
    public final static String _TNAME = "user";
    public static String ID = "id";
    public static String RUT = "rut";
    public static String LOGIN = "login";
    public static String NOMBRE = "nombre";
    public static String PASSWORD = "password";
    public static String PASSWORD_DESENCRIPTADO = "password_desencriptado";
    public static String STATUS = "status";
}

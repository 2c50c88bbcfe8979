/*
 * Signs a user in against the remote API when a single ping succeeds, and otherwise against the
 * locally stored user, returning an integer status code. On a successful online login it rebuilds
 * the stored user, company and config records from the JSON reply. When DSTicket.countLast()
 * reports no tickets, it also rebuilds the CAF records for document types 39 and 61. The password
 * is sent and stored as the hex MD5 string, which is the same form the offline check passes to
 * DSUser.login. _Recovery follows the same ping, post and parse pattern for a recovery request by
 * email.
 */
package cl.flame.boletas.Helpers;

import android.app.Activity;
import android.content.Context;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.DataSource.DSCompany;
import cl.flame.boletas.DataSource.DSConfig;
import cl.flame.boletas.DataSource.DSTicket;
import cl.flame.boletas.DataSource.DSUser;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelCompany;
import cl.flame.boletas.Models.ModelConfig;
import cl.flame.boletas.Models.ModelUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHelper {
    /**
     * Static session fields shared across the process; only the private setters below write them,
     * so outside code can read them but not change them.
     */
    private static String _id;
    private static String _user;
    private static String _pass;
    private static String _name;
    private static String _status;

    public static String get_id() {
        return _id;
    }

    private static void set_id(String _id) { AuthHelper._id =  _id; }

    public static String get_pass() {
        return _pass;
    }

    private static void set_pass(String _pass) {
        AuthHelper._pass =  _pass;
    }

    public static String get_user() {
        return _user;
    }

    private static void set_user(String _user) {
        AuthHelper._user =  _user;
    }

    public static String get_name() {
        return _name;
    }

    private static void set_name(String _name) {
        AuthHelper._name = _name;
    }

    public static String get_status() {
        return _status;
    }

    private static void set_status(String _status) { AuthHelper._status = _status; }

    /**
     * Returns 0 on success and 1 when the post returns "false", the reply can't be parsed or a key
     * is missing. Returns 2 when offline and no stored user matches, and 3 to 8 for specific
     * server failure messages.
     */
    public static int _Login ( Context context, Activity activity, String rut, String login, String pass, boolean tempPermits) throws JSONException {
        boolean INTERNET = DeviceHelper.isOnline(context);
        int response = 1;
        // The device id is fetched before the online branch is chosen, so the permission request
        // inside getDeviceIMEI can happen even on the offline path.
        String device = DeviceHelper.getDeviceIMEI(context, activity);
        if ( INTERNET) {
            String urlLogin = Constants.DOMAIN_HERMES + "acceder";
            Map<String, String> dataLogin = new HashMap();

            dataLogin.put("rut_empresa", rut);
            dataLogin.put("login", login);
            // The same MD5 form is stored in the user record below and used for the offline
            // comparison, so both paths must hash identically.
            dataLogin.put("password", MD5(pass));
            dataLogin.put("dispositivo", device);

            String responsePostLogin = APIRestHelper.post(urlLogin, (HashMap) dataLogin);
            // Newlines are stripped so that a reply of false followed by a line break still
            // compares equal to "false" below.
            responsePostLogin = responsePostLogin.replace("\n", "");

            if ( !responsePostLogin.equals("false")) {
                try {
                    JSONObject data = new JSONObject(responsePostLogin);
                    String success = data.getString("success");
                    String msg = data.getString("msg");

                    if (success.equals("true")){
                        // The nested objects, including both CAF entries 39 and 61, are fetched
                        // before anything is stored, so a reply missing one of them throws into
                        // the catch and leaves the local tables untouched.
                        JSONObject datos = data.getJSONObject("data");
                        JSONObject usuario = datos.getJSONObject("usuario");
                        JSONObject usuario_empresa = usuario.getJSONObject("usuario_empresa");
                        JSONObject empresa = usuario_empresa.getJSONObject("empresa");
                        JSONObject cafs = usuario_empresa.getJSONObject("cafs");
                        JSONObject caf39 = cafs.getJSONObject("39");
                        JSONObject caf61 = cafs.getJSONObject("61");

                        // Guarda o actualiza usuario.
                        DSUser DSUser = new DSUser(context);
                        ModelUser userTemp = new ModelUser(usuario.getInt("id_usuario"),
                                empresa.getString("rut_empresa"),
                                usuario.getString("login"),
                                usuario.getString("nombre"),
                                MD5(pass),
                                MD5(pass),
                                "1");
                        // deleteAll runs before addRecord, so the new record replaces earlier ones
                        // instead of adding next to them; the company and config blocks below
                        // follow the same order.
                        DSUser.deleteAll();
                        DSUser.addRecord(userTemp);
                        DSUser.close();

                        // Guarda o actualiza empresa.
                        DSCompany DSCompany = new DSCompany(context);
                        ModelCompany company = new ModelCompany(empresa.getInt("id"),
                                usuario.getInt("id_usuario"),
                                empresa.getString("rut_empresa"),
                                empresa.getString("razon_social_empresa"),
                                empresa.getString("giro"),
                                empresa.getString("direccion"),
                                "",
                                empresa.getString("comuna_sucursal_sii"),
                                empresa.getString("representante_legal_rut"),
                                empresa.getString("fecha_resolucion_sii"),
                                empresa.getString("numero_resolucion_sii"),
                                empresa.getString("date_end"),
                                "1");
                        DSCompany.deleteAll();
                        DSCompany.addRecord(company);
                        DSCompany.close();

                        //Guarda o actualiza configuracion
                        DSConfig DSConfig = new DSConfig(context);
                        ModelConfig config = new ModelConfig(1 ,empresa.getInt("id"), "1", "0", "1");
                        DSConfig.deleteAll();
                        DSConfig.addRecord(config);
                        DSConfig.close();

                        // Guarda o actualiza caf.
                        DSTicket DSTicket = new DSTicket(context);
                        // CAFs are replaced only when countLast() returns zero or less, so a
                        // device that already has tickets keeps its current CAF records even after
                        // a fresh login.
                        if ( DSTicket.countLast() <= 0) {
                            DSCaf DSCaf39 = new DSCaf(context);
                            // The literal string "null", not a Java null, fills the field after
                            // rsask_pkcs1.
                            ModelCaf cafType39 = new ModelCaf(caf39.getInt("id"),
                                    empresa.getInt("id"),
                                    caf39.getString("rut_empresa"),
                                    caf39.getString("razon_social_empresa"),
                                    caf39.getString("documenttype"),
                                    caf39.getString("rng_d"),
                                    caf39.getString("rng_h"),
                                    caf39.getString("rng_a"),
                                    caf39.getString("fa"),
                                    caf39.getString("rsapk_m"),
                                    caf39.getString("rsapk_e"),
                                    caf39.getString("idk"),
                                    caf39.getString("frma_algoritmo"),
                                    caf39.getString("frma"),
                                    caf39.getString("rsask_pkcs1"),
                                    "null",
                                    caf39.getString("rsapubk"),
                                    caf39.getString("estado"));
                            // deleteAll is keyed by the document type taken from the reply, so
                            // only the CAF of that type is cleared before the new one is added.
                            DSCaf39.deleteAll(caf39.getString("documenttype"));
                            DSCaf39.addRecord(cafType39);
                            DSCaf39.close();

                            // Guarda o actualiza caf.
                            DSCaf DSCaf61 = new DSCaf(context);
                            ModelCaf cafType61 = new ModelCaf(caf61.getInt("id"),
                                    empresa.getInt("id"),
                                    caf61.getString("rut_empresa"),
                                    caf61.getString("razon_social_empresa"),
                                    caf61.getString("documenttype"),
                                    caf61.getString("rng_d"),
                                    caf61.getString("rng_h"),
                                    caf61.getString("rng_a"),
                                    caf61.getString("fa"),
                                    caf61.getString("rsapk_m"),
                                    caf61.getString("rsapk_e"),
                                    caf61.getString("idk"),
                                    caf61.getString("frma_algoritmo"),
                                    caf61.getString("frma"),
                                    caf61.getString("rsask_pkcs1"),
                                    "null",
                                    caf61.getString("rsapubk"),
                                    caf61.getString("estado"));
                            DSCaf61.deleteAll(caf61.getString("documenttype"));
                            DSCaf61.addRecord(cafType61);
                            DSCaf61.close();
                        }
                        DSTicket.close();
                        // 0 is set only after every store has run; an exception partway through
                        // returns 1 even though earlier tables were already rewritten.
                        response = 0;
                    } else {
                        // Each exact server message maps to its own code; a message not listed
                        // here keeps the starting value 1.
                        if (msg.equals("La empresa no esta configurada.")) { response = 3; };
                        if (msg.equals("La empresa no tiene folios configuradas.")) { response = 4; };
                        if (msg.equals("Credenciales incorrectas o usuario desactivado.")) { response = 5; };
                        if (msg.equals("Tus credenciales no tienen permiso de acceso.")) { response = 6; };
                        if (msg.equals("La suscripción de la empresa se encuetra vencida contáctanos.")) { response = 7; };
                        if (msg.equals("Error su cuenta tiene otro dispositivo asociado.")) { response = 8; };
                    }
                }catch ( Exception ex) {
                    response = 1;
                }
            } else {
                response = 1;
            }
        } else {
            // Offline path: success only if DSUser.login finds a record for this login and the
            // hashed password.
            DSUser DSUser = new DSUser(context);
            ModelUser user = DSUser.login(login, MD5(pass));
            if( user != null ) {
                response = 0;
            } else {
                response = 2;
            }
            DSUser.close();
        }

        return response;
    }

    /**
     * Returns 0 when the parsed reply has a non-null "response" key, and 2 when that key is absent
     * or null or the post returned "false". Returns 1 when the reply isn't valid JSON, and 3 when
     * the ping fails. These codes differ from _Login's.
     */
    public static int _Recovery( Context context, Activity activity, String email, boolean tempPermits) throws JSONException{
        boolean INTERNET = DeviceHelper.isOnline(context);
        int response;
        if ( INTERNET) {
            String urlRecovery = Constants.DOMAIN_HERMES + "recovery";
            Map<String, String> dataRecovery = new HashMap();
            dataRecovery.put("email", email);

            String responsePostRecovery = APIRestHelper.post(urlRecovery, (HashMap) dataRecovery);
            responsePostRecovery = responsePostRecovery.replace("\n", "");

            if (!responsePostRecovery.equals("false")) {
                try {
                    response = 1;
                    JSONObject data = new JSONObject(responsePostRecovery);
                    if ( !data.isNull("response")) {
                        response = 0;
                    } else {
                        response = 2;
                    }
                }catch (Exception ex) {
                    response = 1;
                }
            } else {
                response = 2;
            }
        } else {
            response = 3;
        }

        return response;
    }

    /**
     * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, returning null if
     * MD5 or UTF-8 is unavailable; a null text throws NullPointerException.
     */
    public static String MD5( String text){
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR with 0x100 forces three hex digits so substring(1,3) keeps a leading zero:
                // byte 0x0A gives "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e){

        } catch (java.io.UnsupportedEncodingException e){

        }
        return null;
    }
}

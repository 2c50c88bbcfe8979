/*
 * Reads and writes rows of the cafs SQLite table through a SchemaHelper, looked up by document
 * type. get returns the first row for a type as a ModelCaf. addRecord inserts that row or
 * overwrites it. increment and updates rewrite only the RNG_A column. Every data method fetches
 * its own handle from the helper into the shared field sd before use, so open is optional, and
 * close releases the helper's connection. addRecord and increment both call get first and act on
 * the id of the row it finds, so both depend on its one-row-per-type lookup.
 */
package cl.flame.boletas.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cl.flame.boletas.Helpers.Constants;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Schema.SchemaHelper;
import cl.flame.boletas.Table.TableCafs;

import java.sql.SQLException;

/**
 * Keeps no cached rows: each call queries or writes the table directly, and each ModelCaf it
 * returns is built fresh from cursor values.
 */
public class DSCaf {

    //Database
    private SQLiteDatabase sd;
    /**
     * Owns the database connection; every method reassigns sd from it, so the handle in sd is
     * always the one the helper currently has open.
     */
    private SchemaHelper helper;
    private Context context;

    /**
     * Only builds the helper; the database file is not opened until some method asks the helper
     * for a handle.
     */
    public DSCaf(Context con) {

        helper = new SchemaHelper(con);
        this.context = con;
    }

    /**
     * Not required before other calls, since each of them fetches its own handle; this only opens
     * the database early.
     */
    public void open() throws SQLException {
        sd = helper.getWritableDatabase(); //base de datos y permisos de escritura
    }

    /**
     * After close, a later call reopens the database, because each method asks the helper for a
     * readable or writable handle again.
     */
    public void close() {
        helper.close();
    }

    //obtener datos
    public ModelCaf get(String requestDocumenttype) {

        // Returns the first row whose document type equals the argument, or null when none
        // matches. If several rows share a type, LIMIT 1 without ORDER BY leaves unspecified which
        // of them is returned. The type is bound as a ? parameter, so its text is never parsed as
        // SQL.
        sd = helper.getReadableDatabase();

        //adquirir datos
        String sql = "SELECT "
                        + "" + TableCafs.ID
                        + ", " + TableCafs.COMPANY_ID
                        + ", " + TableCafs.RUT
                        + ", " + TableCafs.TITLE
                        + ", " + TableCafs.DOCUMENTTYPE
                        + ", " + TableCafs.RNG_D
                        + ", " + TableCafs.RNG_H
                        + ", " + TableCafs.RNG_A
                        + ", " + TableCafs.FA
                        + ", " + TableCafs.RSAPK_M
                        + ", " + TableCafs.RSAPK_E
                        + ", " + TableCafs.IDK
                        + ", " + TableCafs.FRMA_ALGORITMO
                        + ", " + TableCafs.FRMA
                        + ", " + TableCafs.RSASK_PKCS1
                        + ", " + TableCafs.RSASK_PKCS8
                        + ", " + TableCafs.RSAPUBK
                        + ", " + TableCafs.STATUS
                        + "  FROM cafs WHERE " + TableCafs.DOCUMENTTYPE + " = ? LIMIT 1";

        // Columns are read below by name through getColumnIndex, so any column read there must
        // also appear in this SELECT list or its index lookup fails.
        Cursor c = sd.rawQuery(sql, new String[]{requestDocumenttype});

        //Objeto temporal
        ModelCaf cafTemp = null;

        //buscar datos
        if (c.moveToFirst())
        {
            //adquirir variables
            int id = c.getInt(c.getColumnIndex(TableCafs.ID));
            // Only the id and company id are read as integers; the range fields such as RNG_A stay
            // text, and increment parses RNG_A itself.
            int company_id = c.getInt(c.getColumnIndex(TableCafs.COMPANY_ID));
            String rut = c.getString(c.getColumnIndex(TableCafs.RUT));
            String title = c.getString(c.getColumnIndex(TableCafs.TITLE));
            String documenttype = c.getString(c.getColumnIndex(TableCafs.DOCUMENTTYPE));
            String rng_d = c.getString(c.getColumnIndex(TableCafs.RNG_D));
            String rng_h = c.getString(c.getColumnIndex(TableCafs.RNG_H));
            String rng_a = c.getString(c.getColumnIndex(TableCafs.RNG_A));
            String fa = c.getString(c.getColumnIndex(TableCafs.FA));
            String rsapk_m = c.getString(c.getColumnIndex(TableCafs.RSAPK_M));
            String rsapk_e = c.getString(c.getColumnIndex(TableCafs.RSAPK_E));
            String idk = c.getString(c.getColumnIndex(TableCafs.IDK));
            String frma_algoritmo = c.getString(c.getColumnIndex(TableCafs.FRMA_ALGORITMO));
            String frma = c.getString(c.getColumnIndex(TableCafs.FRMA));
            String rsask_pkcs1 = c.getString(c.getColumnIndex(TableCafs.RSASK_PKCS1));
            String rsask_pkcs8 = c.getString(c.getColumnIndex(TableCafs.RSASK_PKCS8));
            String rsapubk = c.getString(c.getColumnIndex(TableCafs.RSAPUBK));
            String status = c.getString(c.getColumnIndex(TableCafs.STATUS));

            //asignar a temp
            cafTemp = new ModelCaf(
                    id,
                    company_id,
                    rut,
                    title,
                    documenttype,
                    rng_d,
                    rng_h,
                    rng_a,
                    fa,
                    rsapk_m,
                    rsapk_e,
                    idk,
                    frma_algoritmo,
                    frma,
                    rsask_pkcs1,
                    rsask_pkcs8,
                    rsapubk,
                    status
            );
        }

        //cerrar cursor para no crear fuga de datos (memory leak)
        c.close();

        // A null result here is what makes addRecord choose the insert branch instead of the
        // update branch.
        return cafTemp;
    }

    //eliminar un registro
    public void delete(int id){

        // The int id is concatenated straight into the SQL; an id that matches no row deletes
        // nothing and raises no error.
        sd = helper.getWritableDatabase();

        String SQL = "DELETE FROM cafs WHERE " + TableCafs.ID + " = " + id;

        sd.execSQL(SQL);
    }

    //eliminar todo
    public void deleteAll(String requestDocumenttype) {

        sd = helper.getWritableDatabase();

        String SQL = "DELETE FROM cafs WHERE " + TableCafs.DOCUMENTTYPE + " = ?";

        // Removes every row with this document type, not only the single row that get would
        // return.
        sd.execSQL(SQL, new Object[]{requestDocumenttype});
    }

    //agregar o actualizar
    public ModelCaf addRecord(ModelCaf caf) {

        // Upsert keyed by document type: looks up an existing row for the caf's type, inserts or
        // updates accordingly, then re-reads the row so the caller receives what the table now
        // holds.
        sd = helper.getWritableDatabase();

        //Variables locales
        Boolean error = false;

        //obtener caf por tipo de documento
        ModelCaf cfTemp = get(caf.getM_documenttype());

        // Example: the table holds id 5 for type "T", and a caf with id 7 and type "T" arrives;
        // get finds row 5, the else branch updates it, and row 5 ends up carrying id 7.
        if (cfTemp == null) {
            //caso 1: insertar nuevo caf

            try {
                //preparar variables
                ContentValues cv = new ContentValues();

                // The caller's id is stored as given, so the new row carries the id that the
                // ModelCaf holds.
                cv.put(TableCafs.ID, caf.getM_id());
                cv.put(TableCafs.COMPANY_ID, caf.getM_company_id());
                cv.put(TableCafs.RUT, caf.getM_rut());
                cv.put(TableCafs.TITLE, caf.getM_title());
                cv.put(TableCafs.DOCUMENTTYPE, caf.getM_documenttype());
                cv.put(TableCafs.RNG_D, caf.getM_rng_d());
                cv.put(TableCafs.RNG_H, caf.getM_rng_h());
                cv.put(TableCafs.RNG_A, caf.getM_rng_a());
                cv.put(TableCafs.FA, caf.getM_fa());
                cv.put(TableCafs.RSAPK_M, caf.getM_rsapk_m());
                cv.put(TableCafs.RSAPK_E, caf.getM_rsapk_e());
                cv.put(TableCafs.IDK, caf.getM_idk());
                cv.put(TableCafs.FRMA_ALGORITMO, caf.getM_frma_algoritmo());
                cv.put(TableCafs.FRMA, caf.getM_frma());
                cv.put(TableCafs.RSASK_PKCS1, caf.getM_rsask_pkcs1());
                cv.put(TableCafs.RSASK_PKCS8, caf.getM_rsask_pkcs8());
                cv.put(TableCafs.RSAPUBK, caf.getM_rsapubk());
                cv.put(TableCafs.STATUS, caf.getM_status());

                //Registrar en base de datos...
                sd.insert("cafs", null, cv);

            } catch (Exception e) {
                // Only an exception thrown in this insert branch sets error; the update branch has
                // no catch, so its exceptions propagate to the caller.
                error = true;
            }

        } else {
            //caso 2: actualizar caf

            //preparar variables
            ContentValues cv = new ContentValues();

            // The row found above takes every field of the incoming caf, its id included.
            cv.put(TableCafs.ID, caf.getM_id());
            cv.put(TableCafs.COMPANY_ID, caf.getM_company_id());
            cv.put(TableCafs.RUT, caf.getM_rut());
            cv.put(TableCafs.TITLE, caf.getM_title());
            cv.put(TableCafs.DOCUMENTTYPE, caf.getM_documenttype());
            cv.put(TableCafs.RNG_D, caf.getM_rng_d());
            cv.put(TableCafs.RNG_H, caf.getM_rng_h());
            cv.put(TableCafs.RNG_A, caf.getM_rng_a());
            cv.put(TableCafs.FA, caf.getM_fa());
            cv.put(TableCafs.RSAPK_M, caf.getM_rsapk_m());
            cv.put(TableCafs.RSAPK_E, caf.getM_rsapk_e());
            cv.put(TableCafs.IDK, caf.getM_idk());
            cv.put(TableCafs.FRMA_ALGORITMO, caf.getM_frma_algoritmo());
            cv.put(TableCafs.FRMA, caf.getM_frma());
            cv.put(TableCafs.RSASK_PKCS1, caf.getM_rsask_pkcs1());
            cv.put(TableCafs.RSASK_PKCS8, caf.getM_rsask_pkcs8());
            cv.put(TableCafs.RSAPUBK, caf.getM_rsapubk());
            cv.put(TableCafs.STATUS, caf.getM_status());

            //indicar cual registro actualizar
            String where = TableCafs.ID + " = " + cfTemp.getM_id();

            //Actualizar registro en la tabla
            sd.update("cafs", cv, where, null);
        }

        //Retornar resultado
        if (error) {
            // null tells the caller that the insert threw.
            return null;
        } else {
            // Re-reads by the incoming type rather than returning caf itself, so the result is the
            // row as stored, or null if nothing was written.
            return get(caf.getM_documenttype());
        }
    }

    //incrementar el folio
    public boolean increment(String requestDocumenttype) {

        // Adds one to the RNG_A value of the row for a document type. Example: RNG_A "100" is
        // parsed, becomes 101, and is written back as the text "101".
        sd = helper.getWritableDatabase();

        //Establecer bandera
        boolean response = true;

        //obtener variables
        ContentValues cv = new ContentValues();
        // Requires an existing row whose RNG_A text is a decimal integer: get yields null for an
        // unknown type, and Integer.parseInt throws NumberFormatException on non-numeric text;
        // neither case is caught in this method.
        ModelCaf cafTemp = get(requestDocumenttype);

        //incrementar folio: rnga
        int rng_aTemp = Integer.parseInt(cafTemp.getM_rng_a()) + 1;

        //Indicar campos a actualizar
        cv.put(TableCafs.RNG_A, String.valueOf(rng_aTemp));

        //Indicar registro a actualizar
        String where = TableCafs.ID + " = '" + cafTemp.getM_id() + "'";

        //Resultado de la instrucción
        long result = -1;

        //ejecutar instrucción
        try {
            // update returns the count of rows changed, 0 when the id matches nothing, so result
            // stays -1 only when update throws, and only then is false returned.
            result = sd.update("cafs", cv, where, null);
        } catch (Exception e) {
             // The exception is logged under Constants.TAG and swallowed; the caller sees only the
             // false result.
             Log.e(Constants.TAG, "ERROR: " + e.toString());
        }

        //Verificar si se ejecutó el registro y asignar valor
        if (result < 0) {
            response = false;
        }

        return response;
    }

    //establecer el folio actual del caf por tipo de documento
    public boolean updates(String documenttype, String rnga) {

        //establecer bandera
        boolean response = false;

        // Sets RNG_A to the given text on every row of the document type, with no parsing or range
        // check, so a value such as "250" is stored exactly as passed.
        try
        {
            sd = helper.getWritableDatabase();

            ContentValues cv = new ContentValues();

            cv.put(TableCafs.RNG_A, rnga);

            //indicar registro a actualizar
            String where = TableCafs.DOCUMENTTYPE + " = ?";

            //ejecutar instrucción
            sd.update("cafs", cv, where, new String[]{documenttype});
            // true means the update ran without throwing, even when no row had that type; any
            // exception above leaves the result false.
            response = true;

        }
        catch (Exception e) { }

        //retornar resultado
        return response;
    }

}

/*
 * Stores the company profile in the company SQLite table and handles it as a single record. get
 * reads the first row, addRecord inserts when the table is empty and otherwise overwrites that
 * first row, and list returns every row. Each data method takes its own handle from the shared
 * SchemaHelper into the field sd, so open only opens the database early and close releases the
 * connection. Cursor rows are mapped to ModelCompany by column name, with id and user id read as
 * integers and every other field read as text.
 */
package cl.flame.boletas.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.flame.boletas.Models.ModelCompany;
import cl.flame.boletas.Schema.SchemaHelper;
import cl.flame.boletas.Table.TableCompany;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Works directly on the table on each call; a returned ModelCompany is built fresh from cursor
 * values, so changing it leaves the stored row untouched.
 */
public class DSCompany {

    //Database
    private SQLiteDatabase sd;
    /**
     * Shared by all methods, each of which reassigns sd from it before touching the table.
     */
    private SchemaHelper helper;
    private Context context;

    /**
     * Only builds the helper; nothing is opened until a method requests a database handle.
     */
    public DSCompany(Context con) {

        helper = new SchemaHelper(con);
        this.context = con;
    }

    /**
     * Optional before other calls, since they fetch their own handle; this only opens the database
     * early.
     */
    public void open() throws SQLException {
        sd = helper.getWritableDatabase(); //base de datos y permisos de escritura
    }

    /**
     * Later calls reopen the database, because each method requests a handle from the helper
     * again.
     */
    public void close() {
        helper.close();
    }

    //obtener datos
    public ModelCompany get() {

        // No WHERE clause: returns whichever row SQLite yields first, or null for an empty table.
        // addRecord uses this same row to decide what to overwrite.
        sd = helper.getReadableDatabase();

        //adquirir datos
        String sql = "SELECT "
                        + "" + TableCompany.ID
                        + ", " + TableCompany.USER_ID
                        + ", " + TableCompany.RUT
                        + ", " + TableCompany.TITLE
                        + ", " + TableCompany.GIRO
                        + ", " + TableCompany.DIRECTION1
                        + ", " + TableCompany.DIRECTION2
                        + ", " + TableCompany.COMUNASII
                        + ", " + TableCompany.RUTENVIA
                        + ", " + TableCompany.FCHRESOL
                        + ", " + TableCompany.NRORESOL
                        + ", " + TableCompany.DATE_END
                        + ", " + TableCompany.STATUS
                        + "  FROM company LIMIT 1";

        // Selection arguments are null because this query has no ? placeholders.
        Cursor c = sd.rawQuery(sql, null);

        //Objeto temporal
        ModelCompany companyTemp = null;

        //buscar datos
        if (c.moveToFirst())
        {
            //adquirir variables
            int id = c.getInt(c.getColumnIndex(TableCompany.ID));
            // The column names read here must match the SELECT list above, since each one is
            // looked up by name.
            int user_id = c.getInt(c.getColumnIndex(TableCompany.USER_ID));
            String rut = c.getString(c.getColumnIndex(TableCompany.RUT));
            String title = c.getString(c.getColumnIndex(TableCompany.TITLE));
            String giro = c.getString(c.getColumnIndex(TableCompany.GIRO));
            String direction1 = c.getString(c.getColumnIndex(TableCompany.DIRECTION1));
            String direction2 = c.getString(c.getColumnIndex(TableCompany.DIRECTION2));
            String comunasii = c.getString(c.getColumnIndex(TableCompany.COMUNASII));
            String rutenvia = c.getString(c.getColumnIndex(TableCompany.RUTENVIA));
            String fchresol = c.getString(c.getColumnIndex(TableCompany.FCHRESOL));
            String nroresol = c.getString(c.getColumnIndex(TableCompany.NRORESOL));
            String date_end = c.getString(c.getColumnIndex(TableCompany.DATE_END));
            String status = c.getString(c.getColumnIndex(TableCompany.STATUS));

            //asignar a temp
            companyTemp = new ModelCompany(
                    id,
                    user_id,
                    rut,
                    title,
                    giro,
                    direction1,
                    direction2,
                    comunasii,
                    rutenvia,
                    fchresol,
                    nroresol,
                    date_end,
                    status
            );
        }

        //cerrar cursor para no crear fuga de datos (memory leak)
        c.close();

        // null means the company table is empty.
        return companyTemp;
    }

    //obetener lista
    public List<ModelCompany> list() {
        // Returns every row in the order SQLite yields them; an empty table gives an empty list,
        // never null.
        sd = helper.getReadableDatabase();

        //adquirir datos
        String sql = "SELECT "
                        + "" + TableCompany.ID
                        + ", " + TableCompany.USER_ID
                        + ", " + TableCompany.RUT
                        + ", " + TableCompany.TITLE
                        + ", " + TableCompany.GIRO
                        + ", " + TableCompany.DIRECTION1
                        + ", " + TableCompany.DIRECTION2
                        + ", " + TableCompany.COMUNASII
                        + ", " + TableCompany.RUTENVIA
                        + ", " + TableCompany.FCHRESOL
                        + ", " + TableCompany.NRORESOL
                        + ", " + TableCompany.DATE_END
                        + ", " + TableCompany.STATUS
                        + "  FROM company";

        // The query has no placeholders, so no arguments are bound.
        Cursor c = sd.rawQuery(sql, null);

        //Lista temporal
        List<ModelCompany> companyTemp = new ArrayList<>();

        //buscar datos
        if (c.moveToFirst()) {

            // The do/while runs after moveToFirst has already positioned the cursor, so the first
            // row is read before moveToNext advances; a one-row table yields a one-element list.
            do {

                //adquirir variables
                int id = c.getInt(c.getColumnIndex(TableCompany.ID));
                int user_id = c.getInt(c.getColumnIndex(TableCompany.USER_ID));
                String rut = c.getString(c.getColumnIndex(TableCompany.RUT));
                String title = c.getString(c.getColumnIndex(TableCompany.TITLE));
                String giro = c.getString(c.getColumnIndex(TableCompany.GIRO));
                String direction1 = c.getString(c.getColumnIndex(TableCompany.DIRECTION1));
                String direction2 = c.getString(c.getColumnIndex(TableCompany.DIRECTION2));
                String comunasii = c.getString(c.getColumnIndex(TableCompany.COMUNASII));
                String rutenvia = c.getString(c.getColumnIndex(TableCompany.RUTENVIA));
                String fchresol = c.getString(c.getColumnIndex(TableCompany.FCHRESOL));
                String nroresol = c.getString(c.getColumnIndex(TableCompany.NRORESOL));
                String date_end = c.getString(c.getColumnIndex(TableCompany.DATE_END));
                String status = c.getString(c.getColumnIndex(TableCompany.STATUS));

                //asignar a temp
                ModelCompany temp = new ModelCompany(
                        id,
                        user_id,
                        rut,
                        title,
                        giro,
                        direction1,
                        direction2,
                        comunasii,
                        rutenvia,
                        fchresol,
                        nroresol,
                        date_end,
                        status
                );

                //agregar a lista
                companyTemp.add(temp);

            } while (c.moveToNext());

        }

        //cerrar cursor para no crear fuga de datos (memory leak)
        c.close();

        // The cursor is already closed here, so the list holds only the copied values.
        return companyTemp;

    }

    //eliminar un registro
    public void delete(int id){

        // The int id is concatenated into the SQL; an id with no matching row deletes nothing and
        // raises no error.
        sd = helper.getWritableDatabase();

        // The id comes from an int parameter, so only a number can reach this statement.
        String SQL = "DELETE FROM company WHERE " + TableCompany.ID + " = " + id;

        sd.execSQL(SQL);
    }

    //eliminar todo
    public void deleteAll() {

        // After this call get returns null, so the next addRecord inserts a new row instead of
        // updating one.
        sd = helper.getWritableDatabase();

        // Has no WHERE clause, so every company row is removed.
        String SQL = "DELETE FROM company";

        sd.execSQL(SQL);
    }

    //agregar o actualizar
    public ModelCompany addRecord(ModelCompany company) {

        // Upsert on the single company record: checks for any existing row, inserts or overwrites
        // it, then re-reads through get so the caller receives the stored state.
        sd = helper.getWritableDatabase();

        //Variables locales
        Boolean error = false;

        //obtener compañias
        ModelCompany cpTemp = get();

        // Example: the table holds one row with id 3 and a company with id 8 arrives; get finds
        // row 3, the else branch updates it, and that row then carries id 8. Only an empty table
        // leads to an insert.
        if (cpTemp == null) {
            //caso 1: insertar nueva compañia

            try {
                //preparar variables
                ContentValues cv = new ContentValues();

                // The caller's id is stored as given, so the inserted row keeps the id that the
                // ModelCompany carries.
                cv.put(TableCompany.ID, company.getM_id());
                cv.put(TableCompany.USER_ID, company.getM_user_id());
                cv.put(TableCompany.RUT, company.getM_rut());
                cv.put(TableCompany.TITLE, company.getM_title());
                cv.put(TableCompany.GIRO, company.getM_giro());
                cv.put(TableCompany.DIRECTION1, company.getM_direction1());
                cv.put(TableCompany.DIRECTION2, company.getM_direction2());
                cv.put(TableCompany.COMUNASII, company.getM_comunasii());
                cv.put(TableCompany.RUTENVIA, company.getM_rutenvia());
                cv.put(TableCompany.FCHRESOL, company.getM_fchresol());
                cv.put(TableCompany.NRORESOL, company.getM_nroresol());
                cv.put(TableCompany.DATE_END, company.getM_date_end());
                cv.put(TableCompany.STATUS, company.getM_status());

                //Registrar en base de datos...
                sd.insert("company", null, cv);

            } catch (Exception e) {
                // Only exceptions from this insert branch set error; the update branch has no
                // catch, so its exceptions reach the caller.
                error = true;
            }

        } else {
            //caso 2: actualizar compañia

            //preparar variables
            ContentValues cv = new ContentValues();

            // The row found above takes every field of the incoming company, its id included.
            cv.put(TableCompany.ID, company.getM_id());
            // The update matches by the stored row's id from cpTemp, not by the incoming company's
            // id.
            cv.put(TableCompany.USER_ID, company.getM_user_id());
            cv.put(TableCompany.RUT, company.getM_rut());
            cv.put(TableCompany.TITLE, company.getM_title());
            cv.put(TableCompany.GIRO, company.getM_giro());
            cv.put(TableCompany.DIRECTION1, company.getM_direction1());
            cv.put(TableCompany.DIRECTION2, company.getM_direction2());
            cv.put(TableCompany.COMUNASII, company.getM_comunasii());
            cv.put(TableCompany.RUTENVIA, company.getM_rutenvia());
            cv.put(TableCompany.FCHRESOL, company.getM_fchresol());
            cv.put(TableCompany.NRORESOL, company.getM_nroresol());
            cv.put(TableCompany.DATE_END, company.getM_date_end());
            cv.put(TableCompany.STATUS, company.getM_status());

            //indicar cual registro actualizar
            String where = TableCompany.ID + " = " + cpTemp.getM_id();

            //Actualizar registro en la tabla
            sd.update("company", cv, where, null);
        }

        //Retornar resultado
        if (error) {
            // null tells the caller the insert threw.
            return null;
        } else {
            // Returns the first row through get, not a lookup by the incoming id; with a single
            // stored row, that row is the one just written.
            return get();
        }
    }


}

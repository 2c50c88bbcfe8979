package cl.flame.boletas.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.flame.boletas.Models.ModelConfig;
import cl.flame.boletas.Schema.SchemaHelper;
import cl.flame.boletas.Table.TableConfig;

import java.sql.SQLException;

/**
 * Data access for the config table, treated as one row. Each method fetches its own handle from
 * the helper.
 */
public class DSConfig {

    //Database
    private SQLiteDatabase sd;
    private SchemaHelper helper;
    private Context context;

    public DSConfig(Context con) {

        helper = new SchemaHelper(con);
        this.context = con;
    }

    public void open() throws SQLException {
        sd = helper.getWritableDatabase(); //base de datos y permisos de escritura
    }

    public void close() {
        helper.close();
    }

    //obtener datos
    public ModelConfig get() {

        // No ORDER BY: with several rows, LIMIT 1 returns whichever row SQLite yields first. Null
        // when the table is empty.
        sd = helper.getReadableDatabase();

        //adquirir datos
        String sql = "SELECT "
                        + "" + TableConfig.ID
                        + ", " + TableConfig.COMPANY_ID
                        + ", " + TableConfig.COPY
                        + ", " + TableConfig.MIXED
                        + ", " + TableConfig.PAPPERTYPE
                        + "  FROM config LIMIT 1";

        Cursor c = sd.rawQuery(sql, null);

        //Objeto temporal
        ModelConfig configTemp = null;

        //buscar datos
        if (c.moveToFirst())
        {
            //adquirir variables
            int id = c.getInt(c.getColumnIndex(TableConfig.ID));
            int company_id = c.getInt(c.getColumnIndex(TableConfig.COMPANY_ID));
            String copy = c.getString(c.getColumnIndex(TableConfig.COPY));
            String mixed = c.getString(c.getColumnIndex(TableConfig.MIXED));
            String pappertype = c.getString(c.getColumnIndex(TableConfig.PAPPERTYPE));

            //asignar a temp
            configTemp = new ModelConfig(
                    id,
                    company_id,
                    copy,
                    mixed,
                    pappertype
            );
        }

        //cerrar cursor para no crear fuga de datos (memory leak)
        c.close();

        return configTemp;
    }

    //eliminar un registro
    public void delete(int id){

        sd = helper.getWritableDatabase();

        String SQL = "DELETE FROM config WHERE " + TableConfig.ID + " = " + id;

        sd.execSQL(SQL);
    }

    //eliminar todo
    public void deleteAll() {

        sd = helper.getWritableDatabase();

        String SQL = "DELETE FROM config";

        sd.execSQL(SQL);
    }

    //agregar o actualizar
    public ModelConfig addRecord(ModelConfig config) {

        sd = helper.getWritableDatabase();

        //Variables locales
        Boolean error = false;

        //obtener configuracion
        ModelConfig cfTemp = get();

        // Insert only when no config row exists, otherwise update. This method never adds a second
        // row.
        if (cfTemp == null) {
            //caso 1: insertar nueva configuración

            try {
                //preparar variables
                ContentValues cv = new ContentValues();

                cv.put(TableConfig.ID, config.getM_id());
                cv.put(TableConfig.COMPANY_ID, config.getM_company_id());
                cv.put(TableConfig.COPY, config.getM_copy());
                cv.put(TableConfig.MIXED, config.getM_mixed());
                cv.put(TableConfig.PAPPERTYPE, config.getM_pappertype());

                //Registrar en base de datos...
                sd.insert("config", null, cv);

            } catch (Exception e) {
                error = true;
            }

        } else {
            //caso 2: actualizar configuración

            //preparar variables
            ContentValues cv = new ContentValues();

            // The row found above takes every field of the incoming config, its id included.
            cv.put(TableConfig.ID, config.getM_id());
            cv.put(TableConfig.COMPANY_ID, config.getM_company_id());
            cv.put(TableConfig.COPY, config.getM_copy());
            cv.put(TableConfig.MIXED, config.getM_mixed());
            cv.put(TableConfig.PAPPERTYPE, config.getM_pappertype());

            //indicar cual registro actualizar
            String where = TableConfig.ID + " = " + cfTemp.getM_id();

            //Actualizar registro en la tabla
            sd.update("config", cv, where, null);
        }

        //Retornar resultado
        if (error) {
            return null;
        } else {
            // Re-reads so the caller gets what is stored. Null is returned only when the insert
            // block threw.
            return get();
        }
    }

}

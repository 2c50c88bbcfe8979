package cl.flame.boletas.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.flame.boletas.Models.ModelCount;
import cl.flame.boletas.Schema.SchemaHelper;
import cl.flame.boletas.Table.TableCounts;

import java.sql.SQLException;

/**
 * Data access for the counts table, which is used through a single row with id 1.
 */
public class DSCount {

    //Database
    private SQLiteDatabase sd;
    private SchemaHelper helper;
    private Context context;

    public DSCount(Context con) {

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
    public ModelCount get() {

        sd = helper.getReadableDatabase();

        //adquirir datos
        String sql = "SELECT "
                        + "" + TableCounts.ID
                        + ", " + TableCounts.AMMOUNT_INIT
                        + ", " + TableCounts.TIMESTAMP_INIT
                        + "  FROM counts WHERE " + TableCounts.ID + " = 1 LIMIT 1";

        // Only the row with id 1 is read, and the model is always built with id 1.
        Cursor c = sd.rawQuery(sql, null);

        //Objeto temporal
        ModelCount countsTemp = null;

        //buscar datos
        if (c.moveToFirst())
        {
            //adquirir variables
            String ammount_init = c.getString(c.getColumnIndex(TableCounts.AMMOUNT_INIT));
            String timestamp_init = c.getString(c.getColumnIndex(TableCounts.TIMESTAMP_INIT));

            //asignar a temp
            countsTemp = new ModelCount(
                    1,
                    ammount_init,
                    timestamp_init
            );
        }

        //cerrar cursor para no crear fuga de datos (memory leak)
        c.close();

        return countsTemp;
    }

    //insertar registro
    public ModelCount addRecord(ModelCount count) {

        sd = helper.getWritableDatabase();

        //Variables locales
        Boolean error = false;

        //insertar estadística
        try {
            //preparar variables
            ContentValues values = new ContentValues();

            // The caller's id is ignored. Every record is stored under id 1, the one row get
            // reads, and replaces the row stored there before.
            values.put(TableCounts.ID, 1);
            values.put(TableCounts.AMMOUNT_INIT, count.getM_ammount_init());
            values.put(TableCounts.TIMESTAMP_INIT, count.getM_timestamp_init());

            //Registrar en base de datos...
            sd.insertWithOnConflict(
                    "counts",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
            );

        } catch (Exception e) {
            error = true;
        }

        //Retornar resultado
        if (error) {
            return null;
        } else {
            return get();
        }
    }

    //eliminar todo
    public void deleteAll() {

        sd = helper.getWritableDatabase();

        String SQL = "DELETE FROM counts";

        sd.execSQL(SQL);
    }

    public void openSQLiteDatabase() {

        // Uses the handle left by open() or an earlier call. sd is null until one of those has
        // run.
        sd.beginTransaction();
    }

    public void closeSQLiteDatabase() {

        // Commits everything done since openSQLiteDatabase. Call it on the same thread and only
        // after that method, or these calls throw.
        sd.setTransactionSuccessful();
        sd.endTransaction();
    }

}

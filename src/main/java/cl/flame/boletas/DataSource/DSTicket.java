/*
 * Reads and writes rows of the tickets table in the SQLite database reached through SchemaHelper,
 * turning each cursor row into a ModelTicket built from the same 27 columns in one fixed
 * constructor order. Each query or write method first fetches a readable or writable database from
 * the helper into the shared sd field, so sd holds the handle from the most recent call. STATUS
 * and NOTA_STATUS are stored as strings such as '1' or '2', and listing, counting and summing
 * filter on those strings and on NOTA_FOLIO differing from '0'. addRecord calls get and getLastID
 * to choose between inserting and updating, and the transaction pair at the end works on whatever
 * handle sd already holds.
 */
package cl.flame.boletas.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.flame.boletas.Helpers.DateHelper;
import cl.flame.boletas.Models.ModelTicket;
import cl.flame.boletas.Schema.SchemaHelper;
import cl.flame.boletas.Table.TableTickets;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data-access class for the tickets table; every query maps columns by name through
 * getColumnIndex, so the order of columns in a SELECT does not matter, but each mapped column must
 * be present in the result or the lookup fails.
 */
public class DSTicket {

    /**
     * Database handle shared by all methods and overwritten at the start of almost every call;
     * openSQLiteDatabase and closeSQLiteDatabase use it as left by the previous call.
     */
    private SQLiteDatabase sd;
    /**
     * Source of the readable and writable database handles; close() closes it.
     */
    private SchemaHelper helper;
    private Context context;

    /**
     * Only builds the helper; no database is opened until a query, write or open() method runs.
     */
    public DSTicket(Context context) {

        helper = new SchemaHelper(context);
        this.context = context;

    }

    /**
     * Looks up one ticket by primary key. Returns null when no row matches, and addRecord relies
     * on that null to decide between insert and update.
     */
    public ModelTicket get(int id) {

        // Takes a readable handle and stores it in the shared field, replacing any handle an
        // earlier call left there.
        sd = helper.getReadableDatabase();
        ModelTicket res = null;

        // The id is an int, so concatenating it into the SQL yields only a number; LIMIT 1 keeps
        // at most one row even if the column were not unique.
        Cursor c =  sd.rawQuery("SELECT " + TableTickets.ID + ", " + TableTickets.COMPANY_ID + ", " + TableTickets.TIPODTE + ", " + TableTickets.FOLIO + ", " + TableTickets.FCHEMIS + ", " + TableTickets.HOUREMIS + ", " + TableTickets.RUTRECEP + ", " + TableTickets.RZNSOCRECEP + ", " + TableTickets.DIRRECEP + ", " + TableTickets.CMNARECEP + ", " + TableTickets.MNTTOTAL + ", " + TableTickets.TIMESTAMP + ", " + TableTickets.MNTAFECTO + ", " + TableTickets.MNTEXENTO + ", " + TableTickets.MNTIVA + ", " + TableTickets.STATUS + ", " + TableTickets.NOTA_CAFID + ", " + TableTickets.NOTA_TIPODTE + ", " + TableTickets.NOTA_FOLIO + ", " + TableTickets.NOTA_FOLIOREF + ", " + TableTickets.NOTA_TIPODTEREF + ", " + TableTickets.NOTA_CAFIDREF + ", " + TableTickets.NOTA_CODREF + ", " + TableTickets.NOTA_TIMESTAMP + ", " + TableTickets.NOTA_RAZONREF + ", " + TableTickets.NOTA_STATUS + ", " + TableTickets.PAYMENT_TYPE + "  FROM tickets WHERE " + TableTickets.ID + " = " + id + " LIMIT 1", null);

        // moveToFirst returns false on an empty result, leaving res null.
        if (c.moveToFirst()) {
            // COMPANY_ID is read as an int while the other columns are read as strings, matching
            // the types the ModelTicket constructor takes; ID itself is not read back because the
            // argument already holds it.
            int company_id = c.getInt(c.getColumnIndex(TableTickets.COMPANY_ID));
            String tipodte = c.getString(c.getColumnIndex(TableTickets.TIPODTE));
            String folio = c.getString(c.getColumnIndex(TableTickets.FOLIO));
            String fchemis = c.getString(c.getColumnIndex(TableTickets.FCHEMIS));
            String houremis = c.getString(c.getColumnIndex(TableTickets.HOUREMIS));
            String rutrecep = c.getString(c.getColumnIndex(TableTickets.RUTRECEP));
            String rznsocrecep = c.getString(c.getColumnIndex(TableTickets.RZNSOCRECEP));
            String dirrecep = c.getString(c.getColumnIndex(TableTickets.DIRRECEP));
            String cmnarecep = c.getString(c.getColumnIndex(TableTickets.CMNARECEP));
            String mnttotal = c.getString(c.getColumnIndex(TableTickets.MNTTOTAL));
            String timestamp = c.getString(c.getColumnIndex(TableTickets.TIMESTAMP));
            String mntafecto = c.getString(c.getColumnIndex(TableTickets.MNTAFECTO));
            String mntexento = c.getString(c.getColumnIndex(TableTickets.MNTEXENTO));
            String mntiva = c.getString(c.getColumnIndex(TableTickets.MNTIVA));
            String status = c.getString(c.getColumnIndex(TableTickets.STATUS));
            String nota_cafid = c.getString(c.getColumnIndex(TableTickets.NOTA_CAFID));
            String nota_tipodte = c.getString(c.getColumnIndex(TableTickets.NOTA_TIPODTE));
            String nota_folio = c.getString(c.getColumnIndex(TableTickets.NOTA_FOLIO));
            String nota_folioref = c.getString(c.getColumnIndex(TableTickets.NOTA_FOLIOREF));
            String nota_tipodteref = c.getString(c.getColumnIndex(TableTickets.NOTA_TIPODTEREF));
            String nota_cafidref = c.getString(c.getColumnIndex(TableTickets.NOTA_CAFIDREF));
            String nota_codref = c.getString(c.getColumnIndex(TableTickets.NOTA_CODREF));
            String nota_timestamp = c.getString(c.getColumnIndex(TableTickets.NOTA_TIMESTAMP));
            String nota_razonref = c.getString(c.getColumnIndex(TableTickets.NOTA_RAZONREF));
            String nota_status = c.getString(c.getColumnIndex(TableTickets.NOTA_STATUS));
            String payment_type = c.getString(c.getColumnIndex(TableTickets.PAYMENT_TYPE));

            // The argument order must match the ModelTicket constructor exactly; swapping two
            // string arguments compiles but stores values in the wrong fields.
            res = new ModelTicket(id, company_id, tipodte, folio, fchemis, houremis, rutrecep, rznsocrecep, dirrecep, cmnarecep, mnttotal, timestamp, mntafecto, mntexento, mntiva, status, nota_cafid, nota_tipodte, nota_folio,
                    nota_folioref, nota_tipodteref, nota_cafidref, nota_codref, nota_timestamp, nota_razonref, nota_status, payment_type);

        }

        // The cursor is closed before returning so the result holds no open database resources;
        // callers get a plain object.
        c.close();
        return res;

    }

    /**
     * Returns every ticket whose TIMESTAMP lies between the two bounds, both ends inclusive as SQL
     * BETWEEN defines; an empty list, never null, when none match.
     */
    public List<ModelTicket> getBetweenDate(String initDate, String endDate) {

        sd = helper.getReadableDatabase();
        List<ModelTicket> res = new ArrayList<>();

        // The bounds are bound as parameters rather than concatenated, so they are compared as
        // given; values must use the same textual format as the stored timestamps for the range to
        // select the intended rows.
        Cursor c =  sd.rawQuery("SELECT * FROM tickets WHERE " + TableTickets.TIMESTAMP + " BETWEEN ? AND ?" , new String[]{String.valueOf(initDate), String.valueOf(endDate)});

        // Do-while after moveToFirst visits each row once; skipping moveToFirst would leave the
        // cursor before the first row and the first getInt would fail.
        if (c.moveToFirst()) {
            do {
                // SELECT * is used here, so the column set depends on the table definition; every
                // column mapped below must exist there.
                int id = c.getInt(c.getColumnIndex(TableTickets.ID));
                int company_id = c.getInt(c.getColumnIndex(TableTickets.COMPANY_ID));
                String tipodte = c.getString(c.getColumnIndex(TableTickets.TIPODTE));
                String folio = c.getString(c.getColumnIndex(TableTickets.FOLIO));
                String fchemis = c.getString(c.getColumnIndex(TableTickets.FCHEMIS));
                String houremis = c.getString(c.getColumnIndex(TableTickets.HOUREMIS));
                String rutrecep = c.getString(c.getColumnIndex(TableTickets.RUTRECEP));
                String rznsocrecep = c.getString(c.getColumnIndex(TableTickets.RZNSOCRECEP));
                String dirrecep = c.getString(c.getColumnIndex(TableTickets.DIRRECEP));
                String cmnarecep = c.getString(c.getColumnIndex(TableTickets.CMNARECEP));
                String mnttotal = c.getString(c.getColumnIndex(TableTickets.MNTTOTAL));
                String timestamp = c.getString(c.getColumnIndex(TableTickets.TIMESTAMP));
                String mntafecto = c.getString(c.getColumnIndex(TableTickets.MNTAFECTO));
                String mntexento = c.getString(c.getColumnIndex(TableTickets.MNTEXENTO));
                String mntiva = c.getString(c.getColumnIndex(TableTickets.MNTIVA));
                String status = c.getString(c.getColumnIndex(TableTickets.STATUS));
                String nota_cafid = c.getString(c.getColumnIndex(TableTickets.NOTA_CAFID));
                String nota_tipodte = c.getString(c.getColumnIndex(TableTickets.NOTA_TIPODTE));
                String nota_folio = c.getString(c.getColumnIndex(TableTickets.NOTA_FOLIO));
                String nota_folioref = c.getString(c.getColumnIndex(TableTickets.NOTA_FOLIOREF));
                String nota_tipodteref = c.getString(c.getColumnIndex(TableTickets.NOTA_TIPODTEREF));
                String nota_cafidref = c.getString(c.getColumnIndex(TableTickets.NOTA_CAFIDREF));
                String nota_codref = c.getString(c.getColumnIndex(TableTickets.NOTA_CODREF));
                String nota_timestamp = c.getString(c.getColumnIndex(TableTickets.NOTA_TIMESTAMP));
                String nota_razonref = c.getString(c.getColumnIndex(TableTickets.NOTA_RAZONREF));
                String nota_status = c.getString(c.getColumnIndex(TableTickets.NOTA_STATUS));
                String payment_type = c.getString(c.getColumnIndex(TableTickets.PAYMENT_TYPE));

                // A new ModelTicket is created per row, so the list holds independent objects
                // after the cursor closes.
                res.add(new ModelTicket(id, company_id, tipodte, folio, fchemis, houremis, rutrecep, rznsocrecep, dirrecep, cmnarecep, mnttotal, timestamp, mntafecto, mntexento, mntiva, status, nota_cafid, nota_tipodte, nota_folio,
                        nota_folioref, nota_tipodteref, nota_cafidref, nota_codref, nota_timestamp, nota_razonref, nota_status, payment_type));

            } while (c.moveToNext());

        }

        c.close();
        return res;

    }

    /**
     * Returns the highest ID in the table, or 0 when the table is empty. Sorting descending with
     * LIMIT 1 returns the maximum; for IDs 3, 7 and 41 the result is 41.
     */
    public int getLastID() {

        sd = helper.getReadableDatabase();
        int res = 0;

        Cursor c =  sd.rawQuery("SELECT " + TableTickets.ID + "  FROM tickets ORDER BY " + TableTickets.ID + " DESC  LIMIT 1" , null);

        if (c.moveToFirst()) {
            res = c.getInt(c.getColumnIndex(TableTickets.ID));
        }

        c.close();
        return res;

    }

    /**
     * Lists tickets that have STATUS '1' or NOTA_STATUS '1', ordered by ID.
     */
    public List<ModelTicket> list(String orderBy) {

        sd = helper.getReadableDatabase();
        List<ModelTicket> res = new ArrayList<>();

        // Only the words DESC or ASC ever reach the SQL: a null, unknown or misspelled argument
        // falls back to ASC, and " desc " becomes DESC after trimming and the case-insensitive
        // match.
        String direction = (orderBy != null && "DESC".equalsIgnoreCase(orderBy.trim())) ? "DESC" : "ASC";
        // STATUS and NOTA_STATUS are compared with quoted '1', so they are matched as text; a row
        // qualifies if either column is '1'.
        Cursor c =  sd.rawQuery("SELECT * FROM tickets WHERE " + TableTickets.STATUS + " = '1' OR " + TableTickets.NOTA_STATUS + " = '1' ORDER BY " + TableTickets.ID + " " + direction, null);

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex(TableTickets.ID));
                int company_id = c.getInt(c.getColumnIndex(TableTickets.COMPANY_ID));
                String tipodte = c.getString(c.getColumnIndex(TableTickets.TIPODTE));
                String folio = c.getString(c.getColumnIndex(TableTickets.FOLIO));
                String fchemis = c.getString(c.getColumnIndex(TableTickets.FCHEMIS));
                String houremis = c.getString(c.getColumnIndex(TableTickets.HOUREMIS));
                String rutrecep = c.getString(c.getColumnIndex(TableTickets.RUTRECEP));
                String rznsocrecep = c.getString(c.getColumnIndex(TableTickets.RZNSOCRECEP));
                String dirrecep = c.getString(c.getColumnIndex(TableTickets.DIRRECEP));
                String cmnarecep = c.getString(c.getColumnIndex(TableTickets.CMNARECEP));
                String mnttotal = c.getString(c.getColumnIndex(TableTickets.MNTTOTAL));
                String timestamp = c.getString(c.getColumnIndex(TableTickets.TIMESTAMP));
                String mntafecto = c.getString(c.getColumnIndex(TableTickets.MNTAFECTO));
                String mntexento = c.getString(c.getColumnIndex(TableTickets.MNTEXENTO));
                String mntiva = c.getString(c.getColumnIndex(TableTickets.MNTIVA));
                String status = c.getString(c.getColumnIndex(TableTickets.STATUS));
                String nota_cafid = c.getString(c.getColumnIndex(TableTickets.NOTA_CAFID));
                String nota_tipodte = c.getString(c.getColumnIndex(TableTickets.NOTA_TIPODTE));
                String nota_folio = c.getString(c.getColumnIndex(TableTickets.NOTA_FOLIO));
                String nota_folioref = c.getString(c.getColumnIndex(TableTickets.NOTA_FOLIOREF));
                String nota_tipodteref = c.getString(c.getColumnIndex(TableTickets.NOTA_TIPODTEREF));
                String nota_cafidref = c.getString(c.getColumnIndex(TableTickets.NOTA_CAFIDREF));
                String nota_codref = c.getString(c.getColumnIndex(TableTickets.NOTA_CODREF));
                String nota_timestamp = c.getString(c.getColumnIndex(TableTickets.NOTA_TIMESTAMP));
                String nota_razonref = c.getString(c.getColumnIndex(TableTickets.NOTA_RAZONREF));
                String nota_status = c.getString(c.getColumnIndex(TableTickets.NOTA_STATUS));
                String payment_type = c.getString(c.getColumnIndex(TableTickets.PAYMENT_TYPE));

                res.add(new ModelTicket(id, company_id, tipodte, folio, fchemis, houremis, rutrecep, rznsocrecep, dirrecep, cmnarecep, mnttotal, timestamp, mntafecto, mntexento, mntiva, status, nota_cafid, nota_tipodte, nota_folio,
                        nota_folioref, nota_tipodteref, nota_cafidref, nota_codref, nota_timestamp, nota_razonref, nota_status, payment_type));

            } while (c.moveToNext());

        }

        c.close();
        return res;

    }

    /**
     * Counts tickets that have STATUS '1' or NOTA_STATUS '1', the same filter as list, so the
     * count matches the size of that list.
     */
    public int countNow() {

        sd = helper.getReadableDatabase();
        int res = 0;

        // COUNT(*) always yields exactly one row, so the loop below runs once and res is never
        // left at 0 unless the count itself is 0.
        Cursor c =  sd.rawQuery("SELECT COUNT(*) as count  FROM tickets WHERE " + TableTickets.STATUS + " = '1'  OR " + TableTickets.NOTA_STATUS + " = '1'",null);

        if (c.moveToFirst()) {
            do {
                res = c.getInt(c.getColumnIndex("count"));
            } while (c.moveToNext());

        }

        c.close();
        return res;

    }

    /**
     * Counts tickets with STATUS '1' whose issue date is not today, plus tickets with a note
     * (NOTA_FOLIO not '0') whose NOTA_STATUS is '1' and whose note timestamp is before today.
     */
    public int countLast() {

        sd = helper.getReadableDatabase();
        int res = 0;
        // today is the string DateHelper returns for the pattern yyyy-MM-dd; it is compared with
        // FCHEMIS as text, so the stored issue dates must use the same pattern to match.
        String today = DateHelper.getDate("yyyy-MM-dd");

        // Appending " 00:00:00" to today turns the second test into "note timestamp earlier than
        // midnight today"; as text, a timestamp in yyyy-MM-dd HH:mm:ss form sorts before that
        // string only if it falls on an earlier day.
        Cursor c =  sd.rawQuery("SELECT COUNT(*) as count  FROM tickets WHERE (" + TableTickets.STATUS + " = '1' AND " + TableTickets.FCHEMIS + " != '" + today + "') OR (" + TableTickets.NOTA_FOLIO + " != '0' AND " + TableTickets.NOTA_STATUS + " = '1' AND " + TableTickets.NOTA_TIMESTAMP + " < '" + today + " 00:00:00" + "')",null);

        if (c.moveToFirst()) {
            do {
                res = c.getInt(c.getColumnIndex("count"));
            } while (c.moveToNext());

        }

        c.close();
        return res;

    }

    /**
     * Lists tickets with STATUS '2' issued on the given date (FCHEMIS equal to the argument),
     * newest ID first; an empty list when none match.
     */
    public List<ModelTicket> listSend(String date) {

        sd = helper.getReadableDatabase();
        List<ModelTicket> res = new ArrayList<>();

        // String.valueOf(date) on a null date yields the text "null", so a null argument matches
        // only rows whose FCHEMIS is literally that text.
        Cursor c =  sd.rawQuery("SELECT " + TableTickets.ID + ", " + TableTickets.COMPANY_ID + ", " + TableTickets.TIPODTE + ", " + TableTickets.FOLIO + ", " + TableTickets.FCHEMIS + ", " + TableTickets.HOUREMIS + ", " + TableTickets.RUTRECEP + ", " + TableTickets.RZNSOCRECEP + ", " + TableTickets.DIRRECEP + ", " + TableTickets.CMNARECEP + ", " + TableTickets.MNTTOTAL + ", " + TableTickets.TIMESTAMP + ", " + TableTickets.MNTAFECTO + ", " + TableTickets.MNTEXENTO + ", " + TableTickets.MNTIVA + ", " + TableTickets.STATUS + ", " + TableTickets.NOTA_CAFID + ", " + TableTickets.NOTA_TIPODTE + ", " + TableTickets.NOTA_FOLIO + ", " + TableTickets.NOTA_FOLIOREF + ", " + TableTickets.NOTA_TIPODTEREF + ", " + TableTickets.NOTA_CAFIDREF + ", " + TableTickets.NOTA_CODREF + ", " + TableTickets.NOTA_TIMESTAMP + ", " + TableTickets.NOTA_RAZONREF + ", " + TableTickets.NOTA_STATUS + ", " + TableTickets.PAYMENT_TYPE + "  FROM tickets WHERE " + TableTickets.STATUS + " = '2' AND " + TableTickets.FCHEMIS + " = ? ORDER BY " + TableTickets.ID + " DESC" , new String[]{String.valueOf(date)});

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex(TableTickets.ID));
                int company_id = c.getInt(c.getColumnIndex(TableTickets.COMPANY_ID));
                String tipodte = c.getString(c.getColumnIndex(TableTickets.TIPODTE));
                String folio = c.getString(c.getColumnIndex(TableTickets.FOLIO));
                String fchemis = c.getString(c.getColumnIndex(TableTickets.FCHEMIS));
                String houremis = c.getString(c.getColumnIndex(TableTickets.HOUREMIS));
                String rutrecep = c.getString(c.getColumnIndex(TableTickets.RUTRECEP));
                String rznsocrecep = c.getString(c.getColumnIndex(TableTickets.RZNSOCRECEP));
                String dirrecep = c.getString(c.getColumnIndex(TableTickets.DIRRECEP));
                String cmnarecep = c.getString(c.getColumnIndex(TableTickets.CMNARECEP));
                String mnttotal = c.getString(c.getColumnIndex(TableTickets.MNTTOTAL));
                String timestamp = c.getString(c.getColumnIndex(TableTickets.TIMESTAMP));
                String mntafecto = c.getString(c.getColumnIndex(TableTickets.MNTAFECTO));
                String mntexento = c.getString(c.getColumnIndex(TableTickets.MNTEXENTO));
                String mntiva = c.getString(c.getColumnIndex(TableTickets.MNTIVA));
                String status = c.getString(c.getColumnIndex(TableTickets.STATUS));
                String nota_cafid = c.getString(c.getColumnIndex(TableTickets.NOTA_CAFID));
                String nota_tipodte = c.getString(c.getColumnIndex(TableTickets.NOTA_TIPODTE));
                String nota_folio = c.getString(c.getColumnIndex(TableTickets.NOTA_FOLIO));
                String nota_folioref = c.getString(c.getColumnIndex(TableTickets.NOTA_FOLIOREF));
                String nota_tipodteref = c.getString(c.getColumnIndex(TableTickets.NOTA_TIPODTEREF));
                String nota_cafidref = c.getString(c.getColumnIndex(TableTickets.NOTA_CAFIDREF));
                String nota_codref = c.getString(c.getColumnIndex(TableTickets.NOTA_CODREF));
                String nota_timestamp = c.getString(c.getColumnIndex(TableTickets.NOTA_TIMESTAMP));
                String nota_razonref = c.getString(c.getColumnIndex(TableTickets.NOTA_RAZONREF));
                String nota_status = c.getString(c.getColumnIndex(TableTickets.NOTA_STATUS));
                String payment_type = c.getString(c.getColumnIndex(TableTickets.PAYMENT_TYPE));

                res.add(new ModelTicket(id, company_id, tipodte, folio, fchemis, houremis, rutrecep, rznsocrecep, dirrecep, cmnarecep, mnttotal, timestamp, mntafecto, mntexento, mntiva, status, nota_cafid, nota_tipodte, nota_folio,
                    nota_folioref, nota_tipodteref, nota_cafidref, nota_codref, nota_timestamp, nota_razonref, nota_status, payment_type));

            } while (c.moveToNext());

        }

        c.close();
        return res;

    }

    /**
     * Lists tickets issued on the given date that carry a note, meaning NOTA_FOLIO is anything
     * other than '0', newest ID first.
     */
    public List<ModelTicket> listCanceled(String date) {

        sd = helper.getReadableDatabase();
        List<ModelTicket> res = new ArrayList<>();

        // A row whose NOTA_FOLIO is NULL does not pass the != '0' test, because comparisons with
        // NULL are not true in SQL.
        Cursor c =  sd.rawQuery("SELECT " + TableTickets.ID + ", " + TableTickets.COMPANY_ID + ", " + TableTickets.TIPODTE + ", " + TableTickets.FOLIO + ", " + TableTickets.FCHEMIS + ", " + TableTickets.HOUREMIS + ", " + TableTickets.RUTRECEP + ", " + TableTickets.RZNSOCRECEP + ", " + TableTickets.DIRRECEP + ", " + TableTickets.CMNARECEP + ", " + TableTickets.MNTTOTAL + ", " + TableTickets.TIMESTAMP + ", " + TableTickets.MNTAFECTO + ", " + TableTickets.MNTEXENTO + ", " + TableTickets.MNTIVA + ", " + TableTickets.STATUS + ", " + TableTickets.NOTA_CAFID + ", " + TableTickets.NOTA_TIPODTE + ", " + TableTickets.NOTA_FOLIO + ", " + TableTickets.NOTA_FOLIOREF + ", " + TableTickets.NOTA_TIPODTEREF + ", " + TableTickets.NOTA_CAFIDREF + ", " + TableTickets.NOTA_CODREF + ", " + TableTickets.NOTA_TIMESTAMP + ", " + TableTickets.NOTA_RAZONREF + ", " + TableTickets.NOTA_STATUS + ", " + TableTickets.PAYMENT_TYPE + "  FROM tickets WHERE " + TableTickets.NOTA_FOLIO + " != '0' AND " + TableTickets.FCHEMIS + " = ? ORDER BY " + TableTickets.ID + " DESC" , new String[]{String.valueOf(date)});

        if (c.moveToFirst()) {
            do {

                int id = c.getInt(c.getColumnIndex(TableTickets.ID));
                int company_id = c.getInt(c.getColumnIndex(TableTickets.COMPANY_ID));
                String tipodte = c.getString(c.getColumnIndex(TableTickets.TIPODTE));
                String folio = c.getString(c.getColumnIndex(TableTickets.FOLIO));
                String fchemis = c.getString(c.getColumnIndex(TableTickets.FCHEMIS));
                String houremis = c.getString(c.getColumnIndex(TableTickets.HOUREMIS));
                String rutrecep = c.getString(c.getColumnIndex(TableTickets.RUTRECEP));
                String rznsocrecep = c.getString(c.getColumnIndex(TableTickets.RZNSOCRECEP));
                String dirrecep = c.getString(c.getColumnIndex(TableTickets.DIRRECEP));
                String cmnarecep = c.getString(c.getColumnIndex(TableTickets.CMNARECEP));
                String mnttotal = c.getString(c.getColumnIndex(TableTickets.MNTTOTAL));
                String timestamp = c.getString(c.getColumnIndex(TableTickets.TIMESTAMP));
                String mntafecto = c.getString(c.getColumnIndex(TableTickets.MNTAFECTO));
                String mntexento = c.getString(c.getColumnIndex(TableTickets.MNTEXENTO));
                String mntiva = c.getString(c.getColumnIndex(TableTickets.MNTIVA));
                String status = c.getString(c.getColumnIndex(TableTickets.STATUS));
                String nota_cafid = c.getString(c.getColumnIndex(TableTickets.NOTA_CAFID));
                String nota_tipodte = c.getString(c.getColumnIndex(TableTickets.NOTA_TIPODTE));
                String nota_folio = c.getString(c.getColumnIndex(TableTickets.NOTA_FOLIO));
                String nota_folioref = c.getString(c.getColumnIndex(TableTickets.NOTA_FOLIOREF));
                String nota_tipodteref = c.getString(c.getColumnIndex(TableTickets.NOTA_TIPODTEREF));
                String nota_cafidref = c.getString(c.getColumnIndex(TableTickets.NOTA_CAFIDREF));
                String nota_codref = c.getString(c.getColumnIndex(TableTickets.NOTA_CODREF));
                String nota_timestamp = c.getString(c.getColumnIndex(TableTickets.NOTA_TIMESTAMP));
                String nota_razonref = c.getString(c.getColumnIndex(TableTickets.NOTA_RAZONREF));
                String nota_status = c.getString(c.getColumnIndex(TableTickets.NOTA_STATUS));
                String payment_type = c.getString(c.getColumnIndex(TableTickets.PAYMENT_TYPE));

                res.add(new ModelTicket(id, company_id, tipodte, folio, fchemis, houremis, rutrecep, rznsocrecep, dirrecep, cmnarecep, mnttotal, timestamp, mntafecto, mntexento, mntiva, status, nota_cafid, nota_tipodte, nota_folio,
                    nota_folioref, nota_tipodteref, nota_cafidref, nota_codref, nota_timestamp, nota_razonref, nota_status, payment_type));

            } while (c.moveToNext());

        }

        c.close();
        return res;

    }

    /**
     * Inserts the ticket when no row has its ID, otherwise updates that row, and returns the
     * stored row re-read through get, or null if the insert threw.
     */
    public ModelTicket addRecord(ModelTicket ticket) {

        sd = helper.getWritableDatabase();
        Boolean error = false;

        // The lookup uses the ticket's own ID; get returns null when absent, which selects the
        // insert branch below.
        ModelTicket ticketTemp = get(ticket.getM_id());
        // The new ID is one more than the current maximum; with IDs up to 41 the inserted row gets
        // 42, and on an empty table it gets 1. The ID carried by the ticket is not used for an
        // insert.
        int lastID = getLastID();
        // The new ID is computed before branching but only written and returned on the insert
        // path.
        int newID = lastID + 1;

        if (ticketTemp == null) {

            try {
                ContentValues cv = new ContentValues();
                // The column values are copied from the model getters; every column, including ID,
                // is written explicitly.
                cv.put(TableTickets.ID, newID);
                cv.put(TableTickets.COMPANY_ID, ticket.getM_company_id());
                cv.put(TableTickets.TIPODTE, ticket.getM_tipodte());
                cv.put(TableTickets.FOLIO, ticket.getM_folio());
                cv.put(TableTickets.FCHEMIS, ticket.getM_fchemis());
                cv.put(TableTickets.HOUREMIS, ticket.getM_houremis());
                cv.put(TableTickets.RUTRECEP, ticket.getM_rutrecep());
                cv.put(TableTickets.RZNSOCRECEP, ticket.getM_rznsocrecep());
                cv.put(TableTickets.DIRRECEP, ticket.getM_dirrecep());
                cv.put(TableTickets.CMNARECEP, ticket.getM_cmnarecep());
                cv.put(TableTickets.MNTTOTAL, ticket.getM_mnttotal());
                cv.put(TableTickets.TIMESTAMP, ticket.getM_timestamp());
                cv.put(TableTickets.MNTAFECTO, ticket.getM_mntafecto());
                cv.put(TableTickets.MNTEXENTO, ticket.getM_mntexento());
                cv.put(TableTickets.MNTIVA, ticket.getM_mntiva());
                cv.put(TableTickets.STATUS, ticket.getM_status());
                cv.put(TableTickets.NOTA_CAFID, ticket.getM_nota_cafid());
                cv.put(TableTickets.NOTA_TIPODTE, ticket.getM_nota_tipodte());
                cv.put(TableTickets.NOTA_FOLIO, ticket.getM_nota_folio());
                cv.put(TableTickets.NOTA_FOLIOREF, ticket.getM_nota_folioref());
                cv.put(TableTickets.NOTA_TIPODTEREF, ticket.getM_nota_tipodteref());
                cv.put(TableTickets.NOTA_CAFIDREF, ticket.getM_nota_cafidref());
                cv.put(TableTickets.NOTA_CODREF, ticket.getM_nota_codref());
                cv.put(TableTickets.NOTA_TIMESTAMP, ticket.getM_nota_timestamp());
                cv.put(TableTickets.NOTA_RAZONREF, ticket.getM_nota_razonref());
                cv.put(TableTickets.NOTA_STATUS, ticket.getM_nota_status());
                cv.put(TableTickets.PAYMENT_TYPE, ticket.getM_payment_type());

                // insert is wrapped so that an exception marks the error and makes the method
                // return null instead of a ticket.
                sd.insert("tickets", null, cv);
            } catch (Exception e){
                error = true;
            }

        } else {

            // The update path writes every column except ID, so the row keeps its key and all
            // other fields are replaced by the model's values.
            ContentValues cv = new ContentValues();
            cv.put(TableTickets.COMPANY_ID, ticket.getM_company_id());
            cv.put(TableTickets.TIPODTE, ticket.getM_tipodte());
            cv.put(TableTickets.FOLIO, ticket.getM_folio());
            cv.put(TableTickets.FCHEMIS, ticket.getM_fchemis());
            cv.put(TableTickets.HOUREMIS, ticket.getM_houremis());
            cv.put(TableTickets.RUTRECEP, ticket.getM_rutrecep());
            cv.put(TableTickets.RZNSOCRECEP, ticket.getM_rznsocrecep());
            cv.put(TableTickets.DIRRECEP, ticket.getM_dirrecep());
            cv.put(TableTickets.CMNARECEP, ticket.getM_cmnarecep());
            cv.put(TableTickets.MNTTOTAL, ticket.getM_mnttotal());
            cv.put(TableTickets.TIMESTAMP, ticket.getM_timestamp());
            cv.put(TableTickets.MNTAFECTO, ticket.getM_mntafecto());
            cv.put(TableTickets.MNTEXENTO, ticket.getM_mntexento());
            cv.put(TableTickets.MNTIVA, ticket.getM_mntiva());
            cv.put(TableTickets.STATUS, ticket.getM_status());
            cv.put(TableTickets.NOTA_CAFID, ticket.getM_nota_cafid());
            cv.put(TableTickets.NOTA_TIPODTE, ticket.getM_nota_tipodte());
            cv.put(TableTickets.NOTA_FOLIO, ticket.getM_nota_folio());
            cv.put(TableTickets.NOTA_FOLIOREF, ticket.getM_nota_folioref());
            cv.put(TableTickets.NOTA_TIPODTEREF, ticket.getM_nota_tipodteref());
            cv.put(TableTickets.NOTA_CAFIDREF, ticket.getM_nota_cafidref());
            cv.put(TableTickets.NOTA_CODREF, ticket.getM_nota_codref());
            cv.put(TableTickets.NOTA_TIMESTAMP, ticket.getM_nota_timestamp());
            cv.put(TableTickets.NOTA_RAZONREF, ticket.getM_nota_razonref());
            cv.put(TableTickets.NOTA_STATUS, ticket.getM_nota_status());
            cv.put(TableTickets.PAYMENT_TYPE, ticket.getM_payment_type());

            // The WHERE clause is built by concatenating the int ID, which produces only a numeric
            // literal.
            String where = TableTickets.ID+" = "+ticket.getM_id();
            sd.update("tickets", cv, where, null);

        }

        if (error) {
            return null;
        } else {
            // Re-reads the row so the caller gets what the database holds: the generated ID after
            // an insert, the existing ID after an update.
            return get(ticketTemp == null ? newID : ticket.getM_id());
        }

    }

    /**
     * Removes the row with this ID; no row is affected when none matches, and no result is
     * reported.
     */
    public void delete(int id) {

        sd = helper.getWritableDatabase();
        String sql = "DELETE FROM tickets WHERE " + TableTickets.ID + " = " + id;
        sd.execSQL(sql);

    }

    /**
     * Removes every row from the tickets table.
     */
    public void deleteAll() {

        sd = helper.getWritableDatabase();
        String sql = "DELETE FROM tickets";
        sd.execSQL(sql);

    }

    /**
     * Sets both STATUS and NOTA_STATUS on the row with this ID. Returns true whenever update runs
     * without an exception, even if no row had that ID, because the affected-row count is not
     * checked.
     */
    public boolean updateStatus(int id, String status, String nota_status) {

        boolean res = false;

        try {

            sd = helper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(TableTickets.STATUS, status);
            cv.put(TableTickets.NOTA_STATUS, nota_status);

            String where = TableTickets.ID+" = "+id;
            sd.update("tickets", cv, where, null);
            res = true;

        } catch (Exception e){}

        return res;

    }

    /**
     * Sets STATUS on every row whose FOLIO equals the argument, so duplicate folios are all
     * changed; returns true unless an exception occurred, regardless of how many rows matched.
     */
    public boolean updateStatusTicket(String folio, String status) {

        boolean res = false;

        try {

            sd = helper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(TableTickets.STATUS, status);

            String where = TableTickets.FOLIO+" = ?";
            sd.update("tickets", cv, where, new String[]{String.valueOf(folio)});
            res = true;

        } catch (Exception e){}

        return res;

    }

    /**
     * Same as updateStatusTicket but writes NOTA_STATUS; the match is still on the ticket's FOLIO,
     * not on NOTA_FOLIO.
     */
    public boolean updateStatusNota(String folio, String status) {

        boolean res = false;

        try {

            sd = helper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(TableTickets.NOTA_STATUS, status);

            String where = TableTickets.FOLIO+" = ?";
            sd.update("tickets", cv, where, new String[]{String.valueOf(folio)});
            res = true;

        } catch (Exception e){}

        return res;

    }
    
    /**
     * Writes the nine note fields from data onto the ticket with this ID and sets NOTA_STATUS to
     * '1', which makes the row qualify for list and countNow.
     */
    public boolean cancel(int id, String[] data) {

        boolean res = false;

        try {

            sd = helper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            // data must hold at least nine entries in this order; a shorter array throws inside
            // the try, no update runs, and the method returns false.
            cv.put(TableTickets.NOTA_CAFID, data[0]);
            cv.put(TableTickets.NOTA_TIPODTE, data[1]);
            cv.put(TableTickets.NOTA_FOLIO, data[2]);
            cv.put(TableTickets.NOTA_FOLIOREF, data[3]);
            cv.put(TableTickets.NOTA_TIPODTEREF, data[4]);
            cv.put(TableTickets.NOTA_CAFIDREF, data[5]);
            cv.put(TableTickets.NOTA_CODREF, data[6]);
            cv.put(TableTickets.NOTA_TIMESTAMP, data[7]);
            cv.put(TableTickets.NOTA_RAZONREF, data[8]);
            // NOTA_STATUS is fixed to "1" here whatever data contains.
            cv.put(TableTickets.NOTA_STATUS, "1");

            String where = TableTickets.ID+" = "+id;
            sd.update("tickets", cv, where, null);
            res = true;

        } catch (Exception e){}

        return res;

    }

    /**
     * Sums MNTTOTAL over tickets with the given STATUS and returns it as text. For status "1" the
     * date is ignored and all such tickets are summed; for any other status only tickets with
     * FCHEMIS equal to date are included.
     */
    public String sum(String status, String date) {

        sd = helper.getReadableDatabase();
        String total = null;
        Cursor c;

        // status.equals is called on the argument, so a null status throws NullPointerException.
        if(status.equals("1")) {
            c =  sd.rawQuery("SELECT SUM("+ TableTickets.MNTTOTAL+") as TOTAL FROM tickets WHERE " + TableTickets.STATUS + " = ?", new String[]{status});
        } else {
            c =  sd.rawQuery("SELECT SUM("+ TableTickets.MNTTOTAL+") as TOTAL FROM tickets WHERE " + TableTickets.STATUS + " = ? AND "+ TableTickets.FCHEMIS+" = ?", new String[]{status, String.valueOf(date)});
        }

        if (c.moveToFirst()) {

            // SUM over no rows gives NULL, so total stays null and String.valueOf turns it into
            // the text "null"; callers receive that string, not a Java null.
            total = c.getString(c.getColumnIndex("TOTAL"));
        }

        c.close();
        return String.valueOf(total);

    }

    /**
     * Sums MNTTOTAL over tickets with the given STATUS, a NOTA_FOLIO other than 0 and FCHEMIS
     * equal to date; as in sum, no matching rows give the text "null".
     */
    public String sumCanceled(String status, String date) {

        sd = helper.getReadableDatabase();
        String total = null;

        // NOTA_FOLIO is compared with the unquoted number 0 here, unlike the quoted '0' used in
        // listCanceled and countLast.
        Cursor c =  sd.rawQuery("SELECT SUM("+ TableTickets.MNTTOTAL+") as TOTAL FROM tickets WHERE " + TableTickets.STATUS + " = ? AND " + TableTickets.NOTA_FOLIO + " != 0  AND "+ TableTickets.FCHEMIS+" = ?" , new String[]{String.valueOf(status), String.valueOf(date)});

        if (c.moveToFirst()) {
            total = c.getString(c.getColumnIndex("TOTAL"));
        }

        c.close();
        return String.valueOf(total);

    }

    /**
     * Stores a writable handle in sd, which openSQLiteDatabase then uses; SQLException in the
     * signature is the java.sql type.
     */
    public void open() throws SQLException {
        sd = helper.getWritableDatabase();
    }

    /**
     * Closes the helper and with it the databases it opened; sd keeps its last reference.
     */
    public void close() {
        helper.close();
    }

    /**
     * Begins a transaction on whatever handle sd holds, so open() or another method must have set
     * sd first or this throws NullPointerException.
     */
    public void openSQLiteDatabase() {
        sd.beginTransaction();
    }

    /**
     * Marks the current transaction successful and ends it, committing the work; it must follow
     * openSQLiteDatabase on the same handle, so a method that reassigns sd in between should
     * return that same handle.
     */
    public void closeSQLiteDatabase() {
        sd.setTransactionSuccessful();
        sd.endTransaction();
    }

}

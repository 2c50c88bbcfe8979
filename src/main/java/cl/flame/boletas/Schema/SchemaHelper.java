/*
 * Builds the app's local SQLite database through Android's SQLiteOpenHelper. The framework calls
 * onCreate the first time the database file is opened, and calls onUpgrade when the version stored
 * in the file is lower than DATABASE_VERSION. onCreate drops and then recreates seven tables in
 * turn, taking every table and column name from the Table constant classes, so those classes and
 * this SQL must change together. onUpgrade just reruns onCreate, so raising the version clears the
 * stored rows rather than migrating them.
 */
package cl.flame.boletas.Schema;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cl.flame.boletas.Table.TableCafs;
import cl.flame.boletas.Table.TableCompany;
import cl.flame.boletas.Table.TableConfig;
import cl.flame.boletas.Table.TableCounts;
import cl.flame.boletas.Table.TableTicketDetails;
import cl.flame.boletas.Table.TableTickets;
import cl.flame.boletas.Table.TableUser;

public class SchemaHelper extends SQLiteOpenHelper{


    /**
     * The file is created in the app's private database folder, so renaming it makes the helper
     * open a new empty database.
     */
    private static final String DATABASE_NAME="flame_boletas.db";
    /**
     * The helper compares this number with the version stored in the file on each open. Raising
     * it, for example from 1 to 2, triggers onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION= 1;

    Context context;

    public SchemaHelper(Context mContext){
        // A null cursor factory means the default cursors are used. No database is opened here;
        // that happens on the first getReadableDatabase or getWritableDatabase call.
        super(mContext,DATABASE_NAME,null,DATABASE_VERSION);
        this.context=mContext;

    }
    /**
     * The helper runs this inside a transaction, so if any execSQL throws, every table created so
     * far is rolled back and opening the database fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // q is reused for each CREATE statement. Each DROP TABLE IF EXISTS comes before its CREATE
        // so that onUpgrade can call this method again. Without the DROP, the CREATE would fail
        // because the table already exists.
        String q="";
/** Creacion de Tabla user **/
        db.execSQL("DROP TABLE IF EXISTS "+ TableUser._TNAME);
        // An INTEGER column named in a table-level PRIMARY KEY becomes the SQLite rowid alias. An
        // insert that leaves the id out therefore gets the current largest id plus one, for
        // example 1 in an empty table. VARCHAR(n) only gives the column TEXT affinity; SQLite does
        // not enforce the length.
        q = "CREATE TABLE " + TableUser._TNAME + " ("
                + TableUser.ID + " INTEGER, "
                + TableUser.RUT + " VARCHAR(100), "
                + TableUser.LOGIN + " VARCHAR(100), "
                + TableUser.NOMBRE + " VARCHAR(100), "
                + TableUser.PASSWORD + " VARCHAR(200), "
                + TableUser.PASSWORD_DESENCRIPTADO + " VARCHAR(200), "
                + TableUser.STATUS + " VARCHAR(100), "
                + "PRIMARY KEY(" + TableUser.ID + "))";
        db.execSQL(q);


        /** Creacion de Tabla company **/
        db.execSQL("DROP TABLE IF EXISTS "+ TableCompany._TNAME);
        // USER_ID points to a user row by value only. There is no FOREIGN KEY clause, so deleting
        // a user does not touch that user's company rows.
        q = "CREATE TABLE " + TableCompany._TNAME + " ("
                + TableCompany.ID + " INTEGER, "
                + TableCompany.USER_ID + " INTEGER, "
                + TableCompany.RUT + " VARCHAR(20), "
                + TableCompany.TITLE + " VARCHAR(100), "
                + TableCompany.GIRO + " VARCHAR(200), "
                + TableCompany.DIRECTION1 + " VARCHAR(200), "
                + TableCompany.DIRECTION2 + " VARCHAR(200), "
                + TableCompany.COMUNASII + " VARCHAR(200), "
                + TableCompany.RUTENVIA + " VARCHAR(15), "
                + TableCompany.FCHRESOL + " VARCHAR(200), "
                + TableCompany.NRORESOL + " VARCHAR(200), "
                + TableCompany.DATE_END + " VARCHAR(12), "
                + TableCompany.STATUS + " VARCHAR(3), "
                + "PRIMARY KEY(" + TableCompany.ID + "))";
        db.execSQL(q);

        /** Creacion de Tabla config **/
        db.execSQL("DROP TABLE IF EXISTS "+ TableConfig._TNAME);
        // The INTEGER columns have integer affinity, so numeric strings written here are stored as
        // numbers.
        q = "CREATE TABLE " + TableConfig._TNAME + " ("
                + TableConfig.ID + " INTEGER, "
                + TableConfig.COMPANY_ID + " INTEGER, "
                + TableConfig.COPY + " INTEGER, "
                + TableConfig.MIXED + " INTEGER, "
                + TableConfig.PAPPERTYPE + " INTEGER, "
                + "PRIMARY KEY(" + TableConfig.ID + "))";
        db.execSQL(q);

        /** Creacion de Tabla cafs **/
        db.execSQL("DROP TABLE IF EXISTS "+ TableCafs._TNAME);
        // COMPANY_ID is declared VARCHAR here but INTEGER in the other tables, so an id of 5 is
        // stored as the text '5'. The range columns are also text, so they compare as strings, for
        // example '10' sorts before '9' unless cast.
        q = "CREATE TABLE " + TableCafs._TNAME + " ("
                + TableCafs.ID + " INTEGER, "
                + TableCafs.COMPANY_ID + " VARCHAR(20), "
                + TableCafs.RUT + " VARCHAR(20), "
                + TableCafs.TITLE + " VARCHAR(100), "
                + TableCafs.DOCUMENTTYPE + " VARCHAR(4), "
                + TableCafs.RNG_D + " VARCHAR(10), "
                + TableCafs.RNG_H + " VARCHAR(10), "
                + TableCafs.RNG_A + " VARCHAR(10), "
                + TableCafs.FA + " VARCHAR(20), "
                + TableCafs.RSAPK_M + " VARCHAR(200), "
                + TableCafs.RSAPK_E + " VARCHAR(20), "
                + TableCafs.IDK + " VARCHAR(20), "
                + TableCafs.FRMA_ALGORITMO + " VARCHAR(20), "
                + TableCafs.FRMA + " VARCHAR(600), "
                + TableCafs.RSASK_PKCS1 + " VARCHAR(600), "
                + TableCafs.RSASK_PKCS8 + " VARCHAR(600), "
                + TableCafs.RSAPUBK + " VARCHAR(600), "
                + TableCafs.STATUS + " VARCHAR(3), "
                + "PRIMARY KEY(" + TableCafs.ID + "))";
        db.execSQL(q);

        /** Creacion de Tabla tickets **/
        db.execSQL("DROP TABLE IF EXISTS "+ TableTickets._TNAME);
        // Rows inserted without the credit-note and payment columns get the default 0 instead of
        // NULL. Code that checks whether a ticket has a note must therefore test for 0. The amount
        // columns are text, so sorting by them is textual.
        q = "CREATE TABLE " + TableTickets._TNAME + " ("
                + TableTickets.ID + " INTEGER, "
                + TableTickets.COMPANY_ID + " INTEGER, "
                + TableTickets.TIPODTE + " VARCHAR(20), "
                + TableTickets.FOLIO + " VARCHAR(100), "
                + TableTickets.FCHEMIS + " VARCHAR(100), "
                + TableTickets.HOUREMIS + " VARCHAR(100), "
                + TableTickets.RUTRECEP + " VARCHAR(100), "
                + TableTickets.RZNSOCRECEP + " VARCHAR(100), "
                + TableTickets.DIRRECEP + " VARCHAR(200), "
                + TableTickets.CMNARECEP + " VARCHAR(100), "
                + TableTickets.MNTTOTAL + " VARCHAR(100), "
                + TableTickets.TIMESTAMP + " VARCHAR(100), "
                + TableTickets.MNTAFECTO + " VARCHAR(100), "
                + TableTickets.MNTEXENTO + " VARCHAR(100), "
                + TableTickets.MNTIVA + " VARCHAR(100), "
                + TableTickets.STATUS + " VARCHAR(3), "
                /** Campos de Nota de Credito **/
                + TableTickets.NOTA_CAFID + " VARCHAR(100) DEFAULT 0, "
                + TableTickets.NOTA_TIPODTE + " VARCHAR(100) DEFAULT 0, "
                + TableTickets.NOTA_FOLIO + " VARCHAR(100) DEFAULT 0, "
                + TableTickets.NOTA_FOLIOREF + " VARCHAR(100) DEFAULT 0, "
                + TableTickets.NOTA_TIPODTEREF + " VARCHAR(100) DEFAULT 0, "
                + TableTickets.NOTA_CAFIDREF + " VARCHAR(100) DEFAULT 0, "
                + TableTickets.NOTA_CODREF + " VARCHAR(100) DEFAULT 0, "
                + TableTickets.NOTA_TIMESTAMP + " VARCHAR(100) DEFAULT 0, "
                + TableTickets.NOTA_RAZONREF + " VARCHAR(100) DEFAULT 0, "
                + TableTickets.NOTA_STATUS + " VARCHAR(3) DEFAULT 0, "
                + TableTickets.PAYMENT_TYPE + " VARCHAR(20) DEFAULT 0, "
                + "PRIMARY KEY(" + TableTickets.ID + "))";
        db.execSQL(q);

        /**
         * Tabla ticketDetails
         */
        db.execSQL("DROP TABLE IF EXISTS "+ TableTicketDetails._TNAME);
        // TICKET_ID links a detail line to a ticket id by value, with no cascade, so deleting a
        // ticket leaves its detail rows in place.
        q = "CREATE TABLE " + TableTicketDetails._TNAME + " ("
                + TableTicketDetails.ID + " INTEGER, "
                + TableTicketDetails.TICKET_ID + " INTEGER, "
                + TableTicketDetails.NROLINDET + " VARCHAR(100), "
                + TableTicketDetails.NMBITEM + " VARCHAR(100), "
                + TableTicketDetails.QTYITEM + " VARCHAR(100), "
                + TableTicketDetails.PRCITEM + " VARCHAR(100), "
                + TableTicketDetails.MONTOITEM + " VARCHAR(100), "
                + TableTicketDetails.STATUS + " VARCHAR(100), "
                + TableTicketDetails.INDEXE + " VARCHAR(100), "
                + "PRIMARY KEY(" + TableTicketDetails.ID + "))";
        db.execSQL(q);

        db.execSQL("DROP TABLE IF EXISTS "+ TableCounts._TNAME);
        // Same layout as the other tables: an integer id that is the rowid alias, plus two text
        // columns.
        q = "CREATE TABLE " + TableCounts._TNAME + " ("
                + TableCounts.ID + " INTEGER, "
                + TableCounts.AMMOUNT_INIT + " VARCHAR(20), "
                + TableCounts.TIMESTAMP_INIT + " VARCHAR(20), "
                + "PRIMARY KEY(" + TableCounts.ID + "))";
        db.execSQL(q);

    }

    /**
     * The old and new version numbers are ignored. Rerunning onCreate drops every table, so going
     * from version 1 to 2 leaves all seven tables empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}

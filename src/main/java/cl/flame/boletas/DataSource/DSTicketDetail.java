/*
 * Reads and writes the rows of the ticketDetails table through a SchemaHelper, mapping the nine
 * columns of each row onto a ModelTicketDetail. Each data method first fetches a readable or
 * writable database from the helper and stores it in the shared sd field. The transaction pair
 * openSQLiteDatabase and closeSQLiteDatabase then acts on whichever handle was stored last, so
 * open() or another data method must run before them. addRecord assigns ids itself from getLastID
 * and returns the stored row through get. Rows are found either by their own ID or grouped by
 * TICKET_ID, and delete removes a whole ticket's lines.
 */
package cl.flame.boletas.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.flame.boletas.Models.ModelTicketDetail;
import cl.flame.boletas.Schema.SchemaHelper;
import cl.flame.boletas.Table.TableTicketDetails;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DSTicketDetail {
	private Context context;
	//Base de Datos
	private SchemaHelper helper;
	/**
	 * Shared handle that every data method overwrites, so beginTransaction and endTransaction may
	 * run on different handles if other calls happen between them.
	 */
	private SQLiteDatabase sd;

	/**
	 * Returns null when no row has this id; the model is built with the id argument rather than
	 * the ID value read back from the row.
	 */
	public ModelTicketDetail get(int id){
		sd = helper.getReadableDatabase();

		ModelTicketDetail ticketDetail = null;
		Cursor c = sd.rawQuery("SELECT "+TableTicketDetails.ID+", "+TableTicketDetails.TICKET_ID+", "+TableTicketDetails.NROLINDET+", "+TableTicketDetails.NMBITEM+", "+TableTicketDetails.QTYITEM+", "+TableTicketDetails.PRCITEM+", "+TableTicketDetails.MONTOITEM+", "+TableTicketDetails.STATUS+", "+TableTicketDetails.INDEXE+"  FROM ticketDetails WHERE " + TableTicketDetails.ID + " = "+ id +" LIMIT 1", null);
		if(c.moveToFirst()) {
			// Columns are found by name, so their order in the SELECT string does not matter.
			int ticket_id = c.getInt(c.getColumnIndex(TableTicketDetails.TICKET_ID));
			String nrolindet = c.getString(c.getColumnIndex(TableTicketDetails.NROLINDET));
			String nmbitem = c.getString(c.getColumnIndex(TableTicketDetails.NMBITEM));
			String qtyitem = c.getString(c.getColumnIndex(TableTicketDetails.QTYITEM));
			String prcitem = c.getString(c.getColumnIndex(TableTicketDetails.PRCITEM));
			String montoitem = c.getString(c.getColumnIndex(TableTicketDetails.MONTOITEM));
			String status = c.getString(c.getColumnIndex(TableTicketDetails.STATUS));
			String indexe = c.getString(c.getColumnIndex(TableTicketDetails.INDEXE));
			ticketDetail = new ModelTicketDetail(id, ticket_id, nrolindet, nmbitem, qtyitem, prcitem, montoitem, status, indexe);
		}
		c.close();

		return ticketDetail;
	}

	/**
	 * Returns the highest stored ID, or 0 when the table is empty. For example, with IDs 3 and 7
	 * stored the descending sort puts 7 first, so 7 is returned.
	 */
	public int getLastID(){
		sd = helper.getReadableDatabase();
		int lastID=0;

		Cursor c = sd.rawQuery("SELECT "+TableTicketDetails.ID+"  FROM ticketDetails ORDER BY " + TableTicketDetails.ID + " DESC  LIMIT 1", null);
		if(c.moveToFirst()) {
			lastID = c.getInt(c.getColumnIndex(TableTicketDetails.ID));
		}
		c.close();

		return lastID;
	}

	/**
	 * Returns every row in whatever order SQLite yields, since there is no ORDER BY; on an empty
	 * table it returns an empty list, never null.
	 */
	public List<ModelTicketDetail> list(){
		sd = helper.getReadableDatabase();
		List<ModelTicketDetail> ticketDetails = new ArrayList<ModelTicketDetail>();

		Cursor c = sd.rawQuery("SELECT "+TableTicketDetails.ID+", "+TableTicketDetails.TICKET_ID+", "+TableTicketDetails.NROLINDET+", "+TableTicketDetails.NMBITEM+", "+TableTicketDetails.QTYITEM+", "+TableTicketDetails.PRCITEM+", "+TableTicketDetails.MONTOITEM+", "+TableTicketDetails.STATUS+", "+TableTicketDetails.INDEXE+"  FROM ticketDetails", null);
		if(c.moveToFirst()) {
			do{
				int id = c.getInt(c.getColumnIndex(TableTicketDetails.ID));
				int ticket_id = c.getInt(c.getColumnIndex(TableTicketDetails.TICKET_ID));
				String nrolindet = c.getString(c.getColumnIndex(TableTicketDetails.NROLINDET));
				String nmbitem = c.getString(c.getColumnIndex(TableTicketDetails.NMBITEM));
				String qtyitem = c.getString(c.getColumnIndex(TableTicketDetails.QTYITEM));
				String prcitem = c.getString(c.getColumnIndex(TableTicketDetails.PRCITEM));
				String montoitem = c.getString(c.getColumnIndex(TableTicketDetails.MONTOITEM));
				String status = c.getString(c.getColumnIndex(TableTicketDetails.STATUS));
				String indexe = c.getString(c.getColumnIndex(TableTicketDetails.INDEXE));
				ticketDetails.add(new ModelTicketDetail(id, ticket_id, nrolindet, nmbitem, qtyitem, prcitem, montoitem, status, indexe));
			}
			while(c.moveToNext());
		}
		c.close();

		return ticketDetails;
	}

	/**
	 * Only rows whose TICKET_ID equals the argument are returned. ticket_id2 is read from each row
	 * rather than reusing the argument.
	 */
	public List<ModelTicketDetail> listTicket(int ticket_id){
		sd = helper.getReadableDatabase();
		List<ModelTicketDetail> ticketDetails = new ArrayList<ModelTicketDetail>();

		Cursor c = sd.rawQuery("SELECT "+TableTicketDetails.ID+", "+TableTicketDetails.TICKET_ID+", "+TableTicketDetails.NROLINDET+", "+TableTicketDetails.NMBITEM+", "+TableTicketDetails.QTYITEM+", "+TableTicketDetails.PRCITEM+", "+TableTicketDetails.MONTOITEM+", "+TableTicketDetails.STATUS+", "+TableTicketDetails.INDEXE+"  FROM ticketDetails WHERE " + TableTicketDetails.TICKET_ID + " = "+ ticket_id, null);
		if(c.moveToFirst()) {
			do{
				int id = c.getInt(c.getColumnIndex(TableTicketDetails.ID));
				int ticket_id2 = c.getInt(c.getColumnIndex(TableTicketDetails.TICKET_ID));
				String nrolindet = c.getString(c.getColumnIndex(TableTicketDetails.NROLINDET));
				String nmbitem = c.getString(c.getColumnIndex(TableTicketDetails.NMBITEM));
				String qtyitem = c.getString(c.getColumnIndex(TableTicketDetails.QTYITEM));
				String prcitem = c.getString(c.getColumnIndex(TableTicketDetails.PRCITEM));
				String montoitem = c.getString(c.getColumnIndex(TableTicketDetails.MONTOITEM));
				String status = c.getString(c.getColumnIndex(TableTicketDetails.STATUS));
				String indexe = c.getString(c.getColumnIndex(TableTicketDetails.INDEXE));
				ticketDetails.add(new ModelTicketDetail(id, ticket_id2, nrolindet, nmbitem, qtyitem, prcitem, montoitem, status, indexe));
			}
			while(c.moveToNext());
		}
		c.close();

		return ticketDetails;
	}

	/**
	 * The model's own ID is ignored: the new row always gets the current maximum ID plus one, so a
	 * last ID of 7 gives 8, and an empty table gives 1.
	 */
	public ModelTicketDetail addRecord(ModelTicketDetail ticketDetail){
		sd = helper.getWritableDatabase();

		Boolean error=false;
		// getLastID, and later get, overwrite sd with the handle they fetch, and the insert below
		// runs on that handle.
		int lastID = getLastID();
		int newID = lastID + 1;

			try{

				ContentValues cv = new ContentValues();
				cv.put(TableTicketDetails.ID, newID);
				cv.put(TableTicketDetails.TICKET_ID, ticketDetail.getM_ticket_id());
				cv.put(TableTicketDetails.NROLINDET, ticketDetail.getM_nrolindet());
				cv.put(TableTicketDetails.NMBITEM, ticketDetail.getM_nmbitem());
				cv.put(TableTicketDetails.QTYITEM, ticketDetail.getM_qtyitem());
				cv.put(TableTicketDetails.PRCITEM, ticketDetail.getM_prcitem());
				cv.put(TableTicketDetails.MONTOITEM, ticketDetail.getM_montoitem());
				cv.put(TableTicketDetails.STATUS, ticketDetail.getM_status());
				cv.put(TableTicketDetails.INDEXE, ticketDetail.getM_indexe());

				// If insert fails without throwing, no row has newID (it is above every stored
				// ID), so get returns null just as on an exception.
				sd.insert("ticketDetails", null, cv);

			}catch(Exception e){
				error=true;
			}

		if(error)
			return null;
		else
			return get(newID);
	}

	/**
	 * The argument is a ticket id, so every detail line of that ticket is removed, not a single
	 * row.
	 */
	public void delete(int ticket_id){
		sd = helper.getWritableDatabase();
		String sql = "DELETE FROM ticketDetails WHERE " + TableTicketDetails.TICKET_ID + " = "+ ticket_id;
		sd.execSQL(sql);
	}

	/**
	 * After this, getLastID returns 0, so the next addRecord starts again at ID 1.
	 */
	public void deleteAll(){
		sd = helper.getWritableDatabase();
		String sql = "DELETE FROM ticketDetails";
		sd.execSQL(sql);
	}


	/**
	 * Each instance builds its own SchemaHelper; nothing is opened until a method asks the helper
	 * for a database.
	 */
	public DSTicketDetail(Context context){
		this.helper = new SchemaHelper(context);
		this.context=context;
	}

	/**
	 * Only fills sd with a writable handle, so the transaction methods have one to work on.
	 */
	public void open() throws SQLException {
		sd = helper.getWritableDatabase();
	}

	/**
	 * Closes the helper's database; later data methods reopen it through the helper.
	 */
	public void close() {
		helper.close();
	}

	/**
	 * Must be paired with closeSQLiteDatabase on the same sd handle.
	 */
	public void  openSQLiteDatabase(){
		sd.beginTransaction();
	}

	/**
	 * Always marks the transaction successful before ending it, so every transaction begun here is
	 * committed.
	 */
	public void  closeSQLiteDatabase(){
		sd.setTransactionSuccessful();
		sd.endTransaction();
	}

}

/*
 * Keeps the app's user record in the user table through a SchemaHelper, mapping its seven columns
 * onto ModelUser. get reads the first row. addRecord uses that row to choose between inserting and
 * overwriting, which keeps at most one row as long as rows are written only through it. login
 * returns the row whose LOGIN and PASSWORD_DESENCRIPTADO columns equal the given strings. Each
 * method stores the helper's database handle in the shared sd field before using it.
 */
package cl.flame.boletas.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.flame.boletas.Models.ModelUser;
import cl.flame.boletas.Schema.SchemaHelper;
import cl.flame.boletas.Table.TableUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DSUser {
	private Context context;
	//Base de Datos
	private SchemaHelper helper;
	private SQLiteDatabase sd;

	/**
	 * Takes the first row with no ORDER BY, so with several rows which one comes back is not
	 * fixed; returns null on an empty table.
	 */
	public ModelUser get(){
		sd = helper.getReadableDatabase();

		ModelUser user = null;
		Cursor c = sd.rawQuery("SELECT "+TableUser.ID+", "+TableUser.RUT+", "+TableUser.LOGIN+", "+TableUser.NOMBRE+", "+TableUser.PASSWORD+", "+TableUser.PASSWORD_DESENCRIPTADO+", "+TableUser.STATUS+"  FROM user LIMIT 1", null);
		if(c.moveToFirst()) {
			int id = c.getInt(c.getColumnIndex(TableUser.ID));
			String rut = c.getString(c.getColumnIndex(TableUser.RUT));
			String login = c.getString(c.getColumnIndex(TableUser.LOGIN));
			String nombre = c.getString(c.getColumnIndex(TableUser.NOMBRE));
			String password = c.getString(c.getColumnIndex(TableUser.PASSWORD));
			String password_desencriptado = c.getString(c.getColumnIndex(TableUser.PASSWORD_DESENCRIPTADO));
			String status = c.getString(c.getColumnIndex(TableUser.STATUS));
			user = new ModelUser(id, rut, login, nombre, password, password_desencriptado, status);
		}
		c.close();

		return user;
	}

	/**
	 * Returns all rows, or an empty list when there are none.
	 */
	public List<ModelUser> list(){
		sd = helper.getReadableDatabase();
		List<ModelUser> users = new ArrayList<ModelUser>();

		Cursor c = sd.rawQuery("SELECT "+TableUser.ID+", "+TableUser.RUT+", "+TableUser.LOGIN+", "+TableUser.NOMBRE+", "+TableUser.PASSWORD+", "+TableUser.PASSWORD_DESENCRIPTADO+", "+TableUser.STATUS+"  FROM user", null);
		if(c.moveToFirst()) {
			do{
				int id = c.getInt(c.getColumnIndex(TableUser.ID));
				String rut = c.getString(c.getColumnIndex(TableUser.RUT));
				String login = c.getString(c.getColumnIndex(TableUser.LOGIN));
				String nombre = c.getString(c.getColumnIndex(TableUser.NOMBRE));
				String password = c.getString(c.getColumnIndex(TableUser.PASSWORD));
				String password_desencriptado = c.getString(c.getColumnIndex(TableUser.PASSWORD_DESENCRIPTADO));
				String status = c.getString(c.getColumnIndex(TableUser.STATUS));
				users.add(new ModelUser(id, rut, login, nombre, password, password_desencriptado, status));
			}
			while(c.moveToNext());
		}
		c.close();

		return users;
	}

	public ModelUser addRecord(ModelUser user){
		sd = helper.getWritableDatabase();

		Boolean error=false;
		// The stored row decides the branch: with no row, insert; otherwise overwrite that row.
		ModelUser stored = get();
		if(stored==null) {

			try{

				ContentValues cv = new ContentValues();
				// Unlike ticket details, the insert keeps the ID carried by the model.
				cv.put(TableUser.ID, user.getM_id());
				cv.put(TableUser.RUT, user.getM_rut());
				cv.put(TableUser.LOGIN, user.getM_login());
				cv.put(TableUser.NOMBRE, user.getM_nombre());
				cv.put(TableUser.PASSWORD, user.getM_password());
				cv.put(TableUser.PASSWORD_DESENCRIPTADO, user.getM_password_desencriptado());
				cv.put(TableUser.STATUS, user.getM_status());

				sd.insert("user", null, cv);

			}catch(Exception e){
				// Only the insert branch catches exceptions; an exception from update below
				// reaches the caller.
				error=true;
			}

		}
		else {
			ContentValues cv = new ContentValues();
			cv.put(TableUser.ID, user.getM_id());
			cv.put(TableUser.RUT, user.getM_rut());
			cv.put(TableUser.LOGIN, user.getM_login());
			cv.put(TableUser.NOMBRE, user.getM_nombre());
			cv.put(TableUser.PASSWORD, user.getM_password());
			cv.put(TableUser.PASSWORD_DESENCRIPTADO, user.getM_password_desencriptado());
			cv.put(TableUser.STATUS, user.getM_status());
			// The row is matched by the stored ID, but ID is overwritten too. For example, with
			// stored id 5 and model id 9, row 5 becomes row 9.
			String where = TableUser.ID+" = "+stored.getM_id();
			sd.update("user", cv, where, null);
		}

		// Returns the row read back from the table, not the argument, so values SQLite stored are
		// what the caller sees.
		if(error)
			return null;
		else
			return get();
	}

	/**
	 * Removes only the row whose ID matches.
	 */
	public void delete(int id){
		sd = helper.getWritableDatabase();
		String sql = "DELETE FROM user WHERE " + TableUser.ID + " = "+ id;
		sd.execSQL(sql);
	}

	/**
	 * After this, get returns null, so the next addRecord inserts instead of updating.
	 */
	public void deleteAll(){
		sd = helper.getWritableDatabase();
		String sql = "DELETE FROM user";
		sd.execSQL(sql);
	}

	/**
	 * Returns null when no row matches both columns exactly as text.
	 */
	public ModelUser login(String l_user, String l_pass){
		sd = helper.getReadableDatabase();

		ModelUser user = null;
		// Credentials are bound as arguments; String.valueOf keeps null inputs matching the text "null"
		Cursor c = sd.rawQuery("SELECT "+TableUser.ID+", "+TableUser.RUT+", "+TableUser.LOGIN+", "+TableUser.NOMBRE+", "+TableUser.PASSWORD+", "+TableUser.PASSWORD_DESENCRIPTADO+", "+TableUser.STATUS+"  FROM user WHERE " + TableUser.LOGIN + " = ? AND  "+ TableUser.PASSWORD_DESENCRIPTADO + " = ? LIMIT 1", new String[]{String.valueOf(l_user), String.valueOf(l_pass)});
		if(c.moveToFirst()) {
			int id = c.getInt(c.getColumnIndex(TableUser.ID));
			String rut = c.getString(c.getColumnIndex(TableUser.RUT));
			String login = c.getString(c.getColumnIndex(TableUser.LOGIN));
			String nombre = c.getString(c.getColumnIndex(TableUser.NOMBRE));
			String password = c.getString(c.getColumnIndex(TableUser.PASSWORD));
			String password_desencriptado = c.getString(c.getColumnIndex(TableUser.PASSWORD_DESENCRIPTADO));
			String status = c.getString(c.getColumnIndex(TableUser.STATUS));
			user = new ModelUser(id, rut, login, nombre, password, password_desencriptado, status);
		}
		c.close();

		return user;
	}

	/**
	 * Builds a private SchemaHelper; the database is opened lazily by the first method that asks
	 * for it.
	 */
	public DSUser(Context context){
		this.helper = new SchemaHelper(context);
		this.context=context;
	}

	/**
	 * Only fills sd with a writable handle.
	 */
	public void open() throws SQLException {
		sd = helper.getWritableDatabase();
	}

	/**
	 * Closes the helper's database; later calls reopen it through the helper.
	 */
	public void close() {
		helper.close();
	}

}

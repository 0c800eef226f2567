/*
 * Defines the SQLite database file and the single cart table that CartDBManager reads and writes,
 * exposing the column names as constants so queries and inserts share the same strings.
 * SQLiteOpenHelper calls onCreate once, when the database file does not yet exist, to build the
 * table.
 */
package io.influx.emall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.influx.library.utils.LogUtils;

public class DBHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "emall_db";
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on
	 * existing databases instead of onCreate.
	 */
	private static final int VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public final static String TABLE_CART = "table_cart";

	/**
	 * "_id" is the primary key and holds the product id, so each product can appear only once in
	 * the table.
	 */
	public final static String ID = "_id";
	public final static String NAME = "name";
	public final static String TITLE = "title";
	public final static String PIC = "pic";
	public final static String LIST_PRICE = "list_price";
	public final static String PRICE = "price";
	public final static String DETAIL = "detail";
	public final static String DESCRIPTION = "description";
	public final static String COST_PRICE = "cost_price";
	public final static String TNO = "tno";
	public final static String QUOTA = "quota";
	public final static String SMS_NAME = "sms_name";
	public final static String TPL_SMS = "tpl_sms";
	public final static String TPL_SMS_LOCAL = "tpl_sms_local";
	public final static String WEIGHT = "weight";
	public final static String CHOOSE = "choose";
	public final static String AMOUNT = "amount";

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("Create table ").append(TABLE_CART);
		sql.append("(");
		sql.append(ID).append(" varchar primary key").append(",");
		sql.append(NAME).append(" varchar").append(",");
		sql.append(TITLE).append(" varchar").append(",");
		sql.append(PIC).append(" varchar").append(",");
		sql.append(LIST_PRICE).append(" varchar").append(",");
		sql.append(PRICE).append(" varchar").append(",");
		sql.append(DETAIL).append(" varchar").append(",");
		sql.append(DESCRIPTION).append(" varchar").append(",");
		sql.append(AMOUNT).append(" varchar").append(",");
		sql.append(COST_PRICE).append(" varchar").append(",");
		sql.append(TNO).append(" varchar").append(",");
		sql.append(QUOTA).append(" varchar").append(",");
		sql.append(SMS_NAME).append(" varchar").append(",");
		sql.append(TPL_SMS).append(" varchar").append(",");
		sql.append(TPL_SMS_LOCAL).append(" varchar").append(",");
		sql.append(WEIGHT).append(" varchar").append(",");
		// The last column has no trailing comma, so the column list closes cleanly before ")".
		sql.append(CHOOSE).append(" varchar");
		sql.append(")");
		LogUtils.i("DBHelper", sql.toString());
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}

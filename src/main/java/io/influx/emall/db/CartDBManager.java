/*
 * Keeps the shopping cart in the local SQLite table defined by DBHelper, one row per product id,
 * with amount and selection stored as strings. A single lazily created instance, built on the
 * application context, is reached through getMy. Each method opens the writable database, runs its
 * query, insert, update or delete, and closes it before returning, so no connection is held
 * between calls. insertCart uses queryCart and updateCart to turn a repeated add into a quantity
 * increase, and getCartAmount totals the stored amounts through queryAllCart.
 */
package io.influx.emall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.influx.emall.model.IndexProducts;
import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CartDBManager {

	private SQLiteDatabase sqldb;
	private DBHelper helper;

	/**
	 * Result list of the most recent queryCart call; each query replaces it with a new list.
	 */
	List<IndexProducts> mlist;

	private static CartDBManager my = null;

	/**
	 * The instance is created on the first call, using the application context from
	 * BasicApplication.
	 */
	public static CartDBManager getMy(){
		if (null == my) {
			my = new CartDBManager(BasicApplication.getInstance());
		}
		return my;
	}

	private CartDBManager(Context con) {
		helper = new DBHelper(con);
		LogUtils.i("CartDBSevice", "" + this.helper);
	}

	/**
	 * Adding a product already in the cart raises its amount by one instead of inserting: a stored
	 * "2" becomes "3". Returns true when the update changed a row or the insert got a row id.
	 */
	public boolean insertCart(IndexProducts bean) {
		String pid = bean.getId();
		List<IndexProducts> tlist = queryCart(pid);

		if (tlist != null && tlist.size() > 0) {
			String pamount = tlist.get(0).getAmount();
			// queryCart has already closed the database, so updateCart reopens it; the stored
			// amount must be an integer string or parseInt throws NumberFormatException.
			int re = updateCart(pid, ((Integer.parseInt(pamount) + 1)) + "");
			return re > 0 ? true : false;
		} else {
			sqldb = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.ID, bean.getId());
			cv.put(DBHelper.NAME, bean.getName());
			cv.put(DBHelper.TITLE, bean.getTitle());
			cv.put(DBHelper.PIC, bean.getPic());
			cv.put(DBHelper.LIST_PRICE, bean.getList_price());
			cv.put(DBHelper.PRICE, bean.getPrice());
			cv.put(DBHelper.DETAIL, bean.getDetail());
			cv.put(DBHelper.DESCRIPTION, bean.getDescription());
			cv.put(DBHelper.COST_PRICE, bean.getCost_price());
			cv.put(DBHelper.TNO, bean.getTno());
			cv.put(DBHelper.QUOTA, bean.getQuota());
			cv.put(DBHelper.SMS_NAME, bean.getSms_name());
			cv.put(DBHelper.TPL_SMS, bean.getTpl_sms());
			cv.put(DBHelper.TPL_SMS_LOCAL, bean.getTpl_sms_local());
			cv.put(DBHelper.WEIGHT, bean.getWeight());
			// New items start selected, with quantity 1.
			cv.put(DBHelper.CHOOSE, "1");// 默认选中
			cv.put(DBHelper.AMOUNT, "1");// 默认数量是1

			long row = sqldb.insert(DBHelper.TABLE_CART, null, cv);
			sqldb.close();

			// insert returns -1 on failure, for example a primary-key conflict on _id.
			if (row < 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	public List<IndexProducts> queryAllCart(){
		return queryCart(null);
	}

	/**
	 * A null pid returns every cart row; otherwise only the row whose _id equals pid, giving an
	 * empty list when there is none. Columns are looked up by name, so their order in the table
	 * does not matter.
	 */
	public List<IndexProducts> queryCart(String pid) {
		mlist = new ArrayList<>();
		sqldb = helper.getWritableDatabase();
		Cursor cursor = null;
		if (pid == null) {
			cursor = sqldb.query(DBHelper.TABLE_CART, null, null, null, null, null, null);
		} else {
			cursor = sqldb.query(DBHelper.TABLE_CART, null, "_id=?", new String[] { pid }, null, null, null);
		}
		while (cursor.moveToNext()) {
			IndexProducts product = new IndexProducts();
			product.setId(cursor.getString(cursor.getColumnIndex(DBHelper.ID)));
			product.setTitle(cursor.getString(cursor.getColumnIndex(DBHelper.TITLE)));
			product.setName(cursor.getString(cursor.getColumnIndex(DBHelper.NAME)));
			product.setPic(cursor.getString(cursor.getColumnIndex(DBHelper.PIC)));
			product.setList_price(cursor.getString(cursor.getColumnIndex(DBHelper.LIST_PRICE)));
			product.setPrice(cursor.getString(cursor.getColumnIndex(DBHelper.PRICE)));
			product.setDetail(cursor.getString(cursor.getColumnIndex(DBHelper.DETAIL)));
			product.setDescription(cursor.getString(cursor.getColumnIndex(DBHelper.DESCRIPTION)));
			product.setAmount(cursor.getString(cursor.getColumnIndex(DBHelper.AMOUNT)));
			product.setCost_price(cursor.getString(cursor.getColumnIndex(DBHelper.COST_PRICE)));
			product.setTno(cursor.getString(cursor.getColumnIndex(DBHelper.TNO)));
			product.setQuota(cursor.getString(cursor.getColumnIndex(DBHelper.QUOTA)));
			product.setSms_name(cursor.getString(cursor.getColumnIndex(DBHelper.SMS_NAME)));
			product.setTpl_sms(cursor.getString(cursor.getColumnIndex(DBHelper.TPL_SMS)));
			product.setTpl_sms_local(cursor.getString(cursor.getColumnIndex(DBHelper.TPL_SMS_LOCAL)));
			product.setWeight(cursor.getString(cursor.getColumnIndex(DBHelper.WEIGHT)));
			product.setChoose(cursor.getString(cursor.getColumnIndex(DBHelper.CHOOSE)));
			mlist.add(product);
		}
		cursor.close();
		sqldb.close();
		return mlist;
	}

	/**
	 * Returns the number of rows removed, 0 when the id is absent; the string concatenation turns
	 * a null pid into "null".
	 */
	public int deleteCart(String pid) {
		sqldb = helper.getWritableDatabase();
		int row = sqldb.delete(DBHelper.TABLE_CART, "_id=?", new String[] { "" + pid });
		sqldb.close();
		return row;
	}

	public int deleteAll() {
		sqldb = helper.getWritableDatabase();
		int row = sqldb.delete(DBHelper.TABLE_CART, null, null);
		sqldb.close();
		return row;
	}

	/**
	 * Sets the amount to the given string and returns the number of rows updated; insertCart uses
	 * it for the increment.
	 */
	private int updateCart(String pid, String amount) {
		sqldb = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.AMOUNT, amount);
		int row = sqldb.update(DBHelper.TABLE_CART, cv, "_id=?", new String[] { "" + pid });
		sqldb.close();
		return row;
	}

	/**
	 * Public form of the same update, for callers that set a quantity directly; returns 0 when no
	 * row has that id.
	 */
	public int updateCartAmount(String pid, String amount) {
		sqldb = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.AMOUNT, amount);
		int row = sqldb.update(DBHelper.TABLE_CART, cv, "_id=?", new String[] { "" + pid });
		sqldb.close();
		return row;
	}

	/**
	 * The flag is stored as "1" for selected and "0" for not selected.
	 */
	public int updateCartChoose(String pid, boolean ischoose) {
		sqldb = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		if (ischoose) {
			cv.put(DBHelper.CHOOSE, "1");// 选中
		} else {
			cv.put(DBHelper.CHOOSE, "0");// 未选中
		}
		int row = sqldb.update(DBHelper.TABLE_CART, cv, "_id=?", new String[] { "" + pid });
		sqldb.close();
		return row;
	}

	/**
	 * Sums the amounts of all rows, e.g. rows with "2" and "3" give 5; an empty cart gives 0.
	 * Every stored amount must parse as an int.
	 */
	public int getCartAmount() {
		int reAmount = 0;
		List<IndexProducts> tlist = queryAllCart();

		if (tlist != null && tlist.size() > 0) {
			for (int index = 0; index < tlist.size(); index++) {
				int tt = Integer.parseInt(tlist.get(index).getAmount());
				reAmount += tt;
			}
		}
		return reAmount;
	}
}

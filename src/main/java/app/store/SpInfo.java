/*
 * Holds one row of spinfo_table. insert adds a row from plain arguments with both extension
 * columns set to empty text, loadAll reads every row into new objects, and update writes the four
 * text fields back to the row matching id. The setters change fields only, so nothing reaches the
 * database until update is called. bsId and sts are written only by insert.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

/**
 * spinfo_table 数据库实体
 */
public final class SpInfo {
  public long id;
  public long bsId;
  public long sts;
  public String spName;
  public String addr;
  public String wx;
  public String phone;

  public static final SQLiteDatabase database = AppDatabase.instance.database;

  public SpInfo() { }

  public final long getBsId() {
    return bsId;
  }

  public final long getSts() {
    return sts;
  }

  public final void setAddr(String addr) {
    this.addr = addr;
  }

  public final void setPhone(String phone) {
    this.phone = phone;
  }

  public final void setSpName(String spName) {
    this.spName = spName;
  }

  public final void setWx(String wx) {
    this.wx = wx;
  }

  /**
   * Failures are not passed to the caller: the method returns nothing and any exception is caught.
   */
  public static void insert(long bsId, long sts, String spName, String addr, String wx, String phone) {
    try {
      ContentValues values = new ContentValues();
      values.put("bsId", bsId);
      values.put("sts", sts);
      values.put("spName", spName);
      values.put("addr", addr);
      values.put("wx", wx);
      values.put("phone", phone);
      values.put("exten1", "");
      values.put("exten2", "");
      if (database.insert("spinfo_table", null, values) == -1L) values.toString();
    } catch (Exception ex) {
      ex.getMessage();
    }
  }

  /**
   * Unlike the other loaders here, the list is created before the query, so an empty result or a
   * failure gives an empty list rather than null.
   */
  public static LinkedList loadAll() {
    LinkedList list = new LinkedList();
    Cursor cursor = null;
    try {
      cursor = database.query("spinfo_table",
        new String[]{"id", "bsId", "sts", "spName", "addr", "wx", "phone", "exten1", "exten2"},
        null, null, null, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          SpInfo info = new SpInfo();
          info.id = cursor.getLong(0);
          info.bsId = cursor.getLong(1);
          info.sts = cursor.getLong(2);
          info.spName = cursor.getString(3);
          info.addr = cursor.getString(4);
          info.wx = cursor.getString(5);
          info.phone = cursor.getString(6);
          // Both extension columns are read and dropped, so they never reach the object.
          cursor.getString(7); // exten1
          cursor.getString(8); // exten2
          list.add(info);
        }
      }
    } catch (Exception ex) {
      ex.getMessage();
    } finally {
      if (cursor != null) cursor.close();
    }
    return list;
  }

  public final void update() {
    try {
      ContentValues values = new ContentValues();
      values.put("spName", spName);
      values.put("addr", addr);
      values.put("wx", wx);
      values.put("phone", phone);
      database.update("spinfo_table", values, "id" + "=" + id, null);
    } catch (Exception ex) {
      ex.getMessage();
    }
  }

  @Override
  public String toString() {
    // id is left out of the text.
    return "SpInfo{" +
      "bsId=" + bsId +
      ", sts=" + sts +
      ", spName='" + spName + '\'' +
      ", addr='" + addr + '\'' +
      ", wx='" + wx + '\'' +
      ", phone='" + phone + '\'' +
      '}';
  }
}

/*
 * Stores one hearing-test result as a row of EarTest_Table. The main constructor joins the
 * TestPoint texts with | into eqStrInit and counts large gain jumps into active. save inserts the
 * row, loadAll rebuilds records newest first, and setEqStrLocal updates one stored column by
 * rowId. computeLevel separately maps a frequency and gain to a capped level.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.LinkedList;

/**
 * 测听记录数据库实体
 */
public final class EarTestRecord {
  /**
   * One offset per test frequency, in the ascending order computeLevel switches on, so 47 Hz
   * subtracts 50 and 12000 Hz subtracts 25.
   */
  public static final int[] levelOffsets = {50, 40, 30, 20, 15, 15, 10, 20, 25};
  public static final int maxLevel = 25;
  public long time;
  public long rowId;
  public String eqStrInit;
  public String name;
  public String eqStrLocal;
  public int active;
  public int createdBy = 0;
  /**
   * Read once when the class is initialized, so AppDatabase.instance must already hold its
   * database before this class is first used.
   */
  public static final SQLiteDatabase database = AppDatabase.instance.database;

  public long syncTimeLocal;
  public long syncTimeServer;

  public EarTestRecord(TestPoint[] picked, String name) {
    String earInit = "";
    int errorNum = 0;
    int picked_len = picked.length;
    for (int i = 0; i < picked_len; i++) {
      earInit = earInit + picked[i];
      if (i < picked_len - 1) earInit = earInit + "|";

      int gain = picked[i].gain;
      // 统计同一半内相邻测听点增益跳变超过30的次数
      if (i < picked_len / 2) {
        if (i > 0 && Math.abs(gain - picked[i - 1].gain) > 30) errorNum++;
      } else {
        // The two halves are checked separately. With 18 points, indexes 1 to 8 are compared to
        // their predecessor and index 9 is skipped, so no pair across the split is compared.
        // Indexes 10 to 17 are compared again. Gains 10 then 45 differ by 35 and add one.
        if (i > picked_len / 2 && Math.abs(gain - picked[i - 1].gain) > 30) errorNum++;
      }
    }
    // active holds the jump count rather than a flag; 0 means no adjacent pair in either half
    // differed by more than 30.
    active = errorNum;
    eqStrInit = earInit;
    eqStrLocal = "";

    this.time = System.currentTimeMillis();
    this.name = name;
  }

  /**
   * Subtracts the per-frequency offset from gain and caps the result at maxLevel. For example,
   * frequency=47, gain=60 gives 10, and gain=90 gives 25. There is no lower bound, and any other
   * frequency returns 0.
   */
  public static int computeLevel(int frequency, int gain) {
    int level = 0;
    switch (frequency) {
      case 47:
        level = gain - levelOffsets[0];
        break;
      case 94:
        level = gain - levelOffsets[1];
        break;
      case 188:
        level = gain - levelOffsets[2];
        break;
      case 375:
        level = gain - levelOffsets[3];
        break;
      case 750:
        level = gain - levelOffsets[4];
        break;
      case 1500:
        level = gain - levelOffsets[5];
        break;
      case 3000:
        level = gain - levelOffsets[6];
        break;
      case 6000:
        level = gain - levelOffsets[7];
        break;
      case 12000:
        level = gain - levelOffsets[8];
        break;
    }
    if (level > maxLevel) level = maxLevel;
    return level;
  }

  public EarTestRecord() {
    active = 0;
    createdBy = 0;
  }

  /**
   * Returns null when the query fails before a cursor exists, while an exception inside the loop
   * returns the records read so far. The getX indexes must follow the order of the column array.
   */
  public static LinkedList loadAll() {
    LinkedList list = null;
    Cursor cursor = null;
    try {
      cursor = database.query("EarTest_Table",
        new String[]{"earTest_id", "earTest_name", "earTest_time", "earTest_eqStrInit", "earTest_eqStrLocal", "earTest_active", "earTest_createdBy"},
        null, null, null, null, "earTest_time desc");
      if (cursor != null) {
        list = new LinkedList();
        while (cursor.moveToNext()) {
          EarTestRecord record = new EarTestRecord();
          record.rowId = cursor.getLong(0);
          record.name = cursor.getString(1);
          record.time = cursor.getLong(2);
          record.eqStrInit = cursor.getString(3);
          record.eqStrLocal = cursor.getString(4);
          record.active = cursor.getInt(5);
          record.createdBy = cursor.getInt(6);
          list.add(record);
        }
      }
    } catch (Exception ex) {
      ex.getMessage();
    } finally {
      if (cursor != null) cursor.close();
    }

    return list;
  }

  /**
   * Returns the new row id, or -1 if insert fails or throws; the id is not written back to rowId.
   */
  public final long save() {
    try {
      ContentValues values = new ContentValues();
      values.put("earTest_name", name);
      values.put("earTest_time", time);
      values.put("earTest_eqStrInit", eqStrInit);
      values.put("earTest_eqStrLocal", eqStrInit);
      values.put("earTest_active", active);
      values.put("earTest_createdBy", createdBy);
      long id = database.insert("EarTest_Table", null, values);
      if (id == -1L) Log.w("earaids.EarTest", "EarTest_Table insert failed: " + values);
      return id;
    } catch (Exception ex) {
      ex.getMessage();
    }
    return -1L;
  }

  /**
   * Writes only the database row whose earTest_id equals rowId and leaves the eqStrLocal field
   * unchanged, so rowId must come from a loaded record.
   */
  public final void setEqStrLocal(String eqStrLocal) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("earTest_eqStrLocal", eqStrLocal);
    String whereClause = "earTest_id=" + this.rowId;
    database.update("EarTest_Table", contentValues, whereClause, null);
  }

  @Override
  public final String toString() {
    // 先读取当前的同步时间再输出
    BaseInfo info = BaseInfo.loadFromDatabase();
    // Overwrites the two sync fields on every call, so they show the values from the latest
    // toString.
    syncTimeLocal = info.sinceTimeLocal;
    syncTimeServer = info.sinceTimeServer;
    StringBuilder sb = new StringBuilder();
    sb.append("EarTest{");
    sb.append("id=").append(rowId);
    sb.append(", name='").append(name).append('\'');
    sb.append(", time=").append(time);
    sb.append(", eqStrInit='").append(eqStrInit).append('\'');
    sb.append(", active=").append(active);
    sb.append(", sincTimeLocal=").append(syncTimeLocal);
    sb.append(", sincTimeServer=").append(syncTimeServer);
    sb.append('}');
    return sb.toString();
  }
}

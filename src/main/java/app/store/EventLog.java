/*
 * Mirrors rows of event_table for reporting. loadAll reads every row in the order SQLite returns
 * them, and markReported writes one record back by eventId with event_reported set to 1. A new
 * object starts with eventId -1 and the current time, so only loaded records map to a stored row.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

/**
 * 事件日志（event_table）数据库实体
 */
public final class EventLog {
  public long eventId = -1;
  public long eventTime = System.currentTimeMillis();
  public String eventType = "";
  /**
   * Defaults to the four-letter text null, not a null reference.
   */
  public String eventOption = "null";

  public int reported = 0; // 0 - 待上报，1 - 已上报

  public long syncTimeLocal;
  public long syncTimeServer;

  public static final SQLiteDatabase database = AppDatabase.instance.database;

  public static LinkedList loadAll() {
    LinkedList list = null;
    Cursor cursor = null;
    try {
      cursor = database.query("event_table",
        new String[]{"event_id", "event_time", "event_type", "event_option", "event_reported"},
        null, null, null, null, null);
      if (cursor != null) {
        list = new LinkedList();
        while (cursor.moveToNext()) {
          EventLog log = new EventLog();
          log.eventId = cursor.getLong(0);
          log.eventTime = cursor.getLong(1);
          log.eventType = cursor.getString(2);
          log.eventOption = cursor.getString(3);
          log.reported = cursor.getInt(4);
          list.add(log);
        }
        cursor.close();
      }
    } catch (Exception ex) {
      ex.getMessage();
    } finally {
      if (cursor != null) cursor.close();
    }

    return list;
  }

  /**
   * Also rewrites time, type and option from the fields, so edits made to them are saved too; the
   * reported field itself keeps its old value.
   */
  public final void markReported() {
    ContentValues contentValues = new ContentValues();
    contentValues.put("event_time", this.eventTime);
    contentValues.put("event_type", this.eventType);
    contentValues.put("event_option", this.eventOption);
    contentValues.put("event_reported", 1);
    String whereClause = "event_id=" + this.eventId;
    database.update("event_table", contentValues, whereClause, null);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    // Records of type newLoc print with a newLocation header, and every other type uses EventLog.
    sb.append(this.eventType.equals("newLoc") ? "newLocation{" : "EventLog{");
    sb.append("eventId=").append(eventId);
    sb.append(", evenTime=").append(eventTime);
    sb.append(", evenType='").append(eventType).append('\'');
    sb.append(", eventOption='").append(eventOption).append('\'');
    sb.append(", sincTimeLocal=").append(syncTimeLocal);
    sb.append(", sincTimeServer=").append(syncTimeServer);
    sb.append('}');
    return sb.toString();
  }
}

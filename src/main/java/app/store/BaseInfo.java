/*
 * Treats baseinfo_table as one row holding local and server timestamps, first and current IP and
 * MAC, phone number and device build details. loadFromDatabase reads the first row into a new
 * object, save inserts only while no row can be read, and update rewrites the row whose
 * baseinfo_id equals baseId. All three use the shared handle from AppDatabase.instance, so loading
 * this class opens the database. Later changes go through loadFromDatabase, which fills baseId,
 * followed by update.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// 与建立时间及运行环境有关的基本信息
public final class BaseInfo {
    public static final SQLiteDatabase database = AppDatabase.instance.database; // 数据库
    // DB Field
    public long baseId;
    /**
     * Required by the not null on baseinfo_sincetimelocal; TimeSyncTask sends it together with
     * sinceTimeServer.
     */
    public long sinceTimeLocal;
    // DB Field
    public long sinceTimeServer = 0; // 服务器确认时间

    // DB Field
    public long newestTimeLocal = 0; // 最新记录产生时间

    // DB field
    public long lastTimeServer = 0; // 服务器最后一次确过的时间

    /**
     * TimeSyncTask does nothing while this is 0 or below, which is the default until a server time
     * is stored.
     */
    public final long getSinceTimeServer() {
        return sinceTimeServer;
    }

    // DB Field
    public String initIp;
    // DB Field
    public String nowIp;
    // DB Field
    public String initMac;
    // DB Field
    public String nowMac;
    public String android;
    public String model;
    public String phoneNum;
    /**
     * Stored in baseinfo_pk; the table's own key, baseinfo_id, is held in baseId.
     */
    public String primaryKey;


    //从数据库读取基础信息，没有记录时返回null。
    public static BaseInfo loadFromDatabase() {
        Cursor cursor = null;
        BaseInfo baseInfo = null;
        try {
            // No selection or order, so any row matches and only the first is read; cursor indexes
            // follow this array, not the table, so baseinfo_id is 11 and baseinfo_lastTimeServer
            // is 23.
            cursor = database.query("baseinfo_table", new String[]{"baseinfo_sincetimelocal",
                            "baseinfo_sincetimeserver", "baseinfo_newestimeLocal", "baseinfo_initip",
                            "baseinfo_nowip", "baseinfo_initmac", "baseinfo_nowmac", "baseinfo_android", "baseinfo_brand",
                            "baseinfo_model", "baseinfo_phonenum", "baseinfo_id", "baseinfo_manufacturer", "baseinfo_board",
                            "baseinfo_bootloader", "baseinfo_cpuabi1", "baseinfo_cpuabi2", "baseinfo_display", "baseinfo_product",
                            "baseinfo_device", "baseinfo_time", "baseinfo_vrelease", "baseinfo_sdkint", "baseinfo_lastTimeServer", "baseinfo_pk"},
                    null, null, null, null, null);
            // moveToNext on a new cursor moves to the first row; an empty table leaves baseInfo
            // null.
            if (cursor != null && cursor.moveToNext()) {
                baseInfo = new BaseInfo();
                baseInfo.sinceTimeLocal = cursor.getLong(0);
                baseInfo.sinceTimeServer = cursor.getLong(1);
                // Goes through setNewestTimeLocal on a fresh object whose value is 0, so any
                // stored value of 0 or more is taken as is, while -5 would become 1000.
                baseInfo.setNewestTimeLocal(cursor.getLong(2));
                baseInfo.initIp = cursor.getString(3);
                baseInfo.nowIp = cursor.getString(4);
                baseInfo.initMac = cursor.getString(5);
                baseInfo.nowMac = cursor.getString(6);
                baseInfo.android = cursor.getString(7);
                baseInfo.brand = cursor.getString(8);
                baseInfo.model = cursor.getString(9);
                baseInfo.phoneNum = cursor.getString(10);
                baseInfo.baseId = cursor.getLong(11);
                baseInfo.manufacturer = cursor.getString(12);
                baseInfo.board = cursor.getString(13);
                baseInfo.bootloader = cursor.getString(14);
                baseInfo.cpuAbi1 = cursor.getString(15);
                baseInfo.cpuAbi2 = cursor.getString(16);
                baseInfo.display = cursor.getString(17);
                baseInfo.product = cursor.getString(18);
                baseInfo.device = cursor.getString(19);
                baseInfo.time = cursor.getString(20);
                baseInfo.vrelease = cursor.getString(21);
                baseInfo.sdkInt = cursor.getString(22);
                baseInfo.lastTimeServer = cursor.getLong(23);
                baseInfo.primaryKey = cursor.getString(24);
            }
            return baseInfo;
        } catch (Exception ex) {
            ex.getMessage();
            return baseInfo;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Insert-only: writes a new row from this object's fields only when loadFromDatabase returns
     * nothing.
     */
    public void save() {
        try {
            // An existing row is left unchanged and this object's values are dropped; update is
            // what writes them.
            if (loadFromDatabase() != null) return;
            ContentValues values = new ContentValues();
            // baseId is not written and the id from insert is not kept, so this object's baseId
            // stays as it was, and update matches rows by baseId.
            values.put("baseinfo_sincetimelocal", sinceTimeLocal);
            values.put("baseinfo_sincetimeserver", sinceTimeServer);
            values.put("baseinfo_newestimeLocal", newestTimeLocal);
            values.put("baseinfo_lastTimeServer", lastTimeServer);

            values.put("baseinfo_initip", initIp);
            values.put("baseinfo_nowip", nowIp);
            values.put("baseinfo_initmac", initMac);
            values.put("baseinfo_nowmac", nowMac);
            values.put("baseinfo_android", android);
            values.put("baseinfo_brand", brand);
            values.put("baseinfo_model", model);
            values.put("baseinfo_phonenum", phoneNum);
            values.put("baseinfo_manufacturer", manufacturer);
            values.put("baseinfo_board", board);
            values.put("baseinfo_bootloader", bootloader);
            values.put("baseinfo_cpuabi1", cpuAbi1);
            values.put("baseinfo_cpuabi2", cpuAbi2);
            values.put("baseinfo_display", display);
            values.put("baseinfo_product", product);
            values.put("baseinfo_device", device);
            values.put("baseinfo_time", time);
            values.put("baseinfo_vrelease", vrelease);
            values.put("baseinfo_sdkint", sdkInt);
            values.put("baseinfo_pk", primaryKey);
            // insert returns -1 when the row is not written; save then ends normally, as it also
            // does after any exception below.
            if (database.insert("baseinfo_table", null, values) == -1) {
                values.toString();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    // 设置最新时间戳，要求不能比已有时间戳旧，否则进行校正
    public void setNewestTimeLocal(long timeLocal) {
        // Example: with 5000 stored, 7000 or 5000 is taken as is, but 3000 gives 6000, one second
        // past the old value.
        if (timeLocal >= newestTimeLocal)
            newestTimeLocal = timeLocal;
        else
            newestTimeLocal = newestTimeLocal + 1000L;
    }

    /**
     * Rewrites every column, the since times included, of the row whose baseinfo_id equals baseId;
     * nothing changes when no row matches, and exceptions reach the caller.
     */
    public void update() {
        ContentValues values = new ContentValues();
        values.put("baseinfo_sincetimelocal", sinceTimeLocal);
        values.put("baseinfo_sincetimeserver", sinceTimeServer);
        values.put("baseinfo_newestimeLocal", newestTimeLocal);
        values.put("baseinfo_lastTimeServer", lastTimeServer);
        values.put("baseinfo_initip", initIp);
        values.put("baseinfo_nowip", nowIp);
        values.put("baseinfo_initmac", initMac);
        values.put("baseinfo_nowmac", nowMac);
        values.put("baseinfo_android", android);
        values.put("baseinfo_brand", brand);
        values.put("baseinfo_model", model);
        values.put("baseinfo_phonenum", phoneNum);
        values.put("baseinfo_manufacturer", manufacturer);
        values.put("baseinfo_board", board);
        values.put("baseinfo_bootloader", bootloader);
        values.put("baseinfo_cpuabi1", cpuAbi1);
        values.put("baseinfo_cpuabi2", cpuAbi2);
        values.put("baseinfo_display", display);
        values.put("baseinfo_product", product);
        values.put("baseinfo_device", device);
        values.put("baseinfo_time", time);
        values.put("baseinfo_vrelease", vrelease);
        values.put("baseinfo_sdkint", sdkInt);
        values.put("baseinfo_pk", primaryKey);
        // baseId is a long, so the clause is plain digits such as baseinfo_id=1 and needs no
        // arguments.
        String whereClause = "baseinfo_id=" + baseId;
        database.update("baseinfo_table", values, whereClause, null);
    }

    /**
     * These build details map to the baseinfo_ column of the same name in lower case, such as
     * cpuAbi1 to baseinfo_cpuabi1, and are read back as strings.
     */
    public String brand;
    public String manufacturer;
    public String board;
    public String bootloader;
    public String cpuAbi1;
    public String cpuAbi2;
    public String display;
    public String product;
    public String device;
    public String time;
    public String vrelease;
    public String sdkInt;

    @Override
    public String toString() {
        // Lists every field except primaryKey.
        return "BaseInfo{" +
                "id=" + baseId +
                ", sinceTimeLocal=" + sinceTimeLocal +
                ", sinceTimeServer=" + sinceTimeServer +
                ", newestTimeLocal=" + newestTimeLocal +
                ", lastTimeServer=" + lastTimeServer +
                ", initIp='" + initIp + '\'' +
                ", nowIp='" + nowIp + '\'' +
                ", initMac='" + initMac + '\'' +
                ", nowMac='" + nowMac + '\'' +
                ", android='" + android + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", board='" + board + '\'' +
                ", bootloader='" + bootloader + '\'' +
                ", cpuabi1='" + cpuAbi1 + '\'' +
                ", cpuabi2='" + cpuAbi2 + '\'' +
                ", display='" + display + '\'' +
                ", product='" + product + '\'' +
                ", device='" + device + '\'' +
                ", time='" + time + '\'' +
                ", vrelease='" + vrelease + '\'' +
                ", sdkint='" + sdkInt + '\'' +
                '}';
    }
}

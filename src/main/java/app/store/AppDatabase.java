/*
 * Opens the SQLite database ztdb at schema version 7 through a nested SQLiteOpenHelper and shares
 * one writable handle. The static instance is built when the class is first used, from
 * EarAidApp.appContext, so that context must be set before any code reaches AppDatabase or
 * BaseInfo. onCreate makes the five tables of a fresh install. onUpgrade runs its version steps,
 * then repeats the same table definitions with if not exists so that any missing table is created.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.obberex.earaids.EarAidApp;

public final class AppDatabase {
    /**
     * Runs while the class initializes, on whichever thread first touches AppDatabase; opening,
     * creating or upgrading happens there, and an exception surfaces as a class initialization
     * error.
     */
    public AppDatabase(Context context) {
        openHelper = new DbOpenHelper(context);
        database = openHelper.getWritableDatabase();
        /*This call will result in invoking the method onCreate(SQLiteDatabase) if the database does not exist,
        and onUpgrade(SQLiteDatabase, int, int) and/or onOpen(SQLiteDatabase) if the database already exists.*/
    }

    public final DbOpenHelper openHelper;
    public final SQLiteDatabase database;

    public static final AppDatabase instance = new AppDatabase(EarAidApp.appContext);

    public static final class DbOpenHelper extends SQLiteOpenHelper {
        public DbOpenHelper(Context context) {
            // Raising 7 makes the next open call onUpgrade with the stored and new version
            // numbers.
            super(context, "ztdb", null, 7);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // baseinfo_id is an integer primary key, so SQLite fills it on insert when no value is
            // given, which BaseInfo.save relies on.
            String createBaseInfo = "create table baseinfo_table (baseinfo_id integer primary key," +
                    "baseinfo_sincetimelocal integer not null, baseinfo_sincetimeserver text," +
                    " baseinfo_newestimeLocal integer, baseinfo_lastTimeServer integer, baseinfo_initip text," +
                    " baseinfo_nowip text,baseinfo_initmac text,baseinfo_nowmac text,baseinfo_android text," +
                    " baseinfo_brand text, baseinfo_model text, baseinfo_phonenum text," +
                    "baseinfo_manufacturer text,baseinfo_board text,baseinfo_bootloader text,baseinfo_cpuabi1 text," +
                    "baseinfo_cpuabi2 text,baseinfo_display text,baseinfo_product text,baseinfo_device text," +
                    "baseinfo_time text,baseinfo_vrelease text,baseinfo_sdkint text,baseinfo_pk text);";
            sqLiteDatabase.execSQL(createBaseInfo);
            String createEvent = "create table event_table (event_id integer primary key,event_time integer not null," +
                    " event_type text, event_option text,event_reported integer);";
            sqLiteDatabase.execSQL(createEvent);
            // Fresh installs get earTest_createdBy here; databases at version 6 gain it through
            // the ALTER in onUpgrade.
            String createEarTest = "create table EarTest_Table (earTest_id integer primary key, earTest_name text not null," +
                    " earTest_time integer not null, earTest_eqStrInit text not null, earTest_eqStrLocal text not null," +
                    " earTest_active integer not null,earTest_createdBy integer not null);";
            sqLiteDatabase.execSQL(createEarTest);
            String createState = "create table State_Table (state_id integer primary key, state_allowAids text not null, " +
                    "state_audioSource integer not null, state_lvfactor integer not null, state_rvfactor integer not null," +
                    "state_nspolicy integer not null,state_eqswitch integer not null, state_eqstr text not null," +
                    " state_sysvolume integer not null);";
            sqLiteDatabase.execSQL(createState);
            String createServicePoint = "create table spinfo_table (id integer primary key," +
                        "bsId integer not null, sts integer not null, spName text not null, addr text not null," +
                        " wx text not null, phone text not null, exten1 text not null, exten2 text not null);";
            sqLiteDatabase.execSQL(createServicePoint);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Coming from below 6 deletes EarTest_Table and all its rows, and the table is
            // recreated further down with the current columns. Example: 5 to 7 drops it here,
            // skips the ALTER because oldVersion is not 6, and recreates it.
            if (newVersion >= 6 && oldVersion < 6) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS EarTest_Table");
            }
            if (newVersion >= 7 && oldVersion == 6) {
                // The default 0 lets existing rows satisfy not null; the later create if not
                // exists then leaves this table as it is.
                sqLiteDatabase.execSQL("ALTER TABLE EarTest_Table ADD COLUMN earTest_createdBy integer not null default 0");
            }
            // These statements repeat onCreate with if not exists: missing tables are created,
            // while existing ones keep their data and are not altered, so a column change to an
            // existing table needs its own step above and must also go into onCreate.
            String createBaseInfo = "create table if not exists baseinfo_table (baseinfo_id integer primary key," +
                    "baseinfo_sincetimelocal integer not null, baseinfo_sincetimeserver text," +
                    " baseinfo_newestimeLocal integer, baseinfo_lastTimeServer integer, baseinfo_initip text," +
                    " baseinfo_nowip text,baseinfo_initmac text,baseinfo_nowmac text,baseinfo_android text," +
                    " baseinfo_brand text, baseinfo_model text, baseinfo_phonenum text," +
                    "baseinfo_manufacturer text,baseinfo_board text,baseinfo_bootloader text,baseinfo_cpuabi1 text," +
                    "baseinfo_cpuabi2 text,baseinfo_display text,baseinfo_product text,baseinfo_device text," +
                    "baseinfo_time text,baseinfo_vrelease text,baseinfo_sdkint text,baseinfo_pk text);";
            sqLiteDatabase.execSQL(createBaseInfo);
            String createEvent = "create table if not exists event_table (event_id integer primary key,event_time integer not null," +
                    " event_type text, event_option text,event_reported integer);";
            sqLiteDatabase.execSQL(createEvent);
            String createEarTest = "create table if not exists EarTest_Table (earTest_id integer primary key, earTest_name text not null," +
                    " earTest_time integer not null, earTest_eqStrInit text not null, earTest_eqStrLocal text not null," +
                    " earTest_active integer not null,earTest_createdBy integer not null);";
            sqLiteDatabase.execSQL(createEarTest);
            String createState = "create table if not exists State_Table (state_id integer primary key, state_allowAids text not null, " +
                    "state_audioSource integer not null, state_lvfactor integer not null, state_rvfactor integer not null," +
                    "state_nspolicy integer not null,state_eqswitch integer not null, state_eqstr text not null," +
                    " state_sysvolume integer not null);";
            sqLiteDatabase.execSQL(createState);
            String createServicePoint = "create table if not exists spinfo_table (id integer primary key," +
                    "bsId integer not null, sts integer not null, spName text not null, addr text not null," +
                    " wx text not null, phone text not null, exten1 text not null, exten2 text not null);";
            sqLiteDatabase.execSQL(createServicePoint);
        }
    }
}

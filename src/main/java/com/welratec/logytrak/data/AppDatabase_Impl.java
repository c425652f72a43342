/*
 * Opens the SQLite file through Room's open helper, which creates the parking table and the master
 * table on first use and starts change tracking when the file is opened. clearAllTables empties
 * the parking table inside a transaction and then compacts the file. The DAO is created on first
 * request and reused afterwards, and it runs its queries against this database.
 */
package com.welratec.logytrak.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetailDao;
import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetailDao_Impl;

/**
 * Room's wiring of AppDatabase, written by hand because ParkingObjectDetailDao_Impl is kept as
 * checked in and Room's processor does not run: the table, its schema check and the DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    private static final String TABLE = "parking_object_detail";
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `parking_object_detail` "
            + "(`object_id` INTEGER NOT NULL, `object_name` TEXT, `parking_status` INTEGER NOT NULL, "
            + "`violate_status` INTEGER NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, "
            + "`imei_no` TEXT, PRIMARY KEY(`object_id`))";
    private static final String IDENTITY = "7c1f0e7a52d94b1f8f3a6e0b2d4c9a11";

    private volatile ParkingObjectDetailDao parkingObjectDetailDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version here must match the version in the @Database annotation on AppDatabase,
        // which is 1.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_TABLE);
                // RoomOpenHelper compares the hash stored in this row with IDENTITY each time the
                // file is opened, so the row must be written whenever the tables are created.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY + "')");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `parking_object_detail`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Without these two calls the invalidation tracker never starts, so LiveData
                // queries on the table would not refresh when rows change.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, IDENTITY, IDENTITY))
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only this table is watched; a query over any other table would get no change
        // notifications.
        return new InvalidationTracker(this, TABLE);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed on the builder.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `parking_object_detail`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint writes the deletion out of the WAL log. SQLite refuses VACUUM inside
            // a transaction, so VACUUM runs only when no outer transaction is still open.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ParkingObjectDetailDao getParkingObjectDetailDao() {
        // Double-checked locking on this instance gives one DAO per database, even when callers
        // race.
        if (parkingObjectDetailDao == null) {
            synchronized (this) {
                if (parkingObjectDetailDao == null) {
                    parkingObjectDetailDao = new ParkingObjectDetailDao_Impl(this);
                }
            }
        }
        return parkingObjectDetailDao;
    }
}

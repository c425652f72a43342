/*
 * Opens a single Room database for the process that holds the parking table, and hands out its
 * DAO. The first call builds the database, and every later call returns that same instance.
 */
package com.welratec.logytrak.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetail;
import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetailDao;

/**
 * The app's Room database: the vehicles in parking mode. One instance serves the process.
 */
@Database(entities = {ParkingObjectDetail.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // volatile, so a thread that sees the field set outside the lock also sees a fully built
    // database.
    private static volatile AppDatabase instance;

    public abstract ParkingObjectDetailDao getParkingObjectDetailDao();

    public static AppDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the database from holding on to the screen
                    // that first asked for it.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "app_database").build();
                }
            }
        }
        return instance;
    }
}

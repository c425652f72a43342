/*
 * Room queries over the single parking table. Inserting an existing object_id replaces that row.
 * The two LiveData lists refresh whenever the table changes.
 */
package com.welratec.logytrak.data.roomdatabase;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * The parked vehicles and whether each has moved. ParkingObjectDetailDao_Impl implements it.
 */
@Dao
public interface ParkingObjectDetailDao {
    /**
     * Returns the SQLite rowid of the inserted or replacing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertParkingObjectDetail(ParkingObjectDetail parkingObjectDetail);

    /**
     * Matches by object_id and returns how many rows were removed, 0 or 1.
     */
    @Delete
    int deleteParkingObjectDetail(ParkingObjectDetail parkingObjectDetail);

    @Query("DELETE FROM parking_object_detail")
    int deleteData();

    @Query("SELECT * FROM parking_object_detail")
    LiveData<List<ParkingObjectDetail>> getAllParkingObjectDetails();

    /**
     * Compares against 1 because the Boolean column is stored as an integer.
     */
    @Query("SELECT * FROM parking_object_detail WHERE violate_status = 1")
    LiveData<List<ParkingObjectDetail>> getParkedObjectViolate();

    /**
     * Returns the number of rows changed; ids with no row are skipped, and an empty list changes
     * none.
     */
    @Query("UPDATE parking_object_detail SET violate_status = :isViolate WHERE object_id IN (:objectList)")
    int updateObjectViolateStatus(List<Integer> objectList, boolean isViolate);

    /**
     * Removes the listed rows entirely, whatever their violate_status is.
     */
    @Query("DELETE FROM parking_object_detail WHERE object_id IN (:objectList)")
    int deleteObjectViolateStatus(List<Integer> objectList);
}

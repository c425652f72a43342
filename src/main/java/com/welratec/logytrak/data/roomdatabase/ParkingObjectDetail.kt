/*
 * A Room row that stores one parked vehicle: its id, name, the coordinates where it was parked and
 * two flags. Room writes the Boolean fields as INTEGER 0 or 1.
 */
package com.welratec.logytrak.data.roomdatabase

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A vehicle in parking mode: where it was parked and whether it has since moved.
 */
@Entity(tableName = "parking_object_detail")
class ParkingObjectDetail {
    /**
     * The primary key, so an insert with REPLACE overwrites any row with the same object_id.
     */
    @PrimaryKey
    @ColumnInfo(name = "object_id")
    var objectId: Int = 0

    @ColumnInfo(name = "object_name")
    var objectName: String? = null

    /**
     * Java callers see isParkingStatus() instead of the default getParkingStatus().
     */
    @ColumnInfo(name = "parking_status")
    @get:JvmName("isParkingStatus")
    var parkingStatus: Boolean = false

    @ColumnInfo(name = "violate_status")
    @get:JvmName("isViolateStatus")
    var violateStatus: Boolean = false

    @ColumnInfo(name = "lat")
    var lat: Double = 0.0

    @ColumnInfo(name = "lon")
    var lon: Double = 0.0

    @ColumnInfo(name = "imei_no")
    var imeiNo: String? = null
}

/*
 * Exercises the parking table through the DAO of AppDatabase. Writes run on one worker thread and
 * block until they finish, while reads come back as LiveData delivered on the main looper. The
 * test inserts three vehicles, replaces one, marks two as violating, then removes a mark, one row
 * and finally all rows, checking the count each write returns.
 */
package com.welratec.logytrak.data

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.RuntimeEnvironment
import com.welratec.logytrak.AppTest
import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetail
import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetailDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

class AppDatabaseTest : AppTest() {
    private lateinit var dao: ParkingObjectDetailDao
    /**
     * A single thread runs the writes in the order they are submitted.
     */
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun setUp() {
        val database = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
        // A second getDatabase call must return the same instance. AppTest clears that field
        // between tests, so each test starts with a new one.
        assertSame(database, AppDatabase.getDatabase(RuntimeEnvironment.getApplication()))
        dao = database.getParkingObjectDetailDao()
    }

    /**
     * get() blocks the test until block finishes and rethrows any failure wrapped in an
     * ExecutionException.
     */
    private fun <T> onWorker(block: () -> T): T = worker.submit<T> { block() }.get()

    /**
     * Observes until the ids equal expected or 5 seconds pass, idling the main looper so LiveData
     * can deliver. It returns the last list seen, so a timeout shows up as a readable assertEquals
     * failure.
     */
    private fun ids(data: LiveData<List<ParkingObjectDetail>>, expected: List<Int>): List<Int> {
        var seen: List<Int> = emptyList()
        data.observeForever { list -> seen = list.map { it.objectId } }
        val until = System.currentTimeMillis() + 5000
        while (seen != expected && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return seen
    }

    private fun parked(id: Int, lat: Double) = ParkingObjectDetail().apply {
        objectId = id; objectName = "GJ01-$id"; parkingStatus = true; this.lat = lat; lon = 72.5; imeiNo = "35$id"
    }

    @Test
    fun parkedVehiclesAreStoredMarkedListedAndDeleted() {
        onWorker { dao.insertParkingObjectDetail(parked(1, 23.0)); dao.insertParkingObjectDetail(parked(2, 23.1)); dao.insertParkingObjectDetail(parked(3, 23.2)) }
        // Inserting the same id again replaces the row.
        onWorker { dao.insertParkingObjectDetail(parked(3, 23.3)) }
        assertEquals(listOf(1, 2, 3), ids(dao.getAllParkingObjectDetails(), listOf(1, 2, 3)))

        // Both ids, 1 and 3, exist, so the update reports 2 rows.
        assertEquals(2, onWorker { dao.updateObjectViolateStatus(listOf(1, 3), true) })
        assertEquals(listOf(1, 3), ids(dao.getParkedObjectViolate(), listOf(1, 3)))

        assertEquals(1, onWorker { dao.deleteObjectViolateStatus(listOf(1)) })
        assertEquals(1, onWorker { dao.deleteParkingObjectDetail(parked(2, 0.0)) })
        // Id 2 is already gone, so the second delete finds no row and returns 0.
        assertEquals(0, onWorker { dao.deleteParkingObjectDetail(parked(2, 0.0)) })
        assertEquals(listOf(3), ids(dao.getAllParkingObjectDetails(), listOf(3)))
        // Only row 3 is left, so deleting everything reports 1.
        assertEquals(1, onWorker { dao.deleteData() })
    }
}

/*
 * Checks the values that PreferenceImpl stores, using the instance getInstance returns for the
 * application. The first test writes a server session and a login session, reads fields back, then
 * calls clearAllData and checks which keys survive it. The second test stores parking ids and
 * data, replaces the ids, and turns the parking sound flag off.
 */
package com.welratec.logytrak.data

import org.robolectric.RuntimeEnvironment
import com.welratec.logytrak.AppTest
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class PreferenceImplTest : AppTest() {
    private lateinit var preference: PreferenceImpl

    @Before
    fun setUp() {
        preference = PreferenceImpl.getInstance(RuntimeEnvironment.getApplication()) as PreferenceImpl
    }

    @Test
    fun loginSessionIsStoredReadBackAndCleared() {
        preference.createServerSession("127.0.0.1", "local", "http://127.0.0.1:8080/", "key", "42")
        // The first argument is the user id, read back by getUserId as 7.
        preference.createLoginSession(7, "ravi", "secret", "Asia/Kolkata", "HH:mm", "dd-MM-yyyy",
            1000L, 1, 2, "admin", "[]")

        assertEquals(7, preference.getUserId())
        assertEquals("ravi", preference.getString("userName"))
        assertEquals("secret", preference.getString("password"))
        assertEquals("Asia/Kolkata", preference.getString("timeZone"))
        assertTrue(preference.getBoolean("isLogin"))
        assertTrue(preference.getBoolean("isActivated"))
        assertEquals("http://127.0.0.1:8080/", preference.getBaseURL())
        assertEquals("42", preference.getFcmSenderId())

        preference.clearAllData()

        // After clearing, absent values read as 0 for the id, an empty string for text and false
        // for flags.
        assertEquals(0, preference.getUserId())
        assertEquals("", preference.getString("userName"))
        assertFalse(preference.getBoolean("isLogin"))
        // The server session and the stored password outlive a logout.
        assertTrue(preference.getBoolean("isActivated"))
        assertEquals("secret", preference.getString("password"))
    }

    @Test
    fun parkingDataIsStoredAndReplaced() {
        // Before any set, the parking ids are an empty set, not null.
        assertTrue(preference.getParkingObjectId().isEmpty())
        preference.setParkingObjectId(arrayListOf("11", "12"))
        preference.setParkingObjectData("[{\"object_id\":11}]")
        assertEquals(setOf("11", "12"), preference.getParkingObjectId())
        assertEquals("[{\"object_id\":11}]", preference.getParkingObjectData())

        // Setting the ids again replaces the set instead of adding to it: {11, 12} becomes {12}.
        preference.setParkingObjectId(arrayListOf("12"))
        assertEquals(setOf("12"), preference.getParkingObjectId())
        // The parking sound flag reads true until it is set.
        assertTrue(preference.isParkingSound())
        preference.setParkingSound(false)
        assertFalse(preference.isParkingSound())
    }
}

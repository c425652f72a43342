package com.welratec.logytrak.ui.vehicledetail

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * A phone with Google Play services, as the map screens need (they check for them before they ask
 * for the map). This host has none; the maps stand-in in stubs/ takes their place.
 */
@Implements(GoogleApiAvailability::class)
class PlayServicesOnDevice {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

package com.welratec.logytrak.widget

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.welratec.logytrak.model.ParkingObjectData
import com.welratec.logytrak.utility.ImageHelper

/**
 * Renders parking objects as rotated vehicle icons for their type and status. Groups of three or
 * more are drawn as clusters while clustering is on.
 */
class MyClusterRenderParking(
    private val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<ParkingObjectData>
) : DefaultClusterRenderer<ParkingObjectData>(context, map, clusterManager) {
    private var isCluster = true

    /**
     * Turns clustering on or off from the next render.
     */
    fun setCluster(isCluster: Boolean) {
        this.isCluster = isCluster
    }

    override fun onBeforeClusterItemRendered(item: ParkingObjectData, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        markerOptions.rotation(item.angle)
            .icon(
                BitmapDescriptorFactory.fromResource(
                    ImageHelper.getMapVehicleImage(context, item.objectType, item.objectStatus)
                )
            )
            .flat(true)
    }

    override fun shouldRenderAsCluster(cluster: Cluster<ParkingObjectData>): Boolean {
        return isCluster && cluster.size > 2
    }
}

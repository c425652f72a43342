/*
 * Draws live-tracking items on a Google Map with clustering. Single items become flat vehicle
 * icons turned by their angle, while groups of three or more become a circle labelled with the
 * exact item count, provided the stored "isClusterOn" preference allows it. The init block builds
 * one IconGenerator with a padded square text view and a white-ringed oval background.
 * mShapeDrawable is the inner oval of that shared background, so onBeforeClusterRendered recolors
 * it just before each makeIcon call and the color ends up in the produced bitmap. Context must be
 * non-null, since it is dereferenced with !!.
 */
package com.welratec.logytrak.utility

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.google.maps.android.ui.SquareTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.LiveTrackingData

class CustomClusterRender(
    private val context: Context?,
    private val googleMap: GoogleMap?,
    private val clusterManager: ClusterManager<LiveTrackingData>
) :
    DefaultClusterRenderer<LiveTrackingData>(context, googleMap, clusterManager) {
    private val mIconGenerator = IconGenerator(context)
    private val mDensity: Float
    /**
     * Inner oval of the cluster background. It is assigned inside makeClusterBackground during
     * init, so it is ready before any cluster is drawn.
     */
    private lateinit var mShapeDrawable: ShapeDrawable
    private var isClusterOn = true
    /**
     * Read on every shouldRenderAsCluster call, so a changed preference applies the next time the
     * library asks.
     */
    private lateinit var helper: PreferenceImpl

    init {
        // Set first because makeSquareTextView and makeClusterBackground scale their dp sizes by
        // it; at density 2.0 the padding becomes 24 px and the ring 6 px.
        mDensity = context!!.resources.displayMetrics.density
        mIconGenerator.setContentView(makeSquareTextView())
        mIconGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance)
        mIconGenerator.setBackground(makeClusterBackground())
        helper = DataManager.getInstance(context).preference as PreferenceImpl
    }

    override fun onBeforeClusterItemRendered(
        liveTrakingItem: LiveTrackingData,
        markerOptions: MarkerOptions
    ) {
        super.onBeforeClusterItemRendered(liveTrakingItem, markerOptions)
        // Types matched by isNeedAngleReset get rotation 0 so their icon stays upright; every
        // other type turns by its reported angle.
        var angle = liveTrakingItem.angle
        if (isNeedAngleReset(liveTrakingItem.vehicleType)) {
            angle = 0.0f
        }

        // With flat(true) the rotation counts from map north and the icon turns with the map.
        markerOptions.rotation(angle)
            ?.icon(
                BitmapDescriptorFactory.fromResource(
                    ImageHelper.getMapVehicleImage(
                        context!!,
                        liveTrakingItem.vehicleType,
                        Utility.getVehicleStatus(liveTrakingItem.vehicleStatus)
                    )
                )
            )
            ?.flat(true)
    }

    /**
     * Styling of cluster marker
     */
    override fun onBeforeClusterRendered(
        cluster: Cluster<LiveTrackingData>,
        markerOptions: MarkerOptions
    ) {
        super.onBeforeClusterRendered(cluster, markerOptions)
        // The fill color follows the renderer's size bucket, while the label shows the exact
        // count, so 37 items read "37".
        val size = getBucket(cluster)
        mShapeDrawable.paint.color = getColor(size)
        val clusterIcon = mIconGenerator.makeIcon(cluster.items.size.toString())
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIcon))
    }

    /**
     * rendering logic for rendering your cluster icon.
     * At least 3 markers are required to render a cluster.
     *
     * @param cluster Markers group
     * @return cluster needs to be rendered as cluster or individual markers
     */
    override fun shouldRenderAsCluster(cluster: Cluster<LiveTrackingData>): Boolean {
        // Clustering runs only when the preference is on (true if unset) and the group has more
        // than two items. A pair is therefore drawn as two markers, and with the preference off
        // every item is drawn alone.
        return helper.getBoolean("isClusterOn", true) && cluster.size > 2
    }


    private fun makeSquareTextView(): SquareTextView {
        val squareTextView = SquareTextView(context)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        squareTextView.layoutParams = layoutParams
        // IconGenerator looks up the text view by this id to write the count into it.
        squareTextView.id =
            R.id.amu_text
        val twelveDpi =
            (12 * mDensity).toInt()
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi)
        return squareTextView
    }

    /**
     * Background of the cluster icon: a white outline around the colored circle
     */
    private fun makeClusterBackground(): LayerDrawable {
        mShapeDrawable = ShapeDrawable(OvalShape())
        val outline = ShapeDrawable(OvalShape())
        outline.paint.color = ContextCompat.getColor(context!!, android.R.color.white)
        // The white outline is layer 0 underneath and the colored oval is layer 1 on top.
        // Insetting layer 1 by strokeWidth on every side leaves a white ring of that width.
        val background = LayerDrawable(arrayOf(outline, mShapeDrawable))
        val strokeWidth = (mDensity * 3).toInt()
        background.setLayerInset(
            1,
            strokeWidth,
            strokeWidth,
            strokeWidth,
            strokeWidth
        )
        return background
    }

    /**
     * Reset the angle data if set the default marker for male, female, gun(pistol, raifal) vehicle type
     */
    private fun isNeedAngleReset(vehicleType: String): Boolean {
        // "male" and "female" must equal the whole string, ignoring case. "pistol" and "raifal"
        // match anywhere in it with case kept, so "small-pistol" matches.
        return (vehicleType.equals("male", ignoreCase = true) ||
                vehicleType.equals("female", ignoreCase = true) || vehicleType.contains(
            "pistol"
        ) || vehicleType.contains(
            "raifal"
        ))
    }
}

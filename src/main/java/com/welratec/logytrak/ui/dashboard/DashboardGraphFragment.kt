/*
 * Draws a bar chart of per-vehicle distances for the vehicle status picked in a radio group.
 * populateItem creates the presenter with this fragment as its view, styles the chart once,
 * requests graph data and only then starts listening to the group. Each check change stores a
 * status code and requests the data again. setDashboardGraph takes the distance list whose status
 * matches the stored code and hands it to setChart, which rebuilds the bars and the tooltip
 * marker.
 */
package com.welratec.logytrak.ui.dashboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.DashboardGraphData
import com.welratec.logytrak.model.LiveTrackingData
import com.welratec.logytrak.widget.CustomMarkerView
import com.welratec.logytrak.widget.MyRadioGroup
import com.welratec.logytrak.widget.RoundedBarChartRenderer
import kotlinx.android.synthetic.main.fragment_dashboard_graph.view.*

class DashboardGraphFragment : BaseFragment(), MyRadioGroup.OnCheckedChangedListener,
    IDashboardView {

    private val TAG = "DashboardGraphFragment"
    private lateinit var presenter: DashboardPresenter
    private lateinit var mChart: BarChart
    private var alGraphData = ArrayList<DashboardGraphData.VehicleDistances>()
    private var helper: PreferenceImpl? = null
    // Status codes used here: 0 distance, which is also the default, 1 running, 2 parking and 3
    // inactive. The code is compared with each response entry's vehicleStatus.
    private var selectedVehicleStatus = 0

    override fun getContentLayoutResId(): Int {
        return R.layout.fragment_dashboard_graph
    }

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        helper = DataManager.getInstance(context!!).preference as PreferenceImpl
        presenter = DashboardPresenter(DataManager(context!!), this)
        mChart = itemView.barChart
        initChart()
        // This request runs before any button is checked, so the first chart shows the list with
        // status 0.
        presenter.getDashboardGraphData()
        itemView.rg.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChange(checkedId: Int) {
        when (checkedId) {
            R.id.btnRunning -> selectedVehicleStatus = 1
            R.id.btnParking -> selectedVehicleStatus = 2
            R.id.btnInactive -> selectedVehicleStatus = 3
            R.id.btnDistance -> selectedVehicleStatus = 0
        }
        // A fresh request is made on every change instead of reusing the last response. Ids not
        // handled above keep the old status but still trigger a request.
        presenter.getDashboardGraphData()
    }


    private fun initChart() {
        // Together with Y scaling turned off below, pinch zoom only stretches the X axis, and only
        // up to 1.5 times.
        mChart.viewPortHandler.setMaximumScaleX(1.5f)
        mChart.setFitBars(true)
        mChart.isDoubleTapToZoomEnabled = false

        //not zoom y when scaling
        mChart.setScaleYEnabled(false)

        mChart.description.isEnabled = false
        mChart.legend.isEnabled = false
        mChart.setDrawValueAboveBar(true)

        mChart.xAxis.setDrawLabels(true)
        // A step of 1 lines the labels up with the whole-number bar positions 1 to 10 used in
        // setChart.
        mChart.xAxis.granularity = 1f
        mChart.xAxis.setDrawGridLines(false)
        mChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        mChart.xAxis.axisLineColor = Color.parseColor("#4c4c58")
        mChart.xAxis.textColor = Color.parseColor("#4d4e58")
        mChart.xAxis.axisLineWidth = 1f
        mChart.xAxis.typeface = Typeface.createFromAsset(
            resources.assets,
            getString(R.string.font_semi_bold)
        )

        mChart.axisLeft.setDrawGridLines(false)
        mChart.axisLeft.axisLineWidth = 1f
        mChart.axisLeft.axisLineColor = Color.parseColor("#4c4c58")
        mChart.axisLeft.textColor = Color.parseColor("#4d4e58")
        mChart.axisLeft.granularity = 1f
        // Starting at 0 keeps the zero-height filler bars flat on the axis.
        mChart.axisLeft.axisMinimum = 0f
        mChart.axisLeft.typeface = Typeface.createFromAsset(
            resources.assets,
            getString(R.string.font_semi_bold)
        )
        mChart.axisRight.isEnabled = false

        //custom rounded edge renderer
        mChart.renderer = RoundedBarChartRenderer(
            mChart,
            mChart.animator,
            mChart.viewPortHandler
        )

    }

    private fun setChart() {
        // An empty list clears the chart, so no bars of an earlier selection stay on screen.
        if (alGraphData.size > 0) {
            // Resets the zoom and drops the old data, so a new selection always starts unzoomed.
            mChart.fitScreen()
            mChart.clear()
            mChart.resetZoom()
            val values = ArrayList<BarEntry>()
            val dataSets = ArrayList<IBarDataSet>()
            val xVal = ArrayList<Any>()
            // Names are kept in the same order as alGraphData, so index i - 1 pairs each name with
            // its distance.
            for (data in alGraphData) xVal.add(data.vehicleName)
            //empty bars
            for (i in 1..10) {
                if (i <= alGraphData.size)
                    values.add(
                        BarEntry(
                            i.toFloat(),
                            alGraphData[i - 1].distance,
                            xVal[i - 1]
                        )
                    )
                else values.add(BarEntry(i.toFloat(), 0f, ""))
            }

            //create new set to update data
            val set1 = BarDataSet(values, "")
            set1.setDrawIcons(false)
            set1.valueTextColor = Color.parseColor("#adadad")
            set1.valueTextSize = 10f
            set1.color = Color.parseColor("#02a8ea")
            // With an alpha of 0, a tapped bar gets no visible highlight tint.
            set1.highLightAlpha = 0
            dataSets.add(set1)
            val data = BarData(dataSets)
            mChart.data = data
            // The width is a fraction of the 1-unit spacing between bars, so 0.7 leaves a 0.3 gap.
            // It is set on the BarData, which is why the data must be assigned first.
            mChart.data.barWidth = 0.7f
            mChart.invalidate()

            // API 21 and later use the overload that takes a theme (here null); older versions use
            // the one-argument call.
            val arrowToolTip =
                if (Build.VERSION.SDK_INT >= 21) resources.getDrawable(
                    R.drawable.ic_arrow_tooltip,
                    null
                ) else resources.getDrawable(R.drawable.ic_arrow_tooltip)
            val canvas = Canvas()
            // The drawable is drawn into a bitmap of its own intrinsic size, and setBounds below
            // gives it the same size so it fills the bitmap exactly.
            val bitmap = Bitmap.createBitmap(
                arrowToolTip.intrinsicWidth,
                arrowToolTip.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            canvas.setBitmap(bitmap)
            arrowToolTip.setBounds(0, 0, arrowToolTip.intrinsicWidth, arrowToolTip.intrinsicHeight)
            arrowToolTip.draw(canvas)
            val mv = CustomMarkerView(context, R.layout.custom_marker_view, bitmap)
            // view!!.barChart is the same view that populateItem stored in mChart.
            mv.setChartView(view!!.barChart)
            view!!.barChart.marker = mv
        } else {
            mChart.clear()
        }
    }

    override fun setDashboardData(dashboardData: ArrayList<LiveTrackingData>?) {
        TODO("not implemented")
    }

    override fun setDashboardGraph(dashboardGraphData: ArrayList<DashboardGraphData>?) {
        // A null response changes nothing: the old list and chart stay as they were.
        dashboardGraphData?.apply {
            alGraphData.clear()
            for (data in dashboardGraphData) {
                if (selectedVehicleStatus == data.vehicleStatus) {
                    // This keeps the response's own list, not a copy, so the next clear() empties
                    // that list. If no status matches, alGraphData stays empty and the chart is
                    // cleared.
                    alGraphData = data.vehicleDistances
                    // The first entry with a matching status wins, and later entries with the same
                    // status are ignored.
                    break
                }
            }
            setChart()
        }
    }

}

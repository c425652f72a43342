/*
 * Configures a two-tab From/To date-time picker and passes the chosen range to a
 * DateTimePickerClickIntegration. The constructor sets defaults through the builder methods, then
 * registers itself as listener, so selection, close and dismiss all come back here.
 * setClickIntegration must be called for any callback to fire, and it also sets the day limit that
 * isValidDate enforces. isDisplay tracks whether the dialog is showing: display sets it, and
 * selection, close and dismiss clear it.
 */
package com.welratec.logytrak.widget

import android.content.Context
import android.widget.Toast
import com.github.florent37.singledateandtimepicker.dialog.DoubleDateAndTimePickerDialog
import com.welratec.logytrak.R
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.utility.Utility
import java.util.Calendar
import java.util.Date

class DateTimePickDialog : DoubleDateAndTimePickerDialog.Builder, DoubleDateAndTimePickerDialog.Listener {
    private var clickIntegration: DateTimePickerClickIntegration? = null
    private val mContext: Context
    var isDisplay = false
    var isRestrictMaxDateRange = true
    var isFromSingleVehicle = false
    /**
     * Maximum span in whole days; a span of this many days or more is rejected.
     */
    private var iMaxDayValidation = 7

    constructor(mContext: Context, isFromSingleVehicle: Boolean = false, isRestrictMaxDateRange: Boolean = true) : super(mContext) {
        this.mContext = mContext
        this.isFromSingleVehicle = isFromSingleVehicle
        this.isRestrictMaxDateRange = isRestrictMaxDateRange
        init()
    }

    @Suppress("MemberVisibilityCanBePrivate", "unused")
    fun setDefaultDate(calFrom: Calendar?, calTo: Calendar?) {
        if (calFrom != null && calTo != null) {
            tab0Date(calFrom.time)
            tab1Date(calTo.time)
        }
    }

    private fun init() {
        val calFromDefault = Calendar.getInstance()
        calFromDefault[Calendar.HOUR_OF_DAY] = 0
        calFromDefault[Calendar.MINUTE] = 0
        calFromDefault[Calendar.SECOND] = 0
        // The moment of construction is passed as the maximum date.
        if (isRestrictMaxDateRange) {
            val calMaxDateRange = Calendar.getInstance()
            maxDateRange(calMaxDateRange.time)
        }
        tab0Text(mContext.getString(R.string.from))
        tab1Text(mContext.getString(R.string.to))
        curved()
        doneButtonText(mContext.getString(R.string.apply))
        secondDateAfterFirst(true)
        minutesStep(1)
        val timeFormat = DataManager.getInstance(mContext).preference.getString("timeFormat")
        displayAmPm(Utility.displayAmPm(timeFormat))
        // Defaults: From is today at 00:00:00 and To is the current time.
        tab0Date(Date(calFromDefault.timeInMillis))
        val calToDefault = Calendar.getInstance()
        tab1Date(Date(calToDefault.timeInMillis))
        listener(this)
    }

    override fun onDateSelected(dates: List<Date>) {
        // Handle date.
        if (isSingleTab) {
            if (clickIntegration != null) {
                isDisplay = false
                clickIntegration!!.onApplyClick(Utility.toCalendar(dates[0]), Utility.toCalendar(dates[1]))
            }
        } else if (isValidDate(Utility.toCalendar(dates[0]), Utility.toCalendar(dates[1]))) {
            if (clickIntegration != null) {
                isDisplay = false
                clickIntegration!!.onApplyClick(Utility.toCalendar(dates[0]), Utility.toCalendar(dates[1]))
            }
        }
    }

    override fun onClose() {
        // Handle close.
        isDisplay = false
        if (clickIntegration != null) clickIntegration!!.onCancelClick()
    }

    fun setClickIntegration(clickIntegration: DateTimePickerClickIntegration, iMaxDayValidation: Int) {
        // Single-vehicle mode always uses 7 days and ignores the argument.
        if (isFromSingleVehicle) {
            this.iMaxDayValidation = 7
        } else {
            this.iMaxDayValidation = iMaxDayValidation
        }
        this.clickIntegration = clickIntegration
    }

    private fun isValidDate(calFrom: Calendar, calTo: Calendar): Boolean {
        val durationToDate = calTo.timeInMillis - calFrom.timeInMillis
        // Spans under one hour fail only when they are at least a whole minute negative, because
        // integer division truncates toward zero: -30 s gives 0 minutes and passes, while -90 s
        // gives -1 and fails.
        if (durationToDate / (60 * 60 * 1000).toLong() <= 0) {
            if (durationToDate / (60 * 1000).toLong() < 0) {
                Toast.makeText(mContext, mContext.getString(R.string.to_date_must_be_grater_then_from_date), Toast.LENGTH_LONG).show()
                return false
            }
        } else if (durationToDate / (1000 * 60 * 60 * 24).toLong() >= iMaxDayValidation) {
            Toast.makeText(mContext, "Date Time difference not allowed more than " + iMaxDayValidation + " day", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    override fun dismiss() {
        super.dismiss()
        isDisplay = false
        if (clickIntegration != null) clickIntegration!!.onDialogDismiss()
    }

    override fun display() {
        super.display()
        isDisplay = true
    }

    interface DateTimePickerClickIntegration {
        fun onCancelClick()
        fun onApplyClick(calFrom: Calendar, calTo: Calendar)
        fun onDialogDismiss()
    }
}

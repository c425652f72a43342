/*
 * View contract that receives a list of violation summary items, which may be null.
 */
package com.welratec.logytrak.ui.reports.violationSummary

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.ViolationSummaryItem

interface IViolationSummaryView : IBaseView {
    fun setViolationSummaryData(data: ArrayList<ViolationSummaryItem>?)
}

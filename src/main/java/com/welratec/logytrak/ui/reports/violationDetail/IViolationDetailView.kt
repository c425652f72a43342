/*
 * View contract that receives a list of violation detail items, possibly null.
 */
package com.welratec.logytrak.ui.reports.violationDetail

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.ViolationDetailItem

interface IViolationDetailView : IBaseView {
    fun setViolationDetailData(data: ArrayList<ViolationDetailItem>?)
}

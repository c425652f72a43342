package com.welratec.logytrak.widget.filter

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.SearchView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.model.FilterItems
import com.welratec.logytrak.model.InvoiceInformationItem
import com.welratec.logytrak.widget.filter.adapter.FilterBranchAdapter
import com.welratec.logytrak.widget.filter.adapter.FilterCompanyAdapter
import com.welratec.logytrak.widget.filter.adapter.FilterVehicleAdapter

/**
 * Full-screen dialog holding the company, transporter (branch) and vehicle lists of a filter.
 * Transporters are those of the checked companies and vehicles those of the checked transporters,
 * so checking a company or a transporter rebuilds the lists below it.
 *
 * The applied selection is kept in sCompanyIds, sBranchIds and sVehicleIds; addData rebuilds the
 * lists from the temp ids ("3,7,9"). Until the first apply every item starts checked.
 */
open class BaseFilterDialog(
    context: BaseActivity,
    private val alFilter: ArrayList<InvoiceInformationItem>
) : Dialog(context, R.style.FullScreenDialogFilter) {

    protected var mContext: Context? = context
    protected var adCompany: FilterCompanyAdapter? = FilterCompanyAdapter(context)
    protected var adBranch: FilterBranchAdapter? = FilterBranchAdapter(context)
    protected var adVehicle: FilterVehicleAdapter? = FilterVehicleAdapter(context)

    protected var sCompanyIds: String = ""
    protected var sBranchIds: String = ""
    protected var sVehicleIds: String = ""

    private var tempCompanyIds: String = ""
    private var tempBranchIds: String = ""
    private var tempVehicleIds: String = ""
    private var isFirstTime = true
    private var setTextRadioButtonCallBack: (() -> Unit)? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        adCompany!!.setOnChildCheckChange(object : FilterCompanyAdapter.OnChildCheckCompanyChange {
            override fun onCheckCompanyChild(isChecked: Boolean) {
                // Transporters already listed keep their checks; newly listed ones come checked.
                val branchChecks = knownChecks(adBranch!!.getCopyAll())
                val vehicleChecks = knownChecks(adVehicle!!.getCopyAll())
                setBranchData { branchChecks[it] ?: true }
                setVehicleData { vehicleChecks[it] ?: true }
                setTextRadioButtonCallBack?.invoke()
            }
        })
        adBranch!!.setOnChildCheckChange(object : FilterBranchAdapter.OnChildCheckBranchChange {
            override fun onCheckBranchChild(isChecked: Boolean) {
                val vehicleChecks = knownChecks(adVehicle!!.getCopyAll())
                setVehicleData { vehicleChecks[it] ?: true }
                setTextRadioButtonCallBack?.invoke()
            }
        })
    }

    fun setTempCompanyIds(companyIds: String) {
        tempCompanyIds = companyIds
    }

    fun setTempBranchIds(branchIds: String) {
        tempBranchIds = branchIds
    }

    fun setTempVehicleIds(vehicleIds: String) {
        tempVehicleIds = vehicleIds
    }

    fun setFirstTime(isFirstTime: Boolean) {
        this.isFirstTime = isFirstTime
    }

    /**
     * Runs after the company or transporter checks changed and after addData, so the tab labels
     * can show the new counts.
     */
    fun setSetTextRadioButtonCallBack(callBack: () -> Unit) {
        setTextRadioButtonCallBack = callBack
    }

    /**
     * Rebuilds the three lists from alFilter, checking the items whose ids are in the temp ids.
     */
    fun addData() {
        val companyIds = tempCompanyIds.split(",")
        val branchIds = tempBranchIds.split(",")
        val vehicleIds = tempVehicleIds.split(",")
        val companies = ArrayList<FilterItems>()
        for (item in alFilter) {
            companies.add(
                FilterItems(
                    item.company, item.companyId, companyId = item.companyId,
                    isCheck = isFirstTime || companyIds.contains(item.companyId.toString())
                )
            )
        }
        adCompany!!.addItems(companies)
        setBranchData { isFirstTime || branchIds.contains(it.toString()) }
        setVehicleData { isFirstTime || vehicleIds.contains(it.toString()) }
        setTextRadioButtonCallBack?.invoke()
    }

    /**
     * Removes the start margin the SearchView leaves before its text field.
     */
    fun setSearchViewPadding(searchView: SearchView) {
        val editFrame = searchView.findViewById<View>(R.id.search_edit_frame)
        val params = editFrame.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = 0
        params.leftMargin = 0
        editFrame.layoutParams = params
    }

    // Transporters of the checked companies, each listed once.
    private fun setBranchData(isChecked: (Int) -> Boolean) {
        val checkedCompanyIds = checkedIds(adCompany!!.getCopyAll())
        val branches = ArrayList<FilterItems>()
        for (item in alFilter) {
            if (!checkedCompanyIds.contains(item.companyId)) continue
            for (transporter in item.alTransporter) {
                if (branches.any { it.id == transporter.id }) continue
                branches.add(
                    FilterItems(
                        transporter.name, transporter.id, companyId = item.companyId,
                        branchId = transporter.id, isCheck = isChecked(transporter.id)
                    )
                )
            }
        }
        adBranch!!.addItems(branches)
    }

    // Vehicles of the checked transporters of the checked companies, each listed once.
    private fun setVehicleData(isChecked: (Int) -> Boolean) {
        val checkedCompanyIds = checkedIds(adCompany!!.getCopyAll())
        val checkedBranchIds = checkedIds(adBranch!!.getCopyAll())
        val vehicles = ArrayList<FilterItems>()
        for (item in alFilter) {
            if (!checkedCompanyIds.contains(item.companyId)) continue
            for (transporter in item.alTransporter) {
                if (!checkedBranchIds.contains(transporter.id)) continue
                for (vehicle in transporter.alVehicle) {
                    if (vehicles.any { it.id == vehicle.id }) continue
                    vehicles.add(
                        FilterItems(
                            vehicle.name, vehicle.id, companyId = item.companyId,
                            branchId = transporter.id, isCheck = isChecked(vehicle.id)
                        )
                    )
                }
            }
        }
        adVehicle!!.addItems(vehicles)
    }

    // Ids of the checked items, without the "All" item (id 0).
    private fun checkedIds(items: List<FilterItems>): List<Int> =
        items.filter { it.id != 0 && it.isCheck }.map { it.id }

    private fun knownChecks(items: List<FilterItems>): Map<Int, Boolean> =
        items.filter { it.id != 0 }.associate { it.id to it.isCheck }
}

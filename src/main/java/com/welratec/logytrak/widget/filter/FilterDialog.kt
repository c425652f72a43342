/*
 * A dialog for choosing companies, branches and vehicles from the three adapters set up by
 * BaseFilterDialog, with one RecyclerView whose adapter follows the checked RadioGroup tab. Search
 * text filters the active adapter, and TextChangeListener shows the empty view when nothing
 * matches. Apply checks the selections, needs a network connection, stores them as both the
 * applied (s*) and temp ids, tells FilterClickIntegration and dismisses. Close resets the temp ids
 * to the last applied values and calls addData, so checks that were never applied are rebuilt
 * away.
 */
package com.welratec.logytrak.widget.filter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Filter
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.model.InvoiceInformationItem
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.BaseRecyclerView
import com.welratec.logytrak.widget.CustomRadioButton
import com.welratec.logytrak.widget.filter.adapter.FilterVehicleAdapter

class FilterDialog(
    context: BaseActivity,
    private val filterClickIntegration: FilterClickIntegration?,
    private val alFilter: ArrayList<InvoiceInformationItem>
) : BaseFilterDialog(context, alFilter), RadioGroup.OnCheckedChangeListener, TextWatcher,
    FilterVehicleAdapter.OnChildCheckVehicleChange {
    init {
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.filter_fragment, null)
        )
        setSearchViewPadding(findViewById<SearchView>(R.id.searchView))
        Utility.setSearchViewTextColor(findViewById<SearchView>(R.id.searchView))
        findViewById<RadioGroup>(R.id.rgGrpFilter).setOnCheckedChangeListener(this)
        findViewById<BaseRecyclerView>(R.id.recyclerFilter).layoutManager = LinearLayoutManager(mContext)
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(MySearchChangeListener())
        // adVehicle must already be built by the base constructor, because the init block
        // dereferences it with !!.
        adVehicle!!.setOnChildCheckChange(this)
        findViewById<Toolbar>(R.id.filterToolbar).title = mContext!!.getString(R.string.filter)
        findViewById<Toolbar>(R.id.filterToolbar).inflateMenu(R.menu.menu_filter_apply)
        findViewById<Toolbar>(R.id.filterToolbar).setOnMenuItemClickListener {
            // Only the apply item triggers applyClick, and any other menu item does nothing.
            if (it.itemId == R.id.menu_apply) {
                applyClick()
            }
            false
        }
        findViewById<Toolbar>(R.id.filterToolbar).setNavigationOnClickListener {
            closeClick()
        }
        addData()
        // The checked-change listener is set at this point, so checking rbCompany runs
        // onCheckedChanged and attaches adCompany. It comes after addData so the scroll to a
        // single checked company sees loaded data.
        findViewById<CustomRadioButton>(R.id.rbCompany).isChecked = true
        // The base class calls this back to refresh all three tab counts when checks change.
        setSetTextRadioButtonCallBack {
            setTextRadioButton()
        }
    }

    /**
     * Each adapter reports its checked items as a string, and an empty string means nothing is
     * checked. Validation runs company, then branch, then vehicle. The vehicle check applies only
     * while rbObject is visible, so after hideVehicleButton an empty vehicle selection passes.
     */
    private fun applyClick() {
        val companyIds = adCompany!!.getCheckItems()
        val vehicleIds = adVehicle!!.getCheckItems()
        val branchIds = adBranch!!.getCheckItems()
        if (companyIds == "") {
            Utility.makeToast(context, context.getString(R.string.please_select_company))
            return
        } else if (branchIds == "") {
            Utility.makeToast(context, context.getString(R.string.please_select_branch))
            return
        } else if (findViewById<View>(R.id.rbObject).visibility == View.VISIBLE && vehicleIds == "") {
            Utility.makeToast(context, context.getString(R.string.please_select_vehicle))
            return
        }
        // When offline, only a toast is shown. The dialog stays open and the applied ids are left
        // unchanged.
        if (NetworkMonitor(context).isConnected) {
            // Without a listener nothing is stored, but the dialog still closes and rebuilds
            // below.
            if (filterClickIntegration != null) {
                setFirstTime(false)
                sCompanyIds = companyIds
                sBranchIds = branchIds
                sVehicleIds = vehicleIds
                setTempCompanyIds(companyIds)
                setTempBranchIds(branchIds)
                setTempVehicleIds(vehicleIds)
                filterClickIntegration.onFilterApply(companyIds,branchIds,vehicleIds)
            }
            Utility.hideKeyboard(context, findViewById<SearchView>(R.id.searchView))
            if (isShowing) {
                dismiss()
            }
            // Rebuilds the lists from the temp ids, which now equal the just-applied selection.
            addData()

        }else{
            Toast.makeText(context,
                context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        // The super call may already close the dialog. The isShowing guard in closeClick then
        // skips a second dismiss.
        super.onBackPressed()
        closeClick()
    }

    /**
     * Reverts the temp ids to the last applied (s*) values before addData, which drops any checks
     * made since the last apply.
     */
    private fun closeClick() {
        Utility.hideKeyboard(context, findViewById<SearchView>(R.id.searchView))
        setTempCompanyIds(sCompanyIds)
        setTempVehicleIds(sVehicleIds)
        setTempBranchIds(sBranchIds)
        addData()
        if (isShowing) {
            dismiss()
        }
    }

    //Hides the vehicle object tab
    fun hideVehicleButton() {
        // Making the tab GONE also turns off the vehicle requirement in applyClick.
        findViewById<CustomRadioButton>(R.id.rbObject).visibility = View.GONE
    }

    //----Update Data in Recycler View---
    fun updateFilterData(companyIds: String, branchIds: String, vehicleIds: String) {
        // Sets both the applied and temp ids from outside, so a later close keeps these values.
        sCompanyIds = companyIds
        sBranchIds = branchIds
        sVehicleIds = vehicleIds
        setTempCompanyIds(sCompanyIds)
        setTempBranchIds(sBranchIds)
        setTempVehicleIds(sVehicleIds)
        // Posted to the RecyclerView so addData runs on its UI thread after any pending layout.
        findViewById<BaseRecyclerView>(R.id.recyclerFilter).post { addData() }
    }
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // The query is cleared first so the adapter being shown is not filtered by text typed for
        // the previous tab.
        findViewById<SearchView>(R.id.searchView).setQuery("", false)
        findViewById<SearchView>(R.id.searchView).clearFocus()
        Utility.hideKeyboard(context, findViewById<SearchView>(R.id.searchView))
        findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.INVISIBLE
        // Scrolling happens only when exactly one item is checked. With several checked there is
        // no single target. The branch tab never scrolls.
        if (group.checkedRadioButtonId == R.id.rbCompany) {
            adCompany!!.removeOldSearch()
            findViewById<BaseRecyclerView>(R.id.recyclerFilter).adapter = adCompany
            //---Scroll to Checked Position
            if (adCompany!!.getCheckedCount() == 1) findViewById<BaseRecyclerView>(R.id.recyclerFilter).smoothScrollToPosition(
                adCompany!!.getSingleCheckPosition()
            )
        } else if (group.checkedRadioButtonId == R.id.rbTransporter) {
            adBranch!!.removeOldSearch()
            findViewById<BaseRecyclerView>(R.id.recyclerFilter).adapter = adBranch
        } else {
            adVehicle!!.removeOldSearch()
            findViewById<BaseRecyclerView>(R.id.recyclerFilter).adapter = adVehicle
            if (adVehicle!!.getCheckedCount() == 1) findViewById<BaseRecyclerView>(R.id.recyclerFilter).smoothScrollToPosition(
                adVehicle!!.getSingleCheckVehiclePosition()
            )
        }
    }

    /**
     * Uses the same dispatch as onQueryTextChange: the filter goes to whichever adapter matches
     * the checked tab.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (findViewById<RadioGroup>(R.id.rgGrpFilter).checkedRadioButtonId) {
            R.id.rbCompany -> adCompany!!.filter.filter(s, TextChangeListener())
            R.id.rbTransporter -> adBranch!!.filter.filter(s, TextChangeListener())
            else -> adVehicle!!.filter.filter(s, TextChangeListener())
        }
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun dismiss() {
        // The search is reset after the base dismiss, so the next time the dialog opens it starts
        // with an empty query.
        super.dismiss()
        findViewById<SearchView>(R.id.searchView).setQuery("", false)
        findViewById<SearchView>(R.id.searchView).clearFocus()
        Utility.hideKeyboard(context, findViewById<SearchView>(R.id.searchView))
    }

    /**
     * Receives the three non-empty id strings after a successful apply.
     */
    interface FilterClickIntegration {
        fun onFilterApply(
            companyIds: String,
            branchIds: String,
            vehicleIds: String
        )
    }

    override fun onCheckVehicleChild() {
        // Only the object tab label is refreshed here. With 3 vehicles checked, it reads the
        // object string followed by "( 3 )".
        findViewById<CustomRadioButton>(R.id.rbObject).text =
            mContext!!.getString(R.string.`object`) + " " + "( " + adVehicle!!.getCheckedCount() + " )"
    }

    //---Set Check Item in Tab While check unCheck Child Items
    private fun setTextRadioButton() {
        // The transporter tab shows the branch adapter's count, matching the
        // rbTransporter-to-adBranch mapping in onCheckedChanged.
        findViewById<CustomRadioButton>(R.id.rbCompany).text =
            mContext!!.getString(R.string.company) + " " + "( " + adCompany!!.getCheckedCount() + " )"
        findViewById<CustomRadioButton>(R.id.rbObject).text =
            mContext!!.getString(R.string.`object`) + " " + "( " + adVehicle!!.getCheckedCount() + " )"
        findViewById<CustomRadioButton>(R.id.rbTransporter).text =
            mContext!!.getString(R.string.transporter) + " " + "( " + adBranch!!.getCheckedCount() + " )"
    }

    //---Internal Class for Search to check whether result found or not
    private inner class TextChangeListener : Filter.FilterListener {
        override fun onFilterComplete(count: Int) {
            // A count of 0 shows the empty view and any other count hides it with GONE.
            // onCheckedChanged resets it to INVISIBLE on each tab switch.
            findViewById<ConstraintLayout>(R.id.emptyView).visibility = if (count == 0) View.VISIBLE else View.GONE
        }
    }

    private inner class MySearchChangeListener : SearchView.OnQueryTextListener {
        /**
         * Returning true marks the submit as handled. Filtering already happened while typing, so
         * submit only hides the keyboard.
         */
        override fun onQueryTextSubmit(s: String): Boolean {
            Utility.hideKeyboard(mContext!!, findViewById<SearchView>(R.id.searchView))
            return true
        }

        /**
         * Filters the active tab's adapter on each change, including the empty query set by
         * onCheckedChanged and dismiss.
         */
        override fun onQueryTextChange(s: String): Boolean {
            when (findViewById<RadioGroup>(R.id.rgGrpFilter).checkedRadioButtonId) {
                R.id.rbCompany -> adCompany!!.filter.filter(s, TextChangeListener())
                R.id.rbTransporter -> adBranch!!.filter.filter(s, TextChangeListener())
                else -> adVehicle!!.filter.filter(s, TextChangeListener())
            }
            // Returning true marks the change as handled by this listener.
            return true
        }
    }
}

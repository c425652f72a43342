/*
 * Creates or edits one authorized stoppage inside the invoice overview item held by an
 * activity-scoped InvoiceViewModel. populateItem reads the navigation arguments and observes the
 * view model so the form is filled. It also wires each row to a shared single-selection dialog or
 * a date-time picker, and their callbacks store the choice in this fragment's fields. Back press,
 * the home button and saveStoppageType validate those fields and map the chosen ids back to the
 * view model's stoppage and destination lists. The Stoppage is then updated or appended, and the
 * item is written back to the LiveData before navigating up.
 */
package com.welratec.logytrak.ui.invoice.detail

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.model.InvoiceOverViewItem
import com.welratec.logytrak.model.SingleSelectionItem
import com.welratec.logytrak.model.Stoppage
import com.welratec.logytrak.ui.invoice.InvoiceViewModel
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.DateTimePickDialog
import com.welratec.logytrak.widget.SingleSelectionDialog
import kotlinx.android.synthetic.main.fragment_invoice_authorize_stoppage_detail.view.*
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Implements the picker's click integration so the date-time dialog reports its result through
 * onApplyClick.
 */
class InvoiceAuthorizeStoppageDetailFragment :
    BaseFragment(),
    DateTimePickDialog.DateTimePickerClickIntegration {

    companion object {
        /**
         * The single-choice codes tell the one shared selection dialog callback which row it is
         * filling.
         */
        private const val SINGLE_CHOICE_STOPPAGE_TYPE = 0
        private const val SINGLE_CHOICE_SHOW_GEOFENCE = 1
        /**
         * The date-picker codes tell onApplyClick which Calendar and row receive the picked value.
         */
        private const val DATE_PICKER_EXPECTED_ARRIVAL_TIME = 0
        private const val DATE_PICKER_HALT_DURATION = 1
        /**
         * Used both to parse a stored halt duration and to format a picked one, so the text and
         * the Calendar stay consistent.
         */
        private const val HALT_DURATION_TIME_FORMAT: String = "HH:mm"
    }

    private lateinit var mInvoiceViewModel: InvoiceViewModel
    private var mInvoiceOverViewItem: InvoiceOverViewItem? = null
    /**
     * Replaced in setDataInEditMode by the item's own stoppages list, so adds, replacements and
     * removals here act on that same list object.
     */
    private var alAuthorizedStoppage: ArrayList<Stoppage> = arrayListOf()
    private lateinit var mDateTimePickDialog: DateTimePickDialog
    private lateinit var mSingleSelectionDialog: SingleSelectionDialog
    private var mCurrentSingleChoiceDialog = SINGLE_CHOICE_STOPPAGE_TYPE
    /**
     * Holds a position in alStoppage, as built by getAuthorizeStoppageType, and not the stoppage's
     * stored value.
     */
    private var mStoppageTypeId = 0
    /**
     * Holds a destination id from alDestination.
     */
    private var mGeofenceId = 0
    private var mCurrentDatePickerSelection = DATE_PICKER_EXPECTED_ARRIVAL_TIME
    private var mExpectedArrivalTime = Calendar.getInstance()
    /**
     * Only the hour and minute fields are read, in getHaltDurationMillis; the date part is
     * ignored.
     */
    private var mHaltDuration = Calendar.getInstance()
    private var isAuthorizeStoppageMode = false
    private var mAuthorizeStoppagePosition = 0
    /**
     * Cleared just before saveStoppageType posts the item, so the observer does not refill the
     * form from the posted value.
     */
    private var isViewModelDataObservable = true

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        arguments?.let {
            isAuthorizeStoppageMode = InvoiceAuthorizeStoppageDetailFragmentArgs.fromBundle(it)
                .isAuthorizeStoppageEditMode

            mAuthorizeStoppagePosition =
                InvoiceAuthorizeStoppageDetailFragmentArgs.fromBundle(it).authorizeStoppagePosition
        }

        mBaseActivity?.apply {
            // Scoped to the activity, so this fragment sees the same InvoiceViewModel instance as
            // other screens that use the activity scope.
            mInvoiceViewModel = ViewModelProvider(mBaseActivity!!).get(
                InvoiceViewModel::class.java
            )
            mSingleSelectionDialog = SingleSelectionDialog(mBaseActivity!!, R.style.FullScreenDialogFilter)
        }

        // Also fires with the current value once the fragment starts, which is what first
        // populates the form.
        mInvoiceViewModel.mInvoiceOverViewItem.observe(this, Observer { item ->
            if (isViewModelDataObservable) {
                mInvoiceOverViewItem = item
                setDataInEditMode()
            }
        })

        // One callback serves both dialogs; mCurrentSingleChoiceDialog, set just before the dialog
        // opens, picks the row to update.
        mSingleSelectionDialog.onItemClick = { item ->
            when (mCurrentSingleChoiceDialog) {
                SINGLE_CHOICE_STOPPAGE_TYPE -> {
                    if (item.id != mStoppageTypeId) {
                        mStoppageTypeId = item.id
                        requireView().rdTvStoppageType.setValueText(item.name)
                    }
                }

                SINGLE_CHOICE_SHOW_GEOFENCE -> {
                    if (item.id != mGeofenceId) {
                        mGeofenceId = item.id
                        requireView().rdTvGeofence.setValueText(item.name)
                    }
                }
            }
        }

        // Passes the current id as text so the dialog can mark the existing choice.
        requireView().rdTvStoppageType.onValueTextViewClick = {
            mCurrentSingleChoiceDialog = SINGLE_CHOICE_STOPPAGE_TYPE
            openSingleChoiceDialog(
                getAuthorizeStoppageType(),
                mStoppageTypeId.toString(),
                getString(R.string.stoppage_type)
            )
        }

        // The geofence choices exclude the invoice's own destination; see getDestinationData.
        requireView().rdTvGeofence.onValueTextViewClick = {
            mCurrentSingleChoiceDialog = SINGLE_CHOICE_SHOW_GEOFENCE
            openSingleChoiceDialog(
                getDestinationData(),
                mGeofenceId.toString(),
                getString(R.string.geofence)
            )
        }

        //Expected Arrival Time
        requireView().rdTvExpectedArrivalTime.onValueTextViewClick = {
            mCurrentDatePickerSelection = DATE_PICKER_EXPECTED_ARRIVAL_TIME
            mBaseActivity?.apply {
                // A new picker is built on every click, in full date-and-time mode starting from
                // the stored arrival time.
                mDateTimePickDialog = DateTimePickDialog(this)
                mDateTimePickDialog.setClickIntegration(this@InvoiceAuthorizeStoppageDetailFragment, 31)
                mDateTimePickDialog.tab0Text(getString(R.string.select_date))
            }
            mDateTimePickDialog.singleTab(true)
            mDateTimePickDialog.minDateRange(null)
            mDateTimePickDialog.maxDateRange(null)
            mDateTimePickDialog.tab0Date(mExpectedArrivalTime.time)
            mDateTimePickDialog.displayAmPm(Utility.displayAmPm(preference.getString("timeFormat")))

            mDateTimePickDialog.display()
        }

        //Halt Duration
        requireView().rdTvHaltDuration.onValueTextViewClick = {
            mCurrentDatePickerSelection = DATE_PICKER_HALT_DURATION
            mBaseActivity?.apply {
                // The same picker is reused as a time-only selector, with no days and a 24-hour
                // display.
                mDateTimePickDialog = DateTimePickDialog(this)
                mDateTimePickDialog.setClickIntegration(this@InvoiceAuthorizeStoppageDetailFragment, 31)
                mDateTimePickDialog.tab0Text(getString(R.string.select_time))
            }
            mDateTimePickDialog.singleTab(true)
            mDateTimePickDialog.minDateRange(null)
            mDateTimePickDialog.maxDateRange(null)
            mDateTimePickDialog.tab0Date(mHaltDuration.time)
            mDateTimePickDialog.setTab0DisplayDays(false)
            mDateTimePickDialog.displayAmPm(false)

            mDateTimePickDialog.display()
        }

        // Going back runs the same save path, so a failed validation shows a toast and keeps the
        // user on this screen.
        mBaseActivity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                saveStoppageType()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_invoice_authorize_stoppage, menu)
        // Add and save are never shown here; delete is shown only when editing an existing
        // stoppage.
        menu.findItem(R.id.menu_add).isVisible = false
        menu.findItem(R.id.menu_save).isVisible = false
        if (!isAuthorizeStoppageMode) {
            menu.findItem(R.id.menu_delete).isVisible = false
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                saveStoppageType()
            }

            R.id.menu_delete -> {
                // Removes the entry from the list shared with the overview item, then leaves
                // without posting the item again.
                alAuthorizedStoppage.removeAt(mAuthorizeStoppagePosition)
                NavHostFragment.findNavController(this).navigateUp()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * In edit mode, the stored stoppageType value is mapped to its text in alStoppage and then to
     * the index-based id. For example, with texts ["Rest", "Fuel"] and a value that matches
     * "Fuel", the id becomes 1. Each first call requires a match and throws NoSuchElementException
     * without one.
     */
    private fun setDataInEditMode() {
        mInvoiceOverViewItem?.apply {
            alAuthorizedStoppage = stoppages
            val invoiceItem = mInvoiceViewModel.mSelectedCompanyInvoiceItem

            if (isAuthorizeStoppageMode) {
                val authorizeStoppageItem = alAuthorizedStoppage[mAuthorizeStoppagePosition]

                val stoppageText = invoiceItem.alStoppage.first {
                    it.value == authorizeStoppageItem.stoppageType
                }

                val authorizeStoppageType = getAuthorizeStoppageType().first {
                    it.name == stoppageText.text
                }
                mStoppageTypeId = authorizeStoppageType.id
                requireView().rdTvStoppageType.setValueText(authorizeStoppageType.name)

                mGeofenceId = authorizeStoppageItem.geofenceDataId
                requireView().rdTvGeofence.setValueText(authorizeStoppageItem.geofenceName)

                mExpectedArrivalTime.timeInMillis = authorizeStoppageItem.expectedArrivalTimeMillis
                requireView().rdTvExpectedArrivalTime.setValueText(authorizeStoppageItem.expectedArrivalTime)

                // Parses the saved "HH:mm" text, so "02:30" sets hour 2 and minute 30 on
                // mHaltDuration.
                mHaltDuration.timeInMillis = DateUtility.parseDate(
                    HALT_DURATION_TIME_FORMAT,
                    authorizeStoppageItem.haltDuration
                )
                requireView().rdTvHaltDuration.setValueText(authorizeStoppageItem.haltDuration)
            } else {
                //Stoppage Type
                getAuthorizeStoppageType()[0].let { stoppageType ->
                    mStoppageTypeId = stoppageType.id
                    requireView().rdTvStoppageType.setValueText(stoppageType.name)
                }
                //Geofence
                getDestinationData()[0].let { destinationType ->
                    mGeofenceId = destinationType.id
                    requireView().rdTvGeofence.setValueText(destinationType.name)
                }
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns without saving or
     * navigating.
     */
    private fun saveStoppageType() {
        if (requireView().rdTvStoppageType.getValueText().isNullOrEmpty()) {
            makeToast(getString(R.string.please_select_stoppage_type_validation_message))
            return
        }
        if (requireView().rdTvGeofence.getValueText().isNullOrEmpty()) {
            makeToast(getString(R.string.please_select_geofence_validation_message))
            return
        }
        if (requireView().rdTvExpectedArrivalTime.getValueText().isNullOrEmpty()) {
            makeToast(getString(R.string.please_select_expected_arrival_time_validation_message))
            return
        }
        // With no overview item, the bound becomes 0L, so any non-negative arrival time passes.
        if (mExpectedArrivalTime.timeInMillis < mInvoiceOverViewItem?.dispatchTimeMillis ?: 0L) {
            makeToast(getString(R.string.expected_arrival_time_validation_message_two))
            return
        }

        // When expectedDelivery text is set, arrival must lie strictly between dispatch and
        // expected delivery. With dispatch 1000 and delivery 5000, 3000 passes while 1000 and 5000
        // fail. This check rejects equality with dispatch, which the previous check allowed.
        if (mInvoiceOverViewItem?.expectedDelivery.isNullOrEmpty().not() &&
            ((mExpectedArrivalTime.timeInMillis <= mInvoiceOverViewItem?.dispatchTimeMillis ?: 0L) ||
                    (mExpectedArrivalTime.timeInMillis >= mInvoiceOverViewItem?.expectedDeliveryMillis ?: 0L))) {
            makeToast(getString(R.string.expected_arrival_time_validation_message_one))
            return
        }

        // In edit mode, the existing object is changed in place; otherwise a fresh Stoppage is
        // filled.
        var stoppage = Stoppage()
        if (isAuthorizeStoppageMode && alAuthorizedStoppage.size > 0) {
            stoppage = alAuthorizedStoppage[mAuthorizeStoppagePosition]
        }

        //Stoppage Type
        val authorizeStoppageType = getAuthorizeStoppageType().first {
            it.id == mStoppageTypeId
        }
        val selectedStoppageType = mInvoiceViewModel.mSelectedCompanyInvoiceItem.alStoppage.first {
            it.text == authorizeStoppageType.name
        }
        stoppage.apply {
            stoppageType = selectedStoppageType.value
            stoppageName = selectedStoppageType.text
        }

        //Geofence
        val selectedGeofence = mInvoiceViewModel.mSelectedCompanyInvoiceItem.alDestination.first {
            it.id == mGeofenceId
        }
        stoppage.apply {
            geofenceDataId = selectedGeofence.id
            geofenceName = selectedGeofence.name
        }

        //Expected Arrival Time
        stoppage.expectedArrivalTimeMillis = mExpectedArrivalTime.timeInMillis
        stoppage.expectedArrivalTime = requireView().rdTvExpectedArrivalTime.getValueText() ?: ""

        //Halt Duration
        stoppage.haltDuration = requireView().rdTvHaltDuration.getValueText() ?: ""
        // For example, "02:30" gives 2 × 3,600,000 + 30 × 60,000 = 9,000,000 ms; empty text gives
        // 0.
        stoppage.haltDurationMillis = if (stoppage.haltDuration.isEmpty()) 0L else getHaltDurationMillis()

        // Edit mode replaces the entry at its position, while new mode appends to the end.
        if (isAuthorizeStoppageMode) {
            if (alAuthorizedStoppage.size > 0) {
                alAuthorizedStoppage[mAuthorizeStoppagePosition] = stoppage
            }
        } else {
            alAuthorizedStoppage.add(stoppage)
        }

        mInvoiceOverViewItem?.stoppages = alAuthorizedStoppage
        // LiveData setValue notifies active observers at once, so the flag must already be false
        // here.
        isViewModelDataObservable = false
        mInvoiceViewModel.mInvoiceOverViewItem.value = mInvoiceOverViewItem
        NavHostFragment.findNavController(this).navigateUp()
    }

    /**
     * Ids are list positions, so they stay valid only while alStoppage keeps its order.
     */
    private fun getAuthorizeStoppageType(): ArrayList<SingleSelectionItem> {
        val stoppageTypes: ArrayList<SingleSelectionItem> = arrayListOf()
        mInvoiceViewModel.mSelectedCompanyInvoiceItem.alStoppage.forEachIndexed { position, item ->
            stoppageTypes.add(SingleSelectionItem(position, item.text))
        }
        return stoppageTypes
    }

    /**
     * Returns an empty list while the overview item is null, because every destination fails the
     * first condition.
     */
    private fun getDestinationData(): ArrayList<SingleSelectionItem> {
        val destinationDataList: ArrayList<SingleSelectionItem> = arrayListOf()
        mInvoiceViewModel.mSelectedCompanyInvoiceItem.alDestination.forEach { item ->
            if (mInvoiceOverViewItem != null && mInvoiceOverViewItem?.destinationId != item.id) {
                destinationDataList.add(
                    SingleSelectionItem(
                        item.id, item.name
                    )
                )
            }
        }
        return destinationDataList
    }

    /**
     * Combines the picked hour and minute into milliseconds, with no day or time-zone offset.
     */
    private fun getHaltDurationMillis(): Long {
        return (TimeUnit.HOURS.toMillis(mHaltDuration[Calendar.HOUR_OF_DAY].toLong())) + TimeUnit.MINUTES.toMillis(mHaltDuration[Calendar.MINUTE].toLong())
    }

    private fun openSingleChoiceDialog(
        arraySingleChoice: ArrayList<SingleSelectionItem>,
        defaultCheckId: String?,
        title: String
    ) {
        mSingleSelectionDialog.setDialogTitle(title)
        // The callers in this class always pass a non-null id string, so the dialog is shown on
        // every call from here.
        defaultCheckId?.apply {
            mSingleSelectionDialog.addData(arraySingleChoice, defaultCheckId)
            mSingleSelectionDialog.show()
        }
    }

    override fun onDialogDismiss() {

    }

    override fun onCancelClick() {
    }

    /**
     * Only calFrom is used; the display pattern joins the saved dateFormat preference with the
     * user's time format.
     */
    override fun onApplyClick(calFrom: Calendar, calTo: Calendar) {
        val formatString: String =
            preference.getString("dateFormat") + " " + Utility.getUserTimeFormat(
                preference.getString("timeFormat")
            )

        when (mCurrentDatePickerSelection) {
            DATE_PICKER_EXPECTED_ARRIVAL_TIME -> {
                // Keeps the picker's Calendar object itself, which saveStoppageType later reads
                // for its millisecond value.
                mExpectedArrivalTime = calFrom
                requireView().rdTvExpectedArrivalTime.setValueText(
                    DateUtility.getFormatDate(
                        formatString,
                        mExpectedArrivalTime.timeInMillis
                    )
                )
            }
            DATE_PICKER_HALT_DURATION -> {
                mHaltDuration = calFrom
                requireView().rdTvHaltDuration.setValueText(
                    DateUtility.getFormatDate(
                        HALT_DURATION_TIME_FORMAT,
                        mHaltDuration.timeInMillis
                    )
                )
            }
        }
        // The picker is closed only after the selected row text has been updated.
        mDateTimePickDialog.dismiss()
    }

    override fun getContentLayoutResId(): Int = R.layout.fragment_invoice_authorize_stoppage_detail
}

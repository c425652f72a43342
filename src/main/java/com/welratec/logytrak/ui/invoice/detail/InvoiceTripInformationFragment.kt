/*
 * Edits the trip part of an invoice held in an activity-scoped InvoiceViewModel: source,
 * destination, whether start and end point are the same, expected delivery time, route code and
 * the last-hour delivery notification hours. populateItem gets the view model and dialogs, then
 * observes the shared InvoiceOverViewItem to fill the fields. It also wires click handlers that
 * open a shared single-choice dialog or a date-time dialog. Picks are kept in mSourceId,
 * mDestinationId and mExpectedDeliveryTime until the back button or toolbar home calls
 * saveInvoiceTripInformation. That method validates the picks, writes them into the same item,
 * posts it back to the view model and navigates up.
 */
package com.welratec.logytrak.ui.invoice.detail

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupActionBarWithNavController
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.model.InvoiceOverViewItem
import com.welratec.logytrak.model.SingleSelectionItem
import com.welratec.logytrak.ui.invoice.InvoiceViewModel
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.widget.DateTimePickDialog
import com.welratec.logytrak.widget.SingleSelectionDialog
import com.welratec.report.detail.componentes.ReportDetailEditText
import com.welratec.report.detail.componentes.ReportDetailRadioButton
import com.welratec.report.detail.componentes.ReportDetailTextView
import java.util.Calendar
import java.util.concurrent.TimeUnit

class InvoiceTripInformationFragment : BaseFragment(), DateTimePickDialog.DateTimePickerClickIntegration {

    /**
     * Values stored in mCurrentSingleChoiceDialog so the one shared selection dialog knows which
     * field its pick belongs to.
     */
    companion object {
        private const val SINGLE_CHOICE_SOURCE = 0
        private const val SINGLE_CHOICE_DESTINATION = 1
    }

    /**
     * Obtained through ViewModelProvider with the activity as owner, so the same instance is
     * shared with the activity's other fragments.
     */
    private lateinit var mInvoiceViewModel: InvoiceViewModel
    /**
     * Null until the observer delivers a value; until then every ?. write below does nothing.
     * Edits are made on this object in place and then posted back.
     */
    private var mInvoiceOverViewItem: InvoiceOverViewItem? = null

    /**
     * An id of 0 means nothing is picked, and saving is refused while either id is 0.
     */
    private var mSourceId = 0
    private var mDestinationId = 0

    private lateinit var mSingleSelectionDialog: SingleSelectionDialog
    /**
     * Set by the source or destination click handler just before the dialog opens, and read in
     * onItemClick.
     */
    private var mCurrentSingleChoiceDialog = 0

    /**
     * Starts at the current time and is replaced by the picked Calendar in onApplyClick.
     */
    private var mExpectedDeliveryTime = Calendar.getInstance()
    private lateinit var mDateTimePickDialog: DateTimePickDialog
    /**
     * Cleared just before this fragment posts its own edits, so the observer does not refill the
     * form with that echo.
     */
    private var isViewModelDataObservable = true

    override fun getContentLayoutResId(): Int {
        return R.layout.fragment_invoice_trip_information
    }

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {

        setTitle(getString(R.string.trip_information))

        mBaseActivity?.let { mActivity ->

            mInvoiceViewModel =
                ViewModelProvider(mActivity).get(InvoiceViewModel::class.java)

            mSingleSelectionDialog = SingleSelectionDialog(mActivity, R.style.FullScreenDialogFilter)
            mDateTimePickDialog = DateTimePickDialog(mActivity)

            mActivity.setupActionBarWithNavController(
                NavHostFragment.findNavController(
                    this
                )
            )
        }

        // Routes the dialog's dismiss, cancel and apply events to the overrides of this fragment.
        mDateTimePickDialog.setClickIntegration(this, 31)

        // LiveData delivers its current value once observation starts, so an existing invoice
        // fills the form on entry. Later values refill it again until a save clears the flag.
        mInvoiceViewModel.mInvoiceOverViewItem.observe(viewLifecycleOwner,{
            if (isViewModelDataObservable) {
                mInvoiceOverViewItem = it
                setDataInEditMode(mInvoiceOverViewItem)
            }
        })

        // Picking the id already held does nothing. The offered ids are built from the same
        // alSource/alDestination lists, so first finds a match, and the name, SAP and area code
        // shown come from that entry.
        mSingleSelectionDialog.onItemClick = { singleSelectionItem ->
            when(mCurrentSingleChoiceDialog) {
                SINGLE_CHOICE_SOURCE -> {
                    if (singleSelectionItem.id != mSourceId) {

                        mSourceId = singleSelectionItem.id

                        var source = mInvoiceViewModel.mSelectedCompanyInvoiceItem.alSource.first { it.id == mSourceId }

                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvSource).setValueText(source.name)
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvSourceSap).setValueText(source.sap)
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvSourceAreaCode).setValueText(source.areaCode)
                    }
                }
                SINGLE_CHOICE_DESTINATION -> {
                    if (singleSelectionItem.id != mDestinationId) {

                        mDestinationId = singleSelectionItem.id

                        var destination = mInvoiceViewModel.mSelectedCompanyInvoiceItem.alDestination.first { it.id == mDestinationId }

                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestination).setValueText(destination.name)
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestinationSap).setValueText(destination.sap)
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestinationAreaCode).setValueText(destination.areaCode)
                    }
                }
            }
        }

        // Index 0 is Yes, following the order set in addTripStartAndEndPointRadioButton. Yes only
        // hides the destination views: mDestinationId keeps its value, is still required by the
        // save check and is still saved.
        requireView().findViewById<ReportDetailRadioButton>(R.id.rdRbSameSourceAndDestination).onValueCheckChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
            if(requireView().findViewById<ReportDetailRadioButton>(R.id.rdRbSameSourceAndDestination).getRadioButton(0).isChecked) {

                // true
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestination).visibility = View.GONE
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestinationSap).visibility = View.GONE
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestinationAreaCode).visibility = View.GONE

                mInvoiceOverViewItem?.tripStartAndEndPointSame = true

            } else {
                // false
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestination).visibility = View.VISIBLE
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestinationSap).visibility = View.VISIBLE
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestinationAreaCode).visibility = View.VISIBLE

                mInvoiceOverViewItem?.tripStartAndEndPointSame = false
            }
        }

        // The current id is passed as a string so the dialog can preselect it.
        requireView().findViewById<ReportDetailTextView>(R.id.rdTvSource).onValueTextViewClick = {
            mCurrentSingleChoiceDialog = SINGLE_CHOICE_SOURCE
            openSingleChoiceDialog(getSourceData(), mSourceId.toString(), getString(R.string.source))
        }

        requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestination).onValueTextViewClick = {
            mCurrentSingleChoiceDialog = SINGLE_CHOICE_DESTINATION
            openSingleChoiceDialog(getDestinationData(), mDestinationId.toString(), getString(R.string.destination))
        }

        // A single-tab picker seeded with the current expected delivery and with no date range
        // limits; the result arrives in onApplyClick.
        requireView().findViewById<ReportDetailTextView>(R.id.rdTvExpectedDelivery).onValueTextViewClick = {
            mDateTimePickDialog.tab0Text(getString(R.string.expected_delivery))
            mDateTimePickDialog.singleTab(true)
            mDateTimePickDialog.tab0Date(mExpectedDeliveryTime.time)
            mDateTimePickDialog.minDateRange(null)
            mDateTimePickDialog.maxDateRange(null)
            mDateTimePickDialog.display()
        }

        // The callback is enabled and tied to this fragment's lifecycle, so a back press only runs
        // the save. If validation fails, a toast is shown and the screen stays open.
        mBaseActivity?.let {
            it.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {

                    saveInvoiceTripInformation()
                }
            })
        }
    }

    /**
     * Yes goes at index 0 and No at index 1. The checked index follows tripStartAndEndPointSame
     * only when an item is loaded.
     */
    private fun addTripStartAndEndPointRadioButton() {

        val arrStartAndEndPointPair = ArrayList<String>()
        arrStartAndEndPointPair.add(getString(R.string.yes_option))
        arrStartAndEndPointPair.add(getString(R.string.no_option))
        requireView().findViewById<ReportDetailRadioButton>(R.id.rdRbSameSourceAndDestination).setValueRadioButtons(arrStartAndEndPointPair, false)
        mInvoiceOverViewItem?.let {
            requireView().findViewById<ReportDetailRadioButton>(R.id.rdRbSameSourceAndDestination).setCheckedRadioButton(if(!it.tripStartAndEndPointSame) 1 else 0)
        }
    }

    /**
     * Maps the company's source entries to id/name pairs for the selection dialog;
     * getDestinationData does the same for destinations.
     */
    private fun getSourceData(): ArrayList<SingleSelectionItem> {

        var alSource = ArrayList<SingleSelectionItem>()

        mInvoiceViewModel.mSelectedCompanyInvoiceItem.alSource.forEach {
            alSource.add(SingleSelectionItem(it.id, it.name))
        }

        return alSource
    }

    private fun getDestinationData(): ArrayList<SingleSelectionItem> {

        var alDestination = ArrayList<SingleSelectionItem>()

        mInvoiceViewModel.mSelectedCompanyInvoiceItem.alDestination.forEach {
            alDestination.add(SingleSelectionItem(it.id, it.name))
        }

        return alDestination
    }

    /**
     * The parameter shadows the field of the same name, and inside let it refers to the passed
     * object. If either stored id is 0, both source and destination are reset to the first list
     * entry. For example, sourceId 5 with destinationId 0 ends with the source at alSource[0]. An
     * empty list shows no_record_found and leaves that id at its earlier value.
     */
    private fun setDataInEditMode(mInvoiceOverViewItem: InvoiceOverViewItem?) {
        mInvoiceOverViewItem?.let {
            mSourceId = mInvoiceOverViewItem.sourceId
            mDestinationId = mInvoiceOverViewItem.destinationId

            if (mSourceId == 0 || mDestinationId == 0) {

                mInvoiceViewModel.mSelectedCompanyInvoiceItem.let {

                    if (it.alSource.size > 0) {
                        mSourceId = it.alSource[0].id

                        var source = it.alSource.first { it.id == mSourceId }

                        mSourceId = source.id
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvSource).setValueText(source.name)
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvSourceSap).setValueText(source.sap)
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvSourceAreaCode).setValueText(source.areaCode)

                    } else {
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvSource).setValueText(getString(R.string.no_record_found))
                    }

                    if (it.alDestination.size > 0) {

                        mDestinationId = it.alDestination[0].id

                        var destination = it.alDestination.first { it.id == mDestinationId }

                        mDestinationId = destination.id
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestination).setValueText(destination.name)
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestinationSap).setValueText(destination.sap)
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestinationAreaCode).setValueText(destination.areaCode)

                    } else {
                        requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestination).setValueText(getString(R.string.no_record_found))
                    }
                }

            } else {

                mSourceId = mInvoiceOverViewItem.sourceId
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvSource).setValueText(mInvoiceOverViewItem.source)
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvSourceSap).setValueText(mInvoiceOverViewItem.sourceSap)
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvSourceAreaCode).setValueText(mInvoiceOverViewItem.sourceAreaCode)

                mDestinationId = mInvoiceOverViewItem.destinationId
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestination).setValueText(mInvoiceOverViewItem.destination)
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestinationSap).setValueText(mInvoiceOverViewItem.destinationSap)
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvDestinationAreaCode).setValueText(mInvoiceOverViewItem.destinationAreaCode)
            }

            // 0 is treated as no stored time, which leaves the calendar at the moment the fragment
            // was created.
            if (mInvoiceOverViewItem.expectedDeliveryMillis != 0L) {
                mExpectedDeliveryTime.timeInMillis = it.expectedDeliveryMillis
            }
            requireView().findViewById<ReportDetailTextView>(R.id.rdTvExpectedDelivery).setValueText(
                mInvoiceOverViewItem.expectedDelivery)
            requireView().findViewById<ReportDetailEditText>(R.id.rdEtRouteCode).setValueText(mInvoiceOverViewItem.routeCode)

            // The order is needed: showHideLastHourNotification writes a computed default into the
            // last-mile field, and the stored value below then overwrites it when nonzero.
            showHideLastHourNotification()
            addTripStartAndEndPointRadioButton()

            if (it.lastHourDeliveryNotificationTime != 0) {
                requireView().findViewById<ReportDetailEditText>(R.id.rdEtLastMileDeliveryTime).setValueText(it.lastHourDeliveryNotificationTime.toString())
            }
        }
    }

    /**
     * A blank or non-numeric last-mile entry becomes 0 through the empty catch. totalDeliveryHour
     * is the whole number of hours from dispatch to expected delivery. Checks run in order
     * (source, destination, delivery time, last-mile hours), and only the first failure is shown.
     */
    private fun saveInvoiceTripInformation() {

        var totalLastHourNotification = 0
        try {
            totalLastHourNotification = requireView().findViewById<ReportDetailEditText>(R.id.rdEtLastMileDeliveryTime).getValueText()?.toInt() ?: 0
        } catch (e: Exception) {
        }

        val totalDeliveryHour = mInvoiceOverViewItem?.let { invoiceOverViewItem ->
            TimeUnit.MILLISECONDS.toHours(invoiceOverViewItem.expectedDeliveryMillis - invoiceOverViewItem.dispatchTimeMillis) } ?: 0L

        if (mSourceId == 0) {

            makeToast(getString(R.string.please_select_source_validation_message))

        } else if (mDestinationId == 0) {

            makeToast(getString(R.string.please_select_destination_validation_message))

        } else if (!requireView().findViewById<ReportDetailTextView>(R.id.rdTvExpectedDelivery).getValueText().isNullOrEmpty()  &&
            mExpectedDeliveryTime.timeInMillis < (mInvoiceOverViewItem?.dispatchTimeMillis ?: 0L)) {

            makeToast(getString(R.string.expected_delivery_validation_message))

        } else if (requireView().findViewById<ReportDetailEditText>(R.id.rdEtLastMileDeliveryTime).visibility == View.VISIBLE &&
            !requireView().findViewById<ReportDetailEditText>(R.id.rdEtLastMileDeliveryTime).getValueText().isNullOrEmpty() &&
            (1L > totalLastHourNotification || totalDeliveryHour <= totalLastHourNotification)) {

            var message = getString(R.string.last_mile_delivery_hour_validation_message)
            // The message is filled with the lower bound 1 and the total delivery hours.
            message = String.format(message, 1, totalDeliveryHour)

            makeToast(message)

        } else {

            // Name, SAP and area code are copied from the current company's list entry that
            // matches the held id, not from the text views.
            var source = mInvoiceViewModel.mSelectedCompanyInvoiceItem.alSource.first { it.id == mSourceId }

            mInvoiceOverViewItem?.apply {
                sourceId = source.id
                this.source = source.name
                sourceSap = source.sap
                sourceAreaCode = source.areaCode
            }

            var destination = mInvoiceViewModel.mSelectedCompanyInvoiceItem.alDestination.first { it.id == mDestinationId }

            mInvoiceOverViewItem?.apply {
                destinationId = destination.id
                this.destination = destination.name
                destinationSap = destination.sap
                destinationAreaCode = destination.areaCode
            }

            mInvoiceOverViewItem?.expectedDeliveryMillis = mExpectedDeliveryTime.timeInMillis
            mInvoiceOverViewItem?.expectedDelivery =
                requireView().findViewById<ReportDetailTextView>(R.id.rdTvExpectedDelivery).getValueText() ?: ""

            mInvoiceOverViewItem?.routeCode =
                requireView().findViewById<ReportDetailEditText>(R.id.rdEtRouteCode).getValueText() ?: ""

            mInvoiceOverViewItem?.lastHourDeliveryNotificationTime = totalLastHourNotification

            // Must come before the post, because setting the LiveData value notifies this
            // fragment's own observer.
            isViewModelDataObservable = false
            mInvoiceViewModel.mInvoiceOverViewItem.value = mInvoiceOverViewItem

            // Leaves the screen only after a save that passed every check.
            NavHostFragment.findNavController(this).navigateUp()
        }

    }

    /**
     * Does nothing while no expected delivery is shown. Otherwise the company's
     * isLastHourDeliveryNotification flag decides visibility, and the field is reset to the
     * default on every call, so picking a new date replaces a typed value.
     */
    private fun showHideLastHourNotification() {

        val expectedDelivery = requireView().findViewById<ReportDetailTextView>(R.id.rdTvExpectedDelivery).getValueText()

        if (!expectedDelivery.isNullOrEmpty()) {

            if (mInvoiceViewModel.mSelectedCompanyInvoiceItem.isLastHourDeliveryNotification) {
                requireView().findViewById<ReportDetailEditText>(R.id.rdEtLastMileDeliveryTime).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ReportDetailEditText>(R.id.rdEtLastMileDeliveryTime).visibility = View.GONE
            }

            requireView().findViewById<ReportDetailEditText>(R.id.rdEtLastMileDeliveryTime).setValueText(getDefaultLastHourNotificationHour().toString())
        }
    }

    /**
     * Uses a quarter of the delivery hours up to 24 and half above that, with integer division.
     * For example, 20 → 5, 24 → 6, 25 → 12 and 48 → 24. Zero or negative hours, or no item, give
     * 0.
     */
    private fun getDefaultLastHourNotificationHour(): Long = mInvoiceOverViewItem?.let { invoiceOverViewItem ->
        val totalDeliveryHour = TimeUnit.MILLISECONDS.toHours(invoiceOverViewItem.expectedDeliveryMillis - invoiceOverViewItem.dispatchTimeMillis)

        if (totalDeliveryHour > 0) {
            when {
                totalDeliveryHour <= 24 -> totalDeliveryHour/4
                else -> totalDeliveryHour/2
            }
        } else 0L
    } ?: 0L

    override fun onDialogDismiss() {}

    override fun onCancelClick() {}

    /**
     * Only calFrom is used, since the picker is opened in single-tab mode. The item's millis is
     * updated here as well so that the default and the save check use the new time.
     */
    override fun onApplyClick(calFrom: Calendar, calTo: Calendar) {
        mExpectedDeliveryTime = calFrom
        requireView().findViewById<ReportDetailTextView>(R.id.rdTvExpectedDelivery).setValueText(DateUtility.getFormatDate(mInvoiceViewModel.getDateAndTimeFormat(), mExpectedDeliveryTime.timeInMillis))
        mInvoiceOverViewItem?.expectedDeliveryMillis = mExpectedDeliveryTime.timeInMillis

        mDateTimePickDialog.dismiss()

        // Refreshes the last-mile field's visibility and default for the new delivery time.
        showHideLastHourNotification()

    }

    /**
     * The toolbar home arrow saves the same way as back. The superclass result is returned whether
     * or not the save passed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                saveInvoiceTripInformation()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The dialog opens only for a non-null defaultCheckId; both callers pass an id converted with
     * toString.
     */
    private fun openSingleChoiceDialog(
        arrayList: ArrayList<SingleSelectionItem>,
        defaultCheckId: String?,
        title: String
    ) {

        mSingleSelectionDialog.setDialogTitle(title)

        defaultCheckId?.let {
            mSingleSelectionDialog.addData(arrayList, defaultCheckId)
            mSingleSelectionDialog.show()
        }
    }
}

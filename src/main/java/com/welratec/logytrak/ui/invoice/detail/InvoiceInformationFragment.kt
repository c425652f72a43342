/*
 * A form for the first step of an invoice: the user picks a company, then a transporter, vehicle
 * and product from that company's lists, and enters invoice number, challan number, quantity, unit
 * and dispatch time. The shared InvoiceViewModel's mInvoiceOverViewItem fills the form through
 * setDataInEditMode, and choices in the single selection dialog update the id fields and reset the
 * fields that depend on them. saveInvoiceInformation writes the form back into that item and
 * republishes it before the fragment moves to the trip information or authorize stoppage screens,
 * or before the save menu sends it through saveUpdateInvoiceData. The save result finishes the
 * activity on success. One selection dialog serves four fields, so mCurrentSingleChoiceDialog must
 * be set before the dialog opens.
 */
package com.welratec.logytrak.ui.invoice.detail

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment.findNavController
import com.google.gson.JsonObject
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.base.Result
import com.welratec.logytrak.commons.makeToastForServerException
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.InvoiceOverViewItem
import com.welratec.logytrak.model.SingleSelectionItem
import com.welratec.logytrak.ui.invoice.InvoiceViewModel
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.DateTimePickDialog
import com.welratec.logytrak.widget.SingleSelectionDialog
import com.welratec.report.detail.widget.CustomAlertDialogBuilder
import kotlinx.android.synthetic.main.fragment_invoice_information.*
import java.util.Calendar

class InvoiceInformationFragment : BaseFragment(), DateTimePickDialog.DateTimePickerClickIntegration {

    /**
     * Holds which SINGLE_CHOICE_* field the shared selection dialog is serving; onItemClick
     * branches on it, and each value click handler sets it just before opening the dialog.
     */
    private var mCurrentSingleChoiceDialog = 0
    /**
     * Selected ids; 0 means nothing is selected, and isValidTripOverviewData rejects a zero
     * company, transporter or vehicle.
     */
    private var mCompanyId = 0
    private var mTransporterId = 0
    private var mVehicleId = 0
    private var mProductId = 0
    /**
     * Starts at the moment of creation; onApplyClick replaces it with the picked calendar, and
     * setDataInEditMode overwrites its millis when the item holds a non-zero time.
     */
    private var mDispatchTime = Calendar.getInstance()

    private lateinit var mInvoiceViewModel: InvoiceViewModel
    private lateinit var mSingleSelectionDialog: SingleSelectionDialog
    private lateinit var mDateTimePickDialog: DateTimePickDialog
    /**
     * Local reference to the item published by the view model; saveInvoiceInformation changes its
     * fields in place.
     */
    private var mInvoiceOverViewItem: InvoiceOverViewItem? = null

    companion object {
        private const val SINGLE_CHOICE_COMPANY = 0
        private const val SINGLE_CHOICE_TRANSPORTER = 1
        private const val SINGLE_CHOICE_VEHICLE = 2
        private const val SINGLE_CHOICE_PRODUCT = 3
    }

    override fun getContentLayoutResId(): Int {
        return R.layout.fragment_invoice_information
    }

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {

        mBaseActivity?.let {
            // Scoped to the activity, so other fragments of the same activity get the same
            // InvoiceViewModel and see the same invoice item.
            mInvoiceViewModel = ViewModelProvider(it).get(InvoiceViewModel::class.java)
            mSingleSelectionDialog =
                SingleSelectionDialog(it, R.style.FullScreenDialogFilter)
            mDateTimePickDialog = DateTimePickDialog(it)
            // Registers this fragment to receive the picker's onApplyClick, onCancelClick and
            // onDialogDismiss callbacks.
            mDateTimePickDialog.setClickIntegration(this, 31)
        }

        // Runs with the current value once the view is active, and again each time
        // saveInvoiceInformation assigns a new value.
        mInvoiceViewModel.mInvoiceOverViewItem
            .observe(viewLifecycleOwner, Observer { invoiceOverViewItem ->
                mInvoiceOverViewItem = invoiceOverViewItem
                setDataInEditMode(mInvoiceOverViewItem)
            })

        mSingleSelectionDialog.onItemClick = { item ->
            when (mCurrentSingleChoiceDialog) {
                SINGLE_CHOICE_COMPANY -> {
                    // Re-picking the current company does nothing, so the chosen transporter,
                    // vehicle and product are kept. A new company resets each dependent field to
                    // the first entry of its list: if its first transporter is id 12 and has no
                    // vehicles, mTransporterId becomes 12, mVehicleId becomes 0 and the vehicle
                    // shows no_record_found, so validation later stops at the vehicle message.
                    if (item.id != mCompanyId) {
                        mCompanyId = item.id
                        // Keeps the full entry for the chosen company; saveInvoiceInformation
                        // reads its product list from here.
                        mInvoiceViewModel.mSelectedCompanyInvoiceItem = (
                            mInvoiceViewModel.mInvoiceInformationItem
                                .first { invoiceItem -> invoiceItem.companyId == mCompanyId }
                        )
                        rdTvCompany.setValueText(item.name)
                        val transporter =
                            mInvoiceViewModel.getTransporterData(mCompanyId)
                        if (transporter.size > 0) {
                            mTransporterId = transporter[0].id
                            rdTvTransporter.setValueText(transporter[0].name)
                            val vehicle =
                                mInvoiceViewModel.getVehicleData(
                                    mCompanyId,
                                    mTransporterId
                                )
                            if (vehicle.size > 0) {
                                mVehicleId = vehicle[0].id
                                rdTvVehicle.setValueText(vehicle[0].name)
                            } else {
                                mVehicleId = 0
                                rdTvVehicle.setValueText(getString(R.string.no_record_found))
                            }
                        } else {
                            mTransporterId = 0
                            mVehicleId = 0
                            rdTvTransporter.setValueText(getString(R.string.no_record_found))
                            rdTvVehicle.setValueText(getString(R.string.no_record_found))
                        }

                        val product = mInvoiceViewModel.getProductData(
                            mCompanyId
                        )
                        if (product.size > 0) {
                            mProductId = product[0].id
                            rdTvProduct.setValueText(product[0].name)
                        } else {
                            rdTvProduct.setValueText(getString(R.string.no_record_found))
                        }
                    }
                }
                SINGLE_CHOICE_TRANSPORTER -> {
                    // A new transporter resets the vehicle to that transporter's first vehicle, or
                    // to 0 when there is none; re-picking the same transporter keeps the vehicle.
                    if (item.id != mTransporterId) {
                        mTransporterId = item.id
                        rdTvTransporter.setValueText(item.name)
                        val vehicle =
                            mInvoiceViewModel.getVehicleData(
                                mCompanyId,
                                mTransporterId
                            )
                        if (vehicle.size > 0) {
                            mVehicleId = vehicle[0].id
                            rdTvVehicle.setValueText(vehicle[0].name)
                        } else {
                            mVehicleId = 0
                            rdTvVehicle.setValueText(getString(R.string.no_record_found))
                        }
                    }
                }
                SINGLE_CHOICE_VEHICLE -> {
                    // Vehicle and product have no dependent fields, so a pick only stores its id
                    // and label.
                    mVehicleId = item.id
                    rdTvVehicle.setValueText(item.name)
                }
                SINGLE_CHOICE_PRODUCT -> {
                    mProductId = item.id
                    rdTvProduct.setValueText(item.name)
                }
            }
        }

        mInvoiceViewModel.mSaveAndUpdateData.observe(
            viewLifecycleOwner,
            Observer<Result<ApiResponse<JsonObject>>> {
                // Hides the loader shown by the save menu action, whatever the result.
                hideLoading()
                when (it) {
                    is Result.Success -> {
                        makeToast(getString(R.string.invoice_saved_successfully_message))
                        // RESULT_OK tells the launching screen that the invoice was saved before
                        // this activity closes.
                        mBaseActivity?.setResult(Activity.RESULT_OK)
                        mBaseActivity?.finish()
                    }
                    is Result.Error -> mBaseActivity?.let { activity ->
                        it.makeToastForServerException(activity)
                    }
                }
            })

        // Each value click sets the dialog mode and passes the current id as text so the dialog
        // can pre-check it; with nothing chosen this is "0".
        rdTvCompany.onValueTextViewClick = {
            mCurrentSingleChoiceDialog = SINGLE_CHOICE_COMPANY
            openSingleChoiceDialog(
                mInvoiceViewModel.getCompanyData(),
                mCompanyId.toString(),
                getString(R.string.company)
            )
        }

        rdTvTransporter.onValueTextViewClick = {
            mCurrentSingleChoiceDialog =
                SINGLE_CHOICE_TRANSPORTER
            openSingleChoiceDialog(
                mInvoiceViewModel.getTransporterData(mCompanyId),
                mTransporterId.toString(),
                getString(R.string.transporter)
            )
        }

        rdTvVehicle.onValueTextViewClick = {
            mCurrentSingleChoiceDialog = SINGLE_CHOICE_VEHICLE
            openSingleChoiceDialog(
                mInvoiceViewModel.getVehicleData(
                    mCompanyId,
                    mTransporterId
                ),
                mVehicleId.toString(),
                getString(R.string.vehicles)
            )
        }

        rdTvProduct.onValueTextViewClick = {
            mCurrentSingleChoiceDialog = SINGLE_CHOICE_PRODUCT
            openSingleChoiceDialog(
                mInvoiceViewModel.getProductData(mCompanyId),
                mProductId.toString(),
                getString(R.string.product)
            )
        }

        rdTvDispatchTime.onValueTextViewClick = {
            mDateTimePickDialog.apply {
                // Sets up a single tab with days, hours and minutes, the current time as minimum
                // and no maximum; the AM/PM display follows the stored "timeFormat" preference.
                tab0Text(getString(R.string.dispatch_time))
                singleTab(true)
                setTab0DisplayDays(true)
                setTab0DisplayHours(true)
                setTab0DisplayMinutes(true)
                tab0Date(mDispatchTime.time)
                minDateRange(Calendar.getInstance().time)
                maxDateRange(null)
                displayAmPm(Utility.displayAmPm(preference.getString("timeFormat")))
                display()
            }
        }

        viewTripInformation.setOnClickListener {
            // The step-one data is validated and written into the shared item before moving on, so
            // the next screen works on the updated item.
            if (isValidTripOverviewData()) {
                saveInvoiceInformation()
                findNavController(this).navigate(
                    InvoiceInformationFragmentDirections.actionInvoiceInformationFragmentToInvoiceTripInformationFragment()
                )
            }
        }

        viewAuthorizeStoppage.setOnClickListener {
            // Also requires sourceId and destinationId on the item, which are not fields on this
            // form.
            if (isValidTripOverviewData() && isValidTripInformationData()) {
                saveInvoiceInformation()
                findNavController(this).navigate(
                    InvoiceInformationFragmentDirections.actionInvoiceInformationFragmentToInvoiceAuthorizeStoppageFragment()
                )
            }
        }

        // Bound to this fragment's lifecycle; while it is active, back asks whether to discard
        // changes instead of leaving right away.
        mBaseActivity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showDiscardDialog()
                }
            })

        // Replaces any other filters on the unit edit text with UnitInputFilter.
        rdEtUnit.valueEditText?.filters = arrayOf(UnitInputFilter())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Reuses the authorize stoppage menu resource with its delete and add items hidden.
        inflater.inflate(R.menu.menu_invoice_authorize_stoppage, menu)
        menu.findItem(R.id.menu_delete).isVisible = false
        menu.findItem(R.id.menu_add).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                findNavController(this).navigateUp()
            }
            R.id.menu_save -> {
                // The edit mode flag is sent as 1 or 0.
                val isEditMode = if (mInvoiceViewModel.mIsEditMode) 1 else 0
                // Both steps must validate before anything is sent; saveInvoiceInformation writes
                // the form into the item first.
                if (isValidTripOverviewData() && isValidTripInformationData()) {
                    saveInvoiceInformation()
                    mInvoiceOverViewItem?.let {
                        mInvoiceViewModel.saveUpdateInvoiceData(isEditMode, it)
                        // The loader is shown only when a request was sent; the mSaveAndUpdateData
                        // observer hides it.
                        showLoading()
                    }
                }
            }
            else -> {
            }
        }
        // The result of super is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun showDiscardDialog() {
        // Yes closes the whole activity and drops unsaved edits; No only closes the dialog.
        mBaseActivity?.let {
            val builder =
                CustomAlertDialogBuilder(it, R.style.DiscardDialogStyle)
            builder.setTitle(getString(R.string.discard_changes))
            builder.setMessage(getString(R.string.discard_changes_label))
            builder.setPositiveButton(
                getString(R.string.yes),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    mBaseActivity?.finish()
                })
            builder.setNegativeButton(
                getString(R.string.no),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
            builder.create().show()
        }
    }

    /**
     * The picker interface requires this callback; it does nothing here.
     */
    override fun onDialogDismiss() {
    }

    /**
     * The picker interface requires this callback; it does nothing here.
     */
    override fun onCancelClick() {
    }

    override fun onApplyClick(calFrom: Calendar, calTo: Calendar) {
        // Only calFrom is used, since the picker is set to a single tab.
        mDispatchTime = calFrom
        rdTvDispatchTime.setValueText(
            DateUtility.getFormatDate(
                mInvoiceViewModel.getDateAndTimeFormat(),
                mDispatchTime.timeInMillis
            )
        )
        // Closes the picker once the time and its formatted label are stored.
        mDateTimePickDialog.dismiss()
    }

    private fun setDataInEditMode(mInvoiceOverViewItem: InvoiceOverViewItem?) {
        // In edit mode the selectors are read-only and the invoice number cannot be changed.
        if (mInvoiceViewModel.mIsEditMode) {
            rdTvCompany.setReadOnlyMode(true, true)
            rdTvTransporter.setReadOnlyMode(true, true)
            rdTvVehicle.setReadOnlyMode(true, true)
            rdTvCompany.setReadOnlyMode(true, true)
            rdEtInvoiceNumber.setIsEditable(false)
        }

        mInvoiceOverViewItem?.let { invoiceOverViewItem ->
            if (invoiceOverViewItem.companyId == 0) {
                val selectedInvoiceItem = mInvoiceViewModel.mInvoiceInformationItem[0]
                mInvoiceViewModel.mSelectedCompanyInvoiceItem = selectedInvoiceItem
                setCompanyData(selectedInvoiceItem.companyId)
                if (selectedInvoiceItem.alTransporter.size > 0) {
                    val selectedTransporterData = selectedInvoiceItem.alTransporter[0]
                    setTransporterData(
                        selectedInvoiceItem.companyId,
                        selectedTransporterData.id
                    )
                    // If the default transporter has no vehicles, only the label changes and
                    // mVehicleId keeps its previous value.
                    if (selectedTransporterData.alVehicle.size > 0) {
                        val selectedVehicleData = selectedTransporterData.alVehicle[0]
                        setVehicleData(
                            selectedInvoiceItem.companyId,
                            selectedTransporterData.id,
                            selectedVehicleData.id
                        )
                    } else {
                        rdTvVehicle.setValueText(getString(R.string.no_record_found))
                    }
                } else {
                    mTransporterId = 0
                    mVehicleId = 0
                    rdTvTransporter.setValueText(getString(R.string.no_record_found))
                    rdTvVehicle.setValueText(getString(R.string.no_record_found))
                }
                if (selectedInvoiceItem.alProduct.size > 0) {
                    val selectedProduct = selectedInvoiceItem.alProduct[0]
                    setProductData(
                        selectedInvoiceItem.companyId,
                        selectedProduct.id
                    )
                } else {
                    mProductId = 0
                    rdTvProduct.setValueText(getString(R.string.no_record_found))
                }
            } else {
                // Restores the saved selection; each set* helper looks the ids up in
                // mInvoiceInformationItem.
                mInvoiceViewModel.mSelectedCompanyInvoiceItem = (
                    mInvoiceViewModel.mInvoiceInformationItem
                        .first { invoiceItem -> invoiceItem.companyId == invoiceOverViewItem.companyId }
                )
                setCompanyData(invoiceOverViewItem.companyId)
                setTransporterData(invoiceOverViewItem.companyId, invoiceOverViewItem.transporterId)
                setVehicleData(
                    invoiceOverViewItem.companyId,
                    invoiceOverViewItem.transporterId,
                    invoiceOverViewItem.vehicleId
                )
                setProductData(invoiceOverViewItem.companyId, invoiceOverViewItem.productId)
            }
            // Text fields are filled from the item in both branches; quantity is shown as its
            // integer text.
            rdEtInvoiceNumber.setValueText(invoiceOverViewItem.invoiceNumber)
            rdEtChallanNumber.setValueText(invoiceOverViewItem.challanNumber)
            rdEtQuantity.setValueText(invoiceOverViewItem.quantity.toString())
            rdEtUnit.setValueText(invoiceOverViewItem.unit)
            rdTvDispatchTime.setValueText(invoiceOverViewItem.dispatchTime)
            // A stored time of 0 counts as no time, so the current mDispatchTime is kept.
            if (invoiceOverViewItem.dispatchTimeMillis != 0L) {
                mDispatchTime.timeInMillis = invoiceOverViewItem.dispatchTimeMillis
            }
        }
    }

    /**
     * Looks up the company entry by id and sets both mCompanyId and the label.
     */
    private fun setCompanyData(companyId: Int) {
        val invoiceCompanyData = mInvoiceViewModel.mInvoiceInformationItem
            .first { it.companyId == companyId }
        mCompanyId = invoiceCompanyData.companyId
        rdTvCompany.setValueText(invoiceCompanyData.company)
    }

    /**
     * Looks up the transporter inside the given company's list and sets both mTransporterId and
     * the label.
     */
    private fun setTransporterData(companyId: Int, transporterId: Int) {
        val invoiceCompanyData = mInvoiceViewModel.mInvoiceInformationItem
            .first { it.companyId == companyId }
        val selectedTransporter =
            invoiceCompanyData.alTransporter.first { it.id == transporterId }
        mTransporterId = selectedTransporter.id
        rdTvTransporter.setValueText(selectedTransporter.name)
    }

    /**
     * Looks up the vehicle through company and transporter, then sets mVehicleId and the label.
     */
    private fun setVehicleData(companyId: Int, transporterId: Int, vehicleId: Int) {
        val invoiceCompanyData = mInvoiceViewModel.mInvoiceInformationItem
            .first { it.companyId == companyId }
        val selectedTransporter =
            invoiceCompanyData.alTransporter.first { it.id == transporterId }
        val selectedVehicleData = selectedTransporter.alVehicle.first { it.id == vehicleId }
        mVehicleId = vehicleId
        rdTvVehicle.setValueText(selectedVehicleData.name)
    }

    private fun setProductData(companyId: Int, productId: Int) {
        val invoiceCompanyData = mInvoiceViewModel.mInvoiceInformationItem
            .first { it.companyId == companyId }
        // With an empty product list, mProductId and the product label are left unchanged.
        if (invoiceCompanyData.alProduct.size > 0) {
            val selectedProductData =
                invoiceCompanyData.alProduct.first { it.id == productId }
            mProductId = selectedProductData.id
            rdTvProduct.setValueText(selectedProductData.name)
        }
    }

    /**
     * Writes the form into the shared item only if step one validates. The product id and code
     * come from the selected company's product list, matched by mProductId.
     */
    private fun saveInvoiceInformation() {
        if (isValidTripOverviewData()) {
            mInvoiceOverViewItem?.let {
                it.companyId = mCompanyId
                it.company = rdTvCompany.getValueText() ?: ""
                it.transporterId = mTransporterId
                it.transporter = rdTvTransporter.getValueText() ?: ""
                it.vehicleId = mVehicleId
                it.vehicle = rdTvVehicle.getValueText() ?: ""
                if (mInvoiceViewModel.mSelectedCompanyInvoiceItem.alProduct.size > 0) {
                    val product =
                        mInvoiceViewModel.mSelectedCompanyInvoiceItem.alProduct.first { defaultItem ->
                            defaultItem.id == mProductId
                        }
                    it.productId = product.id
                    it.productCode = product.code
                }
                it.invoiceNumber = rdEtInvoiceNumber.getValueText() ?: ""
                it.challanNumber = rdEtChallanNumber.getValueText() ?: ""
                try {
                    // Text that is empty or not a whole number, such as "" or "2.5", stores 0;
                    // "12" stores 12.
                    it.quantity = (rdEtQuantity.getValueText() ?: "").toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    it.quantity = 0
                }
                it.unit = rdEtUnit.getValueText() ?: ""
                it.dispatchTimeMillis = mDispatchTime.timeInMillis
                it.dispatchTime = rdTvDispatchTime.getValueText() ?: ""
            }
            // Assigning the value notifies observers, including this fragment's own, which runs
            // setDataInEditMode again with the updated item.
            mInvoiceViewModel.mInvoiceOverViewItem.value = mInvoiceOverViewItem
        }
    }

    /**
     * The dialog opens only when defaultCheckId is non-null; every caller here passes an id's
     * toString(), so it always opens.
     */
    private fun openSingleChoiceDialog(
        items: ArrayList<SingleSelectionItem>,
        defaultCheckId: String?,
        title: String
    ) {
        mSingleSelectionDialog.setDialogTitle(title)
        if (defaultCheckId != null) {
            mSingleSelectionDialog.addData(items, defaultCheckId)
            mSingleSelectionDialog.show()
        }
    }

    private fun isValidTripOverviewData(): Boolean {
        // Checks run in order and only the first failure is shown as a toast.
        if (mCompanyId == 0) {
            makeToast(getString(R.string.please_select_company_validation_message))
            return false
        } else if (mTransporterId == 0) {
            makeToast(getString(R.string.please_select_transporter_validation_message))
            return false
        } else if (mVehicleId == 0) {
            makeToast(getString(R.string.please_select_vehicle_validation_message))
            return false
        } else if ((rdEtInvoiceNumber.getValueText() ?: "").isEmpty()) {
            makeToast(getString(R.string.please_enter_invoice_number_validation_message))
            return false
        } else if ((rdTvDispatchTime.getValueText() ?: "").isEmpty()) {
            makeToast(getString(R.string.please_select_dispatch_time_validation_message))
            return false
        } else if (mDispatchTime.timeInMillis < Calendar.getInstance().timeInMillis) {
            makeToast(getString(R.string.dispatch_time_validation_message))
            return false
        }
        return true
    }

    private fun isValidTripInformationData(): Boolean {
        // A null item passes; otherwise both source and destination must be non-zero.
        mInvoiceOverViewItem?.let {
            if (it.sourceId == 0) {
                makeToast(getString(R.string.please_select_source_validation_message))
                return false
            } else if (it.destinationId == 0) {
                makeToast(getString(R.string.please_select_destination_validation_message))
                return false
            }
        }
        return true
    }
}

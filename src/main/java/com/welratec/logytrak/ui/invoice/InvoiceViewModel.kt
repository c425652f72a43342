/*
 * Backs the invoice screens by loading the filter tree of companies with their transporters,
 * vehicles and products, loading invoice overviews and object status, and saving or updating one
 * invoice. Each remote method starts a coroutine in viewModelScope, builds a request body with
 * getJsonProperty, calls getRemote() and puts a Result into its own LiveData. A failed response
 * becomes Result.Error wrapping IllegalStateException(response.message), and a thrown exception
 * becomes Result.Error of that exception. The selection helpers read mInvoiceInformationItem,
 * which nothing in this class fills, so a caller must assign it before using them.
 */
package com.welratec.logytrak.ui.invoice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.welratec.logytrak.base.BaseViewModel
import com.welratec.logytrak.base.Result
import com.welratec.logytrak.data.remote.ApiResponse
import com.welratec.logytrak.model.InvoiceInformationItem
import com.welratec.logytrak.model.InvoiceOverViewItem
import com.welratec.logytrak.model.ObjectStatusItem
import com.welratec.logytrak.model.SingleSelectionItem
import com.welratec.logytrak.model.Stoppage
import com.welratec.logytrak.utility.Utility
import kotlinx.coroutines.launch

class InvoiceViewModel : BaseViewModel() {

    /**
     * Gets Success only when the response reports success and carries non-null data; a success
     * with null data is reported as an Error.
     */
    val mInvoiceFilterItemData: MutableLiveData<Result<ArrayList<InvoiceInformationItem>>> =
        MutableLiveData()

    val mInvoiceOverViewData: MutableLiveData<Result<ArrayList<InvoiceOverViewItem>>> =
        MutableLiveData()

    /**
     * On success this holds the whole ApiResponse, not just its data, so observers can read the
     * message as well.
     */
    val mSaveAndUpdateData: MutableLiveData<Result<ApiResponse<JsonObject>>> = MutableLiveData()

    /**
     * Neither flag is read or written by any method here.
     */
    var isDialogOpen = false

    var mIsEditMode = false

    var mSortingType = MutableLiveData<String>()

    /**
     * Mirrors the outcome of getFilterData only; the other requests leave it unchanged.
     */
    var isSuccess = MutableLiveData<Boolean>()

    var mFromTime = MutableLiveData<Long>()

    var mToTime = MutableLiveData<Long>()

    /**
     * Starts empty, which makes getCompanyData return an empty list and the other selection
     * helpers throw until it is assigned.
     */
    var mInvoiceInformationItem = ArrayList<InvoiceInformationItem>()

    var mSelectedCompanyInvoiceItem = InvoiceInformationItem()

    /**
     * These IDs are not read here; getInvoiceOverViewData takes its filters as parameters instead.
     */
    var mCompanyID = ""
    var mTransporterId = ""
    var mVehicleID = ""
    var mSourceID = ""
    var mDestinationID = ""

    val mInvoiceOverViewItem = MutableLiveData<InvoiceOverViewItem>()

    val mObjectStatusItem = MutableLiveData<Result<ArrayList<ObjectStatusItem>>>()

    /**
     * Sends only the default properties from getJsonProperty. Assigning .value inside the
     * coroutine depends on viewModelScope running on the main dispatcher.
     */
    fun getFilterData() {
        viewModelScope.launch {
            try {
                val json: JsonObject = getJsonProperty()
                val response: ApiResponse<ArrayList<InvoiceInformationItem>> =
                    getRemote().getInvoiceFilterData(json)
                if (response.isSuccess) {
                    // Success with null data falls into the run block, so it is treated the same
                    // as a failed response.
                    response.data?.let { item ->
                        mInvoiceFilterItemData.value = Result.Success(item)
                        isSuccess.value = true
                    } ?: run {
                        mInvoiceFilterItemData.value = Result.Error(IllegalStateException(response.message))
                        isSuccess.value = false
                    }
                } else {
                    mInvoiceFilterItemData.value = Result.Error(IllegalStateException(response.message))
                    isSuccess.value = false
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                mInvoiceFilterItemData.value = Result.Error(exception)
                isSuccess.value = false
            }
        }
    }

    /**
     * Every filter goes into the request unchanged, with the IDs as strings, invoiceID as an Int
     * and the time range as Long values, so the caller decides what an unset filter looks like.
     */
    fun getInvoiceOverViewData(
        companyID: String,
        transporterId: String,
        vehicleID: String,
        sourceID: String,
        destinationID: String,
        invoiceID: Int,
        fromDateTime: Long,
        toDateTime: Long
    ) {
        viewModelScope.launch {
            try {
                val json: JsonObject = getJsonProperty(
                    PARAM_COMPANY_ID to companyID,
                    PARAM_TRANSPORTER_ID to transporterId,
                    PARAM_VEHICLE_ID to vehicleID,
                    PARAM_SOURCE_ID to sourceID,
                    PARAM_DESTINATION_ID to destinationID,
                    PARAM_INVOICE_ID to invoiceID,
                    PARAM_FROM_DATE_TIME to fromDateTime,
                    PARAM_TO_DATE_TIME to toDateTime
                )
                val response: ApiResponse<ArrayList<InvoiceOverViewItem>> =
                    getRemote().getInvoiceOverViewData(json)
                if (response.isSuccess) {
                    response.data?.let {
                        mInvoiceOverViewData.value = Result.Success(it)
                    } ?: run {
                        mInvoiceOverViewData.value = Result.Error(IllegalStateException(response.message))
                    }
                } else {
                    mInvoiceOverViewData.value = Result.Error(IllegalStateException(response.message))
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                mInvoiceOverViewData.value = Result.Error(exception)
            }
        }
    }

    /**
     * Sends mode as given, together with every field of the item. The caller decides whether this
     * is a save or an update.
     */
    fun saveUpdateInvoiceData(mode: Int, invoiceOverViewItem: InvoiceOverViewItem) {
        viewModelScope.launch {
            try {
                val json: JsonObject = getJsonProperty(
                    PARAM_MODE to mode,
                    PARAM_INVOICE_ID to invoiceOverViewItem.invoiceId,
                    PARAM_COMPANY_ID to invoiceOverViewItem.companyId,
                    PARAM_COMPANY to invoiceOverViewItem.company,
                    PARAM_TRANSPORTER_ID to invoiceOverViewItem.transporterId,
                    PARAM_TRANSPORTER to invoiceOverViewItem.transporter,
                    PARAM_VEHICLE_ID to invoiceOverViewItem.vehicleId,
                    PARAM_VEHICLE to invoiceOverViewItem.vehicle,
                    PARAM_INVOICE_NUMBER to invoiceOverViewItem.invoiceNumber,
                    PARAM_CHALLAN_NUMBER to invoiceOverViewItem.challanNumber,
                    PARAM_PRODUCT_ID to invoiceOverViewItem.productId,
                    PARAM_PRODUCT_CODE to invoiceOverViewItem.productCode,
                    PARAM_QUANTITY to invoiceOverViewItem.quantity,
                    PARAM_UNIT to invoiceOverViewItem.unit,
                    PARAM_DISPATCH_TIME to invoiceOverViewItem.dispatchTimeMillis,
                    PARAM_TRIP_START_AND_END_POINT_SAME to invoiceOverViewItem.tripStartAndEndPointSame,
                    PARAM_SOURCE_ID to invoiceOverViewItem.sourceId,
                    PARAM_SOURCE to invoiceOverViewItem.source,
                    PARAM_SOURCE_SAP to invoiceOverViewItem.sourceSap,
                    PARAM_SOURCE_AREA_CODE to invoiceOverViewItem.sourceAreaCode,
                    PARAM_DESTINATION_ID to invoiceOverViewItem.destinationId,
                    PARAM_DESTINATION to invoiceOverViewItem.destination,
                    PARAM_DESTINATION_SAP to invoiceOverViewItem.destinationSap,
                    PARAM_DESTINATION_AREA_CODE to invoiceOverViewItem.destinationAreaCode,
                    PARAM_EXPECTED_DELIVERY to invoiceOverViewItem.expectedDeliveryMillis,
                    PARAM_EXPECTED_ROUTE_CODE to invoiceOverViewItem.routeCode,
                    PARAM_LAST_HOUR_DELIVERY_NOTIFICATION_HOUR to invoiceOverViewItem.lastHourDeliveryNotificationTime,
                    PARAM_STOPPAGES to getStoppageJSONArray(invoiceOverViewItem.stoppages)
                )
                val response: ApiResponse<JsonObject> = getRemote().setLogyTrackInvoiceData(json)
                if (response.isSuccess) {
                    mSaveAndUpdateData.value = Result.Success(response)
                } else {
                    mSaveAndUpdateData.value = Result.Error(IllegalStateException(response.message))
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                mSaveAndUpdateData.value = Result.Error(exception)
            }
        }
    }

    /**
     * Gives one entry per company, in list order, with duplicates kept.
     */
    fun getCompanyData(): ArrayList<SingleSelectionItem> {
        return ArrayList<SingleSelectionItem>().apply {
            mInvoiceInformationItem.forEach {
                add(SingleSelectionItem(it.companyId, it.company))
            }
        }
    }

    /**
     * first throws NoSuchElementException when no company has companyId; for example, companyId 7
     * with only companies 3 and 5 loaded throws instead of returning an empty list.
     */
    fun getTransporterData(companyId: Int): ArrayList<SingleSelectionItem> {
        return ArrayList<SingleSelectionItem>().apply {
            mInvoiceInformationItem.first { item -> item.companyId == companyId }
               .alTransporter.forEach {
                   add(SingleSelectionItem(it.id, it.name))
               }
        }
    }

    /**
     * Needs companyId to exist, which first enforces by throwing. An empty transporter list gives
     * an empty result, but a non-empty list without transporterId throws.
     */
    fun getVehicleData(companyId: Int, transporterId: Int): ArrayList<SingleSelectionItem> {
        return ArrayList<SingleSelectionItem>().apply {
            mInvoiceInformationItem.first { item -> item.companyId == companyId }
                .alTransporter.let {
                    if(it.size > 0) {
                        it.first { transporter -> transporter.id == transporterId }
                            .alVehicle.forEach {
                                add(SingleSelectionItem(it.id, it.name))
                            }
                    }
                }
        }
    }

    /**
     * Same rule as getTransporterData: an unknown companyId throws, and a company with no products
     * gives an empty list.
     */
    fun getProductData(companyId: Int): ArrayList<SingleSelectionItem> {
        return ArrayList<SingleSelectionItem>().apply {
            mInvoiceInformationItem.first { item -> item.companyId == companyId }
                .alProduct.forEach {
                    add(SingleSelectionItem(it.id, it.name))
                }
        }
    }

    /**
     * Joins the stored date pattern and the converted time pattern with one space, so a stored
     * date pattern D gives "D " followed by the result of getTimeFormat.
     */
    fun getDateAndTimeFormat(): String {
        return getPreference().getString("dateFormat") +
                " " + Utility.getUserTimeFormat(getPreference().getString("timeFormat"))
    }

    fun getTimeFormat(): String {
        return Utility.getUserTimeFormat(getPreference().getString("timeFormat"))
    }

    /**
     * Each argument defaults to "0" and is sent as a string, while the project ID is always the
     * fixed string "34".
     */
    fun getObjectStatus(company: String = "0", vehicleId: String = "0", transporter: String = "0") {
        viewModelScope.launch {
            try {
                val json: JsonObject = getJsonProperty(
                    PARAM_COMPANY to company,
                    PARAM_TRANSPORTER to transporter,
                    PARAM_VEHICLE_ID to vehicleId,
                    PARAM_USER_ID to getPreference().userId,
                    PARAM_PROJECT_ID to "34"
                )
                val response: ApiResponse<ArrayList<ObjectStatusItem>> =
                    getRemote().getObjectStatusData(json)
                if (response.isSuccess) {
                    // Unlike the other requests, a success with null data posts nothing, so
                    // observers keep whatever value they had before.
                    response.data?.let {
                        mObjectStatusItem.value = Result.Success(it)
                    }
                } else {
                    mObjectStatusItem.value = Result.Error(IllegalStateException(response.message))
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                mObjectStatusItem.value = Result.Error(exception)
            }
        }
    }

    /**
     * Turns each stoppage into one JsonObject with six properties, keeping list order. An empty
     * list gives an empty array, so the request still carries the key.
     */
    private fun getStoppageJSONArray(alStoppage: ArrayList<Stoppage>): JsonArray {
        return JsonArray().apply {
            alStoppage.forEach {
                val json = JsonObject()
                json.addProperty(PARAM_CONSIGNMENT_INVOICE_IFRAME_ID, it.consignmentInvoiceIFrameId)
                json.addProperty(PARAM_STOPPAGE_TYPE, it.stoppageType)
                json.addProperty(PARAM_GEOFENCE_DATA_ID, it.geofenceDataId)
                json.addProperty(PARAM_GEOFENCE_NAME, it.geofenceName)
                json.addProperty(PARAM_EXPECTED_ARRIVAL_TIME, it.expectedArrivalTimeMillis)
                json.addProperty(PARAM_HALT_DURATION, it.haltDuration)
                add(json)
            }
        }
    }

}

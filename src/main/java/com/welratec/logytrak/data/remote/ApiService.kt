/*
 * Declares the backend's remote calls as a Retrofit interface. MyRetrofit builds the only
 * implementation, and its OkHttp client adds a ProjectId query parameter and a connectivity check
 * to each request sent through it. Most methods are form-url-encoded POSTs to mobileservice: the
 * method query parameter picks the operation, and each annotated argument goes out as the named
 * form field. Calls up to getPlaybackTrip return an RxJava Observable that sends the request when
 * subscribed. The invoice and object-status calls are instead suspend functions that take a Gson
 * JsonObject body and return the decoded wrapper directly. Many calls also send the same Action,
 * ScreenId, ScreenType, EntityId and SubAction fields.
 */
package com.welratec.logytrak.data.remote

import com.google.gson.JsonObject
import com.welratec.logytrak.model.DashboardGraphData
import com.welratec.logytrak.model.GeoFenceData
import com.welratec.logytrak.model.InvoiceInformationItem
import com.welratec.logytrak.model.InvoiceOverViewItem
import com.welratec.logytrak.model.LiveTrackingData
import com.welratec.logytrak.model.ObjectStatusItem
import com.welratec.logytrak.model.ParkingObjectData
import com.welratec.logytrak.model.PlaybackData
import com.welratec.logytrak.model.PlaybackTripData
import com.welratec.logytrak.model.ToolTipDataItem
import com.welratec.logytrak.model.TransporterSummaryData
import com.welratec.logytrak.model.TripDetailData
import com.welratec.logytrak.model.TripSummaryData
import com.welratec.logytrak.model.UserConfigurationData
import com.welratec.logytrak.model.VehicleTripData
import com.welratec.logytrak.model.VehicleTripDetailData
import com.welratec.logytrak.model.ViolationDetailItem
import com.welratec.logytrak.model.ViolationSummaryItem

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * This holds only declarations, and Retrofit generates the implementation at runtime from the
 * annotations. A mistyped field name or path therefore compiles fine and only shows up when the
 * request is made.
 */
interface ApiService {

    /**
     * Sends fourteen form fields. isInsertFcm is a Boolean, so it goes out as the text true or
     * false. entityId is a non-null Int here, while some other calls type EntityId as a nullable
     * String. The result is a list of raw JsonObject values, which the caller must read field by
     * field.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=doLogin")
    fun doLogin(
        @Field("UserName") userName: String,
        @Field("Password") password: String,
        @Field("FCMKEY") fcmKey: String,
        @Field("MobileIMEI") imeiNo: String,
        @Field("version") version: String,
        @Field("package") packageName: String,
        @Field("devicetype") devicetype: String,
        @Field("insert_fcm") isInsertFcm: Boolean,
        @Field("project_id") projectId: String,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponseWithOldResult<ArrayList<JsonObject>>>

    /**
     * Every parameter except vehicleStatusAt is nullable. Retrofit leaves a field with a null
     * argument out of the form body, so the server sees only the fields that were given.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackLiveTrackingData")
    fun getLiveTrackingData(
        @Field("UserId") userId: Int?,
        @Field("VehicleStatusAt") vehicleStatusAt: Int,
        @Field("Action") action: String?,
        @Field("ScreenId") screenId: String?,
        @Field("ScreenType") screnType: String?,
        @Field("EntityId") entityId: String?,
        @Field("SubAction") subAction: String?
    ): Observable<ApiResponse<ArrayList<LiveTrackingData>>>

    /**
     * Hits the same endpoint as getLiveTrackingData but sends no VehicleStatusAt field. The reply
     * decodes into the same LiveTrackingData list.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackLiveTrackingData")
    fun getDashboardData(
        @Field("UserId") userId: Int?,
        @Field("Action") action: String?,
        @Field("ScreenId") screenId: String?,
        @Field("ScreenType") screnType: String?,
        @Field("EntityId") entityId: String?,
        @Field("SubAction") subAction: String?
    ): Observable<ApiResponse<ArrayList<LiveTrackingData>>>

    /**
     * The caller passes the whole address, query string included. A relative value is resolved
     * against the base URL set in MyRetrofit, and an absolute one replaces it. The client still
     * appends the ProjectId query parameter.
     */
    @GET
    fun getDashboardGraphData(
        @Url url: String
    ): Observable<ApiResponse<ArrayList<DashboardGraphData>>>

    @GET
    fun getGeoFenceData(
        @Url url: String
    ): Observable<ApiResponse<ArrayList<GeoFenceData>>>

    /**
     * Sends ProjectId as a form field. The client's interceptor also appends a ProjectId query
     * parameter, so the request carries it in both places.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=checkLogytrackShareLocationConfiguration")
    fun getUserConfiguration(
        @Field("UserId") userId: Int,
        @Field("ProjectId") projectId: String
    ): Observable<ApiResponse<UserConfigurationData>>

    /**
     * This is the third caller of getLogytrackLiveTrackingData. Unlike the other two, it sends
     * ProjectId and needs non-null values for every field except userId, with EntityId typed as
     * Int.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackLiveTrackingData")
    fun getVehicleStatusData(
        @Field("UserId") userId: Int?,
        @Field("ProjectId") projectId: String,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponse<ArrayList<LiveTrackingData>>>

    /**
     * Decodes into a single ToolTipDataItem for one vehicle rather than a list.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackTooltipData")
    fun getToolTipData(
        @Field("UserId") userId: Int,
        @Field("VehicleId") vehicleId: Int,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponse<ToolTipDataItem>>

    @FormUrlEncoded
    @POST("mobileservice?method=getShareLocation")
    fun setShareLocation(
        @Field("userId") userId: Int,
        @Field("imei") imei: String,
        @Field("location") location: String,
        @Field("validity") validity: String,
        @Field("vehicleId") vehicleId: Int,
        @Field("mobile") mobile: String,
        @Field("email") email: String,
        @Field("type") type: String
    ): Observable<ApiResponseWithOldResult<JsonObject>>


    /**
     * Identifies the device by IMEI and FCM key; no user id field is sent.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=doLogout")
    fun doLogout(
        @Field("MobileIMEI") imeiNo: String,
        @Field("AppName") appName: String,
        @Field("FCMKEY") fcmKey: String,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponseWithOldResult<JsonObject>>


    /**
     * Field names here are snake_case. userId is nullable, so a null id drops the user_id field
     * from the body entirely.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=changePassword")
    fun changePassword(
        @Field("user_id") userId: Int?,
        @Field("user_name") userName: String,
        @Field("old_password") oldPassword: String,
        @Field("new_password") newPassword: String,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponseWithOldResult<JsonObject>>

    /**
     * Returns one PlaybackData object for the given vehicle and trip. No date range and none of
     * the Action-style fields are sent.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackPlayBackData")
    fun getPlaybackData(
        @Field("UserId") userId: Int,
        @Field("VehicleId") vehicleId: Int,
        @Field("TripId") tripId: Int
    ): Observable<ApiResponse<PlaybackData>>

    /**
     * Only UserId is sent, and the list comes in the ApiResponseWithOldResult wrapper, as with
     * doLogin.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getParkingMapObjectData")
    fun getParkingMapObjectData(
        @Field("UserId") userId: Int
    ): Observable<ApiResponseWithOldResult<ArrayList<ParkingObjectData>>>

    /**
     * data goes out as one string field named Data. Any structure inside it must already be
     * encoded into that string by the caller.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getParkingViolationObjectData")
    fun getParkingViolationObjectData(
        @Field("UserId") userId: Int,
        @Field("Data") data: String
    ): Observable<ApiResponseWithOldResult<ArrayList<ParkingObjectData>>>

    /**
     * Takes only an activation key and sends no user id.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getToConnectStatus")
    fun getToConnectStatus(
        @Field("activationkey") activationKey: String
    ): Observable<ApiResponseWithOldResult<ArrayList<JsonObject>>>

    /**
     * fromDate and toDate are Longs sent as their decimal text. The same FromDate and ToDate pair
     * appears in every summary and detail call below, so callers should build the range the same
     * way for all of them.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackViolationSummary")
    fun getViolationSummaryData(
        @Field("UserId") userId: Int,
        @Field("FromDate") fromDate: Long,
        @Field("ToDate") toDate: Long,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponse<ArrayList<ViolationSummaryItem>>>

    /**
     * Narrows the summary to one ViolationId over the same FromDate to ToDate range as
     * getViolationSummaryData.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackViolationDetail")
    fun getViolationDetailData(
        @Field("UserId") userId: Int,
        @Field("ViolationId") violationId: Int,
        @Field("FromDate") fromDate: Long,
        @Field("ToDate") toDate: Long,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponse<ArrayList<ViolationDetailItem>>>

    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackTripSummary")
    fun getTripSummaryData(
        @Field("UserId") userId: Int,
        @Field("FromDate") fromDate: Long,
        @Field("ToDate") toDate: Long,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponse<ArrayList<TripSummaryData>>>

    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackTransporterSummary")
    fun getTransporterSummaryData(
        @Field("UserId") userId: Int,
        @Field("FromDate") fromDate: Long,
        @Field("ToDate") toDate: Long,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponse<ArrayList<TransporterSummaryData>>>

    /**
     * Besides the date range, this filters by start location, end location and a tripType integer,
     * each sent as its own form field.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackTripDetail")
    fun getTripDetailData(
        @Field("UserId") userId: Int,
        @Field("FromDate") fromDate: Long,
        @Field("ToDate") toDate: Long,
        @Field("StartLocationId") startLocationId: Int,
        @Field("tripType") tripType: Int,
        @Field("EndLocationId") endLocationId: Int,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponse<ArrayList<TripDetailData>>>

    /**
     * Adds a TransporterId to the date range and returns one VehicleTripData row per result.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackVehicleTripSummary")
    fun getVehicleTripData(
        @Field("UserId") userId: Int,
        @Field("TransporterId") transporterId: Int,
        @Field("FromDate") fromDate: Long,
        @Field("ToDate") toDate: Long,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponse<ArrayList<VehicleTripData>>>

    /**
     * Like getVehicleTripData, but keyed by VehicleId instead of TransporterId, and it returns
     * detail rows.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackVehicleTripDetail")
    fun getVehicleTripDetailData(
        @Field("UserId") userId: Int,
        @Field("VehicleId") vehicleId: Int,
        @Field("FromDate") fromDate: Long,
        @Field("ToDate") toDate: Long,
        @Field("Action") action: String,
        @Field("ScreenId") screenId: String,
        @Field("ScreenType") screnType: String,
        @Field("EntityId") entityId: Int,
        @Field("SubAction") subAction: String
    ): Observable<ApiResponse<ArrayList<VehicleTripDetailData>>>

    /**
     * Sends only user, vehicle and time range, without the Action-style fields. The parameters
     * fromTime and toTime map onto the FromDate and ToDate fields.
     */
    @FormUrlEncoded
    @POST("mobileservice?method=getLogytrackPlaybackTrip")
    fun getPlaybackTrip(
        @Field("UserId") userId: Int, @Field("VehicleId") vehicleId: Int,
        @Field("FromDate") fromTime: Long,
        @Field("ToDate") toTime: Long
    ): Observable<ApiResponse<ArrayList<PlaybackTripData>>>

    @POST("mobileservice?method=getFilterDataForLogyTrak")
    suspend fun getInvoiceFilterData(
        @Body jsonObject: JsonObject
    ): ApiResponse<ArrayList<InvoiceInformationItem>>

    @POST("mobileservice?method=getLogytrakInvoiceData")
    suspend fun getInvoiceOverViewData(
        @Body jsonObject: JsonObject
    ): ApiResponse<ArrayList<InvoiceOverViewItem>>

    /**
     * Returns the reply as a raw JsonObject inside ApiResponse, so the caller reads any result
     * fields by name.
     */
    @POST("mobileservice?method=setLogytrakInvoiceData")
    suspend fun setLogyTrackInvoiceData(
        @Body jsonObject: JsonObject
    ): ApiResponse<JsonObject>

    @POST("mobileservice?method=getLogyTrakObjectStatusReport")
    suspend fun getObjectStatusData(
        @Body jsonObject: JsonObject
    ): ApiResponse<ArrayList<ObjectStatusItem>>

    /**
     * GET variant in which the caller supplies the full URL instead of a JSON body.
     */
    @GET
    suspend fun getObjectStatusData(
        @Url url: String
    ): ApiResponse<ArrayList<ObjectStatusItem>>


}

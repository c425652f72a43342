/*
 * Gathers one company's invoice choices: transporters, products, sources, destinations and
 * stoppage types, plus a flag for last-hour delivery notifications.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * The JSON keys are singular, but each must hold an array. Java serialization of this object also
 * needs every list element to be Serializable.
 */
data class InvoiceInformationItem(
    @SerializedName("company_id")
    val companyId: Int = 0,
    @SerializedName("company")
    val company: String = "",
    @SerializedName("is_last_hour_delivery_notification")
    val isLastHourDeliveryNotification: Boolean = false,
    @SerializedName("transporter")
    val alTransporter: ArrayList<Transporter> = arrayListOf(),
    @SerializedName("product")
    val alProduct: ArrayList<DefaultItem> = arrayListOf(),
    @SerializedName("source")
    val alSource: ArrayList<DefaultItem> = arrayListOf(),
    @SerializedName("destination")
    val alDestination: ArrayList<DefaultItem> = arrayListOf(),
    @SerializedName("stoppage_type")
    val alStoppage: ArrayList<StoppageType> = arrayListOf(),
) : Serializable

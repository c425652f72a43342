/*
 * View contract that receives a vehicle's tooltip data, the user configuration, and the e-mail and
 * mobile from a share-location response; each may be null.
 */
package com.welratec.logytrak.ui.vehicledetail

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.ToolTipDataItem
import com.welratec.logytrak.model.UserConfigurationData

interface IVehicleDetailView : IBaseView {
    fun setApiData(toolTipDataItem: ToolTipDataItem?)
    fun setUserConfiguration(userConfiguration: UserConfigurationData?)
    fun setShareLocationResponse(eMail: String?, mobile: String?)
}

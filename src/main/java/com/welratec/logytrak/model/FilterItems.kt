/*
 * A mutable filter option decoded by Gson, with a check flag and a list of child options.
 */
package com.welratec.logytrak.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class FilterItems(

    @SerializedName("name")
    var name: String = "",

    @SerializedName("id")
    var id: Int = 0,

    //Company id
    @SerializedName("company_id")
    var companyId: Int = 0,

    //Branch id
    @SerializedName("branch_id")
    var branchId: Int = 0,

    //vehicle status
    @SerializedName("vehicle_status")
    var value: String = "",

    var isCheck: Boolean = true

) {
    /**
     * Declared in the body rather than the constructor, so every instance starts with its own
     * empty list.
     */
    var filterItemsList: ArrayList<FilterItems> = ArrayList()
}

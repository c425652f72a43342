/*
 * Describes a table column header: its name, a width that defaults to WIDTH_NORMAL from the
 * companion constants, a sortable flag that defaults to true, and a value gravity that defaults to
 * centered.
 */
package com.welratec.report.overview.model

import android.view.Gravity

class TitleItem(
    var name: String,
    var width :Int = WIDTH_NORMAL,
    var sorting:Boolean = true,
    var valueGravity: Int = Gravity.CENTER
){
    companion object{
        const val WIDTH_NORMAL = 120
        const val WIDTH_LARGE = 200
        const val WIDTH_EXTRA_LARGE = 230
        const val WIDTH_MEDIUM = 160
        const val WIDTH_SMALL = 80
    }
}

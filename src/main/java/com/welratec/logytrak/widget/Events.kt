package com.welratec.logytrak.widget

import java.util.Calendar

/**
 * EventBus messages from the report screens to their list fragments.
 */
class Events {
    /**
     * A loaded report list with the date range it was loaded for and the sort order to show it in.
     */
    class PassDataAndDate<T>(
        val list: ArrayList<T>?,
        val pair: Pair<Calendar?, Calendar?>,
        val sortingType: String
    )

    /**
     * A new sort order ("max" or "min") for the list already shown.
     */
    class ActivityFragmentSortingType(val sortingType: String)
}

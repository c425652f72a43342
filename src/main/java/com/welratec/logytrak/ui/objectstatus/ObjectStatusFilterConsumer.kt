package com.welratec.logytrak.ui.objectstatus

import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.ObjectStatusItem

/**
 * Keeps the object status rows whose object name contains the search text, ignoring case.
 */
class ObjectStatusFilterConsumer : BaseRecyclerAdapter.FilterConsumer<ObjectStatusItem> {

    override fun appliedFilter(model: ObjectStatusItem, query: CharSequence): Boolean {
        return model.objectName.contains(query, true)
    }
}

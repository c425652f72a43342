package com.welratec.report.overview.interfaces

import com.welratec.report.overview.model.TableRowData

/**
 * A table row. tableRowData holds one entry per title column, in column order.
 */
interface ITableData {
    val tableRowData: ArrayList<TableRowData>
}

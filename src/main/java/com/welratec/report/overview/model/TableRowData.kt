/*
 * Holds one table cell's text plus an optional hyperlink or custom text; each constructor fills
 * one subset, and the fields it skips keep empty strings and false.
 */
package com.welratec.report.overview.model

class TableRowData {

    var rowValue: String = ""
    var hyperlink: String = ""
    var customText: String = ""
    var isCustomText: Boolean = false

    constructor(rowValue: String) {
        this.rowValue = rowValue
    }

    constructor(rowValue: String, hyperlink: String) {
        this.rowValue = rowValue
        this.hyperlink = hyperlink
    }

    constructor(rowValue: String, isCustomText: Boolean, customText: String) {
        this.rowValue = rowValue
        this.isCustomText = isCustomText
        this.customText = customText
    }
}

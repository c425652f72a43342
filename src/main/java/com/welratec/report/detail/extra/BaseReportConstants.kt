package com.welratec.report.detail.extra

import java.util.Hashtable

/**
 * Rename labels and the characters that report input rejects.
 */
object BaseReportConstants {
    var htRenameLabels: Hashtable<String, String> = Hashtable()
    /**
     * ReportEditText's input filter checks typed characters against this list.
     */
    val restrictCharacter = charArrayOf('\'', '\"', '%', '&', '<', '>', '₹', '\"', '\\')
}

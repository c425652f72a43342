package com.welratec.report.utils

import com.welratec.report.detail.extra.BaseReportConstants

/**
 * Looks labels up in BaseReportConstants.htRenameLabels.
 */
object RenameLabelUtility {
    /**
     * Returns the rename label of [label], or [label] itself when it has none.
     */
    fun getLabel(label: String): String {
        return BaseReportConstants.htRenameLabels[label] ?: label
    }
}

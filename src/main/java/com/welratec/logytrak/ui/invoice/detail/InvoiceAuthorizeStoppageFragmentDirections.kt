/*
 * Builds the NavDirections for the single action from the stoppage list to its detail screen. The
 * edit flag and position are packed under the keys that the args class reads back. The private
 * constructor leaves the companion factory as the only entry point.
 */
package com.welratec.logytrak.ui.invoice.detail

import android.os.Bundle
import androidx.navigation.NavDirections
import com.welratec.logytrak.R

class InvoiceAuthorizeStoppageFragmentDirections private constructor() {
    private data class ActionInvoiceAuthorizeStoppageFragmentToInvoiceAuthorizeStoppageDetailFragment(
        val isAuthorizeStoppageEditMode: Boolean = false,
        val authorizeStoppagePosition: Int = 0
    ) : NavDirections {
        /**
         * This action ID selects the destination in the navigation graph.
         */
        override fun getActionId(): Int =
            R.id.action_invoiceAuthorizeStoppageFragment_to_invoiceAuthorizeStoppageDetailFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // These keys must match the args class exactly, or fromBundle silently uses its
            // defaults.
            result.putBoolean("isAuthorizeStoppageEditMode", this.isAuthorizeStoppageEditMode)
            result.putInt("authorizeStoppagePosition", this.authorizeStoppagePosition)
            return result
        }
    }

    companion object {
        fun actionInvoiceAuthorizeStoppageFragmentToInvoiceAuthorizeStoppageDetailFragment(
            isAuthorizeStoppageEditMode: Boolean = false,
            authorizeStoppagePosition: Int = 0
        ): NavDirections =
            ActionInvoiceAuthorizeStoppageFragmentToInvoiceAuthorizeStoppageDetailFragment(
                isAuthorizeStoppageEditMode,
                authorizeStoppagePosition
            )
    }
}

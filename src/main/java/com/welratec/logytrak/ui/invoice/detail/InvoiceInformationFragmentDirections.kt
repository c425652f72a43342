/*
 * Provides the two navigation actions out of the invoice information screen, one to trip
 * information and one to authorize stoppage, each an argument-free NavDirections wrapping an
 * action id.
 */
package com.welratec.logytrak.ui.invoice.detail

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.welratec.logytrak.R

class InvoiceInformationFragmentDirections private constructor() {
  companion object {
    fun actionInvoiceInformationFragmentToInvoiceTripInformationFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_invoiceInformationFragment_to_invoiceTripInformationFragment)

    fun actionInvoiceInformationFragmentToInvoiceAuthorizeStoppageFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_invoiceInformationFragment_to_invoiceAuthorizeStoppageFragment)
  }
}

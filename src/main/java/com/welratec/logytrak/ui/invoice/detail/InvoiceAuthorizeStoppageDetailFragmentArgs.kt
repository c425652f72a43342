/*
 * Carries the two arguments of the stoppage detail screen, an edit-mode flag and a list position,
 * into and out of a Bundle. The fixed string keys must match the ones the directions class writes.
 */
package com.welratec.logytrak.ui.invoice.detail

import android.os.Bundle
import androidx.navigation.NavArgs

data class InvoiceAuthorizeStoppageDetailFragmentArgs(
    val isAuthorizeStoppageEditMode: Boolean = false,
    val authorizeStoppagePosition: Int = 0
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isAuthorizeStoppageEditMode", this.isAuthorizeStoppageEditMode)
        result.putInt("authorizeStoppagePosition", this.authorizeStoppagePosition)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InvoiceAuthorizeStoppageDetailFragmentArgs {
            // Sets the loader that the Bundle uses if it has to unparcel its contents before the
            // values are read.
            bundle.setClassLoader(InvoiceAuthorizeStoppageDetailFragmentArgs::class.java.classLoader)
            // A missing key falls back to the same default as the constructor, so an empty Bundle
            // yields (false, 0).
            val isAuthorizeStoppageEditMode = if (bundle.containsKey("isAuthorizeStoppageEditMode")) {
                bundle.getBoolean("isAuthorizeStoppageEditMode")
            } else {
                false
            }
            val authorizeStoppagePosition = if (bundle.containsKey("authorizeStoppagePosition")) {
                bundle.getInt("authorizeStoppagePosition")
            } else {
                0
            }
            return InvoiceAuthorizeStoppageDetailFragmentArgs(isAuthorizeStoppageEditMode, authorizeStoppagePosition)
        }
    }
}

/*
 * An alert dialog builder that sends the title, the message and the positive and negative button
 * texts through RenameLabelUtility.getLabel before handing them to AlertDialog.Builder. Each
 * override turns the text into a String first, so any styling spans are dropped, and it leaves a
 * null text null. The resource-id overloads of these setters are not overridden here.
 */
package com.welratec.report.detail.widget

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.welratec.report.utils.RenameLabelUtility

/**
 * This class is custom alert dialog builder. Title, message and button texts are replaced by
 * their rename labels.
 * */

open class CustomAlertDialogBuilder(context: Context, themeResId: Int) :
    AlertDialog.Builder(context, themeResId) {

    override fun setTitle(title: CharSequence?): AlertDialog.Builder {
        // Each override returns the superclass result, so chained builder calls keep working.
        return super.setTitle(title?.let { RenameLabelUtility.getLabel(it.toString()) })
    }

    override fun setMessage(message: CharSequence?): AlertDialog.Builder {
        return super.setMessage(message?.let { RenameLabelUtility.getLabel(it.toString()) })
    }

    override fun setPositiveButton(
        text: CharSequence?,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog.Builder {
        return super.setPositiveButton(text?.let { RenameLabelUtility.getLabel(it.toString()) }, listener)
    }

    override fun setNegativeButton(
        text: CharSequence?,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog.Builder {
        return super.setNegativeButton(text?.let { RenameLabelUtility.getLabel(it.toString()) }, listener)
    }
}

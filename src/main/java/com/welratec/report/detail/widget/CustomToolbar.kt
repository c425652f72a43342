package com.welratec.report.detail.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import com.welratec.report.utils.RenameLabelUtility

/**
 * This class is custom toolbar class. Setting the rename label
 * */

open class CustomToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {
    /**
     * Overriding the set title method for setting rename label
     * */
    override fun setTitle(title: CharSequence?) {
        // A null title clears it; any other title is relabeled.
        super.setTitle(title?.let { RenameLabelUtility.getLabel(it.toString()) })
    }

    /**
     * Overriding the inflateMenu method for setting rename labels on the menu items
     * */
    override fun inflateMenu(resId: Int) {
        super.inflateMenu(resId)
        // Labels are applied only after inflation, so items added later keep their original
        // titles.
        setMenuItem()
    }

    /**
     * Set the rename label to menu items title
     * */
    private fun setMenuItem(){
        for(index in 0 until menu.size()){
            val item = menu.findItem(menu.getItem(index).itemId)
            item.title = RenameLabelUtility.getLabel(item.title.toString())
        }
    }
}

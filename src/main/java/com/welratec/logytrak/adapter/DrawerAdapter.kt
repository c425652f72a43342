/*
 * Shows drawer menu entries as a list, one row per entry from the lay_drawer_item layout, with the
 * entry's name as the title text and its drawable resource set as the icon view's background.
 */
package com.welratec.logytrak.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.DrawerItem

class DrawerAdapter : BaseRecyclerAdapter<DrawerItem>() {

    override fun getContentLayoutResId(): Int {
        return R.layout.lay_drawer_item
    }

    override fun populateItem(itemView: View, item: DrawerItem, position: Int) {
        itemView.findViewById<TextView>(R.id.tvTitle).text = item.drawerName
        itemView.findViewById<AppCompatImageView>(R.id.ivDrawerImg).setBackgroundResource(item.drawerImage)
    }
}

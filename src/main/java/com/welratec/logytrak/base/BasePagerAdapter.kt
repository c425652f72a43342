/*
 * Pager adapter that shows one page per entry in tabTitle, with each title as the page label.
 * Every page is a fresh instance of the same fragment class, created by reflection. That class
 * therefore needs a public no-argument constructor.
 */
package com.welratec.logytrak.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BasePagerAdapter(fm: FragmentManager, private val tabTitle: Array<String>, private val fragment: Class<*>) : FragmentStatePagerAdapter(fm) {

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitle[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragment.newInstance() as Fragment
    }

    override fun getCount(): Int {
        return tabTitle.size
    }
}

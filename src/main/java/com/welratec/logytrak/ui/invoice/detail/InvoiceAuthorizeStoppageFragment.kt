/*
 * Lists the stoppages of the invoice overview held by the activity-scoped InvoiceViewModel. Each
 * emission first fills every stoppage's display name from the selected company's stoppage types,
 * then hands the list to the adapter. Tapping a row opens the detail screen in edit mode with that
 * row's position. The add menu item opens it with the edit flag false. Both back and up navigate
 * up the graph.
 */
package com.welratec.logytrak.ui.invoice.detail

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.InvoiceAuthorizeStoppageListAdapter
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.model.Stoppage
import com.welratec.logytrak.ui.invoice.InvoiceViewModel
import com.welratec.logytrak.widget.BaseRecyclerView

class InvoiceAuthorizeStoppageFragment : BaseFragment() {
    private lateinit var mInvoiceViewModel: InvoiceViewModel
    private lateinit var mInvoiceAuthorizeStoppageListAdapter: InvoiceAuthorizeStoppageListAdapter

    override fun getContentLayoutResId() = R.layout.fragment_invoice_authorize_stoppage_overview

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        // The model is scoped to the activity, so other fragments of that activity share this
        // instance. mBaseActivity must be non-null here, because the observer below reads this
        // lateinit field.
        mBaseActivity?.let {
            mInvoiceViewModel = ViewModelProvider(it).get(InvoiceViewModel::class.java)
        }

        mInvoiceAuthorizeStoppageListAdapter = InvoiceAuthorizeStoppageListAdapter()
        val rvInvoiceAuthorizeStoppage: BaseRecyclerView = view!!.findViewById(R.id.rvInvoiceAuthorizeStoppage)
        rvInvoiceAuthorizeStoppage.adapter = mInvoiceAuthorizeStoppageListAdapter

        mInvoiceViewModel.mInvoiceOverViewItem.observe(viewLifecycleOwner) {
            // Every stoppage must have a matching type; its text becomes the display name
            it.stoppages.forEach { stoppage ->
                stoppage.stoppageName = mInvoiceViewModel.mSelectedCompanyInvoiceItem.alStoppage.first {
                    it.value == stoppage.stoppageType
                }.text
            }

            mInvoiceAuthorizeStoppageListAdapter.addAll(it.stoppages)
        }

        mInvoiceAuthorizeStoppageListAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.RecyclerClick<Stoppage> {

            // The adapter position is passed on so that the detail screen can locate the item it
            // edits.
            override fun onItemClick(position: Int, item: Stoppage) {
                val directions =
                    InvoiceAuthorizeStoppageFragmentDirections.actionInvoiceAuthorizeStoppageFragmentToInvoiceAuthorizeStoppageDetailFragment(
                        isAuthorizeStoppageEditMode = true,
                        authorizeStoppagePosition = position
                    )
                findNavController().navigate(directions)
            }
        })

        // The callback is bound to this fragment's lifecycle and enabled from the start, so a back
        // press moves up the navigation graph instead of running the default handling.
        mBaseActivity?.onBackPressedDispatcher?.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().navigateUp()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_invoice_authorize_stoppage, menu)
        // Of the three items inflated from the menu, only add stays visible on this list screen.
        menu.findItem(R.id.menu_delete).isVisible = false
        menu.findItem(R.id.menu_save).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                findNavController().navigateUp()
            }
            R.id.menu_add -> {
                val directions =
                    InvoiceAuthorizeStoppageFragmentDirections.actionInvoiceAuthorizeStoppageFragmentToInvoiceAuthorizeStoppageDetailFragment(
                        isAuthorizeStoppageEditMode = false
                    )
                findNavController().navigate(directions)
            }
        }
        // Both handled items still fall through to super, so the return value is whatever the base
        // class reports.
        return super.onOptionsItemSelected(item)
    }
}

/*
 * Renders a playback route as a vertical timeline of stoppages, with one of three row layouts
 * chosen from each stoppage's category. getItemViewType maps the category to a view type,
 * onCreateViewHolder inflates the matching layout, and bindView fills that layout's own view ids,
 * so these three places must stay in step. Start and end rows show the title and a combined
 * date-time, and point rows add an icon, delay, duration and separate date and time. Tapping a row
 * passes its stoppage to the hosting context, which must implement
 * OnStoppageTimelineClickListener.
 */
package com.welratec.logytrak.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welratec.logytrak.R
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.PlaybackData
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.utility.ImageHelper
import com.welratec.logytrak.utility.Utility

class PlaybackTimeLineAdapter(val mContext: Context?) :
    RecyclerView.Adapter<PlaybackTimeLineAdapter.ViewHolder>() {
    /**
     * Receives a tapped row's stoppage; the click handler casts mContext to this type, so a
     * context that does not implement it throws on the first tap.
     */
    interface OnStoppageTimelineClickListener {
        fun onStoppageTimelineClick(item: PlaybackData.Stoppages)
    }

    /**
     * Set only inside the click handler, just before it is used, so it is never read before
     * initialization.
     */
    private lateinit var listener: OnStoppageTimelineClickListener
    private var stoppages = ArrayList<PlaybackData.Stoppages>()

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and bindView;
     * they are not the category values themselves.
     */
    val startFlag = 0
    val endFlag = 1
    private val stoppagePoint = 2

    // Inflating recycle view item layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every branch of the when assigns a holder, so the !! on return cannot fail.
        var viewHolder: ViewHolder? = null
        when (viewType) {
            startFlag -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.lay_palayback_timeline_start_item, parent, false)
                viewHolder = ViewHolder(view)
            }
            endFlag -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.lay_palayback_timeline_end_item, parent, false)
                viewHolder = ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.lay_palayback_timeline_point_item, parent, false)
                viewHolder = ViewHolder(view)
            }
        }

        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return stoppages.size
    }

    override fun getItemViewType(position: Int): Int {

        val stoppage = stoppages[position]

        // Example: categories 0, 2, 3 and 4 map to types 0, 2, 2 and 1, which gives a start row,
        // two point rows and an end row.
        return if (stoppage.category == 0) {
            startFlag
        } else if (stoppage.category == 4) {
            endFlag
        } else {
            stoppagePoint
        }
    }

    // Called each time when binding the view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //Binding the data
        holder.bindView(holder.itemViewType, position)

    }

    fun addData(al: ArrayList<PlaybackData.Stoppages>) {
        // Copies the items into the adapter's own list, so later changes to the caller's list do
        // not alter the timeline.
        this.stoppages.clear()
        this.stoppages.addAll(al)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private lateinit var helper: PreferenceImpl

        fun bindView(itemViewType: Int, position: Int) {
            val item = stoppages[position]
            // Fetches the preference store on every bind to read the user's time format; mContext
            // must be non-null here or the !! throws.
            helper = DataManager.getInstance(mContext!!).preference as PreferenceImpl
            if (itemViewType == startFlag) {
                with(itemView) {
                    findViewById<AppCompatTextView>(R.id.tvLocationStart).text = item.title
                    // The pattern is "dd-MMM-yyyy " followed by the user's time pattern, so the
                    // date and the time share one text view.
                    findViewById<AppCompatTextView>(R.id.tvDateStart).text = DateUtility.getFormatDate(
                        "dd-MMM-yyyy " + Utility.getUserTimeFormat(helper.getString("timeFormat")),
                        item.dateTime
                    )
                }
            } else if (itemViewType == endFlag) {
                with(itemView) {
                    findViewById<AppCompatTextView>(R.id.tvLocationEnd).text = item.title
                    findViewById<AppCompatTextView>(R.id.tvDelayTimeEnd).text = item.delay
                    // An empty delay hides the label and leaves the text blank; otherwise the text
                    // becomes the delay, then " - ", then the hr string.
                    if (item.delay != "") {
                        findViewById<AppCompatTextView>(R.id.tvDelayTimeEnd).text =
                            item.delay + " - " + mContext.getString(R.string.hr)
                        findViewById<AppCompatTextView>(R.id.tvDelayEndLabel).visibility = View.VISIBLE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvDelayEndLabel).visibility = View.GONE
                    }
                    findViewById<AppCompatTextView>(R.id.tvDateEnd).text = DateUtility.getFormatDate(
                        "dd-MMM-yyyy " + Utility.getUserTimeFormat(helper.getString("timeFormat")),
                        item.dateTime
                    )
                }
            } else {
                // Only point rows get an icon, and its bitmap is built from the stoppage by
                // ImageHelper.
                itemView.findViewById<AppCompatImageView>(R.id.ivTimelineIcon)
                    .setImageBitmap(ImageHelper.getStoppageFlag(mContext, item))

                with(itemView) {
                    findViewById<AppCompatTextView>(R.id.tvLocation).text = item.title
                    findViewById<AppCompatTextView>(R.id.tvDelayTime).text = item.delay
                    if (item.delay != "") {
                        findViewById<AppCompatTextView>(R.id.tvDelayTime).text =
                            item.delay + " - " + mContext.getString(R.string.hr)
                        findViewById<AppCompatTextView>(R.id.tvDelayPointLabel).visibility = View.VISIBLE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvDelayPointLabel).visibility = View.GONE
                    }

                    // Both views are made visible first because a recycled holder may have been
                    // hidden by an earlier item that had no timestamp.
                    findViewById<AppCompatTextView>(R.id.tvDate).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvTime).visibility = View.VISIBLE
                    // A dateTime of zero or less counts as no timestamp, so the date and time
                    // views are hidden instead.
                    if (item.dateTime > 0L) {
                        findViewById<AppCompatTextView>(R.id.tvDate).text =
                            DateUtility.getFormatDate("dd-MMM-yyyy", item.dateTime)
                        findViewById<AppCompatTextView>(R.id.tvTime).text = DateUtility.getFormatDate(
                            Utility.getUserTimeFormat(helper.getString("timeFormat")),
                            item.dateTime
                        ).toLowerCase()
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvDate).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTime).visibility = View.GONE
                    }
                    // Unlike the delay, the duration always gets the hour suffix, even when it is
                    // empty.
                    findViewById<AppCompatTextView>(R.id.tvStoppageDuration).text =
                        item.duration + " - " + mContext.getString(R.string.hr)
                }
            }

            // Reads the item by adapterPosition at tap time, not by the bound position, so the
            // click reports whichever stoppage the row currently shows.
            itemView.setOnClickListener {
                listener = mContext as OnStoppageTimelineClickListener
                listener.onStoppageTimelineClick(stoppages[adapterPosition])
            }
        }
    }
}

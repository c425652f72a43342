/*
 * Drives a table with frozen headers inside FixTableLayout: a main RecyclerView of rows, a left
 * RecyclerView showing column 0 of each row, an optional checkbox RecyclerView, and horizontal
 * header and footer strips. The main RecyclerView is the only real vertical scroller. Its scroll
 * deltas are replayed on the two side lists, and non-tap touches on the side lists are forwarded
 * to it. The header, grid and footer scroll views mirror one another's horizontal position. Rows
 * live in two lists: data is what is shown, and mCopyObjects is the full set that the filter
 * searches. Filtering replaces data, sorting reorders both lists, and clear empties both. Header
 * clicks flip a per-column direction in htSorting before calling onTitleClick, so a caller that
 * sorts from that callback reads the new direction through sort(position, comparator).
 */
package com.welratec.report.overview.adapter

import android.graphics.Typeface
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welratec.report.R
import com.welratec.report.detail.widget.CustomTextView
import com.welratec.report.overview.FixTableLayout
import com.welratec.report.overview.holder.TableViewHolder
import com.welratec.report.overview.interfaces.ITableData
import com.welratec.report.overview.interfaces.ITableViewSwipe
import com.welratec.report.overview.interfaces.ScrollChangeListener
import com.welratec.report.overview.model.TitleItem
import com.welratec.report.overview.widget.ObservableScrollView
import com.welratec.report.overview.widget.TableLineBg
import java.util.Collections
import java.util.Hashtable
import java.util.Locale

/**
 * mTitle defines the columns. Index 0 also supplies the corner cell and the left column width, so
 * at least one title is required. alBottomText fills the footer only when its size equals mTitle's
 * size. Every view is built during construction, so callbacks assigned afterwards only see later
 * events.
 */
open class BaseTableAdapter<T : ITableData>(
    private val tableLayout: FixTableLayout,
    private var mTitle: ArrayList<TitleItem>,
    private val alBottomText: ArrayList<TitleItem>,
    private val cornerText: String
) : RecyclerView.Adapter<TableViewHolder>(), Filterable {
    /**
     * The typed lookups below are assigned to non-null Kotlin types, so a layout missing any of
     * those ids fails here with a NullPointerException. viewTopCheckbox and groupCheckbox keep
     * platform types and are only used through ?., so they may be absent.
     */
    private val swipeRefresh = tableLayout.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
    private val titleView: ObservableScrollView = tableLayout.findViewById<ObservableScrollView>(R.id.titleView)
    private val bottomView: ObservableScrollView = tableLayout.findViewById<ObservableScrollView>(R.id.bottomView)
    private val leftViews: RecyclerView = tableLayout.findViewById<RecyclerView>(R.id.leftViews)
    private val recyclerView: RecyclerView = tableLayout.findViewById<RecyclerView>(R.id.recyclerView)
    private val cornerView: ViewGroup = tableLayout.findViewById<ViewGroup>(R.id.left_top_view)
    private val cornerBottomView: ViewGroup = tableLayout.findViewById<ViewGroup>(R.id.left_bottom_view)
    private val hsMain: ObservableScrollView = tableLayout.findViewById<ObservableScrollView>(R.id.hs_main)
    private val rvCheckBox: RecyclerView = tableLayout.findViewById<RecyclerView>(R.id.rvCheckbox)
    private val viewTopCheckbox = tableLayout.findViewById<ViewGroup>(R.id.viewTopCheckbox)
    private val groupCheckbox = tableLayout.findViewById<Group>(R.id.groupCheckbox)
    private val mLock = Any()
    /**
     * Rows currently shown, after any filter and sort. publishResults replaces this reference with
     * the filter's result list, and later sorts mutate that list in place.
     */
    private var data: ArrayList<T> = ArrayList()
    /**
     * Full row set. The filter always searches this list, so a new query starts from every row and
     * not from the previous result.
     */
    private val mCopyObjects: ArrayList<T> = ArrayList()
    /**
     * Text extractors checked by the filter. A row matches when any one of them contains the
     * query.
     */
    private val filterConsumer: ArrayList<FilterConsumer<T>> = ArrayList()
    var onItemClick: ((Int, T) -> Unit)? = null
    var onCheckChange: ((Int, T, Boolean) -> Unit)? = null
    /**
     * Receives one TextView and one ImageView per column, indexed by column, after default
     * binding. This lets the caller restyle cells or swap text for an icon with setImage.
     */
    var onBindCellView: ((Int, ArrayList<TextView>, ArrayList<ImageView>) -> Unit)? = null
    var onBindCellLeftHeaderView: ((Int, TextView, ImageView, View) -> Unit)? = null
    var onTitleClick: ((Int, String, TextView?) -> Unit)? = null
    /**
     * init runs during construction while this is still null, so onTitleReset is only reached from
     * the initViews call inside resetTitle.
     */
    var onTitleReset: ((TextView, Int) -> Unit)? = null
    private var isEnable = false
    private var iTableViewSwipe: ITableViewSwipe? = null
    /**
     * Sort direction per column index. false is stored on a column's first click and flips on each
     * later click. true shows the drop-down arrow and makes sort(position, …) reverse the order.
     */
    private val htSorting = Hashtable<Int, Boolean>()
    /**
     * Keys are the rows themselves, so a check stays with its row after filtering or sorting.
     */
    val htCheck = Hashtable<T, Boolean>()
    /**
     * Last title or corner text made bold, so clear can restore its normal typeface.
     */
    private var tvBoldTextView: CustomTextView? = null
    /**
     * Sort arrow views: the corner arrow at index 0, then one per title column in order. clear
     * blanks all of them.
     */
    private val alImageSort = arrayListOf<ImageView>()

    init {
        // Stays off until the grid is scrolled with isEnable set. enableSwipeRefresh alone does
        // not turn it on.
        swipeRefresh.isEnabled = false
        swipeRefresh.setOnRefreshListener {
            // Refresh only reports to the registered listener. The spinner is stopped immediately
            // after the call returns, so any loading must be shown elsewhere.
            if (iTableViewSwipe != null) {
                iTableViewSwipe?.onSwipeRefresh(swipeRefresh)
                swipeRefresh.isRefreshing = false
            }
        }

        // Kept as a local so onScrolled can ask whether row 0 is fully visible.
        val manager = LinearLayoutManager(tableLayout.context)
        recyclerView.layoutManager = manager
        leftViews.layoutManager = LinearLayoutManager(tableLayout.context)
        rvCheckBox.layoutManager = LinearLayoutManager(tableLayout.context)

        // Reports single taps so that touches on the side lists can be told apart from scrolls
        val gestureDetector = GestureDetector(tableLayout.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }
        })
        leftViews.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // A single tap on a left cell reports the adapter position and its row in data
                // through onItemClick. Any other gesture is handed to the main grid. The grid's
                // onScrolled then scrolls this list by the same dy, so dragging the left column
                // scrolls the whole table.
                return if (gestureDetector.onTouchEvent(event)) {
                    val childView = leftViews.findChildViewUnder(event.x, event.y)
                    if (childView != null && gestureDetector.onTouchEvent(event)) {
                        onItemClick?.invoke(leftViews.getChildAdapterPosition(childView), data[leftViews.getChildAdapterPosition(childView)])
                    }
                    true
                } else {
                    recyclerView.onTouchEvent(event)
                    true
                }
            }

        })

        rvCheckBox.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Same split as for the left column: a tap toggles the checkbox row under the
                // finger, and anything else is forwarded to the main grid so it drives vertical
                // scrolling.
                return if (gestureDetector.onTouchEvent(event)) {
                    val childView = rvCheckBox.findChildViewUnder(event.x, event.y)
                    if (childView != null && gestureDetector.onTouchEvent(event)) {
                        val clickPos = rvCheckBox.getChildAdapterPosition(childView)
                        val clickItem = getItemAtPosition(clickPos)

                        // A row with no entry yet is stored as false rather than toggled. Rows
                        // bound by CheckboxAdapter already have an entry, so a tap on a shown row
                        // flips it, for example false to true.
                        if (htCheck.containsKey(clickItem)) {

                            htCheck[clickItem] = htCheck[clickItem]!!.not()
                        } else
                            htCheck[clickItem] = false


                        rvCheckBox.getAdapter()?.notifyDataSetChanged()
                        // Fires after the list refresh with the value just stored, so listeners
                        // see the new state.
                        onCheckChange?.invoke(
                            clickPos,
                            clickItem,
                            htCheck[clickItem]!!
                        )
                    }
                    true
                } else {
                    recyclerView.onTouchEvent(event)
                    true
                }
            }

        })

        // Whichever horizontal strip moved, the other two are moved to the same offset. This keeps
        // the header, grid and footer columns aligned.
        val listener = object : ScrollChangeListener {
            override fun onScrollChanged(view: View, x: Int, y: Int, oldx: Int, oldy: Int) {
                when {
                    view == titleView -> {
                        hsMain.scrollTo(x, y)
                        bottomView.scrollTo(x, y)
                    }
                    view == hsMain -> {
                        titleView.scrollTo(x, y)
                        bottomView.scrollTo(x, y)
                    }
                    view == bottomView -> {
                        hsMain.scrollTo(x, y)
                        titleView.scrollTo(x, y)
                    }
                }
            }
        }

        bottomView.setScrollChangeListener(listener)
        hsMain.setScrollChangeListener(listener)
        titleView.setScrollChangeListener(listener)

        // Only the main grid scrolls by itself. Its vertical delta is applied to the left and
        // checkbox lists, which works because all three use the same cellHeight per row.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                leftViews.scrollBy(0, dy)
                rvCheckBox.scrollBy(0, dy)
                if (isEnable) {
                    // Pull-to-refresh is allowed only while the first row is fully visible, so a
                    // swipe in the middle of the list scrolls instead of refreshing.
                    swipeRefresh.setEnabled(manager.findFirstCompletelyVisibleItemPosition() == 0)
                }
            }
        })

        // Attaching here means the main grid uses this adapter as soon as it exists. initViews
        // then attaches the side adapters, which share the same data list.
        recyclerView.adapter = this
        bottomView.visibility = if (tableLayout.isShowBottom) View.VISIBLE else View.GONE
        cornerBottomView.visibility = if (tableLayout.isShowBottom) View.VISIBLE else View.GONE
        initViews()
    }

    private fun requireNotNullItem(item: Any?) {
        if (item == null) {
            throw IllegalStateException("null items are not allowed")
        }
    }

    fun enableSwipeRefresh(iTableViewSwipe: ITableViewSwipe) {
        this.iTableViewSwipe = iTableViewSwipe
        isEnable = true
    }

    /**
     * Builds the corner, title strip and footer strip from mTitle, and attaches the side adapters.
     * It appends to existing containers, so resetTitle empties them before calling it again.
     */
    private fun initViews() {
         // Widths in mTitle are dp. For example, a width of 100 at a density of 2.0 becomes 200
         // px, and the same width feeds the left column cells.
         val dp = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            mTitle[0].width.toFloat(),
            titleView.context.resources.displayMetrics
        ).toInt()

         // A fixed 60 dp width that matches the cells made by CheckboxAdapter, so the checkbox
         // header lines up with the checkbox column.
         val dpCb = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
             60f,
            titleView.context.resources.displayMetrics
        ).toInt()

        val cornerCheckBoxView = LayoutInflater.from(cornerView.context)
            .inflate(R.layout.table_checkbox, cornerView, false)

        val cornerTitleView = LayoutInflater.from(cornerView.context)
            .inflate(R.layout.item_table_title, cornerView, false)
        // The corner takes column 0's width and the header height, matching the left column below
        // it.
        cornerTitleView.layoutParams = ViewGroup.LayoutParams(dp, tableLayout.headerCellHeight.toInt())

        cornerTitleView.background = TableLineBg.getTopLeftCornerBackground(
            tableLayout.dividerColorHeader,
            tableLayout.horizontalHeaderBackgroundColor,
            tableLayout.isUpLine
        )
        cornerCheckBoxView.background = TableLineBg.getTopLeftCornerBackground(
            tableLayout.dividerColorHeader,
            tableLayout.horizontalHeaderBackgroundColor,
            tableLayout.isUpLine
        )
        viewTopCheckbox?.background = TableLineBg.getTopLeftCornerBackground(
            tableLayout.dividerColorHeader,
            tableLayout.horizontalHeaderBackgroundColor,
            tableLayout.isUpLine
        )

        cornerCheckBoxView.layoutParams = ViewGroup.LayoutParams(dpCb, tableLayout.headerCellHeight.toInt())
        cornerView.addView(cornerTitleView)

        val tvCorner: CustomTextView = cornerTitleView.findViewById(android.R.id.text1)
        val ivCornerSort: ImageView = cornerTitleView.findViewById(R.id.iv_sort)
        val layTitle: RelativeLayout = cornerTitleView.findViewById(R.id.lay_title)
        layTitle.gravity = Gravity.CENTER
        tvCorner.text = cornerText

        tvCorner.gravity = Gravity.CENTER
        tvCorner.setTextColor(tableLayout.horizontalHeaderTextColor)
        // The corner arrow is added first, so it sits at index 0 of alImageSort ahead of the title
        // arrows.
        alImageSort.add(ivCornerSort)

        val viewCornerBottom =
            LayoutInflater.from(cornerBottomView.context).inflate(
                R.layout.item_table,
                cornerBottomView,
                false
            )
        viewCornerBottom.layoutParams =
            ViewGroup.LayoutParams(dp, tableLayout.headerCellHeight.toInt())
        viewCornerBottom.background = TableLineBg.getBottomLeftCornerBackground(
            tableLayout.dividerColor,
            tableLayout.bottomHeaderBackgroundColor
        )
        cornerBottomView.addView(viewCornerBottom)

        val cornerBottomText: TextView = viewCornerBottom.findViewById(android.R.id.text1)
        // Footer labels are used only when alBottomText has one entry per title. Otherwise every
        // footer cell, the corner included, is blank.
        cornerBottomText.text =
            if (alBottomText.size == mTitle.size) alBottomText[0].name else ""


        cornerBottomText.setTextColor(tableLayout.bottomHeaderTextColor)
        (viewCornerBottom as LinearLayout).gravity = Gravity.CENTER_HORIZONTAL


        // Without checkboxes, rvCheckBox gets no adapter, so every rvCheckBox.adapter?.notify…
        // call in this class does nothing.
        groupCheckbox?.visibility = if (tableLayout.isShowCheckbox) View.VISIBLE else View.GONE
        viewTopCheckbox?.visibility =
            if (tableLayout.isShowCheckbox) View.VISIBLE else View.GONE

        leftViews.adapter = LeftViewAdapter()

        if (tableLayout.isShowCheckbox) rvCheckBox.adapter = CheckboxAdapter()


        // The title strip's first child must be a LinearLayout. Each title cell is added to it,
        // and the click loop walks its children by index.
        val titleChild = titleView.getChildAt(0) as LinearLayout

        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                // The tag set on each title cell is [column index as text, column name].
                val columnTag = view.tag as Array<*>
                val column = columnTag[0].toString().toInt()
                // Non-sortable columns skip the state change and the callback but are still made
                // bold below. For a sortable column, clicks store false, then true, then false
                // again.
                if (mTitle[column].sorting) {
                    if (htSorting.containsKey(column)) {
                        val bValue = htSorting[column]
                        htSorting[column] = bValue?.not() ?: true
                    } else {
                        htSorting[column] = false
                    }
                    Log.e("bLast", "onTitleClick: ${htSorting[column]}")

                    // The TextView argument is null for title cells, while the corner passes its
                    // own TextView.
                    onTitleClick?.invoke(columnTag[0].toString().toInt(), columnTag[1].toString(), null)
                }

                // Makes the clicked column bold with an arrow for its stored direction, and
                // returns every other title cell to normal with no arrow.
                for (j in 0..(titleChild.childCount - 1)) {
                    val container = titleChild.getChildAt(j)

                    val tvColumn = container.findViewById<CustomTextView>(android.R.id.text1)
                    val ivSort = container.findViewById<ImageView>(R.id.iv_sort)

                    if (columnTag[0].toString().toInt() == j) {
                        tvColumn.typeface = Typeface.DEFAULT_BOLD
                        tvBoldTextView = tvColumn
                        if (htSorting[column] != null) {
                            if (htSorting[column] == true)
                                ivSort.setImageResource(R.drawable.ic_sort_drop_down_arrow)
                            else
                                ivSort.setImageResource(R.drawable.ic_sort_drop_up_arrow)
                        }
                    } else {
                        tvColumn.typeface = Typeface.DEFAULT
                        ivSort.setImageResource(0)
                    }

                    // The corner and title cell 0 share index 0, so clicking title cell 0 leaves
                    // the corner's bold and arrow as they were.
                    if (columnTag[0].toString().toInt() != 0) {
                        tvCorner.typeface = Typeface.DEFAULT
                        ivCornerSort.setImageResource(0)
                    }

                }
            }
        }

        cornerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The corner keeps its sort state under index 0, shared with title cell 0, and
                // sets its arrow before calling onTitleClick.
                if (mTitle[0].sorting) {
                    if (htSorting.containsKey(0)) {
                        val bValue = htSorting[0]
                        htSorting[0] = bValue?.not() ?: true
                    } else htSorting[0] = false

                    if (htSorting[0] != null) {
                        if (htSorting[0] == true)
                            ivCornerSort.setImageResource(R.drawable.ic_sort_drop_down_arrow)
                        else
                            ivCornerSort.setImageResource(R.drawable.ic_sort_drop_up_arrow)
                    }

                    Log.e("bLast", "onTitleClick: ${htSorting[0]}")

                    onTitleClick?.invoke(0, cornerText, tvCorner)
                }

                // The corner is made bold even when column 0 is not sortable.
                tvCorner.typeface = Typeface.DEFAULT_BOLD
                tvBoldTextView = tvCorner

                // Corner clicks clear the arrow and bold on every title cell, including cell 0.
                for (j in 0..(titleChild.childCount - 1)) {
                    val container = titleChild.getChildAt(j)

                    val tvColumn = container.findViewById<CustomTextView>(android.R.id.text1)
                    val ivSort = container.findViewById<ImageView>(R.id.iv_sort)

                    ivSort.setImageResource(0)
                    tvColumn.typeface = Typeface.DEFAULT
                }

            }
        })

        // One header cell per title, each as wide as its column. The listener and tag are attached
        // so the shared click listener can find the column index.
        for (i in 0..(mTitle.size - 1)) {
            val textView =
                LayoutInflater.from(titleView.context).inflate(R.layout.item_table_title, titleView, false)

            val dp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mTitle[i].width.toFloat(),
                titleView.context.resources.displayMetrics
            ).toInt()

            textView.layoutParams = ViewGroup.LayoutParams(dp, tableLayout.headerCellHeight.toInt())

            val tvTitle = textView.findViewById<CustomTextView>(android.R.id.text1)
            val ivSort = textView.findViewById<ImageView>(R.id.iv_sort)
            tvTitle.text = mTitle[i].name
            tvTitle.setTextColor(tableLayout.horizontalHeaderTextColor)
            alImageSort.add(ivSort)
            titleChild.addView(textView)
            textView.background = TableLineBg.getHeaderBackground(
                tableLayout.dividerColorHeader, tableLayout.horizontalHeaderBackgroundColor,
                tableLayout.isUpLine
            )
            textView.setOnClickListener(listener)
            textView.tag = arrayOf(i.toString(), mTitle[i].name)

            // Lets the caller restyle each freshly built title. This only has an effect when
            // resetTitle rebuilds the header.
            onTitleReset?.invoke(tvTitle, i)
        }

        // The footer strip mirrors the title strip's widths. Its cells are tagged the same way but
        // have no click listener.
        val bottomChild = bottomView.getChildAt(0) as LinearLayout
        for (i in 0..(mTitle.size - 1)) {
            val textView =
                    LayoutInflater.from(bottomView.context).inflate(R.layout.item_table, bottomView, false)

            val dp = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    mTitle[i].width.toFloat(),
                    titleView.context.resources.displayMetrics
            ).toInt()

            textView.layoutParams = ViewGroup.LayoutParams(dp, tableLayout.headerCellHeight.toInt())

            val tvBottom = textView.findViewById<TextView>(android.R.id.text1)
            tvBottom.text = if (alBottomText.size == mTitle.size) alBottomText[i].name else ""

            tvBottom.setTextColor(tableLayout.bottomHeaderTextColor)
            bottomChild.addView(textView)

            textView.background = TableLineBg.getBottomBackground(
                    tableLayout.dividerColor, tableLayout.bottomHeaderBackgroundColor
            )

            textView.tag = arrayOf(i.toString(), mTitle[i].name)
        }
    }


    /**
     * A row is a horizontal LinearLayout with one item_table cell per column, each as wide as its
     * column and cellHeight tall. The cell gravity centres vertically and uses the column's
     * valueGravity horizontally.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableViewHolder {
        val layout = LinearLayout(parent.context)
        layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        for (i in 0..(mTitle.size - 1)) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_table, parent, false)

            (view as LinearLayout).gravity = Gravity.CENTER_VERTICAL or mTitle[i].valueGravity

            val dp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mTitle[i].width.toFloat(),
                parent.context.resources.displayMetrics
            ).toInt()
            view.layoutParams = ViewGroup.LayoutParams(dp, tableLayout.cellHeight.toInt())
            layout.addView(view, i)
        }
        return TableViewHolder(layout)
    }

    /**
     * Cells are located by column index, so the row's tableRowData must have at least as many
     * entries as mTitle unless the row uses custom text.
     */
    override fun onBindViewHolder(holder: TableViewHolder, position: Int) {
        val container = holder.itemView as LinearLayout

        val textViews = ArrayList<TextView>()
        val imageViews = ArrayList<ImageView>()

        for (i in 0..(mTitle.size - 1)) {
            val v = container.getChildAt(i)
            val text = v.findViewById<TextView>(android.R.id.text1)
            val imageView = v.findViewById<ImageView>(android.R.id.icon)

            // A custom-text row shows its customText in column 1 and hides the text and icon of
            // columns 2 and up. All columns from 1 on get the custom background. Column 0 is left
            // as the holder had it.
            if (getItemAtPosition(position).tableRowData[0].isCustomText) {
                if (i > 0) {
                    if (i == 1) {
                        text.visibility = View.VISIBLE
                        imageView.visibility = View.GONE
                        text.setTextColor(tableLayout.customCellTextColor)

                        text.text = getItemAtPosition(position).tableRowData[0].customText
                    } else {
                        text.visibility = View.GONE
                        imageView.visibility = View.GONE
                    }
                    v.setBackgroundColor(tableLayout.customCellBackgroundColor)
                }
            } else {
                v.background = TableLineBg.getCellBackground(
                    tableLayout.dividerColor,
                    tableLayout.cellBackgroundColor
                )
                text.visibility = View.VISIBLE
                imageView.visibility = View.GONE
                text.setTextColor(tableLayout.cellTextColor)
                text.gravity = mTitle[i].valueGravity

                // A normal row shows tableRowData[i].rowValue in column i with every icon hidden,
                // so an icon set earlier through setImage is undone on each rebind.
                text.text = getItemAtPosition(position).tableRowData[i].rowValue
            }

            textViews.add(text)
            imageViews.add(imageView)
        }

        // Called after the defaults are applied, so anything set here wins over them.
        onBindCellView?.invoke(position, textViews, imageViews)
    }

    override fun getItemCount(): Int {
        // Counts the shown rows, which may be fewer than mCopyObjects while a filter is active.
        return data.size
    }


    /**
     * Refreshes the grid and both side lists together, because they all index the same data list.
     */
    fun notifyLoadData() {
        recyclerView.adapter?.notifyDataSetChanged()
        rvCheckBox.adapter?.notifyDataSetChanged()
        leftViews.adapter?.notifyDataSetChanged()
    }

    fun getItemAtPosition(position: Int): T{
        return data[position]
    }

    /**
     * Appends to both lists. While a filter is active, the new rows go straight into the shown
     * list without being matched against the query.
     */
    fun addData(mData: ArrayList<T>) {
        data.addAll(mData)
        mCopyObjects.addAll(mData)
        recyclerView.adapter?.notifyDataSetChanged()
        leftViews.adapter?.notifyDataSetChanged()
        rvCheckBox.adapter?.notifyDataSetChanged()
        // In a right-to-left layout, the header strip is scrolled fully left on the next message
        // and then fully right 300 ms later. The grid and footer follow through the scroll
        // mirroring.
        tableLayout.post {
            //LayoutDirection
            if (tableLayout.context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                Handler().post{
                    titleView.fullScroll(View.FOCUS_LEFT)
                }
                Handler().postDelayed({
                        titleView.fullScroll(View.FOCUS_RIGHT);
                }, 300);
            }
            tableLayout.requestLayout();
            tableLayout.invalidate();
        }
        // Returns the grid to the first row, and the side lists follow through onScrolled.
        recyclerView.scrollToPosition(0)
        recyclerView.invalidate()
        tableLayout.requestLayout()
        tableLayout.invalidate()
    }

    /**
     * Installs the filter result as the shown list and leaves mCopyObjects untouched.
     */
    private fun notifyData(mData: ArrayList<T>) {
        this.data = mData
        recyclerView.adapter?.notifyDataSetChanged()
        leftViews.adapter?.notifyDataSetChanged()
        rvCheckBox.adapter?.notifyDataSetChanged()
        tableLayout.requestLayout()
        tableLayout.invalidate()
    }

    /**
     * Returns the live shown list, not a copy.
     */
    fun getItemData(): ArrayList<T> = data

    /**
     * Shows an icon in place of a cell's text. It only lasts until that row is bound again.
     */
    fun setImage(res: Int, imageView: ImageView, textView: TextView) {
        imageView.setImageResource(res)
        imageView.visibility = View.VISIBLE
        textView.visibility = View.GONE
    }

    /**
     * Sorts copies of both lists, then installs them through DiffUtil. A full refresh of all three
     * lists follows.
     */
    fun sort(comparator: Comparator<in T>) {
        val objectsCopy = ArrayList(data)
        val copyObjectData = ArrayList(mCopyObjects)

        Collections.sort(objectsCopy, comparator)
        Collections.sort(copyObjectData, comparator)
        swap(objectsCopy)
        swapSearch(copyObjectData)
        notifyLoadData()
    }

    fun sort(position: Int, comparator: Comparator<in T>) {
        val objectsCopy = ArrayList(data)
        val copyObjectData = ArrayList(mCopyObjects)

        // htSorting holds the state that the header click listener stored just before calling
        // onTitleClick. Calling this from onTitleClick therefore sees the new direction: the first
        // click sorts with the comparator, and the next click sorts with it and reverses in place.
        val isReverse = if (htSorting.containsKey(position)) htSorting[position] else null

        // The reverse branch sorts and reverses both lists in place and skips DiffUtil, relying on
        // notifyLoadData alone. For example, rows 3, 1, 2 with an ascending comparator become 3,
        // 2, 1.
        if (isReverse == true) {
            Collections.sort(data, comparator)
            Collections.sort(mCopyObjects, comparator)
            data.reverse()
            mCopyObjects.reverse()
            notifyLoadData()
            return
        } else {
            Log.e("sort", "sort rev $position")
            Collections.sort(objectsCopy, comparator)
            Collections.sort(copyObjectData, comparator)
            swap(objectsCopy)
            swapSearch(copyObjectData)
            notifyLoadData()
        }
    }

    /**
     * A null list clears everything, which also drops checks and sort state.
     */
    private fun swap(newObjects: List<T>?) {
        if (newObjects == null) {
            clear()
        } else {
            synchronized(mLock) {
                // Because isItemTheSame treats any two non-null rows as the same item, DiffUtil
                // reports a reorder as in-place changes wherever equals differs, not as moves.
                val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                    override fun getOldListSize(): Int {
                        return data.size
                    }

                    override fun getNewListSize(): Int {
                        return newObjects.size
                    }

                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        val oldItem = data[oldItemPosition]
                        val newItem = newObjects[newItemPosition]
                        return isItemTheSame(oldItem, newItem)
                    }

                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        val oldItem = data[oldItemPosition]
                        val newItem = newObjects[newItemPosition]
                        return isContentTheSame(oldItem, newItem)
                    }
                })
                // The diff must be computed before data is cleared, because its callbacks read the
                // old contents of data.
                data.clear()
                for (item in newObjects) {
                    // A null element throws IllegalStateException after data has already been
                    // cleared and partly refilled.
                    requireNotNullItem(item)
                    data.add(item)
                }
                result.dispatchUpdatesTo(this)
            }
        }
    }

    /**
     * Same replacement as swap, but for mCopyObjects. Its diff sizes come from the full list,
     * while the updates are still dispatched to this adapter.
     */
    private fun swapSearch(newObjects: List<T>?) {
        if (newObjects == null) {
            clear()
        } else {
            synchronized(mLock) {
                val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                    override fun getOldListSize(): Int {
                        return mCopyObjects.size
                    }

                    override fun getNewListSize(): Int {
                        return newObjects.size
                    }

                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        val oldItem = mCopyObjects[oldItemPosition]
                        val newItem = newObjects[newItemPosition]
                        return isItemTheSame(oldItem, newItem)
                    }

                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        val oldItem = mCopyObjects[oldItemPosition]
                        val newItem = newObjects[newItemPosition]
                        return isContentTheSame(oldItem, newItem)
                    }
                })
                mCopyObjects.clear()
                for (item in newObjects) {
                    requireNotNullItem(item)
                    mCopyObjects.add(item)
                }
                result.dispatchUpdatesTo(this)
            }
        }
    }


    fun clear() {
        // A table without rows, shown or hidden by a search, returns early, so sort arrows, bold
        // titles and sort state are only reset when rows are present.
        if (data.isEmpty() && mCopyObjects.isEmpty()) {
            return
        }
        synchronized(mLock) {
            // The count is read before clearing so that the removal notice covers every row that
            // was shown. Checks in htCheck are dropped with the rows.
            val itemCount = itemCount
            data.clear()
            mCopyObjects.clear()
            htCheck.clear()
            notifyItemRangeRemoved(0, itemCount)
        }
        // Resets the header so no column looks sorted or bold.
        for (index in alImageSort.indices) {
            alImageSort[index].setImageResource(0)
        }
        tvBoldTextView?.typeface = Typeface.DEFAULT
        // With the state gone, the next click on any sortable column stores false again.
        htSorting.clear()
        notifyLoadData()
    }

    /**
     * Uses T's equals. Without an override, only the same object counts as unchanged content.
     */
    private fun isContentTheSame(oldItem: T?, newItem: T?): Boolean {
        return if (oldItem == newItem) {
            true
        } else oldItem != null && oldItem == newItem
    }

    // Items carry no id of their own, so any two non-null items count as the same item
    private fun isItemTheSame(oldItem: T?, newItem: T?): Boolean {
        return if (oldItem == null && newItem == null) {
            true
        } else if (oldItem == null || newItem == null) {
            false
        } else getItemId() == getItemId()
    }


    /**
     * The platform Filter runs performFiltering on a worker thread and publishResults on the main
     * thread.
     */
    override fun getFilter(): Filter {

        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val alFilterList: ArrayList<T> = ArrayList<T>()
                val filterResults = FilterResults()
                // An empty query restores every row from mCopyObjects.
                if (charSequence.isEmpty()) {
                    alFilterList.addAll(mCopyObjects)
                } else {
                    for (datam in mCopyObjects) {
                        for (consumer in filterConsumer) {
                            // Both sides are lowercased with the default locale, so the query "Ab"
                            // matches the text "TABLE". The break keeps a row from being added
                            // once per matching consumer. With no consumers registered, a
                            // non-empty query matches nothing.
                            if (consumer.apply(datam).lowercase(Locale.getDefault()).contains(charSequence.toString().lowercase(Locale.getDefault()))) {
                                alFilterList.add(datam)
                                break
                            }
                        }
                    }
                }
                filterResults.count = alFilterList.size
                filterResults.values = alFilterList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, r: FilterResults) {
                // Shown rows are replaced by the result list. Checks survive because htCheck is
                // keyed by row.
                notifyData(r.values as ArrayList<T>)
            }
        }
    }

    /**
     * Consumers accumulate across calls, and none are ever removed.
     */
    fun setFilterConsumer(vararg filterConsumer: FilterConsumer<T>) {
        this.filterConsumer.addAll(filterConsumer.toList())
    }

    /**
     * Positions index the shown list, and a single refresh follows all the updates.
     */
    fun updateCheckBoxValue(isCheck: Boolean, positions: ArrayList<Int>) {
        positions.forEach {
            htCheck[getItemAtPosition(it)] = isCheck
        }
        rvCheckBox.adapter?.notifyDataSetChanged()
    }

    interface FilterConsumer<T> {
        fun apply(item: T): String
    }

    /**
     * Returns the checked items in the Hashtable's unspecified order.
     */
    fun getSelectedItems(): ArrayList<T> {
        val selectedItems = ArrayList<T>()
        for (entry in htCheck.entries) {
            // if the item is checked then add it to selectedItems list
            if (entry.value) {
                selectedItems.add(entry.key)
            }
        }
        return selectedItems
    }

    inner class LeftViewAdapter : RecyclerView.Adapter<LeftViewHolder>() {
        /**
         * Left column cells use column 0's width and the row height, so they line up with the grid
         * rows that scroll beside them.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeftViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_table, parent, false)

            val dp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mTitle[0].width.toFloat(),
                parent.context.resources.displayMetrics
            ).toInt()

            view.layoutParams =
                ViewGroup.LayoutParams(dp, tableLayout.cellHeight.toInt())

            view.background = TableLineBg.getLeftHeaderBackground(
                tableLayout.dividerColorHeader,
                tableLayout.verticalHeaderBackgroundColor
            )

            (view as LinearLayout).gravity = Gravity.START or Gravity.CENTER_VERTICAL

            return LeftViewHolder(view)
        }

        override fun onBindViewHolder(holder: LeftViewHolder, position: Int) {
            val textView =
                holder.itemView.findViewById<TextView>(android.R.id.text1)
            val imageView =
                    holder.itemView.findViewById<ImageView>(android.R.id.icon)

            textView.setTextColor(tableLayout.verticalHeaderTextColor)
            // The left column always shows column 0's rowValue, even for custom-text rows.
            textView.text = getItemAtPosition(position).tableRowData[0].rowValue

            textView.gravity = Gravity.START
            val dp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                titleView.context.resources.displayMetrics
            ).toInt()
            textView.gravity = Gravity.START
            // Indents the icon by 16 dp from the start edge.
            imageView.setPadding(dp, 0, 0, 0)


            // Passes the whole cell as the last argument so the caller can restyle the cell, not
            // only its text and icon.
            onBindCellLeftHeaderView?.invoke(position, textView, imageView, holder.itemView)
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    inner class CheckboxAdapter : RecyclerView.Adapter<LeftViewHolder>() {
        /**
         * Checkbox cells are a fixed 60 dp wide, matching dpCb in initViews, and use the row
         * height so they align with the grid.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeftViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.table_checkbox, parent, false)

            val dp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                60f,
                titleView.context.resources.displayMetrics
            ).toInt()

            view.layoutParams =
                ViewGroup.LayoutParams(dp, tableLayout.cellHeight.toInt())

            view.background = TableLineBg.getLeftHeaderBackground(
                tableLayout.dividerColorHeader,
                tableLayout.verticalHeaderBackgroundColor
            )

            return LeftViewHolder(view)
        }

        override fun onBindViewHolder(holder: LeftViewHolder, position: Int) {
            val appCompatCheckBox =
                    holder.itemView.findViewById<AppCompatCheckBox>(android.R.id.checkbox)

            val row = getItemAtPosition(position)
            // The stored value is written back, so every bound row gains an entry in htCheck,
            // defaulting to false. The tap handler relies on that entry to toggle.
            if (htCheck.containsKey(row)) appCompatCheckBox.isChecked = htCheck[row]!!
            else appCompatCheckBox.isChecked = false

            htCheck[row] = appCompatCheckBox.isChecked
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    inner class LeftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Has no parameters, so it is an overload separate from RecyclerView.Adapter.getItemId(Int)
     * and returns Unit.
     */
    private fun getItemId() {}

    /**
     * Each position gets its own view type, so a row holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int) = position
    /**
     * Replaces the column set and rebuilds every header, corner and footer view. htSorting is
     * kept, so sort state stays attached to column indexes.
     */
    fun resetTitle(alTitle: ArrayList<TitleItem>) {
        cornerView.removeAllViews()
        cornerBottomView.removeAllViews()
        val titleChild = titleView.getChildAt(0) as LinearLayout
        titleChild.removeAllViews()
        (bottomView.getChildAt(0) as LinearLayout).removeAllViews()
        alImageSort.clear()

        // Clears the previous title list in place before switching to alTitle. That is the same
        // list object that was passed to the constructor.
        mTitle.clear()
        mTitle = alTitle
        initViews()
        // Setting the adapter again drops the row holders built with the old number of cells.
        recyclerView.adapter = this
        notifyLoadData()
        notifyDataSetChanged()
    }
}

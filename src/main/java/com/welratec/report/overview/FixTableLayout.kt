/*
 * A FrameLayout that reads its FixTableLayout styled attributes once in init into read-only
 * properties, then inflates lay_fix_table into itself. Each flag defaults to false, and each size
 * and colour falls back to an app resource when the layout leaves the attribute out. Because the
 * values are set only at construction, code that reads them sees the same values for the whole
 * life of the view; changing the table's look means changing the layout attributes or these
 * defaults.
 */
package com.welratec.report.overview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.welratec.report.R

/**
 * Holds the table skeleton (lay_fix_table) that BaseTableAdapter fills, and the table's sizes and
 * colours, taken from the FixTableLayout attributes.
 */
class FixTableLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Flags read from the layout; each is false unless the attribute is set.
     */
    val isShowBottom: Boolean
    val isShowCheckbox: Boolean
    val isUpLine: Boolean

    /**
     * Heights in pixels.
     */
    val headerCellHeight: Float
    /**
     * This falls back to the same cell_height dimension as headerCellHeight, so the two heights
     * match unless one of them is set.
     */
    val cellHeight: Float

    /**
     * Colours are resolved ARGB ints, not resource ids; both divider colours share the same
     * default.
     */
    val dividerColor: Int
    val dividerColorHeader: Int
    val horizontalHeaderBackgroundColor: Int
    val horizontalHeaderTextColor: Int
    val verticalHeaderBackgroundColor: Int
    val verticalHeaderTextColor: Int
    val bottomHeaderBackgroundColor: Int
    val bottomHeaderTextColor: Int
    val cellBackgroundColor: Int
    val cellTextColor: Int
    val customCellBackgroundColor: Int
    val customCellTextColor: Int

    init {
        // When attrs is null, as for a view built in code, the array holds no values and every
        // read below returns its fallback.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.FixTableLayout)
        try {
            isShowBottom = attributes.getBoolean(R.styleable.FixTableLayout_isShowBottom, false)
            isShowCheckbox = attributes.getBoolean(R.styleable.FixTableLayout_isShowCheckbox, false)
            isUpLine = attributes.getBoolean(R.styleable.FixTableLayout_isUpLine, false)
            // getDimension converts dp or sp values to pixels as a float, e.g. 48dp at density 2
            // gives 96f.
            headerCellHeight = attributes.getDimension(
                R.styleable.FixTableLayout_headerCellHeight,
                resources.getDimension(R.dimen.cell_height)
            )
            cellHeight = attributes.getDimension(
                R.styleable.FixTableLayout_cellHeight,
                resources.getDimension(R.dimen.cell_height)
            )
            // getColor accepts a literal colour or a colour reference; the fallback is resolved
            // through ContextCompat only as the default argument.
            dividerColor = attributes.getColor(
                R.styleable.FixTableLayout_dividerColor,
                ContextCompat.getColor(context, R.color.report_detail_divider_color)
            )
            dividerColorHeader = attributes.getColor(
                R.styleable.FixTableLayout_dividerColorHeader,
                ContextCompat.getColor(context, R.color.report_detail_divider_color)
            )
            horizontalHeaderBackgroundColor = attributes.getColor(
                R.styleable.FixTableLayout_horizontalHeaderBackgroundColor,
                ContextCompat.getColor(context, R.color.colorPrimary)
            )
            horizontalHeaderTextColor = attributes.getColor(
                R.styleable.FixTableLayout_horizontalHeaderTextColor,
                ContextCompat.getColor(context, R.color.white)
            )
            verticalHeaderBackgroundColor = attributes.getColor(
                R.styleable.FixTableLayout_verticalHeaderBackgroundColor,
                ContextCompat.getColor(context, R.color.background_light)
            )
            verticalHeaderTextColor = attributes.getColor(
                R.styleable.FixTableLayout_verticalHeaderTextColor,
                ContextCompat.getColor(context, R.color.text_primary)
            )
            bottomHeaderBackgroundColor = attributes.getColor(
                R.styleable.FixTableLayout_bottomHeaderBackgroundColor,
                ContextCompat.getColor(context, R.color.colorPrimaryDark)
            )
            bottomHeaderTextColor = attributes.getColor(
                R.styleable.FixTableLayout_bottomHeaderTextColor,
                ContextCompat.getColor(context, R.color.white)
            )
            cellBackgroundColor = attributes.getColor(
                R.styleable.FixTableLayout_cellBackgroundColor,
                ContextCompat.getColor(context, R.color.white)
            )
            cellTextColor = attributes.getColor(
                R.styleable.FixTableLayout_cellTextColor,
                ContextCompat.getColor(context, R.color.text_primary)
            )
            customCellBackgroundColor = attributes.getColor(
                R.styleable.FixTableLayout_customCellBackgroundColor,
                ContextCompat.getColor(context, R.color.background_light)
            )
            customCellTextColor = attributes.getColor(
                R.styleable.FixTableLayout_customCellTextColor,
                ContextCompat.getColor(context, R.color.text_secondary)
            )
        } finally {
            // Recycling in finally returns the TypedArray to the system even if a read throws; it
            // must not be read after this.
            attributes.recycle()
        }
        // With attachToRoot true, the skeleton becomes this layout's child, and it is inflated
        // only after every property has been assigned.
        LayoutInflater.from(context).inflate(R.layout.lay_fix_table, this, true)
    }
}

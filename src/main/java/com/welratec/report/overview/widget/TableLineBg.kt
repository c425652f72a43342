/*
 * Builds table-cell backgrounds as two stacked rectangles: a full-size layer in the divider color
 * under a background-color layer inset by one pixel on chosen sides, so the divider shows as 1px
 * lines only on those sides. Every method follows the same steps and differs only in the insets of
 * the second layer. Each call creates new drawables.
 */
package com.welratec.report.overview.widget

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape

object TableLineBg {

   fun getLeftHeaderBackground(dividerColor:Int, backgroundColor:Int): Drawable {
       val dividerShape = ShapeDrawable(RectShape())
       dividerShape.paint.color = dividerColor
       val backgroundShape = ShapeDrawable(RectShape())
       backgroundShape.paint.color = backgroundColor
       // Layer 0 is drawn first, so layer 1 covers the divider everywhere except where it is
       // inset.
       val backgroundDrawable:LayerDrawable = LayerDrawable(arrayOf<Drawable>(dividerShape,backgroundShape))
       backgroundDrawable.setLayerInset(0, 0, 0, 0, 0)
       // Insets are left, top, right, bottom in pixels, giving lines on the left, right and bottom
       // edges and none on top.
       backgroundDrawable.setLayerInset(1, 1, 0, 1, 1)
       return backgroundDrawable
   }

    fun getHeaderBackground(dividerColor:Int, backgroundColor:Int,isUpLine:Boolean): Drawable {
        val dividerShape = ShapeDrawable(RectShape())
        dividerShape.paint.color = dividerColor
        val backgroundShape = ShapeDrawable(RectShape())
        backgroundShape.paint.color = backgroundColor
        val backgroundDrawable:LayerDrawable = LayerDrawable(arrayOf<Drawable>(dividerShape,backgroundShape))
        backgroundDrawable.setLayerInset(0, 0, 0, 0, 0)
        // Gives lines on the right and bottom, and isUpLine adds a top line. For example, when it
        // is true on a 120x40 bounds, the background spans x 0 to 119 and y 1 to 39 inside the
        // divider.
        backgroundDrawable.setLayerInset(1, 0, if (isUpLine) 1 else 0, 1, 1)
        return backgroundDrawable
    }

    fun getBottomBackground(dividerColor:Int, backgroundColor:Int): Drawable {
        val dividerShape = ShapeDrawable(RectShape())
        dividerShape.paint.color = dividerColor
        val backgroundShape = ShapeDrawable(RectShape())
        backgroundShape.paint.color = backgroundColor
        val backgroundDrawable:LayerDrawable = LayerDrawable(arrayOf<Drawable>(dividerShape,backgroundShape))
        backgroundDrawable.setLayerInset(0, 0, 0, 0, 0)
        // Gives lines on the top and right edges, with no bottom or left line.
        backgroundDrawable.setLayerInset(1, 0, 1, 1, 0)
        return backgroundDrawable
    }

    fun getTopLeftCornerBackground(dividerColor:Int, backgroundColor:Int,isUpLine:Boolean):Drawable{
        val dividerShape = ShapeDrawable(RectShape())
        dividerShape.paint.color = dividerColor
        val backgroundShape = ShapeDrawable(RectShape())
        backgroundShape.paint.color = backgroundColor
        val backgroundDrawable:LayerDrawable = LayerDrawable(arrayOf<Drawable>(dividerShape,backgroundShape))
        backgroundDrawable.setLayerInset(0, 0, 0, 0, 0)
        // Gives lines on the left, right and bottom plus an optional top line; with isUpLine false
        // the insets equal those of getLeftHeaderBackground.
        backgroundDrawable.setLayerInset(1, 1, if (isUpLine) 1 else 0, 1, 1)
        return backgroundDrawable
    }

    fun getBottomLeftCornerBackground(dividerColor:Int, backgroundColor:Int): Drawable {
        val dividerShape = ShapeDrawable(RectShape())
        dividerShape.paint.color = dividerColor
        val backgroundShape = ShapeDrawable(RectShape())
        backgroundShape.paint.color = backgroundColor
        val backgroundDrawable:LayerDrawable = LayerDrawable(arrayOf<Drawable>(dividerShape,backgroundShape))
        backgroundDrawable.setLayerInset(0, 0, 0, 0, 0)
        // Uses the same insets as getBottomBackground: top and right lines, with no line on the
        // left edge.
        backgroundDrawable.setLayerInset(1, 0, 1, 1, 0)
        return backgroundDrawable
    }

    fun getCellBackground(dividerColor:Int, backgroundColor:Int): Drawable {
        val dividerShape = ShapeDrawable(RectShape())
        dividerShape.paint.color = dividerColor
        val backgroundShape = ShapeDrawable(RectShape())
        backgroundShape.paint.color = backgroundColor
        val backgroundDrawable:LayerDrawable = LayerDrawable(arrayOf<Drawable>(dividerShape,backgroundShape))
        backgroundDrawable.setLayerInset(0, 0, 0, 0, 0)
        // Gives right and bottom lines only; because the cell has no left or top line, a grid of
        // these cells draws single 1px dividers rather than doubled ones.
        backgroundDrawable.setLayerInset(1, 0, 0, 1, 1)
        return backgroundDrawable
    }

    fun getCellWithBottomLineBackground(dividerColor:Int, backgroundColor:Int): Drawable {
        val dividerShape = ShapeDrawable(RectShape())
        dividerShape.paint.color = dividerColor
        val backgroundShape = ShapeDrawable(RectShape())
        backgroundShape.paint.color = backgroundColor

        val backgroundDrawable: LayerDrawable = LayerDrawable(arrayOf<Drawable>(dividerShape,backgroundShape))
        backgroundDrawable.setLayerInset(0, 0, 0, 0, 0)
        // Gives a bottom line only, with no right divider, unlike getCellBackground.
        backgroundDrawable.setLayerInset(1, 0, 0, 0, 1)
        return backgroundDrawable
    }
}

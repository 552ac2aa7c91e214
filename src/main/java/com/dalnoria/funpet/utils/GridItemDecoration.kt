/*
 * Spacing decoration for a GridLayoutManager grid. getItemOffsets reserves a gap on each cell's
 * sides and bottom, onDraw paints those reserved strips in the paint colour, and Builder turns
 * dimension and colour resources into pixel values. Each cell's column is position % spanCount, so
 * the layout assumes every item spans exactly one column. The parent must use a GridLayoutManager,
 * or the cast throws ClassCastException.
 */
package com.dalnoria.funpet.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnoria.funpet.BaseApplication

/**
 * Gaps of a GridLayoutManager grid, filled with one colour: horizontalSpan between rows,
 * verticalSpan between columns; below the last row only when showLastLine.
 */
class GridItemDecoration private constructor(
    private val horizontalSpan: Int,
    private val verticalSpan: Int,
    color: Int,
    private val showLastLine: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * One Paint is shared by all strips drawn in onDraw.
     */
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views being removed have no adapter position and get no offsets.
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val column = position % spanCount
        // Columns share the gaps so every cell keeps the same width
        outRect.left = column * verticalSpan / spanCount
        outRect.right = verticalSpan - (column + 1) * verticalSpan / spanCount
        // Start of the last row: with 7 items and 3 columns, (6 / 3) * 3 = 6, so only position 6
        // is in the last row; with 9 items, positions 6 to 8 are.
        val lastRowStart = (state.itemCount - 1) / spanCount * spanCount
        // Only a bottom offset is reserved, so the first row has no gap above it.
        outRect.bottom = if (position >= lastRowStart && !showLastLine) 0 else horizontalSpan
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val bounds = Rect()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // bounds covers the child plus its decoration offsets and margins, so the three
            // rectangles fill the left, right and bottom gaps.
            parent.getDecoratedBoundsWithMargins(child, bounds)
            c.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), child.left.toFloat(), bounds.bottom.toFloat(), paint)
            c.drawRect(child.right.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), paint)
            // The bottom strip spans only the child's width; the side strips run the full height
            // of bounds and cover the corners.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), bounds.bottom.toFloat(), paint)
        }
    }

    class Builder(context: Context?) {
        /**
         * A null context falls back to the application context, which exists only after
         * BaseApplication.onCreate.
         */
        private val context = context ?: BaseApplication.context
        private var horizontalSpan = 0
        private var verticalSpan = 0
        private var color = 0
        /**
         * Defaults are zero gaps, colour 0 (fully transparent) and a gap kept under the last row.
         */
        private var showLastLine = true

        /**
         * The dimension is resolved to pixels right away, so later configuration changes do not
         * affect an already built decoration.
         */
        fun setHorizontalSpan(@DimenRes res: Int) = apply { horizontalSpan = context.resources.getDimensionPixelSize(res) }

        fun setVerticalSpan(@DimenRes res: Int) = apply { verticalSpan = context.resources.getDimensionPixelSize(res) }

        fun setColorResource(@ColorRes res: Int) = apply { color = ContextCompat.getColor(context, res) }

        fun setShowLastLine(show: Boolean) = apply { showLastLine = show }

        fun build() = GridItemDecoration(horizontalSpan, verticalSpan, color, showLastLine)
    }
}

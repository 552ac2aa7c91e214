/*
 * Spaces RecyclerView items for a grid with itemNum columns.
 */
package com.dalnoria.funpet.utils

import android.graphics.Rect

import androidx.recyclerview.widget.RecyclerView

class RecyclerItemDecoration(private val itemSpace: Int,   // 列表项之间的间隔
                             private val itemNum: Int) : RecyclerView.ItemDecoration() { //列表列数
    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        super.getItemOffsets(outRect, itemPosition, parent)

        outRect.bottom = itemSpace
        // Positions that are multiples of itemNum, the first column, get no left gap. With itemNum
        // 3, positions 0, 3 and 6 get left 0 and all others get itemSpace. Every item gets
        // itemSpace below it.
        if (itemPosition % itemNum == 0) {
            outRect.left = 0
        } else {
            outRect.left = itemSpace
        }
    }
}

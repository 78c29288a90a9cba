/*
 * Adds spacing around the items of a RecyclerView that uses a GridLayoutManager or a
 * StaggeredGridLayoutManager. getItemOffsets dispatches on the layout manager to one of two
 * helpers. In both, items in the first column get edgeSpacing on the left, items reaching the last
 * column get edgeSpacing on the right, and each inner side gets half of horizontalSpacing, so two
 * neighbours together add the full gap. Full-span items get fullSpanEdgeSpacing on both sides and
 * no bottom space, while all others get verticalSpacing below.
 */
package com.cylenor.weight

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class GridSpacingItemDecoration(
    private val edgeSpacing: Int = 0,
    private val fullSpanEdgeSpacing: Int = 0,
    private val horizontalSpacing: Int = 0,
    private val verticalSpacing: Int = 0,
) : RecyclerView.ItemDecoration() {


    /**
     * Example with spanCount 3, spanSize 1, edgeSpacing 16 and horizontalSpacing 10: index 0 gets
     * left 16 and right 5, index 1 gets 5 and 5, and index 2 gets 5 and 16. An odd
     * horizontalSpacing loses a pixel to integer division, so 9 gives 4 per side.
     */
    private fun getGridItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager as GridLayoutManager
        val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        val spanCount = layoutManager.spanCount
        val spanIndex = layoutParams.spanIndex
        val spanSize = layoutParams.spanSize

        if (spanSize != spanCount) {
            val hs = horizontalSpacing / 2
            if (spanIndex == 0) {
                outRect.left = edgeSpacing
                outRect.right = hs
            } else {
                outRect.left = hs
                // When spanIndex plus spanSize reaches spanCount, the item ends in the last
                // column, and this also covers items wider than one span.
                if (spanIndex + spanSize == spanCount) {
                    outRect.right = edgeSpacing
                } else {
                    outRect.right = hs
                }
            }
        } else {
            outRect.left = fullSpanEdgeSpacing
            outRect.right = fullSpanEdgeSpacing
        }

        if (spanSize != spanCount) {
            outRect.bottom = verticalSpacing
        }
    }

    private fun getStaggeredGridItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager as StaggeredGridLayoutManager
        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        var spanCount = layoutManager.spanCount
        val spanIndex = layoutParams.spanIndex

        if (!layoutParams.isFullSpan) {
            val hs = horizontalSpacing / 2
            if (spanIndex == 0) {
                outRect.left = edgeSpacing
                outRect.right = hs
            } else {
                // A non-full-span staggered item occupies one span, so the last column index is
                // spanCount minus 1; with 2 columns, index 1 gets edgeSpacing on the right.
                spanCount -= 1
                outRect.left = hs
                if (spanIndex == spanCount) {
                    outRect.right = edgeSpacing
                } else {
                    outRect.right = hs
                }
            }
        } else {
            outRect.left = fullSpanEdgeSpacing
            outRect.right = fullSpanEdgeSpacing
        }

        if (!layoutParams.isFullSpan) {
            outRect.bottom = verticalSpacing
        }
    }

    /**
     * 判断是否为垂直滚动的最后一行
     */
    private fun isVerticalLastRow(
        parent: RecyclerView,
        itemCount: Int,
        columnNums: Int,
        position: Int
    ): Boolean {
        var lineNum = position / columnNums
        if (position % columnNums != 0) lineNum += 1
        return if (lineNum == itemCount / columnNums + 1) {
            true
        } else false
    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Any layout manager that is not a GridLayoutManager is cast to
        // StaggeredGridLayoutManager, so this decoration needs one of those two.
        if (parent.layoutManager is GridLayoutManager) {
            getGridItemOffsets(outRect, view, parent, state)
        } else {
            getStaggeredGridItemOffsets(outRect, view, parent, state)
        }
    }
}

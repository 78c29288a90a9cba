/*
 * Shows a list of strings as a bottom sheet that spans the screen width. Tapping a row dismisses
 * the dialog, then passes the row index and the dialog to the callback. Everything is set up in
 * the constructor: the content view, the gap between rows, the adapter, and a window sized to the
 * content's measured height.
 */
package com.cylenor.weight.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import com.cylenor.xingmengkeji.R

import databinding.DialogListBinding

import util.DimensionUtils

import util.DisplayUtils

import java.util.ArrayList

class ListDialog(
    context: Context, list: ArrayList<String>,
    callback: (Int, Dialog) -> Unit,
) : BaseDialog(context, R.style.AlertDialog) {

    init {
        val binding = DialogListBinding.inflate(LayoutInflater.from(context), null, false)
        setContentView(binding.root)

        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
            ) {
                // Gives every row a bottom gap of DimensionUtils.dp2px(context, 1), including the last one.
                outRect.bottom = DimensionUtils.dp2px(parent.context, 1)
            }
        })
        binding.recyclerView.adapter = ListAdapter().apply {
            setList(list)
            setOnItemClickListener { adapter, view, position ->
                dismiss()
                callback(position, this@ListDialog)
            }
        }
        // Measures the content with no width or height limits, so measuredHeight is ready for
        // setLayout below.
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(DisplayUtils.screen().width, binding.root.measuredHeight)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
    }
}

/*
 * An AlertDialog that shows the dialog_circle_progress layout as its content once onCreate runs.
 * An optional style id is passed on to the parent.
 */
package com.cylenor.weight.dialog

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.cylenor.xingmengkeji.R

class CircleProgressDialog : AlertDialog {

    constructor (context: Context) : super(context)

    constructor (context: Context, style: Int) : super(context, style)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_circle_progress)
    }
}

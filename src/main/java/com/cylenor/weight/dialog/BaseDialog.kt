/*
 * Base AppCompatDialog that uses the NoBackgroundDimDialog style unless a caller passes another
 * style id.
 */
package com.cylenor.weight.dialog

import android.content.Context

import androidx.appcompat.app.AppCompatDialog

import com.cylenor.xingmengkeji.R

open class BaseDialog(context: Context, styleId: Int = R.style.NoBackgroundDimDialog) : AppCompatDialog(context, styleId)

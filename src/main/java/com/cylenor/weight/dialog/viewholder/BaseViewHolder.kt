package com.cylenor.weight.dialog.viewholder

import android.view.View

/**
 * 用于外部扩展
 */
abstract class BaseViewHolder(val view: View)

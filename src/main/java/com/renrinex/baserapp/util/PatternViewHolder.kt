/*
 * Row holder that binds a slice of items, with an optional click callback.
 */
package com.renrinex.baserapp.util

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class PatternViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var onClick: ((T) -> Unit)? = null
    abstract fun bindView(item:List<T>)
}

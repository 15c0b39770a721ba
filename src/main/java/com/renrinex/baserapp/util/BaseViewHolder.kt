/*
 * Row holder that GenericRecyclerViewAdapter fills by calling bindView with one item.
 */
package com.renrinex.baserapp.util

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class  BaseViewHolder<T> (itemView: View) : RecyclerView.ViewHolder(itemView){
    abstract fun bindView(item: T)
}

/*
 * Adapter over a list: every row holder comes from vhFactory, with viewType ignored, and each
 * position indexes the list directly to pick the item to bind.
 */
package com.renrinex.baserapp.util

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * The list is read on each call, so changes to it show only after a notify call.
 */
open class GenericRecyclerViewAdapter<T>(val list : List<T>, val vhFactory:ViewHolderFactory<T>) :  RecyclerView.Adapter<BaseViewHolder<T>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        return vhFactory.createViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {

        holder.bindView(list[position])


    }

}

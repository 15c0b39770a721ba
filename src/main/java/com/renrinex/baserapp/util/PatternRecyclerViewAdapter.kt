package com.renrinex.baserapp.util

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.ceil
import kotlin.math.min

/**
 * Each row binds a slice of patternItemSize items. Rows cycle through vhFactories, so the factory
 * index is the view type.
 */
class PatternRecyclerViewAdapter<T>(val list: List<T>, val patternItemSize: Int, val vhFactories: List<PatternViewHolderFactory<T>>) : RecyclerView.Adapter<PatternViewHolder<T>>() {
    var onClick: ((T) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatternViewHolder<T> {
        return vhFactories[viewType].createViewHolder(parent)
    }

    /**
     * patternItemSize must be above 0. Example: 7 items with a size of 3 give 3 rows.
     */
    override fun getItemCount() = ceil(list.size.toDouble() / patternItemSize).toInt()
    override fun onBindViewHolder(holder: PatternViewHolder<T>, position: Int) {
        val i = position * patternItemSize
        // With 7 items and a size of 3, rows get [0,3), [3,6) and [6,7).
        holder.bindView(list.subList(i, (min(list.size, i + patternItemSize))))
        holder.onClick = onClick
    }

    /**
     * vhFactories must not be empty. With 3 factories, row 4 uses factory 1.
     */
    override fun getItemViewType(position: Int) = position % vhFactories.size
}

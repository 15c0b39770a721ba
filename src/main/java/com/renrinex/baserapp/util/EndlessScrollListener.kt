package com.renrinex.baserapp.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore while scrolling down once the last visible row is within visibleThreshold rows
 * of the end.
 */
abstract class EndlessScrollListener(val visibleThreshold: Int) : RecyclerView.OnScrollListener() {
    abstract fun onLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= layoutManager.itemCount) {
            onLoadMore()
        }
    }
}

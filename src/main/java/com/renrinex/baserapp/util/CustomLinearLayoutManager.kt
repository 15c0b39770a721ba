package com.renrinex.baserapp.util

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list whose scrolling can be switched off, e.g. to pin a full-screen row.
 */
class CustomLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    private var isScrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        isScrollEnabled = enabled
    }

    override fun canScrollVertically() = isScrollEnabled && super.canScrollVertically()
}

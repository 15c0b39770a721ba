/*
 * Creates one PatternViewHolder for each row view type.
 */
package com.renrinex.baserapp.util

import android.view.ViewGroup

abstract class PatternViewHolderFactory<T> {
    abstract fun createViewHolder(parent: ViewGroup): PatternViewHolder<T>
}

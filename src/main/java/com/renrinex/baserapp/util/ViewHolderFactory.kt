/*
 * Abstract factory that creates a BaseViewHolder<T> for a given parent.
 */
package com.renrinex.baserapp.util

import android.view.ViewGroup

abstract class ViewHolderFactory<T>{
    abstract fun createViewHolder(parent: ViewGroup): BaseViewHolder<T>
}

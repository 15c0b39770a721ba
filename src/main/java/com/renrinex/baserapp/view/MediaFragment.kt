/*
 * Holds only a private bundle key for a category argument.
 */
package com.renrinex.baserapp.view

private const val ARG_CATEGORY = "category"

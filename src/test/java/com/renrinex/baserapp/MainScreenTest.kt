package com.renrinex.baserapp

import android.view.View
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test

class MainScreenTest : AppTest() {
    @Test
    fun categoriesLoadAndTheFirstOneShowsItsFirstPage() {
        val activity = loadedMainScreen()
        val viewModel = activity.viewModel
        assertEquals(listOf("1", "2", "3", "4"), viewModel.categories.value!!.map { it.id })
        assertEquals("1", viewModel.selectedCategory.value!!.id)
        assertEquals(30, viewModel.mediaList.value!!.size)
        assertEquals(listOf("categories", "media/1/30/1"), asked())
        assertEquals(10, activity.media_recyclerview.adapter!!.itemCount)
        assertEquals(View.GONE, activity.progress.visibility)
    }
}

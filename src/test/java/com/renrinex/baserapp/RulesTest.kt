/*
 * Checks the rules behind the screens. It tests how MainViewModel reacts to status codes and
 * counts while paging, how PatternRecyclerViewAdapter slices items into rows and picks factories,
 * and when EndlessScrollListener asks for more. It also tests how the app's OkHttp client sets
 * caching headers. The paging and caching tests talk to the server set up by AppTest, and asked()
 * lists the paths that were requested.
 */
package com.renrinex.baserapp

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrinex.baserapp.model.Category
import com.renrinex.baserapp.util.EndlessScrollListener
import com.renrinex.baserapp.util.PatternRecyclerViewAdapter
import com.renrinex.baserapp.util.PatternViewHolder
import com.renrinex.baserapp.util.PatternViewHolderFactory
import com.renrinex.baserapp.util.RetrofitFactory
import com.renrinex.baserapp.viewmodel.MainViewModel
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest : AppTest() {
    @Test
    fun statusCodesAndCountsDecideWhetherPagingGoesOn() {
        // Built directly, with no activity; category 2 has 8 items on the server.
        val viewModel = MainViewModel(app as Application)
        viewModel.selectedCategory.value = Category("2", "")
        // Sets the answer, clears the cache, asks for the next page and polls until isLoadingMedia
        // clears.
        fun nextPage(answer: MockResponse? = null) {
            api.replyWith = answer
            RetrofitFactory.myCache!!.evictAll() // every answer is kept 60 s; these must reach the stand-in
            viewModel.loadNextMediaPage()
            waitFor("the answer") { !viewModel.isLoadingMedia }
        }
        fun json(body: String) = MockResponse().setBody(body)
        // an unknown status and a failed page change nothing, so the same page is asked again
        nextPage(json("""{"status_code":2,"counts":8,"data":[]}"""))
        nextPage(MockResponse().setResponseCode(500))
        // Neither answer moved pageNum past 0, so the next call asks for page 1 again.
        assertEquals(0, viewModel.pageNum)
        assertFalse(viewModel.allMediaLoadedInCategory)
        // status 0 adds the page; once counts items are in, no more is asked
        nextPage()
        assertEquals(1, viewModel.pageNum)
        assertEquals(8, viewModel.mediaList.value!!.size)
        // counts is 8 and 8 items are in, so paging stops: the next call sends no request, leaving
        // three requests for page 1.
        assertTrue(viewModel.allMediaLoadedInCategory)
        nextPage()
        assertEquals(List(3) { "media/2/30/1" }, asked())

        // a new selection starts again at page 1; status 1 ends the paging
        api.replyWith = json("""{"status_code":0,"counts":99,"data":[]}""")
        RetrofitFactory.myCache!!.evictAll()
        // A new selection restarts paging at page 1; counts of 99 with no data leaves paging open.
        viewModel.onCategorySelected()
        waitFor("page 1 again") { !viewModel.isLoadingMedia }
        assertFalse(viewModel.allMediaLoadedInCategory)
        nextPage(json("""{"status_code":1,"counts":99,"data":[]}"""))
        assertEquals(1, viewModel.pageNum)
        // Status 1 ends paging without advancing pageNum, even though counts was never reached.
        assertTrue(viewModel.allMediaLoadedInCategory)
        assertEquals(List(4) { "media/2/30/1" } + "media/2/30/2", asked())
    }

    @Test
    fun patternRowsTakeSlicesOfThreeAndCycleThroughTheFactories() {
        val bound = ArrayList<List<Int>>()
        val factory = object : PatternViewHolderFactory<Int>() {
            override fun createViewHolder(parent: ViewGroup) = object : PatternViewHolder<Int>(View(parent.context)) {
                override fun bindView(item: List<Int>) { bound += item }
            }
        }
        // 7 items in rows of 3 make 3 rows (7 / 3 rounded up).
        val adapter = PatternRecyclerViewAdapter((1..7).toList(), 3, listOf(factory, factory, factory))
        adapter.onClick = {}
        assertEquals(3, adapter.itemCount)
        val holders = (0 until 3).map { position ->
            adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }
        }
        // The last row receives only the one item left over.
        assertEquals(listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7)), bound)
        // The adapter passes its own onClick to each holder it binds.
        assertSame(adapter.onClick, holders[2].onClick)
        // View types cycle through the factory list by position, so position 3 goes back to type
        // 0.
        assertEquals(listOf(0, 1, 2, 0, 1), (0..4).map(adapter::getItemViewType))
    }

    @Test
    fun moreIsAskedOnlyScrollingDownWithinTheThreshold() {
        var asked = 0
        var last = 0
        val listener = object : EndlessScrollListener(10) {
            override fun onLoadMore() { asked++ }
        }
        val recycler = RecyclerView(app)
        recycler.layoutManager = object : LinearLayoutManager(app) {
            override fun findLastVisibleItemPosition() = last
            override fun getItemCount() = 30
        }
        // With a threshold of 10 and 30 items, last 19 gives 29 < 30, so nothing loads. Last 20
        // gives 30 >= 30, but only a downward scroll (dy > 0) loads.
        last = 19
        listener.onScrolled(recycler, 0, 5)
        assertEquals(0, asked)
        last = 20
        listener.onScrolled(recycler, 0, -5)
        assertEquals(0, asked)
        listener.onScrolled(recycler, 0, 5)
        assertEquals(1, asked)
    }

    @Test
    fun answersThatForbidOrLackCachingAreKeptSixtySecondsOthersAsGiven() {
        // The same client that RetrofitFactory built for the app, including its cache.
        val client = RetrofitFactory.okHttpClient!!
        fun get(path: String) = client.newCall(Request.Builder().url(api.server.url("/api/$path")).build()).execute()
            .use { it.header("Cache-Control") to (it.networkResponse() == null) }
        assertEquals("public, max-age=60" to false, get("categories"))
        // The second call within 60 s is served from the cache without reaching the server.
        assertEquals("public, max-age=60" to true, get("categories"))
        api.replyWith = MockResponse().setHeader("Cache-Control", "no-cache").setBody("[]")
        // A no-cache answer is rewritten to the 60 s rule, while an answer with its own max-age
        // keeps it.
        assertEquals("public, max-age=60" to false, get("media/3/30/1"))
        api.replyWith = MockResponse().setHeader("Cache-Control", "max-age=300").setBody("[]")
        assertEquals("max-age=300" to false, get("media/4/30/1"))
    }
}

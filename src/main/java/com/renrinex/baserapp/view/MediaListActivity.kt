/*
 * Shows a category's media in a scrolling list, continuing from state handed over by the caller.
 * open packs the category, the items already loaded, the page number, whether all pages are loaded
 * and a position to scroll to. onCreate moves these into the MainViewModel, binds an adapter to
 * the view model's backing list and refreshes it whenever the LiveData list changes. Scrolling
 * near the end asks the view model for the next page. While the activity is started, a
 * FullScreenEvent arriving over EventBus switches orientation, hides the action bar and locks
 * scrolling on the playing item.
 */
package com.renrinex.baserapp.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renrinex.baserapp.R
import com.renrinex.baserapp.model.Category
import com.renrinex.baserapp.model.Media
import com.renrinex.baserapp.util.CustomLinearLayoutManager
import com.renrinex.baserapp.util.EndlessScrollListener
import com.renrinex.baserapp.util.FullScreenHelper
import com.renrinex.baserapp.util.GenericRecyclerViewAdapter
import com.renrinex.baserapp.util.MediaViewHolderFactory
import com.renrinex.baserapp.viewmodel.MainViewModel
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlinx.android.synthetic.main.activity_media_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MediaListActivity : AppCompatActivity() {

    companion object {
        val PAGE_NUM = "page_num"
        val CATEGORY = "category"
        val MEDIA = "media"
        val ALL_PAGES_LOADED = "all_pages_loaded"
        val SELECTED_POS = "pos"


        /**
         * A selectedPosition of -1, or one not below the list's size, causes no initial scroll.
         */
        fun open(context: Context,
                 category: Category?,
                 mediaList: ArrayList<Media>,
                 pageNum: Int,
                 allPagesLoaded: Boolean,
                 selectedPosition: Int) {
            val bundle = Bundle()
            bundle.putInt(PAGE_NUM, pageNum)
            bundle.putSerializable(CATEGORY, category)
            bundle.putSerializable(MEDIA, mediaList)
            bundle.putBoolean(ALL_PAGES_LOADED, allPagesLoaded)
            bundle.putInt(SELECTED_POS, selectedPosition)
            val intent = Intent(context, MediaListActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * pos is the adapter position of the item changing mode; isFullScreen false means leaving
         * full screen.
         */
        class FullScreenEvent(val isFullScreen: Boolean, val pos: Int)
    }

    private lateinit var mainViewModel: MainViewModel
    var adapter: GenericRecyclerViewAdapter<Media>? = null
    var pageNum = 0
    var selectedCategory: Category? = null
    var mediaList: ArrayList<Media> = ArrayList()
    /**
     * -1 means no pending scroll; it is reset to -1 once used, so later list updates don't jump
     * back.
     */
    var selectedPos: Int = -1
    lateinit var layoutManager: CustomLinearLayoutManager

    var scrollEndListener: EndlessScrollListener =
        object : EndlessScrollListener(10) {
            // Only asks the view model; the new page reaches the screen through the mediaList
            // observer.
            override fun onLoadMore() {
                mainViewModel.loadNextMediaPage()
            }
        }

    /**
     * -1 while no item is full screen; onBackPressed uses it to choose between leaving full screen
     * and closing.
     */
    var fullScreenPos = -1
    /**
     * Replaced in enterFullScreen by one that also hides list_action_bar; exitFullScreen uses
     * whichever was created last.
     */
    var fullScreenHelper = FullScreenHelper(this, emptyList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_list)
        // Scoped to this activity, so the view model survives the orientation switch made by
        // enterFullScreen.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        // Any missing key keeps its default: pageNum 0, selectedPos -1. Each key read is removed
        // from the intent, so a recreated screen keeps the view model's pages and the list's place.
        val extras = intent.extras
        initValues(extras)
        intent.replaceExtras(extras)

        // Read after initValues so a category passed in the extras is already set.
        category_name_textview.text = mainViewModel.selectedCategory.value?.name

        // Must run after initValues: the adapter is handed mainViewModel._mediaList, which
        // initValues may replace, and an adapter built earlier would keep the old list.
        initMedia()

        mainViewModel.mediaList.observe(this, Observer { list ->
            adapter?.notifyDataSetChanged()
            // With selectedPos 5 and 3 items the scroll waits; once a later page makes the list 6
            // or more long, it scrolls to item 5.
            if (selectedPos > -1 && selectedPos < list.size) {
                layoutManager.scrollToPosition(selectedPos)
                selectedPos = -1
            }
        })

        back_btn.setOnClickListener {
            finish()
        }



    }

    private fun initValues(extras: Bundle?) {
        if (extras != null) {
            if (extras.containsKey(CATEGORY)) {
                // The nullable cast lets a null category passed to open go through.
                selectedCategory = extras.getSerializable(CATEGORY) as Category?
                extras.remove(CATEGORY)
                mainViewModel.selectedCategory.value = selectedCategory
            }
            if (extras.containsKey(PAGE_NUM)) {
                pageNum = extras.getInt(PAGE_NUM, 0)
                extras.remove(PAGE_NUM)
                mainViewModel.pageNum = pageNum
            }
            if (extras.containsKey(MEDIA)) {
                mediaList = extras.getSerializable(MEDIA) as ArrayList<Media>
                extras.remove(MEDIA)
                // The backing list and the LiveData value are the same ArrayList, which initMedia
                // then gives to the adapter.
                mainViewModel._mediaList = mediaList
                mainViewModel.mediaList.value = mainViewModel._mediaList
            }
            if (extras.containsKey(ALL_PAGES_LOADED)) {
                mainViewModel.allMediaLoadedInCategory = extras.getBoolean(ALL_PAGES_LOADED)
                extras.remove(ALL_PAGES_LOADED)
            }
            if (extras.containsKey(SELECTED_POS)) {
                selectedPos = extras.getInt(SELECTED_POS)
                extras.remove(SELECTED_POS)
            }
        }
    }



    private fun initMedia() {
        layoutManager = CustomLinearLayoutManager(this)
        media_list.layoutManager = layoutManager
        media_list.addOnScrollListener(scrollEndListener)
        adapter = GenericRecyclerViewAdapter(
            mainViewModel._mediaList,
            MediaViewHolderFactory(getLifecycle())
        )
        media_list.adapter = adapter

    }

    override fun onStart() {
        super.onStart()
        // Registering only between onStart and onStop means events posted while the screen is
        // stopped are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivers on the UI thread, needed because the handler changes views, scrolling and
     * orientation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FullScreenEvent) {
        if (event.isFullScreen) {
            fullScreenPos = event.pos
            enterFullScreen()
        } else exitFullScreen()
    }

    fun enterFullScreen() {
        fullScreenHelper = FullScreenHelper(this, listOf(list_action_bar))
        fullScreenHelper.enterFullScreen()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Keeps the full-screen item in view, and disabling scroll stops the list moving away from
        // it while in landscape.
        layoutManager.scrollToPosition(fullScreenPos)
        layoutManager.setScrollEnabled(false)
    }

    fun exitFullScreen() {
        fullScreenHelper.exitFullScreen()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Returns to the same item after rotating back to portrait, then clears the marker so back
        // closes normally again.
        layoutManager.scrollToPosition(fullScreenPos)
        layoutManager.setScrollEnabled(true)
        fullScreenPos = -1
    }

    override fun onBackPressed() {
        if (fullScreenPos > -1) {
            // Back while an item is full screen asks that item's player to leave full screen
            // instead of closing; if the item's view is not laid out, nothing happens.
            layoutManager.findViewByPosition(fullScreenPos)
                ?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.exitFullScreen()

        } else {
            super.onBackPressed()
        }
    }
}

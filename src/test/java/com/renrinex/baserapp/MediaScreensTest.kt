/*
 * Checks MediaListActivity, opened from a tap on the main grid, and FullScreenVideoActivity. It
 * covers paging and keeping the list's place when the screen is rebuilt, sharing an image or a
 * video link, and the player inside a row. It also covers full-screen mode. openListAt turns a
 * grid tap into a started list screen, row() brings a holder into view, and sharedIntent() unwraps
 * the chooser that the share buttons start.
 */
package com.renrinex.baserapp

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.renrinex.baserapp.util.MediaViewHolderFactory.MediaViewHolder
import com.renrinex.baserapp.view.FullScreenVideoActivity
import com.renrinex.baserapp.view.MediaListActivity
import kotlinx.android.synthetic.main.activity_full_screen_video.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_media_list.*
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.TimeUnit

class MediaScreensTest : AppTest() {
    /** Taps media [index] on the main screen's grid and opens the list screen that the tap asks for. */
    private fun openListAt(index: Int): ActivityController<MediaListActivity> {
        val main = loadedMainScreen()
        // Each grid row holds three items, so index / 3 picks the row and index % 3 the slot; for
        // example, 7 is row 2, slot 1.
        val row = main.media_recyclerview.findViewHolderForAdapterPosition(index / 3)!!.itemView
        row.findViewById<View>(listOf(R.id.image1, R.id.image2, R.id.image3)[index % 3]).performClick()
        // sent through a parcel, as between screens on a device, so the list screen gets its own copies
        val parcel = Parcel.obtain().apply { writeParcelable(shadowOf(main).nextStartedActivity, 0); setDataPosition(0) }
        return Robolectric.buildActivity(MediaListActivity::class.java, parcel.readParcelable<Intent>(null)).setup()
    }

    private fun MediaListActivity.row(position: Int): MediaViewHolder {
        media_list.scrollToPosition(position)
        waitFor("row $position") { media_list.findViewHolderForAdapterPosition(position) != null }
        // Cast to MediaViewHolder to reach its image, share and player views.
        return media_list.findViewHolderForAdapterPosition(position) as MediaViewHolder
    }

    private fun Activity.sharedIntent(): Intent {
        // Bitmap sharing does file work off the main thread, so the chooser can start some time
        // after the click.
        waitFor("the chooser") { shadowOf(this).peekNextStartedActivity() != null }
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the SEND intent in EXTRA_INTENT, and that inner intent carries the
        // shared data.
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.also { assertEquals(Intent.ACTION_SEND, it.action) }
    }

    private val MediaListActivity.firstVisible get() = (media_list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    @Test
    fun aTappedItemOpensTheListThereWhichPagesOnAndBackCloses() {
        val controller = openListAt(7)
        var list = controller.get()
        // The list shows the tapped item's category name and the whole first page, already
        // scrolled to the tapped item.
        assertEquals("القرآن الكريم", list.category_name_textview.text.toString())
        assertEquals(30, list.media_list.adapter!!.itemCount)
        assertEquals(7, list.firstVisible)
        list.media_list.scrollBy(0, 100_000)
        // The list pages on its own, asking for page 2 of the same category.
        waitFor("page 2") { list.media_list.adapter!!.itemCount == 35 }
        assertEquals("media/1/30/2", asked().last())

        // rebuilt, as when turned: the pages loaded and the place in the list stay
        val place = list.firstVisible
        // recreate() destroys and rebuilds the activity as a configuration change would; the 35
        // items and the first visible position must survive it.
        list = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(35, list.media_list.adapter!!.itemCount)
        assertEquals(place, list.firstVisible)
        assertEquals("القرآن الكريم", list.category_name_textview.text.toString())
        list.back_btn.performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun shareSendsTheShownImageOrTheVideoLink() {
        val list = openListAt(0).get()
        val image = list.row(0)
        // Share is tapped only after Glide has put a bitmap in the view.
        waitFor("the image") { image.image.drawable is BitmapDrawable }
        image.shareImage.performClick()
        val stream = list.sharedIntent().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Reads the shared URI back through the content resolver and compares it pixel for pixel
        // with the shown bitmap using sameAs.
        val shared = list.contentResolver.openInputStream(stream)!!.use { BitmapFactory.decodeStream(it) }
        assertTrue((image.image.drawable as BitmapDrawable).bitmap.sameAs(shared))

        // Item 4 is a video, so its share sends a watch link with its code as text instead of an
        // image.
        list.row(4).shareImage.performClick()
        assertEquals("https://youtube.com/watch?v=video0005", list.sharedIntent().getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun shareBeforeTheImageHasLoadedDoesNothing() {
        // Image answers are held back 2 s, so the share button is tapped while the view has no
        // bitmap yet.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = api.dispatch(request).apply {
                if (request.path.startsWith("/images/")) setBodyDelay(2, TimeUnit.SECONDS)
            }
        }
        val crashes = ArrayList<Throwable>()
        // Collects exceptions thrown on other threads, such as the share work, which would
        // otherwise not fail the test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        val list = openListAt(0).get()
        list.row(0).shareImage.performClick()
        // Gives that work time to run, or to throw, before the handler is removed.
        Thread.sleep(300)
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertEquals(listOf<Throwable>(), crashes)
        assertNull(shadowOf(list).nextStartedActivity)
    }

    @Test
    fun tappingAVideoShowsThePlayerWithThatVideoLoadedOrCued() {
        val controller = openListAt(4)
        val video = controller.get().row(4)
        // Tapping the thumbnail hides it and its overlay, shows the player and plays the video
        // from 0 s.
        video.youtubeImage.performClick()
        assertEquals(View.INVISIBLE, video.youtubeImage.visibility)
        assertEquals(View.INVISIBLE, video.youtubeOverlay.visibility)
        assertEquals(View.VISIBLE, video.youTubePlayerView.visibility)
        assertEquals("video0005", video.youTubePlayerView.videoId)
        assertEquals(0f, video.youTubePlayerView.startSeconds)
        assertTrue(video.youTubePlayerView.playing)
        // After the screen is paused, a tap loads the video without playing it.
        controller.pause()
        video.youtubeImage.performClick()
        assertFalse(video.youTubePlayerView.playing)
    }

    @Test
    fun fullScreenPinsTheRowInLandscapeUntilTheButtonOrBackLeavesIt() {
        val list = openListAt(4).get()
        val player = list.row(4).youTubePlayerView
        // Read at each check, because the flags change when full screen is entered or left.
        val flags = { list.window.decorView.systemUiVisibility }
        fun assertFullScreen(on: Boolean) {
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(if (on) View.GONE else View.VISIBLE, list.list_action_bar.visibility)
            assertEquals(on, flags() and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0)
            assertEquals(if (on) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, list.requestedOrientation)
            // Full screen turns off the list's vertical scrolling through its layout manager, so
            // the video's row stays first.
            assertEquals(!on, list.media_list.layoutManager!!.canScrollVertically())
            assertEquals(4, list.firstVisible)
        }
        player.fullScreenButton.performClick()
        assertFullScreen(true)
        // While in full screen, a scroll attempt leaves the list where it was.
        list.media_list.scrollBy(0, 500)
        assertEquals(4, list.firstVisible)
        player.fullScreenButton.performClick()
        assertFullScreen(false)
        // Leaving full screen puts back only the layout-stable flag.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, flags())

        player.fullScreenButton.performClick()
        // Back while in full screen leaves full screen instead of closing the screen; only the
        // next back closes it.
        list.onBackPressed()
        assertFullScreen(false)
        assertFalse(list.isFinishing)
        list.onBackPressed()
        assertTrue(list.isFinishing)
    }

    @Test
    fun theFullScreenVideoScreenPlaysFromTheGivenSecondAndLeavingFullScreenClosesIt() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // open() starts the screen from the caller, and the test builds the screen from the intent
        // the caller started.
        FullScreenVideoActivity.open(caller, "abc123", 42f)
        val screen = Robolectric.buildActivity(FullScreenVideoActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val player = screen.youtube_player_view
        assertTrue(player.isFullScreen)
        assertTrue(screen.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
        assertEquals("abc123", player.videoId)
        assertEquals(42f, player.startSeconds)
        assertTrue(player.playing)
        // On this screen, the full-screen button leaves full screen by closing the activity.
        player.fullScreenButton.performClick()
        assertTrue(screen.isFinishing)
    }
}

/*
 * Drives MainActivity against the test's HTTP server and checks several behaviours: categories and
 * the first media page, the failure and offline dialogs, the grid's row patterns and video
 * overlays, and paging on scroll. It also covers the category filter dialog, restoring the picked
 * category, the right drawer and serving from the HTTP cache when offline. Each test inherits
 * AppTest's setup, where the app's Retrofit points at the server. Tests change answers through
 * api.replyWith or by replacing the server's dispatcher, then poll with waitFor. asked() checks
 * which API paths were requested and in what order.
 */
package com.renrinex.baserapp

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.renrinex.baserapp.util.imageUrlForYoutubeCode
import com.renrinex.baserapp.view.FlowLayout
import com.renrinex.baserapp.view.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.internal.http.HttpDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

/** The model Glide was asked to show in the view. */
fun glideModel(view: ImageView): Any? {
    // Glide keeps its request in the view's tag, so a view that was never given to Glide has no
    // tag and yields null.
    val request = view.tag ?: return null
    // Reads the request's private "model" field by reflection; this is whatever was passed to
    // Glide's load, such as a URL string.
    return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
}

class MainScreenTest : AppTest() {
    /**
     * The dialog appears only after a request has gone to the server and come back, so this polls
     * until the newest dialog is an AlertDialog.
     */
    private fun alert(): AlertDialog {
        waitFor("a dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * android.R.id.message is the standard message view of an AlertDialog; the !! fails the test
     * if the dialog has none.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun categoriesLoadAndTheFirstOneShowsItsFirstPage() {
        val activity = loadedMainScreen()
        val viewModel = activity.viewModel
        // The first category is picked without any user action once the four categories arrive.
        assertEquals(listOf("1", "2", "3", "4"), viewModel.categories.value!!.map { it.id })
        assertEquals("1", viewModel.selectedCategory.value!!.id)
        assertEquals(30, viewModel.mediaList.value!!.size)
        // Only two requests were made: the category list, then category 1's media, whose last path
        // segment is the page number 1.
        assertEquals(listOf("categories", "media/1/30/1"), asked())
        // The 30 media fill 10 grid items, because each grid item is a row of three (30 / 3 = 10).
        assertEquals(10, activity.media_recyclerview.adapter!!.itemCount)
        assertEquals(View.GONE, activity.progress.visibility)
    }

    @Test
    fun aFailedAnswerShowsAFixedDialogWhoseRetryLoadsAgain() {
        // Every request gets a 500 until replyWith is cleared again.
        api.replyWith = MockResponse().setResponseCode(500)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = alert()
        assertEquals(app.getString(R.string.failure_message), dialog.message())
        assertEquals(app.getString(R.string.fail), dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        // The dialog is not cancelable, so its buttons are the only way out.
        assertFalse(shadowOf(dialog).isCancelable)
        // Cleared before tapping retry so that the reload reaches the normal answers.
        api.replyWith = null
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("categories") { activity.viewModel.categories.value?.size == 4 }
        // Retry dismisses the dialog and keeps the screen open.
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aFailureWithoutNetworkSaysSoOnceAndCloseEndsTheScreen() {
        // Each request turns the network off before it is answered, so hasNetwork() already
        // reports no connection when the app handles the failing answer.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                networkOff()
                return MockResponse() // an empty body
            }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = alert()
        assertEquals(app.getString(R.string.no_internet_message), dialog.message())
        // ShadowDialog counts every dialog shown so far, so this checks that the failure was
        // reported exactly once.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs whatever the button click queued on the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun mediaFillRowsOfThreeInTheSixPatterns() {
        val activity = loadedMainScreen()
        val grid = activity.media_recyclerview
        // Scrolls the position into view and polls until RecyclerView has laid out a holder for
        // it, since off-screen positions have no holder.
        fun row(position: Int): View {
            grid.scrollToPosition(position)
            waitFor("row $position") { grid.findViewHolderForAdapterPosition(position) != null }
            return grid.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // which of the three images is the big one: none (same size), the left or the right
        fun pattern(position: Int) = listOf(R.id.image1, R.id.image2, R.id.image3)
            .map { row(position).findViewById<View>(it).width }.let { w -> w.indexOfFirst { it > 1.5 * w.minOrNull()!! } }
        // In each pattern value, -1 means no width is over 1.5 times the smallest, 0 means the
        // left image is, and 2 means the right one is. Rows 0–5 read: even, even, big left, even,
        // even, big right.
        assertEquals(listOf(-1, -1, 0, -1, -1, 2), (0..5).map { pattern(it) })
        // The six patterns repeat, so row 8 takes type 8 mod 6 = 2.
        assertEquals(2, grid.adapter!!.getItemViewType(8))

        // item 5 of the first page is a video: its thumbnail with the overlay over its box
        val video = row(1).findViewById<ImageView>(R.id.image2)
        // For a video, Glide is given the thumbnail URL built from the video's code rather than an
        // image path.
        assertEquals(imageUrlForYoutubeCode("video0005"), glideModel(video))
        // The overlay is looked up by tag two levels above the image, in the box that holds it.
        val overlayOf = { image: View -> (image.parent.parent as ViewGroup).findViewWithTag<View>("youtube") }
        assertNotNull(overlayOf(video))
        assertNull(overlayOf(row(1).findViewById(R.id.image1)))
        // A non-video item loads its picture from the server's image path.
        assertTrue((glideModel(row(1).findViewById(R.id.image1)) as String).endsWith("/images/4.png"))

        // rows recycled for another category: the image that took the video's slot loses the overlay,
        // and the slots of a short last row are white without one
        val viewModel = activity.viewModel
        // Picking a category shows the progress view at once and hides it once the new list
        // reaches the expected size.
        fun select(index: Int, size: Int) {
            viewModel.selectedCategory.value = viewModel.categories.value!![index]
            assertEquals(View.VISIBLE, activity.progress.visibility)
            waitFor("category ${index + 1}") { viewModel.mediaList.value!!.size == size }
            assertEquals(View.GONE, activity.progress.visibility)
        }
        val images = listOf(R.id.image1, R.id.image2, R.id.image3)
        // Category 2 has 8 items. When row 1 is recycled for it, only the third slot gets an
        // overlay, and the image now in the video's old slot has none.
        select(1, 8)
        assertEquals(listOf(false, false, true), images.map { overlayOf(row(1).findViewById(it)) != null })
        // Category 3 has 4 items, so row 1 holds a single item, and its second and third slots are
        // left white.
        select(2, 4)
        for (position in 0..1) images.forEach { assertNull(overlayOf(row(position).findViewById(it))) }
        images.drop(1).forEach {
            assertEquals(Color.WHITE, (row(1).findViewById<ImageView>(it).drawable as ColorDrawable).color)
            row(1).findViewById<View>(it).performClick()
            // A null next activity shows that tapping an empty slot started nothing.
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageOnceUntilAllAreLoaded() {
        val activity = loadedMainScreen()
        val grid = activity.media_recyclerview
        // Scrolling to the end and back and forth fires the load listener several times. The
        // progress view stays hidden while paging, and asked() later shows a single request for
        // page 2.
        grid.scrollBy(0, 100_000)
        grid.scrollBy(0, -10)
        grid.scrollBy(0, 10)
        assertEquals(View.GONE, activity.progress.visibility)
        // Page 2 brings 5 more media, 35 in all, which fill 12 rows (35 / 3 rounded up).
        waitFor("page 2") { activity.viewModel.mediaList.value!!.size == 35 }
        assertEquals(12, grid.adapter!!.itemCount)
        grid.scrollBy(0, 100_000)
        // Gives any request a further scroll might trigger 200 ms on the looper's clock to show up
        // in asked(); none does once all media are in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("categories", "media/1/30/1", "media/1/30/2"), asked())
    }

    @Test
    fun theFilterDialogListsCategoriesAndPickingOneLoadsItsFirstPage() {
        val activity = loadedMainScreen()
        activity.filter_button.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The filter dialog's window is sized to 90% of the screen width.
        assertEquals((activity.resources.displayMetrics.widthPixels * 0.9).toInt(), dialog.window!!.attributes.width)
        val flow = dialog.findViewById<FlowLayout>(R.id.flow_layout)
        // Labels are tagged with their index in the category list, so the label tagged 3 exists
        // once all four are drawn.
        waitFor("the names") { flow.findViewWithTag<TextView>(3) != null }
        val names = activity.viewModel.categories.value!!.map { it.name }
        assertEquals(names, (0..3).map { flow.findViewWithTag<TextView>(it).text.toString() })
        val color = { tag: Int -> flow.findViewWithTag<TextView>(tag).currentTextColor }
        // The selected category's label, index 0, uses the selected color, and the others use the
        // plain text color.
        assertEquals(ContextCompat.getColor(activity, R.color.text_color_selected), color(0))
        assertEquals(ContextCompat.getColor(activity, R.color.text_color), color(1))

        // Tapping the second label closes the dialog and empties the list at once, before that
        // category's first page arrives.
        flow.findViewWithTag<TextView>(1).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(activity.viewModel.mediaList.value!!.isEmpty())
        waitFor("category 2") { activity.viewModel.mediaList.value!!.size == 8 }
        assertEquals("2", activity.viewModel.selectedCategory.value!!.id)
        assertEquals("media/2/30/1", asked().last())
    }

    @Test
    fun thePickedCategoryIsKeptWhenTheScreenIsRebuiltFromItsSavedState() {
        // The controller is kept so its saved state can be taken and handed to a second activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val viewModel = controller.get().viewModel
        waitFor("categories") { viewModel.categories.value?.size == 4 }
        viewModel.selectedCategory.value = viewModel.categories.value!![1]
        val state = Bundle()
        controller.saveInstanceState(state)
        // setup(state) passes the Bundle through onCreate, as when the system rebuilds a screen.
        val rebuilt = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
        // The rebuilt screen loads category 2, with its 8 items, instead of falling back to the
        // first category.
        waitFor("category 2") { rebuilt.viewModel.mediaList.value?.size == 8 }
        assertEquals("2", rebuilt.viewModel.selectedCategory.value!!.id)
    }

    @Test
    fun theMenuButtonTogglesTheRightDrawerWhoseEntriesOpenTheirAddresses() {
        val activity = loadedMainScreen()
        val drawer = activity.drawer_layout
        // The drawer opens and closes by an animated slide. computeScroll advances that slide
        // after each 20 ms looper step, and 30 steps are enough to finish it.
        fun settle() = repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            drawer.computeScroll()
        }
        activity.menu_button.performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT))
        activity.menu_button.performClick()
        settle()
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT))

        val entries = listOf(
            R.id.basaer_web_layout to "http://portal.example/",
            R.id.twitter_layout to "https://twitter.com/example_org",
            R.id.instagram_layout to "https://www.instagram.com/example_org/",
            R.id.rawdah_layout to "http://www.partner.example/",
            R.id.dev_company_layout to "http://developer.example/"
        )
        // Each entry is tapped with the drawer open; it must start a VIEW intent for its address
        // and leave the drawer closed.
        for ((id, address) in entries) {
            activity.menu_button.performClick()
            settle()
            activity.findViewById<View>(id).performClick()
            settle()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(address, intent.dataString)
            assertFalse(drawer.isDrawerOpen(Gravity.RIGHT))
        }

        activity.menu_button.performClick()
        settle()
        // The first back closes the open drawer without finishing the screen; only a second back
        // finishes it.
        activity.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutNetworkTheLastAnswersComeFromTheCache() {
        // answers two minutes old, so only the offline rule (up to 7 days stale) may serve them
        api.server.dispatcher = object : Dispatcher() {
            // Every answer is dated two minutes back, past the 60 s max-age the app's client gives
            // answers, so a fresh request would normally be needed.
            override fun dispatch(request: RecordedRequest) =
                api.dispatch(request).setHeader("Date", HttpDate.format(Date(System.currentTimeMillis() - 120_000)))
        }
        // The first screen fills the HTTP cache with the categories and the first page.
        loadedMainScreen()
        networkOff()
        // With the network off and the server shut down, the second screen can get its data only
        // from the cache.
        api.server.shutdown()
        val offline = loadedMainScreen()
        assertEquals(4, offline.viewModel.categories.value!!.size)
        assertEquals(30, offline.viewModel.mediaList.value!!.size)
    }
}

/*
 * Runs FlowLayout inside a plain activity. It checks that rows of category labels wrap within the
 * layout's width and stop at lineNumToShow, with a "more" label ending the last row. Tapping that
 * label lays out every label, and scrolling shrinks the layout down to one row. Each step is
 * followed by idle(), so the layout's posted passes and animations run before rows and sizes are
 * read.
 */
package com.renrinex.baserapp

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.renrinex.baserapp.view.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FlowLayoutTest {
    /**
     * Advances the main looper's clock by 300 ms, which in this test is enough for the layout's
     * queued work and animations to finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    @Test
    fun rowsWrapUpToTheLimitWithMoreLastAndShrinkToOneRow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val flow = FlowLayout(activity)
        // a parent other than a LinearLayout, with a margin that drawing and shrinking must keep
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = 7 }
        // The layout is attached and laid out before any texts are set, so flow.width is known
        // when the row widths are checked against it.
        activity.setContentView(FrameLayout(activity).apply { addView(flow, params) })
        idle()
        flow.texts = ArrayList((1..30).map { "category $it" })
        flow.lineNumToShow = 2
        flow.drawItems()
        idle()
        // A function rather than a list, so each check reads the rows that are children at that
        // moment.
        val rows = { (0 until flow.childCount).map { flow.getChildAt(it) as ViewGroup } }
        assertEquals(2, rows().size)
        rows().forEach { row -> assertTrue((0 until row.childCount).sumOf { row.getChildAt(it).width } <= flow.width) }
        // With 30 labels and a limit of 2 rows, the last child of the second row must be the view
        // tagged "more".
        val more = rows()[1].let { it.getChildAt(it.childCount - 1) }
        assertEquals("more", more.tag)

        more.performClick()
        idle()
        // After expanding, all 30 labels are laid out and no "more" view is left.
        assertEquals(30, rows().sumOf { it.childCount })
        assertNull(flow.findViewWithTag("more"))

        val height = flow.height
        // A 10 px scroll takes exactly 10 px off the height, while a huge scroll stops at one row
        // instead of going below it.
        flow.onScroll(10)
        idle()
        assertEquals(height - 10, flow.height)
        flow.onScroll(100_000)
        idle()
        assertEquals(1, rows().size)

        // With a limit far above the label count, every label is drawn; closing then collapses to
        // exactly the first row's height and keeps the top margin of 7.
        flow.lineNumToShow = 1000
        flow.drawItems()
        idle()
        flow.closeWithAnimation()
        idle()
        assertEquals(1, rows().size)
        assertEquals(rows()[0].height, flow.height)
        assertEquals(7, (flow.layoutParams as FrameLayout.LayoutParams).topMargin)
    }
}

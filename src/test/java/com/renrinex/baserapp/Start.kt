package com.renrinex.baserapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import com.renrinex.baserapp.view.MainActivity
import com.renrinex.baserapp.view.SplashActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.ApiServer
import java.io.File

/**
 * The start, not a test (the test command leaves it out): runs the app under Robolectric against the
 * API stand-in as a user opens it, prints what the main screen shows and saves its picture to
 * target/main-screen.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val api = ApiServer()
        pointAppAt(RuntimeEnvironment.getApplication(), api.start())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the splash to open the main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        // The intent the splash started builds MainActivity, so it opens as the app itself would
        // open it, not as a bare launch.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val viewModel = main.viewModel
        waitFor("the first page and its images") {
            val rows = (0 until main.media_recyclerview.childCount).map { main.media_recyclerview.getChildAt(it) }
            rows.isNotEmpty() && rows.all { row ->
                val first = main.media_recyclerview.getChildAdapterPosition(row) * 3
                listOf(R.id.image1, R.id.image2, R.id.image3).withIndex().all { (i, id) ->
                    viewModel._mediaList[first + i].type != 1 || row.findViewById<ImageView>(id).drawable != null
                }
            }
        }
        // The !! calls throw if categories or the selected category are still null after the wait.
        println("Categories: " + viewModel.categories.value!!.joinToString { "${it.id} ${it.name}" })
        println("Selected: " + viewModel.selectedCategory.value!!.name)
        viewModel.mediaList.value!!.chunked(3).forEachIndexed { row, media ->
            println("Row ${row + 1}: " + media.joinToString { if (it.type == 1) "image ${it.url}" else "video ${it.youTubeCode}" })
        }
        val screen = main.window.decorView
        // The bitmap takes the decor view's laid-out size; drawing into it relies on the native
        // graphics mode set on the class.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target/main-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the main screen: target/main-screen.png")
        api.server.shutdown()
    }
}

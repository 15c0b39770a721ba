// Stand-in for the YouTube player library's view (its WebView player can't run here nor reach YouTube):
// a plain view whose player is ready once the view is attached, records what it loaded or cued, and
// whose full-screen button toggles full screen.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.ui.PlayerUiController

class YouTubePlayerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), LifecycleObserver {
    private val playerListeners = ArrayList<YouTubePlayerListener>()
    private val fullScreenListeners = LinkedHashSet<YouTubePlayerFullScreenListener>()
    private var ready = false
    var isFullScreen = false
        private set
    /** The video last loaded or cued, its start second, and whether it was loaded (true) or cued. */
    var videoId: String? = null
        private set
    var startSeconds = 0f
        private set
    var playing = false
        private set

    private val player = object : YouTubePlayer {
        override fun addListener(listener: YouTubePlayerListener) = playerListeners.add(listener)
        override fun loadVideo(videoId: String, startSeconds: Float) = show(videoId, startSeconds, true)
        override fun cueVideo(videoId: String, startSeconds: Float) = show(videoId, startSeconds, false)
    }

    val fullScreenButton = TextView(context).apply {
        text = "Full screen"
        textSize = 16f
        setTextColor(Color.WHITE)
        setOnClickListener { if (isFullScreen) exitFullScreen() else enterFullScreen() }
    }

    private val videoLabel = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }

    private val uiController = object : PlayerUiController {
        override fun showFullscreenButton(show: Boolean) = apply { fullScreenButton.visibility = if (show) VISIBLE else GONE }
        // Ignores its argument, whereas the library's controller shows or hides its YouTube
        // button.
        override fun showYouTubeButton(show: Boolean) = this
    }

    init {
        setBackgroundColor(Color.BLACK)
        addView(videoLabel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(fullScreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    private fun show(videoId: String, startSeconds: Float, playing: Boolean) {
        this.videoId = videoId
        this.startSeconds = startSeconds
        this.playing = playing
        videoLabel.text = "▶ $videoId"
    }

    /**
     * Ready fires once, on the first attach to a window, whereas the library's player turns ready
     * only after its web player loads; listeners added afterwards never get onReady.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!ready) {
            ready = true
            ArrayList(playerListeners).forEach { it.onReady(player) }
        }
    }

    fun addYouTubePlayerListener(listener: YouTubePlayerListener) = playerListeners.add(listener)

    fun addFullScreenListener(listener: YouTubePlayerFullScreenListener) = fullScreenListeners.add(listener)

    fun removeFullScreenListener(listener: YouTubePlayerFullScreenListener) = fullScreenListeners.remove(listener)

    /**
     * Only sets the flag and tells the listeners, whereas the library's view also sets its own
     * width and height to match its parent.
     */
    fun enterFullScreen() {
        if (isFullScreen) return
        isFullScreen = true
        ArrayList(fullScreenListeners).forEach { it.onYouTubePlayerEnterFullScreen() }
    }

    fun exitFullScreen() {
        if (!isFullScreen) return
        isFullScreen = false
        ArrayList(fullScreenListeners).forEach { it.onYouTubePlayerExitFullScreen() }
    }

    fun getPlayerUiController(): PlayerUiController = uiController
}

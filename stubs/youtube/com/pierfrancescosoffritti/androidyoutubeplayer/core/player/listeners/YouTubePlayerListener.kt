// Stand-in for the YouTube player library: called members only.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * Only onReady here, unlike the library's listener, which also declares callbacks for state
 * changes, errors and playback time.
 */
interface YouTubePlayerListener {
    fun onReady(youTubePlayer: YouTubePlayer)
}

abstract class AbstractYouTubePlayerListener : YouTubePlayerListener {
    override fun onReady(youTubePlayer: YouTubePlayer) {}
}

interface YouTubePlayerFullScreenListener {
    fun onYouTubePlayerEnterFullScreen()
    fun onYouTubePlayerExitFullScreen()
}

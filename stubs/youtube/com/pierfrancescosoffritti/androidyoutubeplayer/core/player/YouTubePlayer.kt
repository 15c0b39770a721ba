// Stand-in for the YouTube player library (its WebView player can't run here): called members only.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

interface YouTubePlayer {
    fun addListener(listener: YouTubePlayerListener): Boolean
    fun loadVideo(videoId: String, startSeconds: Float)
    fun cueVideo(videoId: String, startSeconds: Float)
}

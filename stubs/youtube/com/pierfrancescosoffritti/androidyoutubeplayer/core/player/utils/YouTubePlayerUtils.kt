// Stand-in for the YouTube player library: called members only.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils

import androidx.lifecycle.Lifecycle
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

object YouTubePlayerUtils {
    /** Plays the video while the lifecycle is resumed, else only cues it. */
    @JvmStatic
    fun loadOrCueVideo(youTubePlayer: YouTubePlayer, lifecycle: Lifecycle, videoId: String, startSeconds: Float) {
        if (lifecycle.currentState == Lifecycle.State.RESUMED) youTubePlayer.loadVideo(videoId, startSeconds)
        else youTubePlayer.cueVideo(videoId, startSeconds)
    }
}

class YouTubePlayerTracker : AbstractYouTubePlayerListener()

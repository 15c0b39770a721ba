// Stand-in for the YouTube player library: called members only.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.ui

interface PlayerUiController {
    fun showFullscreenButton(show: Boolean): PlayerUiController
    fun showYouTubeButton(show: Boolean): PlayerUiController
}

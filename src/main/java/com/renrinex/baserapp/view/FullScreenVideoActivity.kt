/*
 * Plays one YouTube video full screen, starting at a given offset. The companion open packs the
 * video id and start seconds into intent extras, and onCreate reads them back after putting the
 * window into full screen through FullScreenHelper. When the player reports ready it loads or cues
 * the video at that offset, tied to the activity lifecycle. Leaving the player's full-screen mode
 * finishes the activity, so exiting full screen returns to whatever opened it.
 */
package com.renrinex.baserapp.view

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.renrinex.baserapp.R
import com.renrinex.baserapp.util.FullScreenHelper
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils
import kotlinx.android.synthetic.main.activity_full_screen_video.*

class FullScreenVideoActivity : AppCompatActivity() {

    companion object {
        val VIDEO_ID = "id"
        val START_SECONDS = "seconds"
        /**
         * The start offset is a float in seconds, the unit the player's loadOrCueVideo takes.
         */
        fun open(context: Context, id: String, start: Float) {
            val bundle = Bundle()
            bundle.putString(VIDEO_ID, id)
            bundle.putFloat(START_SECONDS, start)
            val intent = Intent(context, FullScreenVideoActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    var id = ""
    var start = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_video)

        val fullscreenHelper = FullScreenHelper(this, emptyList())
        fullscreenHelper.enterFullScreen()

        id = intent.getStringExtra(VIDEO_ID)
        // A missing extra falls back to 0 seconds, so playback starts from the beginning.
        start = intent.getFloatExtra(START_SECONDS, 0F)

        youtube_player_view.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // Passing the lifecycle makes the library play at once only when the activity is
                // resumed, and otherwise just cue the video.
                YouTubePlayerUtils.loadOrCueVideo(
                        youTubePlayer,
                        lifecycle,
                        id,
                        start
                )
            }
        })

        // Tints the player's loading spinner red; the safe calls leave it untouched if the player
        // layout has no view with that id.
        youtube_player_view?.findViewById<ProgressBar>(R.id.progress)
              ?.indeterminateDrawable
              ?.setColorFilter(
                      ContextCompat.getColor(this, R.color.ayp_red),
                      PorterDuff.Mode.SRC_IN
              )

        // As a lifecycle observer the player view follows the activity's lifecycle, including
        // release when it is destroyed.
        lifecycle.addObserver(youtube_player_view)
        // Full screen is entered before the listener is added, so this first entry goes unreported
        // and only a later exit reaches the listener.
        youtube_player_view.enterFullScreen()
        youtube_player_view.addFullScreenListener(object : YouTubePlayerFullScreenListener {
            override fun onYouTubePlayerEnterFullScreen() {}
            override fun onYouTubePlayerExitFullScreen() {
                finish()
            }
        })
    }


}

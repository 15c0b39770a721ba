/*
 * Binds Media items into list rows that show either an image or a YouTube video, each with a share
 * button. createViewHolder inflates a row and hands it the host Lifecycle. bindView then switches
 * the row between its image and video layouts, loads the picture with Glide and wires the share
 * and play taps. The player instance arrives asynchronously through onReady and is kept in
 * mYouTubePlayer. Full-screen changes resize the player, hide the share bar and post a
 * FullScreenEvent with the row position on the default EventBus.
 */
package com.renrinex.baserapp.util

import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle

import com.renrinex.baserapp.R
import com.renrinex.baserapp.model.Media
import com.renrinex.baserapp.view.MediaListActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import org.greenrobot.eventbus.EventBus

class MediaViewHolderFactory(val lifecycle: Lifecycle) : ViewHolderFactory<Media>() {
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder<Media> {
        // attachToRoot is false because the RecyclerView adds the row itself; every holder gets
        // the same lifecycle.
        return MediaViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.media_list_item, parent, false),lifecycle)
    }


    class MediaViewHolder(itemView: View, val lifecycle: Lifecycle) : BaseViewHolder<Media>(itemView) {
        val shareImage = itemView.findViewById<ImageView>(R.id.share_image)
        val shareLayout = itemView.findViewById<ViewGroup>(R.id.share_layout)

        // Media Image
        val image = itemView.findViewById<ImageView>(R.id.image)
        val imageLayout: ViewGroup = itemView.findViewById(R.id.image_layout)

        //Youtube Video
        val youtubeLayout: ViewGroup = itemView.findViewById(R.id.youtube_layout)
        val youtubeImage = itemView.findViewById<ImageView>(R.id.youtube_image)
        val youtubeOverlay = itemView.findViewById<ImageView>(R.id.youtube_overlay)
        val youTubePlayerView = itemView.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        /**
         * Null until the player view reports onReady; it is set either by the init listener or by
         * the tap listener in bindView.
         */
        var mYouTubePlayer: YouTubePlayer? = null


        /**
         * Kept so that the Glide failure callback, which has no Media of its own, can tell whether
         * this row shows an image.
         */
        var currentMedia: Media? = null


        override fun bindView(media: Media) {
            currentMedia = media
            // Type 1 shows an image; every other type is handled as a YouTube video identified by
            // youTubeCode.
            if (media.type == 1) {
                imageLayout.setVisibility(View.VISIBLE)
                youtubeLayout.setVisibility(View.GONE)
                Glide.with(image.context)
                        .load(media.url)
                        .listener(listener)
                        .into(image)

                shareImage.setOnClickListener {
                    // Sharing runs on a separate thread and uses the bitmap currently shown in
                    // image. Before a bitmap is shown, a tap does nothing.
                    (image.drawable as? BitmapDrawable)?.bitmap?.let { bitmap -> Thread { shareBitmap(shareImage.context, bitmap) }.start() }
                }

            } else { //its a youtube video
                imageLayout.setVisibility(View.GONE)
                youtubeLayout.setVisibility(View.VISIBLE)
                // Each video bind starts from the thumbnail state: thumbnail and overlay shown,
                // and the player hidden but still laid out, because it is INVISIBLE rather than
                // GONE.
                youtubeImage.visibility = View.VISIBLE
                youtubeOverlay.visibility = View.VISIBLE
                youTubePlayerView.visibility = View.INVISIBLE
                Glide.with(image.context)
                        .load(imageUrlForYoutubeCode(media.youTubeCode))
                        .listener(listener)
                        .into(youtubeImage)

                // The first tap swaps the thumbnail for the player and starts this row's video at
                // second 0.
                youtubeImage.setOnClickListener {
                    youtubeImage.visibility = View.INVISIBLE
                    youtubeOverlay.visibility = View.INVISIBLE
                    youTubePlayerView.visibility = View.VISIBLE
                    // If the player is already ready, the video is loaded or cued at once,
                    // depending on the lifecycle state. Otherwise a listener waits for onReady,
                    // stores the player, attaches tracker and then starts the video.
                    if (mYouTubePlayer != null) {
                        mYouTubePlayer?.apply { YouTubePlayerUtils.loadOrCueVideo(this, lifecycle, media.youTubeCode, 0f) }
                    } else
                        youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                            override fun onReady(youTubePlayer: YouTubePlayer) {
                                mYouTubePlayer = youTubePlayer
                                youTubePlayer.addListener(tracker)
                                YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, lifecycle, media.youTubeCode, 0f)

                            }
                        })
                }

                shareImage.setOnClickListener {
                    shareLink(shareImage.context, "https://youtube.com/watch?v=${media.youTubeCode}","")
                }

                // Removing before adding keeps a rebound holder from stacking copies of the same
                // full-screen listener on its player view.
                youTubePlayerView.removeFullScreenListener(fullScreenListener)
                youTubePlayerView.addFullScreenListener(fullScreenListener)
            }
        }


        /**
         * When an image fails, its share button is given an empty click handler; a video keeps
         * sharing its link. Returning false lets Glide go on with its default handling.
         */
        val listener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                if (currentMedia?.type == 1) shareImage.setOnClickListener { }
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        }

        val fullScreenListener = object : YouTubePlayerFullScreenListener {
            override fun onYouTubePlayerEnterFullScreen() {
                // Entering full screen stretches the player to fill its RelativeLayout parent in
                // both directions.
                youTubePlayerView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                shareLayout.visibility = View.GONE
                EventBus.getDefault().post(MediaListActivity.Companion.FullScreenEvent(true, adapterPosition))
            }

            override fun onYouTubePlayerExitFullScreen() {
                // Leaving full screen shows the share bar again and posts the event with false for
                // this row.
                shareLayout.visibility = View.VISIBLE
                EventBus.getDefault().post(MediaListActivity.Companion.FullScreenEvent(false, adapterPosition))
            }
        }
        /**
         * create a [YouTubePlayerTracker] to track the current video.
         */
        var tracker = YouTubePlayerTracker()


        /**
         * Kotlin runs property initializers and this block in declaration order, so tracker and
         * both listeners already exist when this block runs.
         */
        init {
            // Captures the player as soon as it is ready, so a later tap can start a video without
            // waiting.
            youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {

                override fun onReady(youTubePlayer: YouTubePlayer) {
                    youTubePlayer.addListener(tracker)
                    mYouTubePlayer = youTubePlayer
                }
            })

            // Shows the full-screen button, which drives fullScreenListener, and hides the YouTube
            // button.
            youTubePlayerView?.getPlayerUiController()?.apply {
                showFullscreenButton(true)
                showYouTubeButton(false)
            }

            // SRC_IN keeps the spinner's shape and replaces its color with ayp_red.
            youTubePlayerView?.findViewById<ProgressBar>(R.id.progress)?.indeterminateDrawable
                    ?.setColorFilter(ContextCompat.getColor(image.context, R.color.ayp_red), PorterDuff.Mode.SRC_IN)

            // Registering the view as a lifecycle observer lets the player respond to the host's
            // lifecycle events.
            lifecycle.addObserver(youTubePlayerView)


        }

    }
}

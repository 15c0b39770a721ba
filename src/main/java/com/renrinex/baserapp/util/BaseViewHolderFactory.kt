/*
 * Builds row holders that show up to three Media items in image1, image2 and image3 of the layout
 * given by resourceId. createViewHolder inflates that layout and wraps it in BasePattern. bindView
 * loads each item through Glide and, for video items, adds an overlay view tagged so that a later
 * bind can find and remove it. Each ImageView must sit inside a view whose own parent is a
 * RelativeLayout.
 */
package com.renrinex.baserapp.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.renrinex.baserapp.R
import com.renrinex.baserapp.model.Media
import com.bumptech.glide.Glide

class BaseViewHolderFactory(val resourceId: Int) : PatternViewHolderFactory<Media>() {

    override fun createViewHolder(parent: ViewGroup): PatternViewHolder<Media> {
        // attachToRoot is false because the RecyclerView adds the view itself.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(resourceId, parent, false)
        return BasePattern(itemView)
    }



    class BasePattern (itemView:View) : PatternViewHolder<Media>(itemView) {
        val image1: ImageView = itemView.findViewById(R.id.image1)
        val image2: ImageView = itemView.findViewById(R.id.image2)
        val image3: ImageView = itemView.findViewById(R.id.image3)
        val youtubeTag ="youtube"
        private fun bindImage(image: ImageView, media: Media){
            // type 1 is a plain image, type 2 a YouTube video
            val url = if (media.type == 1) media.url else imageUrlForYoutubeCode(media.youTubeCode)

            Glide.with(image.context).load(url).into(image)
            image.setOnClickListener{
                onClick?.invoke(media)
            }
            // The overlay is removed on every bind before a new one is added for type 2, so a
            // recycled holder that showed a video and now shows an image drops it.
            removeVideoOverlay(image)
            if (media.type == 2){
                addVideoOverlay(image)
            }

        }

        private fun addVideoOverlay(image: ImageView) {
            // The overlay goes into the grandparent RelativeLayout, and the four align rules
            // stretch it over the ImageView's direct parent; the casts throw if the layout is not
            // nested this way.
            val parent:RelativeLayout = image.parent.parent as RelativeLayout
            val view = LayoutInflater.from(image.context).inflate(R.layout.youtube_overlay,null)
            val viewParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT)
            view.tag = youtubeTag
            viewParams.addRule(RelativeLayout.ALIGN_BOTTOM, (image.parent as View).id)
            viewParams.addRule(RelativeLayout.ALIGN_TOP, (image.parent as View).id)
            viewParams.addRule(RelativeLayout.ALIGN_LEFT, (image.parent as View).id)
            viewParams.addRule(RelativeLayout.ALIGN_RIGHT, (image.parent as View).id)

            view.layoutParams = viewParams

            parent.addView(view)

        }

        private fun removeVideoOverlay(image: ImageView) {
            val parent: ViewGroup = image.parent.parent as ViewGroup

            // This is null when no overlay has been added yet.
            val view: View? = parent.findViewWithTag(youtubeTag)
            parent.removeView(view)
        }


        override fun bindView(item: List<Media>) {
            // Only the first three items are shown; any further items in the list are ignored.
            val imageViews:List<ImageView> = listOf(image1,image2,image3)
            // Slots past the list size drop any pending load, overlay and click listener and are
            // painted white, so a recycled image or video does not linger.
            for (i in 0..2) {
                if (i < item.size)
                    bindImage(imageViews[i], item[i])
                else{
                    // Clearing cancels a pending Glide load, so it cannot land on the blanked slot
                    // later.
                    Glide.with(imageViews[i].context).clear(imageViews[i])
                    removeVideoOverlay(imageViews[i])
                    imageViews[i].setOnClickListener(null)
                    imageViews[i].setImageResource(android.R.color.white)
                    imageViews[i].setBackgroundResource(android.R.color.white)
                }

            }


        }


    }
}

/*
 * enterFullScreen hides the status and navigation bars through the decor view's systemUiVisibility
 * flags and makes every given view GONE. exitFullScreen resets the flags to LAYOUT_STABLE alone
 * and makes every view VISIBLE, whatever visibility it had before entering.
 */
package com.renrinex.baserapp.util

import android.app.Activity
import android.view.View

// Switches the activity into immersive full screen and hides the given views.
class FullScreenHelper(private val activity: Activity, private val views: List<View>) {

    fun enterFullScreen() {
        val decorView = activity.window.decorView
        hideSystemUi(decorView)
        for (view in views) {
            view.visibility =  View.GONE
            view.invalidate()
        }
    }

    fun exitFullScreen() {
        val decorView = activity.window.decorView
        showSystemUi(decorView)
        for (view in views) {
            view.visibility =  View.VISIBLE
            view.invalidate()
        }
    }

    private fun hideSystemUi(decorView: View) {
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    private fun showSystemUi(decorView: View) {
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}

/*
 * Vertical LinearLayout that lays text chips into horizontal right-to-left rows, showing at most
 * lineNumToShow rows and ending the last one with a "more" chip. Tapping "more" redraws with every
 * row; tapping a chip selects it by its index tag and reports the index. drawItems reads the
 * view's current width, so it should run after the layout has been measured. It also records the
 * first row's height. onScroll and closeWithAnimation shrink the view to that height and then
 * redraw a single row.
 */
package com.renrinex.baserapp.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

class FlowLayout : LinearLayout {

    constructor(context: Context) : super(context) {
        this.orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        this.orientation = LinearLayout.VERTICAL
    }

    /**
     * Height of the first row, taken once after the layout that follows drawItems; it stays 0
     * until then and is the floor for collapsing.
     */
    private var lineHeight: Int = 0

    /**
     * -1 means nothing is selected; no chip has that tag, so setSelected changes nothing for it.
     */
    var selectedItemPosition = -1

    var font:Typeface?=null
    /**
     * lines to show before more button shows
     */
    var lineNumToShow: Int = 2

    /**
     * Invoked with the tapped index after the selection colours are updated.
     */
    var onItemClickListener:((Int)->Unit)? = null
    /**
     * texts to show
     */
    var texts: ArrayList<String> = arrayListOf()

    /**
     * horizontal and vertical space between elements
     */
    var padding: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4f, this.resources.displayMetrics).toInt()
    /**
     * Sets the "more" chip's margins, and margin * 2 is added to every width drawItems measures.
     */
    var margin: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4f, this.resources.displayMetrics).toInt()

    var textSizeSp: Float = 12f

    var moreText: String = "more"

    /**
     * These colour ids go through ContextCompat.getColor, so they must name colour resources.
     */
    var moreTextColorResource: Int = android.R.color.black
    var itemTextColorResource: Int = android.R.color.black
    var itemTextColorResourceSelected: Int = android.R.color.holo_blue_bright

    var moreBackgroundResource: Int = android.R.color.white
    var itemBackgroundResource: Int = android.R.color.white
    var itemBackgroundResourceSelected: Int = android.R.color.white

    /**
     * Chips are found by their Int tag; indices not drawn, such as those cut off behind "more",
     * are skipped silently.
     */
    fun setSelected(pos: Int) {
        //unselect old selected one
        findViewWithTag<TextView>(selectedItemPosition)?.setBackgroundResource(itemBackgroundResource)
        findViewWithTag<TextView>(selectedItemPosition)?.setTextColor(ContextCompat.getColor(context, itemTextColorResource))
        selectedItemPosition = pos
        //select new selected one
        findViewWithTag<TextView>(selectedItemPosition)?.setBackgroundResource(itemBackgroundResourceSelected)
        findViewWithTag<TextView>(selectedItemPosition)?.setTextColor(ContextCompat.getColor(context, itemTextColorResourceSelected))
    }

    /**
     * Example: width 300, chips 120 each, "more" 80, one row: two chips leave 60. The third does
     * not fit, so the last chip is removed (60 + 120 = 180 free) and "more" takes its place.
     */
    fun drawItems() {
        removeAllViews()
        // Resets to wrap content, undoing any fixed height left by onScroll or the close
        // animation. The parent's own params type and margins are kept.
        layoutParams?.let {
            it.width = LinearLayout.LayoutParams.MATCH_PARENT
            it.height = LinearLayout.LayoutParams.WRAP_CONTENT
            this.layoutParams = it
        }
        // Before the first layout this is 0, so every chip starts a new row until the row limit is
        // reached.
        val maxWidth = width
        var parent: LinearLayout? = null
        var remainWidth = maxWidth.toFloat()
        var linesCount = 0


        // add more text view
        var moreTV = TextView(context)
        moreTV.typeface = font
        moreTV.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(margin, margin, margin, margin)
        }
        moreTV.text = moreText
        val horizontalMargins = margin * 2
        moreTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
        moreTV.setTextColor(ContextCompat.getColor(context, moreTextColorResource))
        moreTV.setBackgroundResource(moreBackgroundResource)
        moreTV.setPadding(padding, padding, padding, padding)
        moreTV.tag = "more"
        moreTV.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val moreTvWidth = moreTV.measuredWidth + horizontalMargins

        // 1000 acts as no row limit.
        moreTV.setOnClickListener {
            lineNumToShow = 1000
            drawItems()
        }


        for (index in 0 until texts.size) {

            val tv = TextView(context)
            tv.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(padding, padding, padding, padding)
            }
            tv.setBackgroundResource(itemBackgroundResource)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
            tv.typeface = font
            tv.setPadding(padding, padding, padding, padding)
            tv.setTextColor(ContextCompat.getColor(context, itemTextColorResource))
            // The tag is how setSelected finds this chip later.
            tv.tag = index
            tv.text = texts[index]
            tv.setOnClickListener {
                setSelected(index)
                onItemClickListener?.invoke(index)
            }
            tv.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            val tvWidth = tv.measuredWidth + horizontalMargins
            // A new row opens when there is none or the chip does not fit, but only below the
            // limit. With lineNumToShow 0 no row is created and nothing is shown.
            if ((parent == null || tvWidth > remainWidth) && linesCount < lineNumToShow) {
                parent = LinearLayout(context)
                parent?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                parent?.orientation = LinearLayout.HORIZONTAL
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    parent?.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
                }
                this.addView(parent)
                linesCount++
                remainWidth = maxWidth.toFloat()
            }
            // On the last allowed row an overflowing chip ends the loop, and the remaining texts
            // are not drawn.
            if (tvWidth > remainWidth && linesCount == lineNumToShow) {
                if (this.childCount > 0) {
                    val parent = this.getChildAt(childCount - 1) as ViewGroup
                    //remove last items until the more button fits in the line
                    while (moreTvWidth > remainWidth && parent.childCount > 0) {
                        var lastChild = parent.getChildAt(parent.childCount - 1)
                        lastChild.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        remainWidth += lastChild.measuredWidth + horizontalMargins
                        parent.removeViewAt(parent.childCount - 1)
                    }

                }
                parent?.addView(moreTV)
                break
            }
            remainWidth -= tvWidth
            parent?.addView(tv)
        }
        // Re-applies the highlight to the freshly created views.
        setSelected(selectedItemPosition)


        // One-shot listener: removes itself after storing the first row's height.
        addOnLayoutChangeListener(object :View.OnLayoutChangeListener{
            override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                lineHeight = getChildAt(0)?.height ?: 0
                removeOnLayoutChangeListener(this)
            }
        })
    }

    /**
     * Shrinks height to lineHeight over 150 ms, then redraws one row, which sets the height back
     * to wrap content.
     */
    private fun animateClose() {
        val anim = ValueAnimator.ofInt(height, lineHeight)
        anim.duration = 150
        anim.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            layoutParams = layoutParams.apply {
                width = LinearLayout.LayoutParams.MATCH_PARENT
                height = value
            }
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                lineNumToShow = 1
                drawItems()
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })
        anim.start()
    }

    /**
     * Example: height 200, lineHeight 60. dy 30 gives 170, and dy 150 clamps to 60 and redraws one
     * row. A dy of 5 or less, or a negative dy, changes nothing.
     */
    fun onScroll(dy: Int) {
        var h = height - dy
        if (h < lineHeight) h = lineHeight
        if (dy > 5 && h != height) {
            layoutParams = layoutParams.apply {
                width = LinearLayout.LayoutParams.MATCH_PARENT
                height = h
            }
            if (h == lineHeight) {
                lineNumToShow = 1
                drawItems()
            }
        }
    }

    fun closeWithAnimation() {
        // Skips the animation when already collapsed.
        if (height != lineHeight) {
            animateClose()
        }
    }
}

package com.dranonor.taxislibres.utils.icongenerator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout

/**
 * Draws a view into a bitmap for a map marker icon. The content view sits in a container whose
 * background, when set, is drawn behind it.
 */
class IconGeneratorTl(context: Context) {

    private val container = FrameLayout(context)

    /**
     * A null background leaves only the content view in the icon. A drawable with padding pads
     * the content by that much.
     */
    fun setBackground(background: Drawable?) {
        container.background = background
    }

    /**
     * Replaces any view set before.
     */
    fun setContentView(contentView: View) {
        container.removeAllViews()
        container.addView(contentView)
    }

    /**
     * The icon takes the container's natural size: it is measured without limits, laid out and
     * then drawn on a transparent bitmap of that size.
     */
    fun makeIcon(): Bitmap {
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        container.measure(measureSpec, measureSpec)
        val width = container.measuredWidth
        val height = container.measuredHeight
        container.layout(0, 0, width, height)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        container.draw(Canvas(bitmap))
        return bitmap
    }
}

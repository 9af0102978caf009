/*
 * A reusable cell whose image, title and message come from the viewCell styleable attributes in
 * XML. It is open so subclasses can replace the message and image at runtime. Only the
 * two-argument constructor inflates the layout and reads the attributes.
 */
package com.dranonor.taxislibres.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dranonor.taxislibres.R

open class ViewCell : ConstraintLayout {

    private lateinit var drawable: Drawable


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ConstraintLayout.inflate(context, R.layout.view_cell, this)
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.viewCell)
        // Attributes are read by index. Index 0 is unwrapped with !!, so inflating from XML
        // without it throws. Index 2 fills the title and index 1 fills the message, and the typed
        // array is recycled only after all three reads.
        drawable = styledAttributes.getDrawable(0)!!
        this.findViewById<ImageView>(R.id.img_cell).setImageDrawable(drawable)
        findViewById<TextView>(R.id.txt_title).text = styledAttributes.getString(2)
        this.findViewById<TextView>(R.id.txt_message).text = styledAttributes.getString(1)
        styledAttributes.recycle()
    }


}

/*
 * A cell that shows a service type as capitalized text with its enabled icon. It uses the layout
 * inflated by the base cell. Its uppercased input is compared against the TypeService values to
 * pick the drawable.
 */
package com.dranonor.taxislibres.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.main.mainkt.TypeService

class ViewCellTypeService : ViewCell {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    /**
     * The text is normalized by lowercasing then capitalizing, so "PREMIUM" displays as "Premium"
     * regardless of input case.
     */
    fun setTypeService(typeService: String) {
        findViewById<TextView>(R.id.txt_message).text =
            typeService.toLowerCase().capitalize()
        setImgByTypeService(typeService)
    }


    /**
     * Only the BASIC, LUJO and PREMIUM values change the image. Any other string keeps the
     * drawable from the base cell's XML attribute.
     */
    private fun setImgByTypeService(typeService: String) {

        if (typeService.toUpperCase() == TypeService.BASIC.value) {
            findViewById<ImageView>(R.id.img_cell).setImageResource(R.drawable.icon_basico_enable)
        } else if (typeService.toUpperCase() == TypeService.LUJO.value) {
            findViewById<ImageView>(R.id.img_cell).setImageResource(R.drawable.icon_lujo_enable)
        } else if (typeService.toUpperCase() == TypeService.PREMIUM.value) {
            findViewById<ImageView>(R.id.img_cell).setImageResource(R.drawable.icon_premium_enable)
        }
    }

}

/*
 * A tip-amount button made of a text label and a container whose background switches between
 * selected and unselected drawables. The XML constructor takes both drawables from the viewTip
 * styleable and the initial label from the ViewTypeService styleable, then applies the unselected
 * look. After that, callers drive it through setValue and btnSelected.
 */
package com.dranonor.taxislibres.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import com.dranonor.taxislibres.R

class ViewTip : RelativeLayout {
    private var amount = ""
    private var selectedType = false
    /**
     * Assigned only when the XML attribute supplies a drawable. If it is absent, the first
     * btnSelected call that reads it throws UninitializedPropertyAccessException.
     */
    lateinit var drawableSelect: Drawable
    lateinit var drawableUnselect: Drawable
    lateinit var relativeLayout: RelativeLayout
    lateinit var txtTip: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_btn_tip,this)

        relativeLayout = findViewById(R.id.container_tip)
        txtTip = findViewById(R.id.txt_tip)

        val arrayAttr = context.obtainStyledAttributes(attrs,R.styleable.viewTip)
        val arrayText = context.obtainStyledAttributes(attrs,R.styleable.ViewTypeService)

        arrayAttr.getDrawable(0)?.let {
            drawableSelect = it
        }

        arrayAttr.getDrawable(1)?.let {
            drawableUnselect = it
        }

        // Index 3 refers to the ViewTypeService styleable, not to viewTip.
        txtTip.text = arrayText.getString(3)

        // selectedType is still false here, so every tip button starts with the unselected
        // background.
        btnSelected(selectedType)

        // Both TypedArrays are recycled only after all reads are done. Reading from them after
        // recycle is not allowed.
        arrayAttr.recycle()
        arrayText.recycle()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)


    fun setValue(value: String){
        txtTip.text = value
    }

    /**
     * Only the background changes. The view keeps no record of the chosen state, so the caller has
     * to track which tip is selected.
     */
    fun btnSelected(select: Boolean){
        if(select){
            relativeLayout.background = drawableSelect
        }else{
            relativeLayout.background = drawableUnselect
        }

    }
}

/*
 * Shows one selectable service-type option as a compound LinearLayout that inflates type_service
 * and fills its image, label and type key from XML attributes. Only the (Context, AttributeSet)
 * constructor inflates the layout and assigns the lateinit views and drawables, so
 * selectedTypeService and textCost depend on that path having run. selectedTypeService switches
 * between two fixed looks, and textCost sets the cost label separately from selection.
 */
package com.dranonor.taxislibres.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dranonor.taxislibres.R

class ViewTypeService : LinearLayout {
    private var selectedType = true

    lateinit var btnImage : ImageView
    lateinit var textView : TextView
    lateinit var txtCost : TextView
    lateinit var drawableSelect : Drawable
    lateinit var drawableUnselect : Drawable
    /**
     * Type key from XML, falling back to the type_normal string; other classes can read it but not
     * change it.
     */
    var typeService : String = ""
        private set

    constructor (context: Context) : super(context)

    constructor (context: Context, attrs: AttributeSet) : super(context,attrs) {
        inflate(context, R.layout.type_service, this)
        btnImage = findViewById(R.id.btn_type_service)
        textView = findViewById(R.id.txt_type_service)
        txtCost = findViewById(R.id.txt_title_cost)

        // Attributes are read by position in the styleable array: 0 selected drawable, 1
        // unselected drawable, 2 selected flag, 3 label, 4 type key; the !! on either drawable
        // throws if it is not set.
        val arr = context.obtainStyledAttributes(attrs, R.styleable.ViewTypeService)
        drawableSelect = arr.getDrawable(0)!!
        drawableUnselect = arr.getDrawable(1)!!
        textView.text = arr.getString(3)

        typeService = if (arr.getString(4) != null) {
            arr.getString(4)!!
        } else {
            resources.getString(R.string.type_normal)
        }

        // getString only tests whether the flag was given at all, so a missing attribute means
        // selected instead of getBoolean's false default.
        selectedType = if (arr.getString(2) != null) {
            arr.getBoolean(2, false)
        } else {
            true
        }

        selectedTypeService(selectedType)
        // The TypedArray is released after its last read.
        arr.recycle()
    }

    constructor (context: Context, attrs: AttributeSet, style: Int) : super(context,attrs,style){
    }

    fun selectedTypeService(enabled: Boolean) {
        // Changes the image's existing params object in place: selected is 80x40 dp with 14 sp
        // black text, unselected is 70x40 dp with 12 sp gray text; on a density-2.0 screen 80 dp
        // becomes 160 px, and toInt drops any fraction.
        val layoutParams = btnImage.layoutParams

        if (!enabled){
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics).toInt()
            layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
            btnImage.setImageDrawable(drawableUnselect)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            txtCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            // getColor with a Theme argument exists only from API 23, so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextColor(resources.getColor(R.color.ticket_gray,null))
                txtCost.setTextColor(resources.getColor(R.color.ticket_gray,null))
            } else {
                textView.setTextColor(resources.getColor(R.color.ticket_gray))
                txtCost.setTextColor(resources.getColor(R.color.ticket_gray))
            }
        }else{
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, resources.displayMetrics).toInt()
            layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
            btnImage.setImageDrawable(drawableSelect)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            txtCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextColor(resources.getColor(R.color.ticket_black,null))
                txtCost.setTextColor(resources.getColor(R.color.ticket_black,null))
            } else {
                textView.setTextColor(resources.getColor(R.color.ticket_black))
                txtCost.setTextColor(resources.getColor(R.color.ticket_black))
            }
        }
    }

    fun textCost(cost : String){
        txtCost.text = cost
    }
}

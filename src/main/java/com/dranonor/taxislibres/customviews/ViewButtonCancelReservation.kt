package com.dranonor.taxislibres.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.dranonor.taxislibres.R

/**
 * "Cancelar reserva" button of the active-reservation sheet. The host sets its click listener.
 */
class ViewButtonCancelReservation : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Only this constructor inflates the layout, as the view is declared in XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_button_cancel_reservation, this)
    }
}

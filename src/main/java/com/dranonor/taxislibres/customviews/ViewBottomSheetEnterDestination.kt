/*
 * Shows a bottom sheet whose destination row opens the address-entry screen when tapped. showMenu
 * lazily attaches a BottomSheetBehavior to this view, then expands it and keeps it non-hideable,
 * while hideMenu makes it hideable and hides it. The callback reports the full view height to
 * onChangeHight on expansion, records the slide offset in hightPadding while settling, and pushes
 * a collapsed sheet back to expanded.
 */
package com.dranonor.taxislibres.customviews

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.enterdestination.EnterAddressDestination
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

class ViewBottomSheetEnterDestination: LinearLayout {

    private val TAG = ViewBottomSheetEnterDestination::class.java.simpleName

    var onChangeHight: ((heightPadding: Float) -> Unit)? = null
    var view: View? = null

    private val REQUEST_LOCATION_ADDRESS_FROM_LABEL = 1003

    var hightPadding = 0f

    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    constructor(context: Context) : super(context)

    /**
     * Only this constructor inflates the layout and wires the click; view ends up as this layout
     * itself, because inflate with a root returns that root.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        view = inflate(context, R.layout.view_bottom_sheet_enter_destination, this)
        val layoutDestination = findViewById<LinearLayout>(R.id.layout_address_destination)
        // The context is cast to BaseActivity and Activity, so this view must sit in a
        // BaseActivity, which receives the result under request code 1003.
        layoutDestination.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                (context as BaseActivity).eventFirebaseAnalytics("enter_destination")
                EnterAddressDestination.onStartActivityForResult(context as Activity,
                    REQUEST_LOCATION_ADDRESS_FROM_LABEL, "address_edit_destination")

            }
        })
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }


    /**
     * Reports hidden until showMenu has created the behavior.
     */
    fun getState():Int {
        return if (bottomSheetBehavior != null) {
            bottomSheetBehavior?.state!!
        } else {
            BottomSheetBehavior.STATE_HIDDEN
        }
    }

    fun showMenu() {
        configBottomSheet()
        bottomSheetBehavior?.isHideable = false
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }


    fun hideMenu() {
        // Hideable is set before the state because the behavior does not move to hidden while not
        // hideable; before showMenu this does nothing.
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }


    private val mBottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        // Last state seen by onStateChanged, read by onSlide.
        var newState = 0
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // For example, a 600 px sheet at offset 0.5 gives 300.
            val heightPadding: Float = bottomSheet.height * slideOffset
            // Padding is tracked only while the sheet settles, not while it is dragged.
            if (newState == BottomSheetBehavior.STATE_SETTLING) {
                hightPadding = heightPadding
            }
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            this.newState = newState
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    if (bottomSheetBehavior != null) {
                        onChangeHight?.let {
                            it(1.0f * view!!.height)
                        }
                        bottomSheetBehavior!!.isHideable = false
                    }
                }
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    bottomSheetBehavior?.isHideable = false
                    // Collapsing immediately re-expands the sheet, so it cannot stay collapsed.
                    showMenu()
                }
                BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    bottomSheetBehavior?.isHideable = false
                }
            }
        }
    }

    private fun configBottomSheet() {
        if (bottomSheetBehavior == null) {
            // BottomSheetBehavior.from needs this view to be a CoordinatorLayout child with a
            // bottom-sheet behavior; the null check means this setup runs only once, with a peek
            // height of 100 px.
            bottomSheetBehavior = BottomSheetBehavior.from(view as ViewBottomSheetEnterDestination)
            bottomSheetBehavior?.setPeekHeight(100)
            bottomSheetBehavior?.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
    }

}

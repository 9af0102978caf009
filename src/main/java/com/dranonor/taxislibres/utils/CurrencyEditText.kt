package com.dranonor.taxislibres.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A number field for an amount of money, read back in pesos format (e.g. "$ 5.000"). */
class CurrencyEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    fun getCurrencyText(): String {
        val digits = text.toString().filter { it.isDigit() }
        return if (digits.isEmpty()) "" else Tools().stringToCurrency(digits)
    }
}

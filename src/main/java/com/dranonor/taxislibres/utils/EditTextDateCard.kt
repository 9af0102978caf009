package com.dranonor.taxislibres.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/**
 * Card expiry date field, written as MM/YY. The hosting context must implement DateEvent, because
 * construction casts it and otherwise throws ClassCastException.
 */
class EditTextDateCard(context: Context, attrs: AttributeSet?): EditText(context, attrs) {

    interface DateEvent{
        fun error(message:String)
    }

    // Set before the watcher below, which reads it.
    private val dateEvent: DateEvent = context as DateEvent

    companion object{
        private const val SEPARATOR = "/"
        private const val LENGTH_MONTH = 2
        private const val LENGTH_DATE = 4
        private const val MESSAGE_DATE_INVALID = "Fecha de vencimiento no válida"
    }

    private val onTextChangeListener: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {

            // The watcher is detached while the text is rewritten, so setText does not re-enter
            // afterTextChanged.
            val watcher: TextWatcher = this
            removeTextChangedListener(watcher)

            val date = format(s.toString())
            setText(date)
            // The cursor goes to the end of the field.
            setSelection(text.length)

            addTextChangedListener(watcher)

            // Only a complete date is checked, so the host hears about a wrong one as soon as the
            // last digit is typed.
            if (date.length == LENGTH_DATE + SEPARATOR.length && !ValidateCardkt().checkDate(date)){
                dateEvent.error(MESSAGE_DATE_INVALID)
            }
        }
    }

    init {
        addTextChangedListener(onTextChangeListener)
    }

    /**
     * Keeps the first four digits and puts the separator after the month once the year starts,
     * e.g. "1227" becomes "12/27" and "12" stays "12", so deleting the year also removes the
     * separator.
     */
    private fun format(s: String): String {
        val digits = s.filter { it.isDigit() }.take(LENGTH_DATE)
        return if (digits.length > LENGTH_MONTH) {
            digits.substring(0, LENGTH_MONTH) + SEPARATOR + digits.substring(LENGTH_MONTH)
        } else {
            digits
        }
    }

    /**
     * The month as typed, e.g. "07" for "07/27"; "" when the field is empty.
     */
    fun getMounthDate() = text.toString().replace(SEPARATOR, "").take(LENGTH_MONTH)

    /**
     * The two-digit year as typed, e.g. "27" for "07/27"; "" while no year digit is typed.
     */
    fun getYearDate() = text.toString().replace(SEPARATOR, "").drop(LENGTH_MONTH)

    /**
     * An incomplete date, a month outside 1-12 or a month already passed is not valid.
     */
    fun isCardValidate() = Pair(ValidateCardkt().checkDate(text.toString()), MESSAGE_DATE_INVALID)

}

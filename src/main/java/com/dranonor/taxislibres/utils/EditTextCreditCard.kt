package com.dranonor.taxislibres.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.widget.EditText

/**
 * The hosting context must implement CardType, because init casts it and otherwise throws
 * ClassCastException.
 */
class EditTextCreditCard(context: Context, attrs: AttributeSet?): EditText(context, attrs) {

    interface CardType{
        fun showFranchise(franchise:String)
        fun error(message:String)
    }

    private val TAG = EditTextCreditCard::class.java.simpleName

    private var mEraseWhenZero = false

    private var franchise = ""
    private var carIsValida = true

    var card:CardType? = null


    companion object{
        private const val PREFIX_VISA = '4'
        private const val PREFIX_MASTER = '5'
        private const val PREFIX_AMEX = '3'
        private const val PREFIX_DINERS = "36"
        const val NAME_VISA = "VISA"
        const val NAME_MASTER = "MASTERCARD"
        const val NAME_AMEX = "AMEX"
        const val NAME_DINERS = "DINERS"

    }

    private val onTextChangeListener: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {


            // Validity resets on every edit. It becomes false only when a full-length number fails
            // the Luhn check.
            carIsValida = true
            // A number pasted in one edit has no franchise yet; it is taken here so the check runs.
            if (franchise.isEmpty() && s.length >= 2) franchiseCard(s.substring(0, 2))

            // Once the digits reach the full length for the detected franchise (16 for Visa and
            // Mastercard, 15 for Amex, 14 for Diners), only the Luhn check runs. Formatting and
            // franchise detection are skipped.
            if(s.toString().isNotEmpty() && s.toString().replace(" ", "").length == 16 && (franchise == NAME_VISA || franchise == NAME_MASTER)){
                if(!ValidateCardkt().luhnCheck(s.toString().replace(" ", ""))){
                    carIsValida = false
                    this@EditTextCreditCard.card!!.error("Número de tarjeta no válido")
                }
                return
            }else if(s.toString().isNotEmpty() && s.toString().replace(" ", "").length == 15 && (franchise == NAME_AMEX)){
                if(!ValidateCardkt().luhnCheck(s.toString().replace(" ", ""))){
                    carIsValida = false
                    this@EditTextCreditCard.card!!.error("Número de tarjeta no válido")
                }
                return
            }else if(s.toString().isNotEmpty() && s.toString().replace(" ", "").length == 14 && (franchise == NAME_DINERS)){
                if(!ValidateCardkt().luhnCheck(s.toString().replace(" ", ""))){
                    carIsValida = false
                    this@EditTextCreditCard.card!!.error("Número de tarjeta no válido")
                }
                return
            }



            // Text of 20 or more characters is cut to 19, which is 16 digits plus 3 spaces.
            // setText fires this watcher again.
            if (s.toString().isNotEmpty() && s.length >= 20){
                val  sub = text.subSequence(0,19)
                setText(sub)
                return
            }

            // The watcher is detached while the text is rewritten, so setText does not re-enter
            // afterTextChanged.
            val watcher: TextWatcher = this
            //Removes the TextWatcher temporarily
            removeTextChangedListener(watcher)
            //Gets the result
            var s = s.toString()
            //Checks if the field must be erased if it's zero
            if (checkErasable(s)) {
                text.clear()
            } else {
                try {
                    //Format the number to the format wanted
                    s = format(s)
                } catch (e: NumberFormatException) {
                    // If formatting fails, s keeps the unformatted text.
                    Log.e(javaClass.canonicalName, e.message)
                } catch (e: NullPointerException) {
                    Log.e(javaClass.canonicalName, e.message)
                }
                if (s.length >= 2){
                    // The franchise is taken from the first two characters of the formatted text.
                    // Empty text clears it.
                    franchiseCard(s.substring(0,2))
                }else if(s.isEmpty()){
                    franchiseCard("")
                }

                //Updates the field
                setText(s)

                //Format the cursor to the right place (At the end of field)
                setSelection(s.length)
            }
            //Restauration of the TextWatcher again in the field
            addTextChangedListener(watcher)
        }
    }

    init {
        addTextChangedListener(onTextChangeListener)
        this.card = context as CardType
    }

    /**
     * Formatting the field, receiving the field text
     *
     * @param s Field text
     * @return Formatted field
     */
    private fun format(s: String): String {
        // Adds a space only before the last character sitting at a fifth position, relying on
        // being called after each keystroke. For example, "12345" becomes "1234 5" and "1234 56"
        // is left unchanged. Empty input returns "".
        var s = s
        //Defines a string that receives the formated string
        var formated = ""
        var c: Char
        //The value will increment at each cycle
        var v = 0
        while (v < s.length) {
            //Here we get the character
            c = s[v]
            //Every fifth position must hold a space
            if (++v % 5 == 0) {

                if(c != ' ')  {
                    //Here we get the s string until the current count of v
                    //Add a space
                    //add the last character
                    formated = s.substring(0, v - 1) + " " + c
                }

            } else  formated = s
        }
        return formated
    }

    /**
     * Returns whether the field must be erased because its value is zero
     *
     * @param number Number available in the string
     * @return True, if erasing is enabled and the number is zero, false otherwise
     */
    private fun checkErasable(number: String): Boolean {
        return if (mEraseWhenZero) {
            try {
                val value = number.toInt()
                value == 0
            } catch (e: NumberFormatException) {
                Log.e(javaClass.canonicalName, e.message)
                false
            }
        } else false
    }

    /**
     * "36" is tested before the '3' prefix, so Diners takes precedence over Amex. An unknown
     * prefix gives "". card is always notified.
     */
    fun franchiseCard(prefix:String){
        franchise  = if(prefix.isNotEmpty()){
            if(prefix == PREFIX_DINERS) NAME_DINERS else
            if(prefix[0] == PREFIX_AMEX) NAME_AMEX else
                if(prefix[0] == PREFIX_VISA) NAME_VISA else
                    if(prefix[0] == PREFIX_MASTER) NAME_MASTER else ""
        }else{
            ""
        }

        card!!.showFranchise(franchise)
    }

    fun getFranchiseCard() = franchise
    fun isCardValidate() = Pair(carIsValida, "Número de tarjeta no válido")
    /**
     * Returns the card number without spaces.
     */
    fun getNumberCard() = text.toString().replace(" ", "")

}

/*
 * Provides text helpers. The companion functions recapitalize words and spell out a yyyy-MM-dd
 * date. The instance methods format a number as es-CO currency text and strip the currency symbol
 * back off, so they need a Tools object.
 */
package com.dranonor.taxislibres.utils

import android.text.format.DateFormat

import com.dranonor.taxislibres.tools.LogTaxisLibres

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.pow

class Tools {


    companion object {

        fun convertFirstLetterCapitalSentence(str: String): String {
            val lowerCased = str.toLowerCase()
            // Splits on single spaces, so runs of spaces give empty words that survive the fold.
            // For example, "HELLO  wORLD" becomes "Hello  World" after trim.
            return lowerCased.split(" ")
                .toMutableList().let {
                    it.fold("", { acum: String, s: String ->
                        val result = acum + s.capitalize()
                        "$result "
                    })

                }.trim()

        }
        fun parseDate(dateToParse: String?): String {
            var date: Date? = null
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            try {
                date = formatter.parse(dateToParse)
            } catch (ex: ParseException) {
                LogTaxisLibres.i("Tools",ex.message)
            }
            // If parsing fails, date stays null and the result is the text "null". Otherwise each
            // "/" becomes "de", so the pattern reads dd de MMMM de yyyy in the default locale's
            // month names.
            return (if (date != null) DateFormat.format("dd / MMMM / yyyy", date).toString() else null)
                .toString().replace("/","de")
        }

    }

    var TAG: String = Tools::class.java.simpleName

    fun stringToCurrency(cost: String): String {
        val decimalDigits = 0
        val es = Locale("es", "CO")
        val symbols = DecimalFormatSymbols.getInstance(es)
        val df: DecimalFormat = NumberFormat.getCurrencyInstance(es) as DecimalFormat
        val newPattern: String = df.toPattern()
        val newFormat = DecimalFormat(newPattern, symbols)
        newFormat.setMinimumFractionDigits(decimalDigits)
        val divisor = 10.0.pow(decimalDigits.toDouble())
        val stringCost = newFormat.format(cost.toDouble() / divisor)
        return stringCost
    }

    fun currencyToString(cost: String): String {
        val symbols = DecimalFormatSymbols.getInstance(Locale("es", "CO"))
        val currencySymbol = symbols.currencySymbol
        // Removes the locale's currency symbol and every whitespace run, but keeps grouping
        // separators. If the symbol is "$", "$ 15.000" becomes "15.000".
        return cost.replace(currencySymbol, "").replace("\\s+".toRegex(), "")
    }


}

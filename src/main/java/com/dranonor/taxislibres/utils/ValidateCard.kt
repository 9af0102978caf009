/*
 * Checks card input. luhnCheck splits off the last character as the check digit and compares it
 * with the digit calculateCheckDigit derives from the rest. checkDate accepts an MM/YY expiry no
 * earlier than the current month.
 */
package com.dranonor.taxislibres.utils

import java.util.Calendar

class ValidateCardkt {

    fun luhnCheck(card: String?): Boolean {
        if (card == null || card.isEmpty()) {
            return false
        }
        val digit = card[card.length - 1]
        val creditCard = card.substring(0, card.length - 1)
        val checkSum = calculateCheckDigit(creditCard)
        // The comparison is char to char, so a non-digit last character never matches. A
        // one-character card needs '0', because an empty payload sums to 0.
        return digit == checkSum!![0]
    }

    fun calculateCheckDigit(card: String?): String? {
        if (card == null) {
            return null
        }
        val length = card.length
        val dArray = IntArray(length)
        for (i in 0 until length) {
            dArray[i] = Character.getNumericValue(card[i])
        }
        // Doubling starts at the payload's rightmost digit, the position next to the removed check
        // digit.
        var j = length - 1
        while (j >= 0) {
            dArray[j] += dArray[j]
            if (dArray[j] >= 10) {
                dArray[j] -= 9
            }
            j -= 2
        }
        var sum = 0
        for (i in 0 until length) {
            sum += dArray[i]
        }
        // sum * 9 ends in the digit that brings the sum to a multiple of ten. For example, payload
        // "7992739871" sums to 67, and 603 ends in 3.
        val total = sum * 9
        val s = total.toString()
        return s.substring(s.length - 1)
    }

    fun checkDate(date: String): Boolean {
        val dateS = date.replace("/", "")
        // Slashes are dropped first, so "05/27" and "0527" are handled alike.
        if (dateS.length < 2) {
            return false
        }
        val mes = dateS.substring(0, 2)
        val year: String
        year = if (dateS.length > 2) {
            dateS.substring(2)
        } else {
            ""
        }

        //Check correct month
        val months = mes.toInt()
        // mes.toInt() above throws on non-digit input instead of returning false.
        if (months > 12 || months <= 0) {
            return false
        }
        //Check correct year
        if (dateS.length >= 4) {
            val years = year.toInt()
            val cal = Calendar.getInstance()
            val actualYear = cal[Calendar.YEAR]
            val actualMonth = cal[Calendar.MONTH] + 1
            // Only the thousands of the current year are kept, so YY becomes 2000 + YY while the
            // current year is between 2000 and 2999.
            val twoDigitYear = years + actualYear / 1000 * 1000
            if (twoDigitYear < actualYear) {
                return false
            }
            // In the same year, the expiry fails only once its month has passed, so the current
            // month still passes.
            if (twoDigitYear == actualYear && months < actualMonth) {
                return false
            }
        } else {
            // A month with no year, or with a one-digit year, is rejected here.
            return false
        }
        return true
    }
}

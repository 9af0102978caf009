package com.dranonor.taxislibres.utils

import android.text.format.DateFormat

import java.text.ParseException
import java.text.SimpleDateFormat

class TimeUtils {

    companion object {
        /**
         * Input must match yyyy-MM-dd'T'HH:mm, or parse throws ParseException.
         */
        fun dateShowToReservation(dateStr: String): String {
            val formatterInput = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
            val date = formatterInput.parse(dateStr)
            val formatterOutput = "EEE dd MMM hh:mm a"

            // Stripping dots turns a marker like "p. m." into two words. Per-word capitalizing
            // makes them "P M" or "A M", and the replaces after it join them.
            return Tools.convertFirstLetterCapitalSentence(
                Tools.convertFirstLetterCapitalSentence(
                    DateFormat.format(formatterOutput, date.time).toString().replace(".", "")
                )
            ).replace("P M", "pm").replace("A M", "am")
        }

        @Throws(ParseException::class)
        fun dateToUnixTimeStamp(dateStr: String): Long {
            // Returns milliseconds since the epoch, not seconds, read in the device's default time
            // zone.
            val formatterInput = SimpleDateFormat("dd/MM/yyyy/HH:mm")
            val date = formatterInput.parse(dateStr)
            return date.time
        }

        /**
         * Formatea la fecha para enviarla al backend
         */
        fun dateToSendBackendReservation(dateStr: String): String {
            val formatterInput = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
            val date = formatterInput.parse(dateStr)
            // The input has only minutes, so seconds are written as a fixed 00.
            val formatterOutput = "yyyy-MM-ddTHH:mm:00"
            return DateFormat.format(formatterOutput, date.time).toString().replace(".", "")
        }

        /**
         * Formatea la fecha para mostrarla en el detalle de la reserva
         */
        fun dateReservationDetails(dateStr: String): String {
            val formatterInput = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
            val date = formatterInput.parse(dateStr)
            val formatterOutput = "EEEE, dd MMMM yyyy / hh:mm a"
            return Tools.convertFirstLetterCapitalSentence(
                Tools.convertFirstLetterCapitalSentence(
                    DateFormat.format(formatterOutput, date.time).toString().replace(".", "")
                        .capitalize()
                )
            ).replace("P M", "pm").replace("A M", "am")
        }
    }


}

/*
 * Computes how many whole days have passed since a millisecond timestamp, measured against the
 * current clock, and logs a days/hours/minutes/seconds breakdown along the way.
 */
package com.dranonor.taxislibres.tools

import java.util.Date

 class TimeTools {

     private val TAG = this::class.java.simpleName

     /**
      * Returns -1 when the timestamp is null or lies in the future; a timestamp equal to now
      * yields 0.
      */
     fun getNumberDaysExpired(fechaI:Long?):Int{
        if(fechaI != null) {
            val d = Date(System.currentTimeMillis())
            if (d.time >= fechaI) {
                return getDiferencia(fechaI,d)
            }
        }
        return -1
    }

     private fun getDiferencia(fechaInicial: Long, fechaFinal: Date):Int {

         val diffFechas = fechaFinal.time - fechaInicial
         LogTaxisLibres.i(TAG, "fechaInicial : $fechaInicial")
         LogTaxisLibres.i(TAG, "fechaFinal : $fechaFinal")
         val segundos: Long = 1000
         val minutos = segundos * 60
         val hora = minutos * 60
         val dias = hora * 24

         // Integer division truncates: a gap of 90,000,000 ms is 1 day with 3,600,000 ms left
         // over, which then gives 1 hour.
         val diferenciasFechasDias = diffFechas / dias
         val diferenciasResiduoDias = diffFechas % dias

         var diferenciasFechasHoras = diferenciasResiduoDias / hora
         var diferenciasResiduoHoras = diferenciasResiduoDias % hora


         var diferenciasFechaMinuto = diferenciasResiduoHoras / minutos
         var diferenciasResiduoMinutos = diferenciasResiduoHoras % minutos

         var diferenciasFechaSeg = diferenciasResiduoMinutos / segundos

         LogTaxisLibres.i(TAG, "diasTranscurridos: $diferenciasFechasDias , horasTranscurridos: $diferenciasFechasHoras , minutosTranscurridos: $diferenciasFechaMinuto , segsTranscurridos: $diferenciasFechaSeg")
         // Only the day count is returned; the hour, minute and second parts are just logged.
         return diferenciasFechasDias.toInt()
    }
}

/*
 * Measures the span between start() and timeCurrent() with wall-clock millis and sorts it into one
 * of five minute-range labels. timeCurrent() must be called before timeElapsedInMin().
 */
package com.dranonor.taxislibres.utils

class TimerElapsed {

    private var startTime: Long = 0
    private var stopTimer: Long = 0

    fun start() {
        startTime = 0
        startTime = System.currentTimeMillis()
    }

    fun timeCurrent() {
        stopTimer = System.currentTimeMillis()
    }

    fun timeElapsedInMin(): String {
        val elapsedTime = stopTimer - startTime
        val seconds = (elapsedTime / 1000).toInt()
        // Integer division truncates, so 5 min 59 s gives 5, which is LESS_THAN_FIVE, and 10 min
        // 30 s gives BETWEEN_SIX_AND_TEN. A negative span also lands in the first range.
        val time = seconds / 60

        return when(time){
            in Int.MIN_VALUE..5 -> LESS_THAN_FIVE
            in 6..10 -> BETWEEN_SIX_AND_TEN
            in 11..15 -> BETWEEN_ELEVEN_AND_FIFTEEN
            in 16..20 -> BETWEEN_SIXTEEN_AND_TWENTY
            else -> GREATER_THAN_TWENTY
        }
    }

    companion object {
        const val LESS_THAN_FIVE = "lessThanFiveMinutes"
        const val BETWEEN_SIX_AND_TEN = "betweenSixAndTen"
        const val GREATER_THAN_TWENTY = "greaterThanTwenty"
        const val BETWEEN_ELEVEN_AND_FIFTEEN = "betweenElevenAndFifteen"
        const val BETWEEN_SIXTEEN_AND_TWENTY = "betweenSixteenAndTwenty"
    }
}

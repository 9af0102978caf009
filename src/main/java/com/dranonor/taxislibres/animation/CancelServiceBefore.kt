/*
 * Builds a non-cancelable cancel-service dialog whose layout holds an animation view, a cancel
 * button and a countdown label. alertCustom inflates the layout, keeps the animation view and
 * label in fields, wires the button to cancelServiceIntouchSlide.cancelServiceByUser and starts a
 * one-minute countdown that rewrites the label each second. stopCountDownTimer halts that
 * countdown. The inner task, once finished, configures and plays the animation on the view
 * alertCustom stored.
 */
package com.dranonor.taxislibres.animation

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.inflateService
import com.dranonor.taxislibres.tools.CancelServiceIntouchSlide
import com.dranonor.taxislibres.tools.LogTaxisLibres

class CancelServiceBefore(private val context: Context, private val cancelServiceIntouchSlide: CancelServiceIntouchSlide){


    private var lottie: LottieAnimationView? = null
    private val TAG = CancelServiceBefore::class.java.simpleName

    private var txtTimer: TextView? = null


    fun alertCustom():AlertDialog{
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        val inflater = (context as Activity).layoutInflater
        val dialogLayout = inflater.inflateService(R.layout.alert_custom_cancel)


        lottie = dialogLayout.findViewById(R.id.animation_view)

        //Inicializamos el seekbar
        initializationSeekBar(dialogLayout)


        builder.setView(dialogLayout)
        val alertDialog = builder.create()
        // Replaces the window's default background with a transparent one, so only the inflated
        // layout is drawn.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return alertDialog
    }



    private fun initializationSeekBar(v: View){

        val btnCancel = v.findViewById<ImageButton>(R.id.btn_cancel_service)
        btnCancel.setOnClickListener{
            cancelServiceIntouchSlide.cancelServiceByUser()
        }

        txtTimer = v.findViewById(R.id.txt_timer)

        // The countdown starts as soon as the dialog is built, not when it is shown.
        countDownTimer()


    }

    /**Cuenta regresiva*/
    private var countDownTimer: CountDownTimer? = null
    private fun countDownTimer(){
        val millisInFuture: Long = 60000 //60 segundos o 1 minuto
        val countDownInterval = 1000
        countDownTimer = object : CountDownTimer(millisInFuture, countDownInterval.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                txtTimer?.let {
                    // Integer division drops the milliseconds, so 59000 ms remaining is shown as
                    // "00:59".
                    it.text = "00:${(millisUntilFinished / 1000).toString()}"
                }

            }

            override fun onFinish() {
                // Clearing the label marks that the full 60 seconds have elapsed.
                txtTimer?.let {
                    it.text = ""
                }
            }
        }
        countDownTimer!!.start()
    }

    public fun stopCountDownTimer(){
        // Does nothing when no countdown was started.
        countDownTimer?.cancel()
    }
    /**AsynctAsk*/
    private var asynta: AsyncTask<*, *, *>? = null
    public fun stopAsyncTask(){
    }


    private inner class taskPlaybackgorund: AsyncTask<Void, Void, Void>(){

        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        override fun onPostExecute(result: Void?) {
            try {
                // doOneThing dereferences lottie with !!, which throws if alertCustom has not yet
                // stored the view; the catch logs the message instead of letting it propagate.
                doOneThing()
            }catch (e: Exception){
                LogTaxisLibres.e(TAG, "ONPOST-EXCEPTION: " + e.message)
            }
        }

        private fun doOneThing(){
            // Plays at 0.7 times normal speed, looping, from an animation loaded by URL rather
            // than from a bundled resource.
            lottie!!.speed = 0.7f
            lottie!!.setAnimationFromUrl("https://assets3.lottiefiles.com/packages/lf20_aWq4Ds.json")
            lottie!!.loop(true)
            lottie!!.playAnimation()
        }

    }


}

/*
 * A compound view that inflates a layout of six topic cards and two answer cards, and records
 * which topic the user picks. Tapping a topic card whitens all six topic cards, stores that card's
 * fixed label and tints it green. The host reads the label through getTextSelect and reacts to the
 * answer cards through the two callbacks. resetAllButton clears the colours and resetMessage
 * clears the label, so a full reset needs both.
 */
package com.dranonor.taxislibres.utils

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.dranonor.taxislibres.R

class ViewTypeMessageCancel : LinearLayout {
    /**
     * Holds the label of the last tapped topic card; it stays null until a topic is tapped, or
     * after resetMessage.
     */
    private var textSelected: String? = null
    lateinit var btnTapabocas:CardView
    lateinit var btnLimpieza:CardView
    lateinit var btnVocabulario:CardView
    lateinit var btnConduccion:CardView
    lateinit var btnEspera:CardView
    lateinit var btnMusica:CardView
    lateinit var btnPositive:CardView
    lateinit var btnNegative:CardView
    lateinit var txtQuestion:TextView

    /**
     * Each callback is optional; when it is null, tapping its card does nothing.
     */
    var onClickNotReportIncident:(()->Unit)?=null
    var onClickReportIncident:(()->Unit)?=null
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    /**
     * Only this constructor inflates the layout and assigns the card fields and listeners; the
     * other two constructors leave the lateinit fields unset.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.type_message_cancel, this)

        this.btnTapabocas = findViewById(R.id.btn_tapaboca)
        this.btnLimpieza = findViewById<CardView>(R.id.btn_limpieza)
        this.btnVocabulario = findViewById<CardView>(R.id.btn_vocabulario)
        this.btnConduccion = findViewById<CardView>(R.id.btn_conduccion)
        this.btnEspera = findViewById<CardView>(R.id.btn_espera)
        this.btnMusica = findViewById<CardView>(R.id.btn_musica)
        this.btnPositive = findViewById<CardView>(R.id.btn_positive)
        this.btnNegative = findViewById<CardView>(R.id.btn_negavite)
        this.txtQuestion = findViewById(R.id.txt_question)

        btnTapabocas.setOnClickListener {
            resetAllButton()
            textSelected = "No tenía tapabocas"
            cardSelected(it as CardView)
        }

        btnLimpieza.setOnClickListener {
            textSelected = "Limpieza"
            resetAllButton()
            cardSelected(it as CardView)
        }

        btnVocabulario.setOnClickListener {
            textSelected = "Vocabulario"
            resetAllButton()
            cardSelected(it as CardView)
        }

        btnConduccion.setOnClickListener {
            textSelected = "Conducción"
            resetAllButton()
            cardSelected(it as CardView)
        }

        btnEspera.setOnClickListener {
            textSelected = "Tiempo de espera"
            resetAllButton()
            cardSelected(it as CardView)
        }

        btnMusica.setOnClickListener {
            textSelected = "Música"
            resetAllButton()
            cardSelected(it as CardView)
        }

        // The answer cards leave the topic colours and the stored label unchanged.
        btnPositive.setOnClickListener{
                onClickReportIncident?.invoke()
        }

        btnNegative.setOnClickListener{
            onClickNotReportIncident?.invoke()
        }
    }


    private fun cardSelected(viewCard:CardView){
        // On API 23 and above, getColor takes a theme argument, here null; older versions use the
        // one-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            viewCard.setCardBackgroundColor(resources.getColor(R.color.green_light_tl, null))
        } else {
            viewCard.setCardBackgroundColor(resources.getColor(R.color.green_light_tl));
        }
    }

    public fun getTextSelect():String?{
        return textSelected
    }

    /**
     * This covers only the six topic cards, not the answer cards, and it leaves textSelected as it
     * is.
     */
    public fun resetAllButton(){
        btnTapabocas.setCardBackgroundColor(Color.WHITE)
        btnLimpieza.setCardBackgroundColor(Color.WHITE)
        btnVocabulario.setCardBackgroundColor(Color.WHITE)
        btnConduccion.setCardBackgroundColor(Color.WHITE)
        btnEspera.setCardBackgroundColor(Color.WHITE)
        btnMusica.setCardBackgroundColor(Color.WHITE)
    }

    public fun nameDriver(firstName: String){
        // For the first name "Ana", the question reads "¿Ana en qué puede mejorar?".
        val tv_question=this.findViewById<TextView>(R.id.txt_question)
        tv_question.text = "¿"+firstName+" en qué puede mejorar?"
    }

    /**
     * Clears only the stored label; a tinted card stays green until resetAllButton runs.
     */
    public fun resetMessage(){
        textSelected = null
    }

}

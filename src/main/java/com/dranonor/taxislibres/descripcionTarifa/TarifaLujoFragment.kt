package com.dranonor.taxislibres.descripcionTarifa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dranonor.taxislibres.R

/**
 * Static description of the luxury taxi, shown by DetailCostActivity in fragment_tipo_servicio.
 */
class TarifaLujoFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tarifa_lujo, container, false)
    }
}

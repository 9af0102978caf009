/*
 * Sends chat messages through RepositoryTaxisLibres and publishes each result as LiveData for
 * ChatActivity to observe.
 */
package com.dranonor.taxislibres.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dranonor.taxislibres.model.Mensaje
import com.dranonor.taxislibres.repository.RepositoryTaxisLibres
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatViewModel : ViewModel() {
    private var messageRes: MutableLiveData<Mensaje>? = null
    private var repositoryTaxisLibres = RepositoryTaxisLibres()

    /**
     * Creates the LiveData on first call; sendMessage relies on this having happened first.
     */
    fun getMessage(): LiveData<Mensaje> {
        if (messageRes == null) {
            messageRes = MutableLiveData()
        }
        return messageRes!!
    }

    fun sendMessage(message: Mensaje) {
        CoroutineScope(Dispatchers.Main).launch {
            // Throws if getMessage was never called; the repository result, possibly null, becomes
            // the observed value.
            messageRes!!.value = repositoryTaxisLibres.sendMessage(message)
        }
    }
}

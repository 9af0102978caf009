/*
 * Shows a paged list of the user's past services. onCreate builds the adapter and the view model,
 * picks an id from the application's user data and passes it to search. search observes the view
 * model's LiveData of PagingData and hands each emission to the adapter. A load-state listener on
 * the adapter switches between a loading dialog, the list and a message container.
 * configRecyclerView must run before search, because search uses the lateinit adapter.
 */
package com.dranonor.taxislibres.history.paging

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.makeStatusBarTransparent
import com.dranonor.taxislibres.extesion.toVisibility
import com.dranonor.taxislibres.history.dbservicehistoryroom.services.Content
import com.dranonor.taxislibres.historyservicedetails.DetailHistoryActivity
import com.dranonor.taxislibres.main.mainkt.BaseActivity
import com.dranonor.taxislibres.tools.LogTaxisLibres
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ServiceHistoryActivity :BaseActivity() {

    /**
     * Holds the coroutine started by the latest search, so that a new search can cancel it first.
     */
    private var searchJob: Job? = null
    var serviceHistoryViewModel: ServiceHistoryViewModel? = null

    private var TAG = ServiceHistoryActivity::class.java.simpleName

    private lateinit var recyclerAdapter: ServiceHistoryAdapter
    private var listService: ArrayList<Content> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_history)
        makeStatusBarTransparent(this)

        // The message container starts hidden, and the load-state listener decides later whether
        // to show it.
        this.findViewById<LinearLayout>(R.id.container_message).visibility = View.GONE
        this.findViewById<ImageButton>(R.id.btn_back_history).setOnClickListener {
            super.onBackPressed()
        }

        // The order matters: the adapter must exist and the view model must be created before
        // search uses them.
        configRecyclerView()

        configViewModel()

        // The id from usuario wins, and idCentral from usuarioK is used only when that id is null.
        // If both are null, no search runs and no load-state listener is attached.
        if (Aplicacion.usuario?.usuario?.id != null){
            search(Aplicacion.usuario!!.usuario!!.id.toString())
        }else {
            val idCentral = Aplicacion.usuarioK?.usuario?.idCentral
            if (idCentral != null){
                search(idCentral)
            }
        }
        eventFirebaseAnalytics("menu_service_history")
    }

    /**
     * Starts a new instance of this screen from the given activity and uses no state of this
     * instance.
     */
    fun onStartActivity(activity: Activity) {
        activity.startActivity(Intent(activity, ServiceHistoryActivity::class.java))
    }

    private fun search(query: String) {
        // Make sure we cancel the previous job before creating a new one
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            serviceHistoryViewModel!!.searchServicesById(query)?.observe(this@ServiceHistoryActivity, Observer<PagingData<Content>>{
                // submitData suspends while its PagingData is being collected, so each emission
                // gets its own coroutine instead of blocking the observer.
                lifecycleScope.launch {
                    recyclerAdapter.submitData(it)
                }
            })
        }

        // A listener is added on each call of search.
        recyclerAdapter.addLoadStateListener {
            if (it.refresh is LoadState.NotLoading) {
                hideAlertProgress()
                findViewById<LinearLayout>(R.id.container_message).visibility = View.GONE
                LogTaxisLibres.i(TAG, "************ We're not refreshing - we're either prepending or appending ${recyclerAdapter.itemCount}")

                // If a refresh finishes with zero items, the message container is shown as the
                // empty state.
                if (recyclerAdapter.itemCount == 0 ){
                    findViewById<LinearLayout>(R.id.container_message).visibility = View.VISIBLE
                }
            }
            else {
                // For example, on the first load the refresh is Loading and itemCount is 0, so the
                // dialog is shown. If the refresh is Loading while rows are already present, the
                // dialog is hidden instead.
                if( it.refresh is LoadState.Loading && recyclerAdapter.itemCount == 0)
                    showAlertDialog("Cargando tu historial de servicios", this@ServiceHistoryActivity)
                else {
                    hideAlertProgress()
                }

                LogTaxisLibres.i(TAG, "it.refresh is error ${toVisibility( it.refresh is LoadState.Error)}")

                // With no items, the container's visibility follows whether the refresh ended in
                // an Error. With items present, it is always given false.
                if (recyclerAdapter.itemCount == 0 ){
                    this.findViewById<LinearLayout>(R.id.container_message).visibility = toVisibility(it.refresh is LoadState.Error)
                }else{
                    this.findViewById<LinearLayout>(R.id.container_message).visibility = toVisibility(false)
                }
            }


        }
    }


    private fun configViewModel() {
        serviceHistoryViewModel = ViewModelProvider(this).get(ServiceHistoryViewModel::class.java);
    }

    private fun configRecyclerView() {
        recyclerAdapter = ServiceHistoryAdapter()
        this.findViewById<RecyclerView>(R.id.recyclerServiceHistory).layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.recyclerServiceHistory).adapter = recyclerAdapter

        // Tapping a row opens the detail screen, passing that row's id as text.
        recyclerAdapter.onItemClick = {
            DetailHistoryActivity().startActivity(this@ServiceHistoryActivity, it.id.toString())
        }

    }

}

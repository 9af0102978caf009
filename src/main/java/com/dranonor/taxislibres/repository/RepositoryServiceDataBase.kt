/*
 * Keeps one Room DAO, obtained in init from ServiceRoomDatabase.getDatabase, and sends every local
 * read and write of service rows through it. Plain methods call the DAO on the caller's thread.
 * insertService, updateStatusService and updateDriverService each launch a new coroutine on
 * Dispatchers.Default and return at once, so callers cannot await them and see the results only
 * through the LiveData the DAO returns.
 */
package com.dranonor.taxislibres.repository

import android.app.Application
import androidx.lifecycle.LiveData
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceBd
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceDao
import com.dranonor.taxislibres.main.mainkt.dbserviceroom.ServiceRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RepositoryServiceDataBase(var application: Application){

    var serviceDao:ServiceDao?=null
    /**
     * Assigned once in init from the DAO's LiveData, so observers keep watching that same query
     * even if serviceDao is later reassigned.
     */
    var serviceBd: LiveData<ServiceBd>?

    init {
        val database=ServiceRoomDatabase.getDatabase(application)
        serviceDao=database.serviceDao()
        // The !! holds because serviceDao was assigned on the line above; the nullable type only
        // matters for the ?. calls in the other methods.
        serviceBd=serviceDao!!.getServiceLiveData()
    }

    suspend fun insert(serviceBd: ServiceBd){
        serviceDao?.insertService(serviceBd)
    }
    fun updateStatus(state:String,idService:Long){
        serviceDao?.udpateStateService(state,idService)
    }
    fun updateScoreService(score:Int,idService:Long){
        serviceDao?.udpateScoreService(score,idService)
    }
    fun updateServiceAccomplished(state:String,idService:Long,cost:Double){
        serviceDao?.udpateServiceAccomplished(state,idService,cost)
    }
    fun updateDriver(idService: Long, state:String, idDriver:String, nameDriver:String, phoneDriver: String,
                     emailDriver:String, plate:String, brandCar:String, lineCar:String, score:Int, promScore:Double, photoDriver:String?){
        serviceDao?.udpateDriverService(idService,state, idDriver, nameDriver,
            phoneDriver, plate, brandCar, lineCar,score,promScore,photoDriver)
    }
    fun deleteAll(serviceBd: ServiceBd){
        serviceDao?.deleteAll(serviceBd)
    }
    fun deleteAllServiceAccomplished(state: String){
        serviceDao?.deleteAllServiceAccomplished(state)
    }
    /**
     * The delete of "CUMPLIDO" rows and the insert run one after the other in one coroutine, so
     * the new row is written only after those rows are gone; if the delete throws, the insert is
     * never reached.
     */
    fun insertService(serviceBd: ServiceBd) {
        CoroutineScope(Dispatchers.Default).launch {
            deleteAllServiceAccomplished("CUMPLIDO")
            insert(serviceBd)
        }
    }
    fun updateStatusService(state:String,idService:Long){
        CoroutineScope(Dispatchers.Default).launch {
            updateStatus(state,idService)
        }
    }
    fun updateDriverService(idService: Long, state:String, idDriver:String, nameDriver:String, phoneDriver: String,
                            emailDriver:String, plate:String, brandCar:String, lineCar:String, score:Int, promScore:Double, photoDriver:String?) {
        CoroutineScope(Dispatchers.Default).launch {
            updateDriver(idService,state, idDriver, nameDriver,
                phoneDriver, emailDriver,plate, brandCar, lineCar,score,promScore,photoDriver)
        }
    }
    /**
     * Returns the DAO result directly rather than as LiveData, so the caller gets a one-time
     * snapshot taken at call time.
     */
    fun getService():ServiceBd? {
        return serviceDao?.getService()
    }
    fun getServiceHistory():LiveData<List<ServiceBd>?>?{
        return serviceDao?.getServiceHistory()
    }
    fun getLastService(state:String):LiveData<ServiceBd>?{
        return serviceDao?.getLastServiceHistory(state)
    }


}

/*
 * Collects the home screen's local data behind one ViewModel: states, relations, feeding types,
 * home data and the student record, each reached through its own repository over a DAO from the
 * shared Room database. Repositories are built in init before their allData streams are read into
 * fields, so that order must stay. Inserts run in viewModelScope on Dispatchers.IO and return a
 * Job, while deletes call the repository directly on the caller's thread. Reads hand back LiveData
 * so observers see updates from the database.
 */
package com.syvobex.kinderparents.localstorage.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.syvobex.kinderparents.localstorage.KinderLinkParentRoomDb
import com.syvobex.kinderparents.localstorage.reopsitory.FeedingTypeRepo
import com.syvobex.kinderparents.localstorage.reopsitory.HomeDataRepo
import com.syvobex.kinderparents.localstorage.reopsitory.RelationsRepo
import com.syvobex.kinderparents.localstorage.reopsitory.StateRepo
import com.syvobex.kinderparents.localstorage.reopsitory.StudentRepo
import com.syvobex.kinderparents.model.StudentModel
import com.syvobex.kinderparents.model.home.HomeDataModel
import com.syvobex.kinderparents.model.main.FeedingTypeModel
import com.syvobex.kinderparents.model.main.RelationsModel
import com.syvobex.kinderparents.model.main.StateModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeViewModel(application : Application): AndroidViewModel(application) {

    private val stateRepo: StateRepo
    private val relationsRepo: RelationsRepo
    private val feedingTypeRepo: FeedingTypeRepo
    private val homeDataRepo : HomeDataRepo
    private val studentRepo : StudentRepo

    val  allStates: LiveData<List<StateModel>>
    val allRelations :LiveData<List<RelationsModel>>
    private val allFeedingTypes :LiveData<List<FeedingTypeModel>>

    init {
       val stateDao = KinderLinkParentRoomDb.getDatabase(application).statesDao()
       val relationDao = KinderLinkParentRoomDb.getDatabase(application).relationDao()
       val feedingTypeDao = KinderLinkParentRoomDb.getDatabase(application).feedingTypeDao()
       val homeDataDao = KinderLinkParentRoomDb.getDatabase(application).homeDataDao()
         val studentDao = KinderLinkParentRoomDb.getDatabase(application).studentDao()
        stateRepo = StateRepo(stateDao)
        relationsRepo = RelationsRepo(relationDao)
        feedingTypeRepo = FeedingTypeRepo(feedingTypeDao)
        homeDataRepo = HomeDataRepo(homeDataDao)
        studentRepo = StudentRepo(studentDao)

        // Captured once here, so every reader of allStates or allRelations gets the same LiveData
        // instance for the ViewModel's whole lifetime.
        allStates = stateRepo.allData
        allRelations = relationsRepo.allData
        allFeedingTypes = feedingTypeRepo.allData

    }


    fun insertStates(data : List<StateModel>) = viewModelScope.launch (Dispatchers.IO){
        stateRepo.insert(data)
    }

    fun insertRelations(data:List<RelationsModel>) = viewModelScope.launch (Dispatchers.IO){
        relationsRepo.insert(data)
    }

    fun insertFeedingType(data: List<FeedingTypeModel>) = viewModelScope.launch (Dispatchers.IO){
        feedingTypeRepo.insert(data)
    }
    /**
     * Takes a single HomeDataModel, unlike the list-based inserts above, and is launched the same
     * way on Dispatchers.IO.
     */
    fun insertHomeData(data: HomeDataModel) = viewModelScope.launch (Dispatchers.IO){
        homeDataRepo.insert(data)
    }

    fun getHomeData(): LiveData<HomeDataModel> = homeDataRepo.allData

    /**
     * Not launched in a coroutine, so the delete runs on whichever thread calls it and the
     * repository's result is returned directly.
     */
    fun deleteHomeData()= homeDataRepo.deleteData()

    fun insertStudentData(data: StudentModel) = viewModelScope.launch (Dispatchers.IO){
        studentRepo.insert(data)
    }

    fun getStudentData(): LiveData<StudentModel> = studentRepo.allData

    /**
     * Same as deleteHomeData: no coroutine, so the caller's thread does the work.
     */
    fun deleteStudentData()= studentRepo.deleteData()



    /**
     * Unlike getStudentData, this drops emissions equal by equals to the previous StudentModel, so
     * observers react only when the stored student really changes.
     */
    fun checkStudentChange(): LiveData<StudentModel> = Transformations.distinctUntilChanged(studentRepo.allData)

}

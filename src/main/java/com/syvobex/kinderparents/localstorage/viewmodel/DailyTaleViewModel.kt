/*
 * Gives the UI access to stored daily tale records through a DailyTaleRepo built in init from the
 * Room database's dailyTaleDao. Writes are launched in viewModelScope on Dispatchers.IO, so they
 * run off the main thread and are cancelled when the ViewModel is cleared; each returns its Job.
 * Reads return LiveData from the repository, and two of them are wrapped so observers only get
 * values that differ from the last one.
 */
package com.syvobex.kinderparents.localstorage.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.syvobex.kinderparents.localstorage.KinderLinkParentRoomDb
import com.syvobex.kinderparents.localstorage.reopsitory.DailyTaleRepo
import com.syvobex.kinderparents.model.report.daily.LocalDailyTaleDataModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DailyTaleViewModel(application: Application) : AndroidViewModel(application) {
    private val dailyTaleRepo: DailyTaleRepo

    init {
        val dao = KinderLinkParentRoomDb.getDatabase(application).dailyTaleDao()
        dailyTaleRepo = DailyTaleRepo(dao)
    }

    fun insertAllDailyTale(data:List<LocalDailyTaleDataModel>) = viewModelScope.launch(Dispatchers.IO) {
        dailyTaleRepo.insertAll(data)
    }

    fun insertAndUpdateDailyTaleData(data:LocalDailyTaleDataModel,studentId:String,isLastDailyTale : Boolean) = viewModelScope.launch(Dispatchers.IO) {
        dailyTaleRepo.insertAndUpdate(data,studentId,isLastDailyTale)
    }

    fun getAllDailyTaleData(studentId: String) : LiveData<List<LocalDailyTaleDataModel>> {
       return dailyTaleRepo.getAllDailyTaleData(studentId)
    }

    /**
     * distinctUntilChanged compares each new value with the previous one by equals, so a database
     * change that leaves this record equal reaches no observer.
     */
    fun getDailyTaleDataForDate(date: String,studentId: String,isLastDailyTale:Boolean) : LiveData<LocalDailyTaleDataModel> = Transformations.distinctUntilChanged(dailyTaleRepo.getDailyTaleData(date,studentId,isLastDailyTale))

    fun updateDailyTaleData(date: String,studentId: String,data: LocalDailyTaleDataModel): Job {
        return viewModelScope.launch (Dispatchers.IO) {
            dailyTaleRepo.updateDailyTaleData(date,studentId,data)
        }
    }

    /**
     * studentId and count go to the repository unchanged, and the result is filtered for repeats
     * the same way as the single-date read.
     */
    fun getLastDailyTaleData(studentId: String, count: Int):LiveData<List<LocalDailyTaleDataModel>> {
        return Transformations.distinctUntilChanged(dailyTaleRepo.getLastDailyTaleData(studentId,count))
    }

}

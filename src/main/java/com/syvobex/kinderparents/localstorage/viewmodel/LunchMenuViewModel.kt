/*
 * Stores and reads lunch menu entries, keyed by date and student, in the local Room database
 * through LunchMenuPlanRepo. Each insert and update launches its own coroutine on Dispatchers.IO
 * inside viewModelScope and returns that Job, which the caller can join or cancel. Two such calls
 * can run at the same time. The read path wraps the repository's LiveData with
 * distinctUntilChanged.
 */
package com.syvobex.kinderparents.localstorage.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope

import com.syvobex.kinderparents.localstorage.KinderLinkParentRoomDb
import com.syvobex.kinderparents.localstorage.reopsitory.LunchMenuPlanRepo
import com.syvobex.kinderparents.model.lunchmenu.LocalLunchMenuModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LunchMenuViewModel(application: Application) : AndroidViewModel(application) {
    private val lunchMenuPlanRepo: LunchMenuPlanRepo
    init {
        lunchMenuPlanRepo = LunchMenuPlanRepo(KinderLinkParentRoomDb.getDatabase(application).lunchMenuPlanDao())
    }


    /**
     *
     * Inserting data into the table
     */
    fun insertLunchMenuData(data : LocalLunchMenuModel) : Job {
        return viewModelScope.launch(Dispatchers.IO) {
            lunchMenuPlanRepo.insert(data)
        }
    }



    /**
     *  getting lunch menu of selected date
     */
    fun getLunchMenuDataForDate(date : String,studentId : String) : LiveData<LocalLunchMenuModel>{
        // Observers get a value only when it differs from the previous one by equals, so an
        // unchanged row emitted again is not passed on.
        return Transformations.distinctUntilChanged(lunchMenuPlanRepo.getLunchMenuData(date,studentId))
    }

    /**
     *  updating lunch menu  of selected date
     */
    fun updateLunchMenuData(date: String,studentId: String, data: LocalLunchMenuModel) : Job{
        return viewModelScope.launch(Dispatchers.IO) {
            lunchMenuPlanRepo.updateLunchMenuData(date,studentId, data)
        }

    }

}

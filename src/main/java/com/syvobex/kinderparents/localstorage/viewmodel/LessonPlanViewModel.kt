/*
 * Keeps lesson plan data in the local Room database, stored per date and student. Writes go
 * through LessonPlanRepo in a coroutine on Dispatchers.IO inside viewModelScope, so they are
 * cancelled once the ViewModel is cleared. Reads return the repository's LiveData, filtered so
 * that repeated equal values are skipped. Each insert and update call is launched on its own, so
 * the order in which two calls finish is not guaranteed.
 */
package com.syvobex.kinderparents.localstorage.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope

import com.syvobex.kinderparents.localstorage.KinderLinkParentRoomDb
import com.syvobex.kinderparents.localstorage.reopsitory.LessonPlanRepo
import com.syvobex.kinderparents.model.lessonplan.LocalLessonPlanModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LessonPlanViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built from the DAO once per ViewModel instance and shared by every method below.
     */
    private val lessonPlanRepo: LessonPlanRepo = LessonPlanRepo(
        KinderLinkParentRoomDb.getDatabase(application).lessonPlanDao()
    )


    /**
     *
     * Inserting data into the table
     */
    fun insertLessonPlanData(data: LocalLessonPlanModel): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            lessonPlanRepo.insert(data)
        }
    }

    /**
     *  getting lesson plan of selected date
     */
    fun getLessonPlanDataForDate(
        date: String, studentId: String
    ): LiveData<LocalLessonPlanModel> {
        return Transformations.distinctUntilChanged(lessonPlanRepo.getLessonPlanData(date, studentId))
    }

    /**
     *  updating lesson plan of selected date
     */
    fun updateLessonPlanData(date: String, studentId: String, data: LocalLessonPlanModel): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            lessonPlanRepo.updateLessonPlanData(date, studentId, data)
        }

    }

}

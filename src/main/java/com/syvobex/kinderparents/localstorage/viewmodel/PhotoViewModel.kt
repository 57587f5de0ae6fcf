/*
 * Gives screens access to three locally stored data sets: photos, the student record and shared
 * activity media. Each set goes through its own repository, built on a Room DAO in init. Writes
 * run as coroutines on Dispatchers.IO within viewModelScope, so they stop when the ViewModel is
 * cleared, and each returns a Job to the caller. Photo and activity-media reads pass the
 * repository's LiveData through unchanged, while the student read filters out repeated equal
 * values.
 */
package com.syvobex.kinderparents.localstorage.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope

import com.syvobex.kinderparents.localstorage.KinderLinkParentRoomDb
import com.syvobex.kinderparents.localstorage.reopsitory.ActivityMediaDataRepo
import com.syvobex.kinderparents.localstorage.reopsitory.PhotosRepo
import com.syvobex.kinderparents.localstorage.reopsitory.StudentRepo
import com.syvobex.kinderparents.model.StudentModel
import com.syvobex.kinderparents.model.home.ActivityMediaDataModel
import com.syvobex.kinderparents.model.photos.PhotosDataModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PhotoViewModel(application: Application) : AndroidViewModel(application) {
    private val photosRepo: PhotosRepo
    private val studentRepo : StudentRepo
    private val activityMediaDataRepo : ActivityMediaDataRepo
    init {
        // All three repositories are assigned here, before any method can run, as the non-null
        // vals require.
        photosRepo = PhotosRepo(KinderLinkParentRoomDb.getDatabase(application).photosDao())
        studentRepo =StudentRepo(KinderLinkParentRoomDb.getDatabase(application).studentDao())
        activityMediaDataRepo =
            ActivityMediaDataRepo(KinderLinkParentRoomDb.getDatabase(application).activityMediaDao())
    }


    /**
     *
     * Inserting data into the table
     */
    fun insertPhotosData(data : PhotosDataModel) : Job {
        return viewModelScope.launch(Dispatchers.IO) {
            photosRepo.insert(data)
        }
    }


    /**
     *  getting photos
     */
    fun getPhotosData() : LiveData<PhotosDataModel>{
        // No distinctUntilChanged is applied here, so observers receive every value the repository
        // emits, including repeats.
        return photosRepo.allData
    }

    /**
     *  emits only when the stored student data changes
     */
    fun checkStudentChange(): LiveData<StudentModel> {
        return Transformations.distinctUntilChanged(studentRepo.allData)
    }
    /**
     *
     * Inserting data of shared activity into the table
     */
    fun insertActivityMedia(data : ActivityMediaDataModel) : Job {
        return viewModelScope.launch(Dispatchers.IO) {
            activityMediaDataRepo.insert(data)
        }
    }


    /**
     *  getting shared activity data
     */
    fun getActivityMedia() : LiveData<ActivityMediaDataModel>{
        return activityMediaDataRepo.allData
    }

}

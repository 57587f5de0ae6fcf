/*
 * Keeps one student record that observers read as LiveData. insert clears the table and then
 * writes the model, and deleteData clears it without writing.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import androidx.lifecycle.LiveData
import com.syvobex.kinderparents.localstorage.dao.StudentDao
import com.syvobex.kinderparents.model.StudentModel

class StudentRepo(private val studentDao: StudentDao) {

    val allData: LiveData<StudentModel> = studentDao.getAllByIdDistinctLiveData()

    suspend fun insert(model: StudentModel) {
        // The delete runs before the insert, so the new student is not stored beside the previous
        // one.
        studentDao.deleteAll()
        studentDao.insert(model)
    }

    fun deleteData (){
        studentDao.deleteAll()
    }

}

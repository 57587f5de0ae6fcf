/*
 * Stores lesson plans per student and date. insert adds a record, the lookup returns LiveData for
 * one student and date, and the update replaces a record by deleting and then inserting.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import androidx.lifecycle.LiveData
import com.syvobex.kinderparents.localstorage.dao.LessonPlanDao
import com.syvobex.kinderparents.model.lessonplan.LocalLessonPlanModel

class LessonPlanRepo (private val lessonPlanDao: LessonPlanDao) {

    suspend fun insert(lessonPlanData: LocalLessonPlanModel) {
        lessonPlanDao.insert(lessonPlanData)
    }

    fun getLessonPlanData(date: String, studentId: String): LiveData<LocalLessonPlanModel> {
        return lessonPlanDao.getLessonPlanByDate(studentId, date)
    }

    /**
     * The DAO takes studentId before date, the reverse of this method's parameters. Deleting first
     * keeps only the new plan for that student and date.
     */
    suspend fun updateLessonPlanData(date: String, studentId: String, lessonPlanData: LocalLessonPlanModel) {
        lessonPlanDao.delete(studentId, date)
        lessonPlanDao.insert(lessonPlanData)
    }
}

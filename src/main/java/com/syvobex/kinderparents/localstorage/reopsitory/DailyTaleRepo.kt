/*
 * Sits between callers and the daily tale DAO. Lists are written in bulk, and single records are
 * replaced by deleting before inserting. Reads by student, by date or by a recent count come back
 * as LiveData.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import androidx.lifecycle.LiveData
import com.syvobex.kinderparents.localstorage.dao.DailyTaleDao
import com.syvobex.kinderparents.model.report.daily.LocalDailyTaleDataModel

class DailyTaleRepo (private val dailyTaleDao: DailyTaleDao) {

    private val allData : LiveData<LocalDailyTaleDataModel> = dailyTaleDao.getAll()

    suspend fun insertAll (localLessonPlanModelList: List<LocalDailyTaleDataModel>){
        dailyTaleDao.insertAll(localLessonPlanModelList)
    }
    /**
     * The delete uses date, current and false. Only when it reports 0 or fewer rows does update
     * run with date, current and !current. In both cases the new model is inserted last.
     */
    suspend fun insertAndUpdate(localDailyTaleDataModel: LocalDailyTaleDataModel,date: String, current:Boolean) {
        val isDeleted = dailyTaleDao.delete(date, current,false)
        if (isDeleted<=0){
            dailyTaleDao.update(date,current,!current)
        }
        dailyTaleDao.insert(localDailyTaleDataModel)
    }

    fun getDailyTaleData(date: String, studentId: String,isCurrentDate: Boolean): LiveData<LocalDailyTaleDataModel> {
        return when(isCurrentDate){
            true -> dailyTaleDao.getDailyTale(studentId, date)
            false -> dailyTaleDao.getDailyTale(studentId, date)
        }
    }

    fun getAllDailyTaleData(studentId: String): LiveData<List<LocalDailyTaleDataModel>> {
      return dailyTaleDao.getAllDailyTale(studentId)
    }
    /**
     * The DAO takes studentId before date, the reverse of these parameters. The delete comes first
     * so the new model replaces the stored one for that pair.
     */
    suspend fun updateDailyTaleData (date: String, studentId: String, dailyTaleModel : LocalDailyTaleDataModel){
        dailyTaleDao.delete(studentId, date)
        dailyTaleDao.insert(dailyTaleModel)
    }

    /**
     * The limit goes to the DAO unchanged.
     */
    fun getLastDailyTaleData(studentId: String, limit :Int): LiveData<List<LocalDailyTaleDataModel>> {
        return  dailyTaleDao.getLastDailyTale(studentId, limit)
    }



}

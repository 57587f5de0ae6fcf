/*
 * Stores lunch menus per student and date. insert adds a record, the lookup returns LiveData for
 * one student and date, and the update replaces a record by deleting and then inserting.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import androidx.lifecycle.LiveData
import com.syvobex.kinderparents.localstorage.dao.LunchMenuPlanDao
import com.syvobex.kinderparents.model.lunchmenu.LocalLunchMenuModel

class LunchMenuPlanRepo(private val lunchMenuPlanDao: LunchMenuPlanDao) {

    suspend fun insert(model: LocalLunchMenuModel) {
        lunchMenuPlanDao.insert(model)
    }

    fun getLunchMenuData(date: String, studentId: String): LiveData<LocalLunchMenuModel> {
        return lunchMenuPlanDao.getLunchMenuByDate(studentId, date)
    }

    /**
     * The DAO takes studentId before date, the reverse of these parameters. Deleting first leaves
     * only the new menu for that student and date.
     */
    suspend fun updateLunchMenuData(date: String, studentId: String, model: LocalLunchMenuModel) {
        lunchMenuPlanDao.delete(studentId, date)
        lunchMenuPlanDao.insert(model)
    }


}

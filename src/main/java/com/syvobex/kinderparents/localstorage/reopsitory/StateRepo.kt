/*
 * Exposes stored states as a LiveData list and writes incoming lists through insertAll, leaving
 * existing rows in place.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import androidx.lifecycle.LiveData
import com.syvobex.kinderparents.localstorage.dao.StatesDao
import com.syvobex.kinderparents.model.main.StateModel

class StateRepo(private val stateDao: StatesDao) {

    val allData: LiveData<List<StateModel>> = stateDao.getAllStates()

    suspend fun insert(list: List<StateModel>) {
        stateDao.insertAll(list)
    }





}

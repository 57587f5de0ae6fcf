/*
 * Exposes all stored relations as a LiveData list and adds an incoming list with insertAll without
 * clearing the existing rows first.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import androidx.lifecycle.LiveData
import com.syvobex.kinderparents.localstorage.dao.RelationDao
import com.syvobex.kinderparents.model.main.RelationsModel

class RelationsRepo(private val relationDao: RelationDao) {

    val allData: LiveData<List<RelationsModel>> = relationDao.getAllRelations()

    suspend fun insert(list: List<RelationsModel>) {
        relationDao.insertAll(list)
    }



}

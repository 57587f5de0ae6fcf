package com.syvobex.kinderparents.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Strings default to a single space, so isEmpty() is false; studentPos -1 is never an index.
 */
@Entity
data class StudentModel (
    var studentId:String = " ",
    val parentId:String = " ",
    var studentName: String = " ",
    @PrimaryKey var studentPos:Int = -1,
    var studentMedia: String = " ",
    // Never set by the app: StudentDao.getAll reads only status_id_fk 2, so 2 keeps the stored student visible.
    @ColumnInfo(name = "status_id_fk") val statusIdFk: Int = 2,
)

/*
 * Declares the app's single Room database: ten entity tables, one type converter for list columns,
 * and a DAO accessor for each data area. Callers get the shared instance through getDatabase and
 * then call a DAO accessor. Room generates the implementations of those abstract methods at build
 * time. The instance is built on the first request and reused after that, so every DAO works
 * against one database.
 */
package com.syvobex.kinderparents.localstorage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.syvobex.kinderparents.localstorage.converters.FeedingUnitsConverter
import com.syvobex.kinderparents.localstorage.dao.ActivityMediaDao
import com.syvobex.kinderparents.localstorage.dao.DailyTaleDao
import com.syvobex.kinderparents.localstorage.dao.FeedingTypeDao
import com.syvobex.kinderparents.localstorage.dao.HomeDataDao
import com.syvobex.kinderparents.localstorage.dao.LessonPlanDao
import com.syvobex.kinderparents.localstorage.dao.LunchMenuPlanDao
import com.syvobex.kinderparents.localstorage.dao.PhotosDao
import com.syvobex.kinderparents.localstorage.dao.RelationDao
import com.syvobex.kinderparents.localstorage.dao.StatesDao
import com.syvobex.kinderparents.localstorage.dao.StudentDao
import com.syvobex.kinderparents.model.StudentModel
import com.syvobex.kinderparents.model.home.ActivityMediaDataModel
import com.syvobex.kinderparents.model.home.HomeDataModel
import com.syvobex.kinderparents.model.lessonplan.LocalLessonPlanModel
import com.syvobex.kinderparents.model.lunchmenu.LocalLunchMenuModel
import com.syvobex.kinderparents.model.main.FeedingTypeModel
import com.syvobex.kinderparents.model.main.RelationsModel
import com.syvobex.kinderparents.model.main.StateModel
import com.syvobex.kinderparents.model.photos.PhotosDataModel
import com.syvobex.kinderparents.model.report.daily.LocalDailyTaleDataModel

/**
 * Raising the version without a Migration triggers the destructive fallback below, so each bump
 * wipes the local tables. With exportSchema set to false, no schema JSON is written.
 */
@Database(
        version = 13, 
        exportSchema = false, 
        entities = [
            StudentModel::class, StateModel::class,
            RelationsModel::class, HomeDataModel::class,
            ActivityMediaDataModel::class,FeedingTypeModel::class,
            PhotosDataModel::class, LocalDailyTaleDataModel::class,
            LocalLessonPlanModel::class, LocalLunchMenuModel::class],
)
/**
 * Lets any List<Any> field in these entities be stored as a JSON text column.
 */
@TypeConverters(value = [FeedingUnitsConverter::class])
abstract class KinderLinkParentRoomDb : RoomDatabase() {
    abstract fun studentDao(): StudentDao
    abstract fun statesDao(): StatesDao
    abstract fun relationDao(): RelationDao
    abstract fun homeDataDao(): HomeDataDao
    abstract fun feedingTypeDao(): FeedingTypeDao
    abstract fun activityMediaDao():ActivityMediaDao
    abstract fun photosDao():PhotosDao
    abstract fun dailyTaleDao():DailyTaleDao
    abstract fun lessonPlanDao():LessonPlanDao
    abstract fun lunchMenuPlanDao(): LunchMenuPlanDao

    //Companion Object
    companion object {
        /**
         * Volatile makes a write by one thread visible to other threads that read the field
         * outside the lock.
         */
        @Volatile
        private var instance: KinderLinkParentRoomDb? = null

        fun getDatabase(context: Context): KinderLinkParentRoomDb {
            // The fast path reads without locking, so only the first callers contend for the lock.
            return instance ?: synchronized(this) {
                // Checks again inside the lock, because another thread may have built the database
                // while this one waited, and building twice would open two instances.
                instance?.let { return it }

                // applicationContext keeps the singleton from holding an Activity alive. The
                // string is the name of the database file.
                val temp = Room.databaseBuilder(
                    context.applicationContext, KinderLinkParentRoomDb::class.java,
                    "KinderLinkParentRoomDb"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                instance = temp
                return temp
            }
        }
    }
}

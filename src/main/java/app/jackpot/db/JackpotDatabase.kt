package app.jackpot.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.api.log.Logger

/**
 * The stored events, one per process. Rows are read and written only while holding lock.
 */
class JackpotDatabase private constructor(context: Context) {

    companion object {
        val logger = Logger.create("JackpotDatabase")

        @Volatile
        private var instance: JackpotDatabase? = null

        fun getInstance(context: Context): JackpotDatabase {
            return instance ?: synchronized(this) {
                instance ?: JackpotDatabase(context.applicationContext).also { instance = it }
            }
        }
    }

    val lock = Any()

    /**
     * status is 0 for a stored event and 1 while it is being sent.
     */
    val columns = arrayOf("_id", "log", "status", "create_at")

    val dbHelper = object : SQLiteOpenHelper(context, "jackpotlog.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE jackpotlog_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT NOT NULL, status INTEGER NOT NULL DEFAULT 0, create_at INTEGER NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}

/*
 * Stores one event for later sending. The map is turned into JSON through GsonProvider and
 * inserted as a row with status 0 and the current time. The insert runs on a background thread
 * while holding the database's lock.
 */
package app.jackpot.db

import android.content.ContentValues
import android.os.AsyncTask
import app.api.json.GsonProvider

/**
 * Stores one event as a row, to be sent later by the collect job.
 */
class JackpotSendTask(private val database: JackpotDatabase, private val logs: Map<String, Any>) : AsyncTask<Void?, Void?, Unit>() {

    override fun doInBackground(vararg params: Void?) {
        val values = ContentValues().apply {
            put("log", GsonProvider.gson.toJson(logs))
            put("status", 0)
            put("create_at", System.currentTimeMillis())
        }
        // The row values are built before the lock is taken, so only the insert and the close
        // happen inside it.
        synchronized(database.lock) {
            val writableDatabase = database.dbHelper.writableDatabase
            val id = writableDatabase.insert("jackpotlog_table", null, values)
            JackpotDatabase.logger.debug("jackpotdb insert row: _id=$id")
            writableDatabase.close()
        }
    }
}

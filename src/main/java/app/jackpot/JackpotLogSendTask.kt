/*
 * Sends every stored jackpot log row as one batch, deletes the sent rows and reports completion to
 * the listener under sendId. Holding the database lock, it reads all rows newest first, marks each
 * row with status 1 and parses its JSON, then sends the list. A success, or any reply after the
 * single retry, deletes the rows marked with status 1. A failing reply reruns the whole pass once,
 * while a send error only logs, which leaves the marked rows in place and the listener uncalled.
 */
package app.jackpot

import android.content.ContentValues
import app.api.json.GsonProvider
import app.api.log.Logger
import app.jackpot.db.JackpotDatabase
import app.jackpot.db.JackpotLogListType

class JackpotLogSendTask : Runnable {

    private val logger = Logger.create("JackpotLogCollectSendTask")

    /**
     * The count is shared across the recursive passes of one run, so only one retry happens.
     */
    private var retryCount = 0
    private val sendId: Long
    private val sender: JackpotLogSender
    private val listener: JackpotLogSendListener

    constructor(sendId: Long,
                sender: JackpotLogSender,
                listener: JackpotLogSendListener
    ) : super() {
        this.sendId = sendId
        this.sender = sender
        this.listener = listener
    }


    fun sendStoredLogs() {
        val database = JackpotDatabase.getInstance(sender.context)
        val candidates: ArrayList<Map<String, Any>> = ArrayList()

        database.run {
            // Reading and marking happen while holding the database's lock, so other code that
            // synchronizes on the same lock waits until the pass has finished.
            synchronized(lock) {
                val readableDatabase = dbHelper.readableDatabase
                val writableDatabase = dbHelper.writableDatabase
                val cursor = readableDatabase.query(
                        "jackpotlog_table",
                        columns,
                        null,
                        null,
                        null,
                        null,
                        "create_at DESC"
                )
                while(cursor.moveToNext()) {
                    val storageId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                    val log = cursor.getString(cursor.getColumnIndexOrThrow("log"))

                    JackpotDatabase.logger.debug("jackpotdb selectSendingLogs select data: _id=$storageId, log=$log")

                    // Status 1 tags the rows read in this pass. The later delete selects by this
                    // status, so it also removes rows left marked by an earlier pass that ended in
                    // a send error.
                    val values = ContentValues().apply {
                        put("status", 1)
                    }

                    // LIKE without a wildcard compares the id text the way equality would.
                    val selection = "_id LIKE ?"
                    val selectionArgs = arrayOf(storageId.toString())
                    writableDatabase.update(
                            "jackpotlog_table",
                            values,
                            selection,
                            selectionArgs
                    )

                    val listType = JackpotLogListType().type
                    // The row's log text is parsed as JSON into a map, and each map becomes one
                    // entry of the batch.
                    val objMap = GsonProvider.gson.fromJson<Map<String, Any>>(log, listType)
                    candidates.add(objMap)
                }
                // The cursor and both database handles are closed here, inside the lock, before
                // the network send starts.
                cursor.close()
                readableDatabase.close()
                writableDatabase.close()
            }
        }

        // Completion is reported for an empty table too.
        if (candidates.isEmpty()) {
            logger.debug("JackpotLog Size = 0")
            listener.onSendComplete(sendId)
        } else {
            // On a send error only a warning is logged: the marked rows stay in the table and
            // onSendComplete is not called.
            sender.send(candidates, { response ->
                if (response.code >= 2 && retryCount < 1) {
                    // This branch runs for a reply code of 2 or more on the first reply. It reruns
                    // the whole pass, which re-reads the rows (already marked with status 1) and
                    // sends them again. After that, any reply falls through to the delete: code 3
                    // followed by code 3 deletes the batch after the second reply.
                    logger.warn("Jackpot retry::%s(%s):%s"
                            , sender.info["device_id"] ?: "Unknown"
                            , response.code
                            , response.message
                    )
                    retryCount++
                    sendStoredLogs()
                } else {
                    JackpotDatabase.getInstance(sender.context).run {
                        synchronized(lock) {
                            val writableDatabase = dbHelper.writableDatabase

                            // Only rows marked with status 1 in the read phase are selected.
                            val selection =
                                    "status LIKE ?"
                            val selectionArgs =
                                    arrayOf("1")
                            val deletedRows =
                                    writableDatabase.delete(
                                            "jackpotlog_table",
                                            selection,
                                            selectionArgs
                                    ).toLong()

                            JackpotDatabase.logger.debug("jackpotdb deleteSendingLogs delete rows: $deletedRows")
                            writableDatabase.close()
                        }
                    }
                    // Resetting the count lets a later run of this same task retry once again.
                    retryCount = 0
                    listener.onSendComplete(sendId)
                }
            }, { error ->
                logger.warn("Jackpot onError:%s(%s)"
                        , sender.info["device_id"] ?: "Unknown"
                        , error.message)
            })
        }
    }

    override fun run() {
        sendStoredLogs()
    }
}

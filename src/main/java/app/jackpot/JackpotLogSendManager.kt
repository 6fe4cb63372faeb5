/*
 * Holds the jackpot state shared by the logger and the send tasks: the sender set by
 * JackpotLogger.init, the count of collected stores, and the executor used for direct sends.
 */
package app.jackpot

import app.api.log.Logger
import app.jackpot.db.JackpotDatabase
import app.jackpot.db.JackpotSendTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object JackpotLogSendManager {
    val logger = Logger.create("JackpotLogSendManager")


    var storeCount = 0L

    /**
     * JackpotLogger.init must set this before any send, because reading a lateinit property
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var jackpotLogSender: JackpotLogSender

    var executor: ExecutorService = Executors.newSingleThreadExecutor()


    /**
     * Runs a JackpotSendTask on the app's JackpotDatabase for the given events.
     */
    fun sendLogs(logs: Map<String, Any>) {
        val task = JackpotSendTask(JackpotDatabase.getInstance(jackpotLogSender.context), logs)
        task.execute()
    }
}

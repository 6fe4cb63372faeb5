/*
 * Sends one event map straight to the jackpot server and retries once when the server answers with
 * code 2. When the send fails with an error, it hands the events to
 * JackpotLogSendManager.sendLogs. JackpotLogger submits it as a Runnable to the manager's
 * single-thread executor.
 */
package app.jackpot

import app.api.log.Logger

class JackpotDirectSendTask : Runnable {

    private val logger = Logger.create("JackpotLogDirectSendTask")

    /**
     * The retry count belongs to this task instance, which stops the recursive send after one
     * retry.
     */
    private var retryCount = 0
    private val events: Map<String, Any>
    private val sender: JackpotLogSender

    constructor(events: Map<String, Any>,
                sender: JackpotLogSender): super() {
        this.events = events
        this.sender = sender
    }

    fun send() {

        logger.debug("send call start")
        sender.send(events, { response ->
            when (response.code) {
                // Code 1 needs no further action, and codes other than 1 and 2 are ignored as
                // well.
                1 -> {
                }
                2 -> {

                    // For example, a first code 2 raises retryCount to 1 and resends, and a second
                    // code 2 sees 1 and stops.
                    if (retryCount < 1) {
                        logger.debug("Jackpot retry::%s(%s):%s"
                                , sender.info["device_id"] ?: "Unknown"
                                , response.code
                                , response.message
                        )

                        retryCount++
                        send()
                    }
                }
            }
        }, { error ->
            logger.debug("send call onErrors")
            logger.debug("Jackpot onError:JackpotLogDirectSendTask:%s(%s)::saveLogToDb"
                    , sender.info["device_id"] ?: "Unknown"
                    , error.message
            )

            // The error path does not retry; the same events go to a JackpotSendTask built on
            // JackpotDatabase instead.
            JackpotLogSendManager.sendLogs(events)
        })
    }

    override fun run() {
        send()
    }
}

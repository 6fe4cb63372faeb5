/*
 * Collects one jackpot event as a mutable map and sends it, either by storing it for a later batch
 * upload or by posting it straight to the server. init must run first to create the shared
 * JackpotLogSender. send stamps the event time. In REAL mode with COLLECT on Lollipop or newer, it
 * stores the map and schedules the collect job after enough stores. Every other combination
 * submits a JackpotDirectSendTask to the shared single-thread executor, and all shared state lives
 * in JackpotLogSendManager.
 */
package app.jackpot

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import app.api.config.ApiConfig
import app.api.config.ApiConfig.ApiMode
import app.api.log.Logger
import app.jackpot.db.JackpotDatabase
import app.jackpot.db.JackpotSendTask
import com.navercorp.nng.android.core.jackpot.JackpotLogCollectJobService
import java.util.concurrent.Executors

open class JackpotLogger {

    companion object {
        private val logger = Logger.create("JackpotLog")

        /**
         * Sets logging up: events go to the jackpot server at serverAddress (scheme://host[:port]),
         * with info (device_id among it) as the headers of every request.
         */
        @JvmStatic
        fun init(context: Context, serverAddress: String, info: Map<String, String>) {
            // The application context is stored, so the long-lived sender does not keep a
            // shorter-lived component such as an activity.
            JackpotLogSendManager.jackpotLogSender = JackpotLogSender(context.applicationContext, serverAddress, info)
        }
    }

    interface JackpotEvent {
        val scene: String
        val target: String
        val eventType: EventType
    }

    /**
     * value holds the lowercase string form of each event kind.
     */
    enum class EventType(var value: String) {
        SCENE_ENTER("scene_enter"),
        CLICK("click"),
        EXPOSURE("exposure"),
        OCCUR("occur"),
        PERFORM("perform"),
        POSTBACK("postback"),
        SEARCH("search"),
        CREATE("create")
    }

    /**
     * COLLECT asks for storage and a later batch upload, and DIRECT asks for an immediate send.
     * COLLECT takes effect only in REAL mode on API 21 or newer.
     */
    enum class SendType {
        COLLECT, DIRECT
    }

    /**
     * This flag makes event_time and extra get added only once, so sending the same logger again
     * keeps the first timestamp.
     */
    private var timestampAdded = false
    /**
     * It is set after every send call, whether or not anything was sent and whether or not an
     * error was caught.
     */
    var sent = false
    /**
     * The keys set in events become the event's top-level fields, while extra is nested under the
     * "extra" key only when it is non-empty.
     */
    var events: MutableMap<String, Any> = mutableMapOf()
    var extra: MutableMap<String, Any> = mutableMapOf()

    fun send(sendType: SendType) {
        if (!timestampAdded) {
            events["event_time"] = System.currentTimeMillis()
            if (extra.isNotEmpty()) {
                events["extra"] = extra
            }
            timestampAdded = true
        }

        // logs refers to events itself, not to a copy, so the tasks below see any later change to
        // this logger's map.
        val logs: Map<String, Any>? = try {
            events
        } catch (e: Exception) {
            logger.error(e)
            null
        }

        try {
            if (logs != null && logs.isNotEmpty()) {
                when (ApiConfig.apiMode) {
                    ApiMode.REAL -> {
                        // Only this branch stores the event. DIRECT sends, devices below Lollipop
                        // and every mode other than REAL all go to an immediate send.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sendType == SendType.COLLECT) {
                            val task = JackpotSendTask(JackpotDatabase.getInstance(JackpotLogSendManager.jackpotLogSender.context), logs)
                            task.execute()

                            // 수집 저장 횟수가 5번을 넘으면 잡 스케쥴러 등록
                            val maxStoreCount = 5
                            // Starting at 0, the first six COLLECT sends raise storeCount to 6
                            // without scheduling. The seventh sees 6 > 5, resets the count to 0
                            // and schedules the job, so the job is scheduled on every seventh
                            // store.
                            var storeCount = JackpotLogSendManager.storeCount
                            if (storeCount > maxStoreCount) {
                                JackpotLogSendManager.storeCount = 0
                                try {
                                    val context = JackpotLogSendManager.jackpotLogSender.context

                                    // The cast allows null. If the scheduler is missing, the !!
                                    // below throws into the catch, which only logs the error.
                                    val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
                                    val componentName = ComponentName(context, JackpotLogCollectJobService::class.java)
                                    // A fixed job id means each schedule call replaces any pending
                                    // job with that id instead of queuing another.
                                    val jobId = 2001
                                    // NETWORK_TYPE_ANY makes the job wait until some network
                                    // connection is available.
                                    val builder = JobInfo.Builder(jobId, componentName)
                                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                    scheduler!!.schedule(builder.build())
                                } catch (t: Throwable) {
                                    JackpotLogSendManager.logger.error(t)
                                }
                            } else {
                                JackpotLogSendManager.storeCount = ++storeCount
                            }
                        } else {
                            // The shared executor is rebuilt after a shutdown, because submitting
                            // to a shut-down executor throws RejectedExecutionException.
                            if (JackpotLogSendManager.executor.isShutdown || JackpotLogSendManager.executor.isTerminated) {
                                JackpotLogSendManager.executor = Executors.newSingleThreadExecutor()
                            }

                            val task = JackpotDirectSendTask(logs, JackpotLogSendManager.jackpotLogSender)
                            // The single thread runs direct sends one at a time, in the order they
                            // were submitted.
                            JackpotLogSendManager.executor.submit(task)
                        }
                    }
                    else -> {
                        if (JackpotLogSendManager.executor.isShutdown || JackpotLogSendManager.executor.isTerminated) {
                            JackpotLogSendManager.executor = Executors.newSingleThreadExecutor()
                        }

                        val task = JackpotDirectSendTask(logs, JackpotLogSendManager.jackpotLogSender)
                        JackpotLogSendManager.executor.submit(task)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures while storing, scheduling or submitting are only logged, and the caller
            // never sees them.
            JackpotLogSendManager.logger.error(e)
        }

        sent = true
    }
}

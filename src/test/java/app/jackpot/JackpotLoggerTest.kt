/*
 * Drives JackpotLogger against a MockWebServer and the real database. Each test starts with a new
 * JackpotDatabase instance, inline AsyncTasks and a store count of zero, and points the logger at
 * the server with a device_id header. send() logs one event and waits on the send executor.
 * posted() takes the next request, checks that header and returns the events in its body.
 */
package app.jackpot

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import app.api.config.ApiConfig
import app.api.json.GsonProvider
import app.jackpot.JackpotLogger.SendType
import app.jackpot.db.JackpotDatabase
import com.navercorp.nng.android.core.jackpot.JackpotLogCollectJobService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class JackpotLoggerTest {

    private val server = MockWebServer()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // One database per test, and stores run at once.
        JackpotDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // storeCount is shared, and the collect test counts its stores from zero to reach the
        // point where the job is scheduled.
        JackpotLogSendManager.storeCount = 0
        server.start()
        JackpotLogger.init(context, "http://${server.hostName}:${server.port}", mapOf("device_id" to "dev-1"))
    }

    @After
    fun tearDown() {
        // apiMode is global, and the DEV test changes it.
        ApiConfig.apiMode = ApiConfig.ApiMode.REAL
        server.shutdown()
    }

    private fun reply(code: Int) = MockResponse().setBody("{\"code\": $code, \"message\": \"m\"}")

    private fun send(sendType: SendType, scene: String) {
        JackpotLogger().apply {
            events["scene"] = scene
            extra["hero"] = "lucia"
        }.send(sendType)
        // Waits for an empty task on the send executor. The assertions after each send rely on the
        // queued send having run by then.
        JackpotLogSendManager.executor.submit {}.get()
    }

    private fun posted(): List<Map<*, *>> {
        val request = server.takeRequest()
        assertEquals("dev-1", request.getHeader("device_id"))
        // The body is read as a raw List, so its numbers come back as Double, which is why
        // event_time is cast to Double below.
        return GsonProvider.gson.fromJson(request.body.readUtf8(), List::class.java).map { it as Map<*, *> }
    }

    private fun postedScenes() = posted().map { it["scene"] }

    private fun rows(): Int {
        val database = JackpotDatabase.getInstance(context)
        return database.dbHelper.readableDatabase.query("jackpotlog_table", database.columns, null, null, null, null, null).use { it.count }
    }

    @Test
    fun directSendPostsEachEventAtOnce() {
        // In DEV mode a COLLECT event is posted at once instead of being stored, so both sends
        // make requests and no rows remain.
        ApiConfig.apiMode = ApiConfig.ApiMode.DEV
        server.enqueue(reply(1))
        server.enqueue(reply(1))
        send(SendType.COLLECT, "lobby")
        send(SendType.DIRECT, "shop")

        val event = posted().single()
        assertEquals("lobby", event["scene"])
        assertEquals(mapOf("hero" to "lucia"), event["extra"])
        assertTrue((event["event_time"] as Double) > 0)
        assertEquals(listOf("shop"), postedScenes())
        assertEquals(0, rows())
    }

    @Test
    fun codeTwoIsRetriedOnceAndATransportErrorStoresTheEvent() {
        // Three code-2 replies are queued but only two requests are made: a code 2 reply is
        // retried once and then given up.
        repeat(3) { server.enqueue(reply(2)) }
        send(SendType.DIRECT, "lobby")
        assertEquals(2, server.requestCount)

        server.shutdown()
        // With the server down the send fails in transport, and the event is kept as one stored
        // row.
        send(SendType.DIRECT, "shop")
        assertEquals(1, rows())
    }

    @Test
    fun collectStoresEventsAndTheSeventhSchedulesTheCollectJob() {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        repeat(6) { send(SendType.COLLECT, "scene$it") }
        // Six stored events schedule nothing. The seventh schedules job 2001 for any network, and
        // still nothing is posted.
        assertNull(scheduler.getPendingJob(2001))
        send(SendType.COLLECT, "scene6")
        assertEquals(7, rows())
        val job = scheduler.getPendingJob(2001)!!
        assertEquals(JackpotLogCollectJobService::class.java.name, job.service.className)
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.networkType)
        assertEquals(0, server.requestCount)

        server.enqueue(reply(1))
        send(SendType.DIRECT, "shop")
        // A direct send posts only its own event, not the stored ones.
        assertEquals(listOf("shop"), postedScenes())
    }

    @Test
    fun collectJobSendsStoredEventsAsOneBatchAndFinishes() {
        // Starts the collect job with id 2001, waits on the send executor and reports whether the
        // job called jobFinished.
        fun runJob(): Boolean {
            val service = Robolectric.buildService(JackpotLogCollectJobService::class.java).create().get()
            service.onStartJob(JobParameters(null, null, 2001, null, null, null, 0, false, false, false, null, null, null))
            JackpotLogSendManager.executor.submit {}.get()
            return shadowOf(service).isJobFinished
        }
        assertTrue(runJob())
        // With no stored rows the job still finishes and makes no request.
        assertEquals(0, server.requestCount)

        send(SendType.COLLECT, "lobby")
        // The sleep gives the two rows different create_at times. The batch posts the newer one
        // first, and both rows are gone after a code 1 reply.
        Thread.sleep(5)
        send(SendType.COLLECT, "shop")
        server.enqueue(reply(1))
        assertTrue(runJob())
        assertEquals(listOf("shop", "lobby"), postedScenes())
        assertEquals(0, rows())
    }
}

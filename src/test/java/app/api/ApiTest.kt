/*
 * Checks the API layer against a MockWebServer. service() builds an ItemApi through ServiceFactory
 * for a domain whose settings override the call adapter factory, headers and interceptors, and
 * each of these records what it sees into seen. The tests cover a real request, a WebViewCall
 * built without a request, ApiMode lookup, lenient JSON read into maps, and Logger output.
 */
package app.api

import app.api.config.ApiConfig
import app.api.config.ApiDomain
import app.api.config.ApiDomainSettings
import app.api.config.ApiOptions
import app.api.config.ApiProtocol
import app.api.config.service.ApiService
import app.api.json.GsonProvider
import app.api.log.Logger
import app.jackpot.db.JackpotLogListType
import com.navercorp.nng.android.core.api.entity.WebViewCall
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

@RunWith(RobolectricTestRunner::class)
class ApiTest {

    interface ItemApi {
        @GET("items")
        fun items(@Header("X-App") app: String, @Query("q") query: String): Call<Map<String, Any>>

        @GET("page")
        fun page(@Query("id") id: Int): WebViewCall
    }

    private val server = MockWebServer()
    private val seen = mutableListOf<String>()

    @After
    fun tearDown() {
        server.shutdown()
        // Logger.enabled is shared by every test, so it is switched back off after each one.
        Logger.enabled.set(false)
    }

    private fun service(): ItemApi {
        val settings = object : ApiDomainSettings() {
            // Records the connect timeout the factory receives, which shows that ServiceFactory
            // passes on the service's ApiOptions.
            override fun callAdapterFactory(apiOptions: ApiOptions) =
                super.callAdapterFactory(apiOptions).also { seen += "adapter ${apiOptions.connectTimeout}" }
            // A null header value is expected to go out as an empty string.
            override fun headers() = mapOf("X-App" to "lucia", "X-Empty" to null)
            override fun interceptors() = listOf(Interceptor { chain ->
                seen += "${chain.request().headers("X-App")} ${chain.connectTimeoutMillis()} ${chain.readTimeoutMillis()} ${chain.writeTimeoutMillis()}"
                chain.proceed(chain.request())
            })
        }
        val domain = object : ApiDomain {
            override fun host() = "${server.hostName}:${server.port}"
            override fun settings() = settings
        }
        return ServiceFactory.getInstance().createService(object : ApiService<ItemApi> {
            override fun protocol() = ApiProtocol.HTTP
            override fun domain() = domain
            override fun serviceClass() = ItemApi::class.java
        }, ApiOptions(1111, 2222, 3333))
    }

    @Test
    fun serviceCallsTheDomainWithItsHeadersInterceptorsAndTimeouts() {
        // The body is lenient JSON, with an unquoted key and a single-quoted string.
        server.enqueue(MockResponse().setBody("{name: 'sword'}"))
        val body = service().items("game", "sw").execute().body()!!
        assertEquals(mapOf("name" to "sword"), body)

        val request = server.takeRequest()
        assertEquals("/items?q=sw", request.path)
        // The method's @Header value comes before the domain header of the same name, and both are
        // sent.
        assertEquals(listOf("game", "lucia"), request.headers.values("X-App"))
        assertEquals("", request.getHeader("X-Empty"))
        // The adapter factory saw connect timeout 1111. The interceptor saw both X-App values and
        // all three timeouts from ApiOptions(1111, 2222, 3333).
        assertEquals(listOf("adapter 1111", "[game, lucia] 1111 2222 3333"), seen)
    }

    @Test
    fun webViewCallGivesUrlAndHeadersWithoutARequest() {
        // page returns a WebViewCall, so the test expects the full URL with its query and no
        // request to the server.
        val call = service().page(42)
        assertEquals("http://${server.hostName}:${server.port}/page?id=42", call.url)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun apiModeFallsBackToReal() {
        assertEquals(ApiConfig.ApiMode.STAGE, ApiConfig.ApiMode.fromName("stage"))
        // An unknown name such as "staging" falls back to REAL instead of matching the "stage"
        // prefix.
        assertEquals(ApiConfig.ApiMode.REAL, ApiConfig.ApiMode.fromName("staging"))
    }

    @Test
    fun gsonReadsLenientJsonIntoMapsWithLongs() {
        // 1700000000000 has no '.', 'e' or 'E', so it comes back as a Long. 0.5 has a '.', so it
        // comes back as a Double.
        val map: Map<String, Any> = GsonProvider.gson.fromJson(
            "{event_time: 1700000000000, ratio: 0.5, extra: {tags: ['a', true]}}", JackpotLogListType().type)
        assertEquals(1700000000000L, map["event_time"])
        assertEquals(0.5, map["ratio"])
        assertEquals(mapOf("tags" to listOf("a", true)), map["extra"])
    }

    @Test
    fun loggerPrintsDebugOnlyWhenEnabledInSlices() {
        val logger = Logger.create("ApiTest")
        // Logger.enabled is not set yet, so this debug line prints nothing.
        logger.debug("hidden")
        assertTrue(ShadowLog.getLogsForTag("ApiTest").isEmpty())

        Logger.enabled.set(true)
        logger.debug("%s", "x".repeat(7000))
        logger.warn(null)
        val logs = ShadowLog.getLogsForTag("ApiTest").map { it.msg }
        // A 7000-character message is printed in slices of at most 3000 characters (3000 + 3000 +
        // 1000), with a 62-dash line above and below.
        assertEquals(listOf(62, 3000, 3000, 1000, 62), logs.take(5).map { it.length })
        assertEquals("-".repeat(62), logs[0])
        // warn(null) prints the literal null after a [WARN] tag, as the sixth line.
        assertEquals("[WARN] null", logs[5])
    }
}

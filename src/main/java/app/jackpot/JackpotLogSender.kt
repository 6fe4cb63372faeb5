package app.jackpot

import android.content.Context
import app.api.ServiceFactory
import app.api.config.ApiDomain
import app.api.config.ApiDomainSettings
import app.api.config.ApiOptions
import app.api.config.ApiProtocol
import app.api.config.service.ApiService
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.POST
import java.net.URI
import java.util.Locale

/**
 * Posts events to the jackpot log server at serverAddress (scheme://host[:port]) and waits for the
 * reply, so it is called off the main thread. info goes with every request as its headers.
 */
class JackpotLogSender(val context: Context, serverAddress: String, val info: Map<String, String>) {

    class Reply(val code: Int, val message: String?)

    @JvmSuppressWildcards
    internal interface JackpotLogApi {
        @POST("log")
        fun send(@Body logs: List<Map<String, Any>>): Call<Reply>
    }

    private val api: JackpotLogApi

    init {
        val address = URI(serverAddress)
        val domain = object : ApiDomain {
            private val settings = object : ApiDomainSettings() {
                override fun headers(): Map<String, String?> = info
            }

            override fun host(): String = address.authority

            override fun settings(): ApiDomainSettings = settings
        }
        api = ServiceFactory.getInstance().createService(object : ApiService<JackpotLogApi> {
            override fun protocol(): ApiProtocol = ApiProtocol.valueOf(address.scheme.uppercase(Locale.ROOT))

            override fun domain(): ApiDomain = domain

            override fun serviceClass(): Class<JackpotLogApi> = JackpotLogApi::class.java
        }, ApiOptions.DEFAULT)
    }

    fun send(log: Map<String, Any>, onResponse: (Reply) -> Unit, onError: (Throwable) -> Unit) {
        send(listOf(log), onResponse, onError)
    }

    /**
     * The server's reply goes to onResponse; a transport failure, or a reply that isn't 2xx or
     * can't be read, goes to onError.
     */
    fun send(logs: List<Map<String, Any>>, onResponse: (Reply) -> Unit, onError: (Throwable) -> Unit) {
        val response = try {
            api.send(logs).execute()
        } catch (e: Exception) {
            onError(e)
            return
        }
        val reply = response.body()
        if (response.isSuccessful && reply != null) onResponse(reply) else onError(HttpException(response))
    }
}

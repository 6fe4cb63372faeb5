/*
 * Builds a Retrofit implementation of an API interface from what an ApiService and its domain
 * describe, with a fresh Retrofit and OkHttp client on each createService call. The companion
 * creates one factory lazily. createService joins the service's protocol and the domain host into
 * the base URL. It takes the call adapter, converter and extra interceptors from the domain
 * settings, and applies the timeouts from ApiOptions.
 */
package app.api

import app.api.config.ApiOptions
import app.api.config.service.ApiService
import app.api.interceptor.HeaderInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.Locale
import java.util.concurrent.TimeUnit

class ServiceFactory {

    companion object Holder {
        private var instance: ServiceFactory? = null
            /**
             * Reading the property creates the factory on first access, so the !! in getInstance
             * finds a value.
             */
            @JvmName("createdInstance") get() {
                if (field == null) {
                    synchronized(this) {
                        field = ServiceFactory()
                    }
                }
                return field
            }

        fun getInstance(): ServiceFactory {
            return instance!!
        }
    }

    fun <T> createService(
        service: ApiService<T>,
        apiOptions: ApiOptions
    ): T {
        val protocol = service.protocol()
        val domain = service.domain()
        val retrofit = Retrofit.Builder()
                .baseUrl("${protocol.toString().lowercase(Locale.getDefault())}://${domain.host()}")
                .addCallAdapterFactory(domain.settings().callAdapterFactory(apiOptions))
                .addConverterFactory(domain.settings().converterFactory())
                .client(OkHttpClient.Builder().apply {
                    // All three ApiOptions timeouts are read as milliseconds.
                    connectTimeout(apiOptions.connectTimeout, TimeUnit.MILLISECONDS)
                    readTimeout(apiOptions.readTimeout, TimeUnit.MILLISECONDS)
                    writeTimeout(apiOptions.writeTimeout, TimeUnit.MILLISECONDS)
                    // OkHttp runs application interceptors in the order they are added, so the
                    // domain headers are already on the request when the domain's own interceptors
                    // see it.
                    addInterceptor(HeaderInterceptor(domain))
                    domain.settings().interceptors().forEach {
                        addInterceptor(it)
                    }
                }.build()).build()
        return retrofit.create(service.serviceClass())
    }

}

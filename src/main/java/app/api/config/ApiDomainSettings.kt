package app.api.config

import app.api.interceptor.WebViewCallAdapter
import app.api.json.GsonProvider
import com.navercorp.nng.android.core.api.entity.WebViewCall
import okhttp3.Interceptor
import okhttp3.ResponseBody
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * What a domain's services are built with. Every domain shares these defaults unless it
 * overrides one.
 */
open class ApiDomainSettings {

    /**
     * Hands out WebViewCallAdapter for methods returning WebViewCall, and leaves every other
     * return type to Retrofit.
     */
    open fun callAdapterFactory(apiOptions: ApiOptions): CallAdapter.Factory {
        return object : CallAdapter.Factory() {
            override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
                if (getRawType(returnType) != WebViewCall::class.java) return null
                return WebViewCallAdapter<ResponseBody>(retrofit, ResponseBody::class.java)
            }
        }
    }

    open fun converterFactory(): Converter.Factory {
        return GsonConverterFactory.create(GsonProvider.gson)
    }

    open fun interceptors(): List<Interceptor> {
        return emptyList()
    }

    /**
     * Added to every request by HeaderInterceptor; a null value goes as "".
     */
    open fun headers(): Map<String, String?>? {
        return null
    }
}

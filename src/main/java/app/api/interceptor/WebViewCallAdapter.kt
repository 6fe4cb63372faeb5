/*
 * Turns a Retrofit call into a WebViewCall without executing it. It captures only the built
 * request's URL and headers, so that a web view can issue the same request itself.
 */
package app.api.interceptor

import com.navercorp.nng.android.core.api.entity.WebViewCall
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 웹뷰 전용 콜 어댑터
 */
class WebViewCallAdapter<T> : CallAdapter<T, WebViewCall> {

    private val type: Type

    constructor(retrofit: Retrofit, responseType: Type) : super() {
        this.type = responseType
    }

    override fun adapt(call: Call<T>): WebViewCall {
        val url = call.request().url().toString()
        val headers = linkedMapOf<String, String>().apply {
            // names() yields each header name once and get returns that name's last value, so a
            // repeated header keeps only its final value. The linked map keeps the request's
            // header order.
            call.request().headers().names().forEach { key ->
                this[key] = call.request().headers().get(key) ?: ""
            }
        }
        return WebViewCall(url, headers)
    }

    /**
     * Retrofit uses this type when it picks the response converter.
     */
    override fun responseType(): Type {
        return type
    }
}

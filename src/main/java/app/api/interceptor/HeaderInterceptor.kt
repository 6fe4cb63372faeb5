/*
 * Adds the headers configured for a domain to every outgoing request, then passes the rebuilt
 * request down the chain.
 */
package app.api.interceptor

import app.api.config.ApiDomain
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val domain: ApiDomain) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()

        // The request's own headers are copied first. add appends rather than replaces, so a name
        // already on the request ends up with both values. A null value is sent as an empty
        // string, and a null map leaves the headers unchanged.
        val headerBuilder = request.headers().newBuilder()
        val headers = domain.settings().headers()
        headers?.keys?.forEach {
            headerBuilder.add(it, headers[it] ?: "")
        }
        requestBuilder.headers(headerBuilder.build())
        return chain.proceed(requestBuilder.build())
    }

}

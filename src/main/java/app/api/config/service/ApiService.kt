package app.api.config.service

import app.api.config.ApiDomain
import app.api.config.ApiProtocol

/**
 * A Retrofit service interface and where it is served.
 */
interface ApiService<T> {
    fun protocol(): ApiProtocol

    fun domain(): ApiDomain

    fun serviceClass(): Class<T>
}

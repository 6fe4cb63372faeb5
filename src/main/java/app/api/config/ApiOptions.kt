package app.api.config

/**
 * Connection timeouts of a service, in milliseconds.
 */
data class ApiOptions(
    val connectTimeout: Long,
    val readTimeout: Long,
    val writeTimeout: Long
) {
    companion object {
        @JvmField
        val DEFAULT = ApiOptions(10_000, 10_000, 10_000)
    }
}
